/*
 * Lists every sensor on the device through a SensorAdapter. showSensorDetail opens a
 * SensorDetailFragment for the chosen sensor through the activity's back stack. The fragment sets
 * its title on resume and starts and ends an analytics session on start and stop.
 */
package com.synotra.asipro.applist;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.R;
import com.synotra.asipro.Tagged;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class SensorListFragment extends ListFragment implements Tagged
{
	final void showSensorDetail (Sensor sensor)
	{
		SensorDetailFragment sdf = new SensorDetailFragment (sensor);
		ASIActivity main = (ASIActivity) getActivity ();
		
		// getActivity returns null once the fragment is detached; then nothing is shown.
		if (main != null)
		{
			main.showFragmentWithBackStack (sdf);
		}		
	}

	@Override
	public int getTagId() 
	{
		return 8;
	}
	
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
	    // The sensor list is read once, in onCreate, and handed to the adapter along with this
	    // fragment.
	    List<Sensor> sensorList = ((SensorManager)getActivity ().getSystemService (Context.SENSOR_SERVICE)).getSensorList (Sensor.TYPE_ALL);
	    setListAdapter (new SensorAdapter (this, getActivity ().getApplicationContext (), android.R.layout.simple_list_item_1, sensorList));
	    
	}
	@Override
	public void onResume () 
	{
		super.onResume ();
		try
		{
			((ASIActivity)getActivity ()).getTitleBar ().setTitle (R.string.sensorstitle);
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}
	@Override
	public void onStart() 
	{
		super.onStart ();
		FlurryAgent.onStartSession (getActivity (), "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent ("Sensors Fragment");
	}
	
	@Override
	public void onStop() 
	{
		super.onStop ();
		FlurryAgent.onEndSession (getActivity ());
	}
	
}
