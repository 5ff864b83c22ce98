/*
 * Text item source: one string per index, the count, and the longest length.
 */
package com.renretia.wheel.widget.views;

public interface WheelAdapter
{
  String getItem(int index);
  
  int getItemsCount();
  
  int getMaximumLength();
}
