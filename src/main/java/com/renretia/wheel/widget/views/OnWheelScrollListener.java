/*
 * Callback pair called when a wheel's scrolling starts and finishes.
 */
package com.renretia.wheel.widget.views;

public interface OnWheelScrollListener
{
  void onScrollingStarted(WheelView wheel);
  
  void onScrollingFinished(WheelView wheel);
}
