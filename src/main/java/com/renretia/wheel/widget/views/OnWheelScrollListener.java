package com.renretia.wheel.widget.views;

public abstract interface OnWheelScrollListener
{
  public abstract void onScrollingStarted(WheelView wheel);
  
  public abstract void onScrollingFinished(WheelView wheel);
}
