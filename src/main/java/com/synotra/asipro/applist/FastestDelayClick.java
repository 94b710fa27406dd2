/*
 * Button listener for SensorDetailFragment that unregisters the fragment from its sensor manager
 * and then registers it again for the same sensor at the fastest rate.
 */
package com.synotra.asipro.applist;

import android.hardware.SensorManager;
import android.view.View;

class FastestDelayClick implements View.OnClickListener
{
	final SensorDetailFragment owner;
	
	FastestDelayClick (SensorDetailFragment fragment)
	{
		owner = fragment;
	}
	@Override
	public void onClick(View v) 
	{
		owner.sensorManager.unregisterListener (owner);
		owner.sensorManager.registerListener (owner, owner.sensor, SensorManager.SENSOR_DELAY_FASTEST);
	}
}
