/*
 * Shows the fixed properties of one sensor and its live readings. onCreateView gets the sensor
 * manager and the views, and recovers the sensor by saved type and name when none was passed in.
 * onResume sets the title and calls showSensorInfo, which fills the property rows and registers
 * this fragment at the normal rate. onPause, and hiding the fragment, unregister it. The four
 * delay button listeners reach the package-private sensor and sensorManager fields to register
 * again at another rate. onSensorChanged picks a single-value or three-axis display by sensor
 * type.
 */
package com.synotra.asipro.applist;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.R;
import com.synotra.asipro.Tagged;
import com.synotra.asipro.utils.AppHelper;

public class SensorDetailFragment extends Fragment implements SensorEventListener, Tagged
{
	/**
	 * Set by the constructor or recovered in onCreateView; package-private so the delay click
	 * listeners can use it.
	 */
	Sensor sensor;
	/**
	 * Assigned only in onCreateView, so onPause, onHiddenChanged and the click listeners depend on
	 * the view having been created.
	 */
	SensorManager sensorManager;

	private TextView nameView;
	private TextView typeView;
	private TextView maxRangeView;
	private TextView minDelayView;
	private TextView powerView;
	private TextView resolutionView;
	private TextView vendorView;
	private TextView versionView;
	private TextView accuracyView;
	private TextView timestampLabelView;
	private TextView timestampView;
	private TextView timestampUnitsView;
	private TextView dataLabelView;
	private TextView dataUnitsView;
	private TextView xAxisView;
	private TextView xAxisLabelView;
	private TextView yAxisView;
	private TextView yAxisLabelView;
	private TextView zAxisView;
	private TextView zAxisLabelView;
	private TextView singleValueView;
	private TextView cosLabelView;
	private TextView cosView;

	/**
	 * Hides all six axis views so that switching from a three-axis display leaves no stale rows.
	 */
	private void showSingleValue (String label, String units, float value)
	{
		dataLabelView.setVisibility (View.VISIBLE);
		dataLabelView.setText (label);
		dataUnitsView.setVisibility (View.VISIBLE);
		dataUnitsView.setText ("(" + units + "):");
		singleValueView.setVisibility (View.VISIBLE);
		singleValueView.setText (String.valueOf (value));
		xAxisLabelView.setVisibility (View.GONE);
		xAxisView.setVisibility (View.GONE);
		yAxisLabelView.setVisibility (View.GONE);
		yAxisView.setVisibility (View.GONE);
		zAxisLabelView.setVisibility (View.GONE);
		zAxisView.setVisibility (View.GONE);
	}

	/**
	 * A null units value hides the units row, as for the rotation vector. The axis labels are
	 * reset to x, y and z each time, and callers may override them afterwards.
	 */
	private void showTriAxisValues (String label, String units, float xAxis, float yAxis, float zAxis)
	{
		dataLabelView.setVisibility (View.VISIBLE);
		dataLabelView.setText (label);
		if (units == null)
		{
			dataUnitsView.setVisibility (View.GONE);
		}
		else
		{
			dataUnitsView.setVisibility (View.VISIBLE);
			dataUnitsView.setText ("(" + units + "):");
		}
		singleValueView.setVisibility (View.GONE);

		xAxisLabelView.setVisibility (View.VISIBLE);
		xAxisLabelView.setText (R.string.xAxisLabel);
		xAxisView.setVisibility (View.VISIBLE);
		xAxisView.setText (String.valueOf (xAxis));
		yAxisLabelView.setVisibility (View.VISIBLE);
		yAxisLabelView.setText (R.string.yAxisLabel);
		yAxisView.setVisibility (View.VISIBLE);
		yAxisView.setText (String.valueOf (yAxis));
		zAxisLabelView.setVisibility (View.VISIBLE);
		zAxisLabelView.setText (R.string.zAxisLabel);
		zAxisView.setVisibility (View.VISIBLE);
		zAxisView.setText (String.valueOf (zAxis));
	}

	/**
	 * The sensor must be non-null. It is read in onResume and showSensorInfo. Its type and name go
	 * into the arguments, so that a fragment the system re-creates finds it again in onCreateView.
	 */
	public SensorDetailFragment (Sensor sensor)
	{
		this.sensor = sensor;
		Bundle args = new Bundle ();
		args.putInt ("type", sensor.getType ());
		args.putString ("name", sensor.getName ());
		setArguments (args);
	}

	public SensorDetailFragment ()
	{
	}
	
