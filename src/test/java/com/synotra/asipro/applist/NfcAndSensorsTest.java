/*
 * Covers the NFC tag reader, the sensor list and detail screens, and the Android versions list.
 * The NFC tests switch the NFC feature on, feed the activity a tag-discovered intent through
 * onNewIntent and read the result text; the sensor tests add sensors to the shadow sensor service,
 * open a sensor's details from its list row and push events to the registered listeners. Two tests
 * recreate the activity to check that the shown screen and its tag and sensor handling survive.
 * The shadow below records the rate of each sensor registration so the rate buttons can be
 * checked.
 */
package com.synotra.asipro.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.R;
import com.synotra.asipro.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * The Config line makes the rate-keeping shadow the one Robolectric uses for the sensor service in
 * every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcAndSensorsTest.RateKeepingSensorManager.class)
public class NfcAndSensorsTest {

	/**
	 * The device's sensor service, keeping the rate of the last registration. It shadows the
	 * concrete class, whose shadow an earlier test class in the same sandbox has already looked up.
	 */
	@Implements(className = "android.hardware.SystemSensorManager")
	public static class RateKeepingSensorManager extends ShadowSensorManager {
		/**
		 * -1 means no registration seen since the last reset.
		 */
		int lastRate = -1;

		@Implementation
		@Override
		protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
			// Recording first and then calling super keeps the listener bookkeeping that
			// hasListener and getListeners read.
			lastRate = rate;
			return super.registerListener(listener, sensor, rate);
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.proxyToNothing();
	}

