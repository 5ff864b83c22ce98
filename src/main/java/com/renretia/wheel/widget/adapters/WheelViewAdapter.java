package com.renretia.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract interface WheelViewAdapter
{
  public abstract View getItem(int index, View convertView, ViewGroup parent);
  
  public abstract int getItemsCount();
  
  public abstract void registerDataSetObserver(DataSetObserver observer);
  
  public abstract void unregisterDataSetObserver(DataSetObserver observer);
  
  public abstract View getEmptyItem(View convertView, ViewGroup parent);
}