	@Override
	public int getTagId() 
	{
		// Returns 8, the same value SensorListFragment returns.
		return 8;
	}
	
	/**
	 * Each call registers at the normal rate. Since onResume calls it, a rate chosen with a delay
	 * button before a pause is not kept.
	 */
	public void showSensorInfo ()
	{
		nameView.setText (sensor.getName ());
		typeView.setText (AppHelper.getSensorName (sensor.getType ()));
		maxRangeView.setText (String.valueOf (sensor.getMaximumRange ()));
		minDelayView.setText (String.valueOf (sensor.getMinDelay ()));
		powerView.setText (String.valueOf (sensor.getPower ()));
		resolutionView.setText (String.valueOf (sensor.getResolution ()));
		vendorView.setText (String.valueOf (sensor.getVendor ()));
		versionView.setText (String.valueOf (sensor.getVersion ()));
		sensorManager.registerListener (this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		// Only these four statuses change the text; any other value leaves the previous status
		// shown.
		switch (accuracy)
		{
			case SensorManager.SENSOR_STATUS_UNRELIABLE:
				accuracyView.setText ("SENSOR_STATUS_UNRELIABLE");
			break;

			case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
				accuracyView.setText ("SENSOR_STATUS_ACCURACY_LOW");
			break;

			case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
				accuracyView.setText ("SENSOR_STATUS_ACCURACY_MEDIUM");
			break;

			case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
				accuracyView.setText ("SENSOR_STATUS_ACCURACY_HIGH");
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate (R.layout.sensor_view, null);

		// Fetched here rather than in the constructor because the fragment needs an attached
		// activity to reach the system service.
		sensorManager = (SensorManager) getActivity ().getSystemService (Context.SENSOR_SERVICE);
		// A re-created fragment has no sensor yet and finds it by the type and name it saved.
		if (sensor == null)
		{
			// The loop does not stop at a match, so when several sensors of the type share the
			// name, the last one wins.
			for (Sensor s : sensorManager.getSensorList (getArguments ().getInt ("type")))
			{
				if (s.getName ().equals (getArguments ().getString ("name")))
				{
					sensor = s;
				}
			}
		}
		
		nameView = (TextView) v.findViewById (R.id.name);
		typeView = (TextView) v.findViewById (R.id.type);
		maxRangeView = (TextView) v.findViewById (R.id.maxRange);
		minDelayView = (TextView) v.findViewById (R.id.minDelay);
		powerView = (TextView) v.findViewById (R.id.power);
		resolutionView = (TextView) v.findViewById (R.id.resolution);
		vendorView = (TextView) v.findViewById (R.id.vendor);
		versionView = (TextView) v.findViewById (R.id.version);
		accuracyView = (TextView) v.findViewById (R.id.accuracy);

		timestampLabelView = (TextView) v.findViewById (R.id.timestampLabel);
		timestampView = (TextView) v.findViewById (R.id.timestamp);
		timestampUnitsView = (TextView) v.findViewById (R.id.timestampUnits);

		dataLabelView = (TextView) v.findViewById (R.id.dataLabel);
		dataUnitsView = (TextView) v.findViewById (R.id.dataUnits);

		xAxisView = (TextView) v.findViewById (R.id.xAxis);
		xAxisLabelView = (TextView) v.findViewById (R.id.xAxisLabel);
		yAxisView = (TextView) v.findViewById (R.id.yAxis);
		yAxisLabelView = (TextView) v.findViewById (R.id.yAxisLabel);
		zAxisView = (TextView) v.findViewById (R.id.zAxis);
		zAxisLabelView = (TextView) v.findViewById (R.id.zAxisLabel);
		singleValueView = (TextView) v.findViewById (R.id.singleValue);

		cosLabelView = (TextView) v.findViewById (R.id.cosLabel);
		cosView = (TextView) v.findViewById (R.id.cos);
		
		// Each button gets its own listener object holding this fragment.
		v.findViewById (R.id.delayFastest).setOnClickListener (new FastestDelayClick (this));
		v.findViewById (R.id.delayGame).setOnClickListener (new GameDelayClick (this));
		v.findViewById (R.id.delayNormal).setOnClickListener (new NormalDelayClick (this));
		v.findViewById (R.id.delayUi).setOnClickListener (new UiDelayClick (this));
		
		return v;
	}
	
	@Override
	public void onHiddenChanged (boolean hidden)
	{
		super.onHiddenChanged (hidden);
		
		// Only hiding unregisters. Becoming visible again registers nothing here; readings resume
		// through onResume or a delay button.
		if (hidden)
		{
			sensorManager.unregisterListener (this);
		}
	}
	
	@Override
	public void onPause ()
	{
		super.onPause ();
		// Stops readings while paused; onResume registers again through showSensorInfo.
		sensorManager.unregisterListener (this);
	}
	
	@Override
	public void onResume ()
	{
		super.onResume ();
		try 
		{
			((ASIActivity)getActivity()).getTitleBar().setTitle (sensor.getName ());
		}
		catch (Exception e)
		{
			// A failed cast or title bar call is only logged, so showSensorInfo still runs.
			e.printStackTrace ();
		}
		showSensorInfo ();
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		// Refreshes the accuracy text from every reading, not only on accuracy-change callbacks.
		onAccuracyChanged (event.sensor, event.accuracy);
		timestampLabelView.setVisibility (View.VISIBLE);
		timestampView.setVisibility (View.VISIBLE);
		timestampView.setText (String.valueOf (event.timestamp));
		timestampUnitsView.setVisibility (View.VISIBLE);

		// Picks the display by sensor type: a light reading, for example, shows values[0] with lux
		// as a single value. Types not listed update only the accuracy and the timestamp.
		switch (event.sensor.getType ())
		{
			case Sensor.TYPE_ACCELEROMETER:
			{
				showTriAxisValues ("Acceleration - gravity on axis", "m/s²", event.values[0], event.values[1], event.values[2]);
			}
			break;
			case Sensor.TYPE_AMBIENT_TEMPERATURE:
			{
				showSingleValue ("Ambien temperature", "degree Celcius", event.values[0]);				
			}
			break;
			case Sensor.TYPE_GRAVITY:
			{
				showTriAxisValues ("Gravity", "m/s²", event.values[0], event.values[1], event.values[2]);
			}
			break;
			case Sensor.TYPE_GYROSCOPE:
			{
				showTriAxisValues ("Angular speed around axis", "radians/sec", event.values[0], event.values[1], event.values[2]);
			}
			break;
			case Sensor.TYPE_LIGHT:
			{
				showSingleValue ("Ambient light", "lux", event.values[0]);
			}
			break;
			case Sensor.TYPE_LINEAR_ACCELERATION:
			{
				showTriAxisValues ("Acceleration (not including gravity)", "m/s²", event.values[0], event.values[1], event.values[2]);
			}
			break;
			case Sensor.TYPE_MAGNETIC_FIELD:
			{
				showTriAxisValues ("Abient Magnetic Field", "uT", event.values[0], event.values[1], event.values[2]);
			}
			break;
			case Sensor.TYPE_PRESSURE:
			{
				showSingleValue ("Atmospheric pressure", "hPa", event.values[0]);
			}
			break;
			case Sensor.TYPE_PROXIMITY:
			{
				showSingleValue ("Distance", "cm", event.values[0]);
			}
			break;
			case Sensor.TYPE_RELATIVE_HUMIDITY:
			{
				showSingleValue ("Relatice ambient air humidity", "%", event.values[0]);
			}
			break;
			case Sensor.TYPE_ROTATION_VECTOR:
			{
				showTriAxisValues ("Rotation Vector", null, event.values[0], event.values[1], event.values[2]);
				// Set after showTriAxisValues because that call resets the axis labels to x, y and
				// z.
				xAxisLabelView.setText ("x*sin(Θ/2)");
				yAxisLabelView.setText ("y*sin(Θ/2)");
				zAxisLabelView.setText ("z*sin(Θ/2)");
				// The fourth component is present only when the event carries it. The cos row is
				// shown only in that case; a fifth value, the accuracy estimate, is not shown.
				if (event.values.length >= 4) 
				{
					cosLabelView.setVisibility (View.VISIBLE);
					cosView.setVisibility (View.VISIBLE);
					cosView.setText (String.valueOf (event.values[3]));
				}
			}
			break;
			case Sensor.TYPE_ORIENTATION:
			{
				showTriAxisValues ("Angle", "Degrees", event.values[0], event.values[1], event.values[2]);
				// Replaces the x, y and z labels with azimuth, pitch and roll.
				xAxisLabelView.setText (R.string.azimuthLabel);
				yAxisLabelView.setText (R.string.pitchLabel);
				zAxisLabelView.setText (R.string.rollLabel);
			}
			break;
			case Sensor.TYPE_TEMPERATURE:			
			break;
		}
	}
}
