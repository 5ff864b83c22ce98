package com.renretia.wheel.widget.views;

public abstract interface OnWheelChangedListener
{
  public abstract void onChanged(WheelView wheel, int oldValue, int newValue);
}
