/*
 * Shows each Sensor as a one-line text row holding its name, and sends a tap on the row to the
 * owning fragment's showSensorDetail. A recycled row has both its text and its click listener
 * replaced, so a reused view never opens the sensor it showed before.
 */
package com.synotra.asipro.applist;

import android.content.Context;
import android.hardware.Sensor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class SensorAdapter extends ArrayAdapter
{
  final SensorListFragment owner;
  
  public SensorAdapter(SensorListFragment sensorListFragment, Context context, int resourceId, List objects)
  {
    super(context, resourceId, objects);
    
    owner = sensorListFragment;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    final Sensor sensor = (Sensor)getItem(position);
    View view;
    
    if (convertView == null)
    {
      // The root of simple_list_item_1 is itself a TextView, which the cast below relies on.
      view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, null);
    }

    else
    {
      view = convertView;
    }
    
    ((TextView)view).setText(sensor.getName());
    
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        owner.showSensorDetail(sensor);
      }
    });
    
    return view;
  }
}
