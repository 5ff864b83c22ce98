/*
 * Callback receiving a wheel's previous and new values when it changes.
 */
package com.renretia.wheel.widget.views;

public interface OnWheelChangedListener
{
  void onChanged(WheelView wheel, int oldValue, int newValue);
}
