/*
 * Callback told which item index of a wheel was clicked.
 */
package com.renretia.wheel.widget.views;

public interface OnWheelClickedListener
{
  void onItemClicked(WheelView wheel, int itemIndex);
}
