package com.renretia.wheel.widget.views;

public abstract interface WheelAdapter
{
  public abstract String getItem(int index);
  
  public abstract int getItemsCount();
  
  public abstract int getMaximumLength();
}