	/** A tag with id 04 C3 5A 19 80 7F 01 that holds one NDEF text record, as the system delivers it. */
	private static Intent tagDiscovered() {
		// The extras bundles line up with the tech codes by index, so the NDEF message, max
		// length, card state and type belong to the second tech; the first gets an empty bundle.
		NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "hello tag"));
		Bundle ndef = new Bundle();
		ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
		ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
		ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
		ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		Tag tag = Tag.createMockTag(new byte[] { 0x04, (byte) 0xc3, 0x5a, 0x19, (byte) 0x80, 0x7f, 0x01 }, new int[] { 1, 6 }, new Bundle[] { new Bundle(), ndef }, 0);
		return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
	}

	@Test
	public void aScannedTagIsShown() {
		// The feature is set before the app starts; the side menu then lists the tag reader at
		// position 5.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ASIActivity activity = TestSupport.startApp();
		ListView menu = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		assertEquals("NFC tag reader", menu.getItemAtPosition(5));
		menu.performItemClick(null, 5, 5);
		TestSupport.idle();
		assertEquals("NFC tag reader", activity.getTitleBar().getTitle());
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		// Opening the reader handed the NFC adapter the activity's restart intent.
		assertEquals(ASIActivity.restartIntent, shadowOf(adapter).getIntent());
		activity.onNewIntent(tagDiscovered());

		// Once a tag is read, the placeholder picture and label are hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.readtag_pic).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.readtag_label).getVisibility());
		String shown = TestSupport.text(activity.getWindow().getDecorView(), R.id.readtag_result);
		// The id bytes print as lowercase hex pairs with no separators, the maximum length as
		// given, and the read-write card state as TRUE.
		assertTrue(shown, shown.contains("ID: 04c35a19807f01"));
		assertTrue(shown, shown.contains("Type: org.nfcforum.ndef.type2"));
		assertTrue(shown, shown.contains("Max size: 137"));
		assertTrue(shown, shown.contains("Writable : TRUE"));
		// Techs are listed one per line after a dash, and each record line starts with its index
		// in the message.
		assertTrue(shown, shown.contains("-android.nfc.tech.NfcA\n-android.nfc.tech.Ndef"));
		assertTrue(shown, shown.contains("0- TNF_WELL_KNOWN\n0- Type: RTD_TEXT"));
		assertTrue(shown, shown.contains("hello tag"));
	}

	@Test
	public void theTagScreenAndTheSensorScreenComeBackAfterARotation() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		// A controller is kept because recreate, like a rotation, destroys the activity and builds
		// a new one from saved state.
		ActivityController<ASIActivity> controller = Robolectric.buildActivity(ASIActivity.class).setup();
		controller.get().showFragment(new NfcTagFragment());
		TestSupport.idle();
		ASIActivity activity = controller.recreate().get();
		TestSupport.idle();
		// The tag goes to the recreated activity, so the restored reader must still handle it.
		activity.onNewIntent(tagDiscovered());
		String shown = TestSupport.text(activity.getWindow().getDecorView(), R.id.readtag_result);
		assertTrue(shown, shown.contains("ID: 04c35a19807f01"));

		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(light).setName("Test light");
		shadowOf(sensorManager).addSensor(light);
		activity.showFragment(new SensorListFragment());
		TestSupport.idle();
		ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
		// Row 0 is the light sensor, the only one added.
		list.getAdapter().getView(0, null, list).performClick();
		TestSupport.idle();
		// A second recreate while the sensor details show; the title and type must come back and
		// the restored screen must be listening again, as the event below proves.
		activity = controller.recreate().get();
		TestSupport.idle();
		assertEquals("Test light", activity.getTitleBar().getTitle());
		View view = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		assertEquals("LIGHT", TestSupport.text(view, R.id.type));
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] { 320f }).setTimestamp(1L).build());
		// One value shows in the single-value field as its float text.
		assertEquals("320.0", TestSupport.text(view, R.id.singleValue));
	}

	@Test
	public void theTagScreenAsStartScreenOnADeviceWithoutNfc() {
		// Start screen 5 is the tag reader, set without the NFC feature, so the screen must open
		// on a device that has none.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("startscreen_preference", "5").commit();
		ActivityController<ASIActivity> controller = Robolectric.buildActivity(ASIActivity.class).setup();
		TestSupport.idle();
		assertEquals("NFC tag reader", controller.get().getTitleBar().getTitle());
		// Pausing and stopping runs the reader's teardown without NFC; the test fails if that
		// throws.
		controller.pause().stop();
	}

	@Test
	public void sensorsAreListedAndOneShowsItsLiveValues() {
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(accelerometer).setName("Test accelerometer");
		shadowOf(accelerometer).setMaximumRange(19.6f);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(light).setName("Test light");
		// The accelerometer is added first, so it is row 0 and the light sensor row 1.
		shadowOf(sensorManager).addSensor(accelerometer);
		shadowOf(sensorManager).addSensor(light);

		ASIActivity activity = TestSupport.startApp();
		activity.showFragment(new SensorListFragment());
		TestSupport.idle();
		assertEquals("Sensors", activity.getTitleBar().getTitle());
		ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Test accelerometer", ((android.widget.TextView) row).getText().toString());

		row.performClick();
		TestSupport.idle();
		SensorDetailFragment detail = (SensorDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		View view = detail.getView();
		assertEquals("Test accelerometer", activity.getTitleBar().getTitle());
		assertEquals("ACCELEROMETER", TestSupport.text(view, R.id.type));
		assertEquals("19.6", TestSupport.text(view, R.id.maxRange));
		// Opening the details registers the detail fragment itself as the listener for the
		// accelerometer.
		assertTrue(shadowOf(sensorManager).hasListener(detail, accelerometer));

		SensorEvent event = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0.5f, 9.8f, -1f })
				.setTimestamp(123456789L).build();
		// Accuracy is set after build and shows as the name of its SENSOR_STATUS constant.
		event.accuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
		shadowOf(sensorManager).sendSensorEventToListeners(event);
		// Three values fill the axis fields as float text, the timestamp shows unchanged, and the
		// single-value field is hidden.
		assertEquals("0.5", TestSupport.text(view, R.id.xAxis));
		assertEquals("9.8", TestSupport.text(view, R.id.yAxis));
		assertEquals("-1.0", TestSupport.text(view, R.id.zAxis));
		assertEquals("123456789", TestSupport.text(view, R.id.timestamp));
		assertEquals("SENSOR_STATUS_ACCURACY_HIGH", TestSupport.text(view, R.id.accuracy));
		assertEquals(View.GONE, view.findViewById(R.id.singleValue).getVisibility());

		// each rate button registers the screen again, once, at its own rate
		RateKeepingSensorManager sensorService = Shadow.extract(sensorManager);
		// Each row pairs a button id with the SENSOR_DELAY constant it must register with.
		int[][] buttonRates = { { R.id.delayFastest, SensorManager.SENSOR_DELAY_FASTEST }, { R.id.delayGame, SensorManager.SENSOR_DELAY_GAME },
				{ R.id.delayNormal, SensorManager.SENSOR_DELAY_NORMAL }, { R.id.delayUi, SensorManager.SENSOR_DELAY_UI } };
		for (int[] buttonRate : buttonRates) {
			// Unregistering and resetting lastRate first means one listener afterwards proves one
			// new registration, and the rate can only come from this click.
			sensorManager.unregisterListener(detail);
			sensorService.lastRate = -1;
			view.findViewById(buttonRate[0]).performClick();
			assertTrue(shadowOf(sensorManager).hasListener(detail, accelerometer));
			assertEquals(1, shadowOf(sensorManager).getListeners().size());
			assertEquals(buttonRate[1], sensorService.lastRate);
		}

		// a single-value sensor
		activity.onBackPressed();
		TestSupport.idle();
		list = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
		list.getAdapter().getView(1, null, list).performClick();
		TestSupport.idle();
		view = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] { 320f }).setTimestamp(1L).build());
		assertEquals("320.0", TestSupport.text(view, R.id.singleValue));
		// A light reading shows lux units and hides the axis fields.
		assertEquals("(lux):", TestSupport.text(view, R.id.dataUnits));
		assertEquals(View.GONE, view.findViewById(R.id.xAxis).getVisibility());
	}

	@Test
	public void theAndroidVersionsAreListedWithIconTitleSubtitleAndDetails() {
		ASIActivity activity = TestSupport.startApp();
		WikiDroidFragment wiki = new WikiDroidFragment();
		activity.showFragment(wiki);
		TestSupport.idle();
		assertEquals("Android versions", activity.getTitleBar().getTitle());
		android.widget.ExpandableListView list = wiki.getExpandableListView();
		android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Group i is API level 19 - i: KitKat 4.4 is group 0 at API 19, Android 1.0 group 18 at
		// API 1; each group's first child opens with the title and its API level.
		assertEquals(19, adapter.getGroupCount());
		String[] titles = { "KitKat 4.4", "Jelly Bean 4.3", "Jelly Bean 4.2", "Jelly Bean 4.1", "Ice Cream Sandwich 4.0.3",
				"Ice Cream Sandwich 4.0", "Honeycomb 3.2", "Honeycomb 3.1", "Honeycomb 3.0", "Gingerbread 2.3.3", "Gingerbread 2.3",
				"Froyo 2.2", "Eclair 2.1", "Eclair 2.0.1", "Eclair 2.0", "Donut 1.6", "Cupcake 1.5", "Android 1.1", "Android 1.0" };
		for (int i = 0; i < titles.length; i++) {
			View group = adapter.getGroupView(i, false, null, list);
			assertEquals(titles[i], TestSupport.text(group, R.id.wiki_group_title));
			assertTrue(TestSupport.text(group, R.id.wiki_group_subtitle).startsWith("API " + (19 - i) + " - "));
			String detail = TestSupport.text(adapter.getChildView(i, 0, true, null, list), R.id.wiki_detail);
			assertTrue(detail, detail.startsWith(titles[i] + " (API " + (19 - i)));
		}
		View kitkat = adapter.getGroupView(0, false, null, list);
		// The icon is checked by the resource it was created from.
		int shown = shadowOf(((android.widget.ImageView) kitkat.findViewById(R.id.wiki_group_icon)).getDrawable()).getCreatedFromResId();
		assertEquals(R.drawable.kitkat, shown);
	}
}
