package com.renretia.wheel.widget.views;

public abstract interface OnWheelClickedListener
{
  public abstract void onItemClicked(WheelView wheel, int itemIndex);
}
