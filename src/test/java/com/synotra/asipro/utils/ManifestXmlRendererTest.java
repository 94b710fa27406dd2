/*
 * Tests how ManifestXmlRenderer.attributeValue turns the raw values of a compiled manifest into
 * readable text. Flag attributes are split into their names, enumerations are named, and "@"
 * references become resource names. Codes that are not mapped, and plain strings, pass through
 * unchanged.
 */
package com.synotra.asipro.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.synotra.asipro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestXmlRendererTest {

	private ManifestXmlRenderer renderer;
	private String packageName;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		packageName = context.getPackageName();
		renderer = new ManifestXmlRenderer();
		// The renderer is built without a context, so its resources are set by hand; reference
		// names are looked up through them.
		renderer.resources = context.getResources();
	}

	private String value(String name, String raw) {
		return renderer.attributeValue(name, raw, packageName);
	}

	@Test
	public void configChangesFlagsAreNamedInOrder() {
		// The names follow the bit order, lowest first: 0xa0 = 0x20 keyboardHidden | 0x80
		// orientation, and 0x40000005 = 0x1 mcc | 0x4 locale | 0x40000000 fontScale. A value of 0
		// gives the empty string.
		assertEquals("keyboardHidden|orientation", value("configChanges", "0xa0"));
		assertEquals("mcc|locale|fontScale", value("configChanges", "0x40000005"));
		assertEquals("", value("configChanges", "0"));
	}

	@Test
	public void launchModesAndOtherConstantsAreNamed() {
		assertEquals("standard", value("launchMode", "0"));
		assertEquals("singleTop", value("launchMode", "1"));
		assertEquals("singleTask", value("launchMode", "2"));
		assertEquals("singleInstance", value("launchMode", "3"));
		assertEquals("singleInstancePerTask", value("launchMode", "4"));
		// The state part and the adjust part are named separately: 0x12 = 0x02 stateHidden | 0x10
		// adjustResize.
		assertEquals("stateHidden|adjustResize", value("windowSoftInputMode", "0x12"));
		assertEquals("portrait", value("screenOrientation", "1"));
		assertEquals("preferExternal", value("installLocation", "2"));
		assertEquals("dangerous", value("protectionLevel", "1"));
		// unmapped codes and plain text stay as read
		assertEquals("9", value("screenOrientation", "9"));
		assertEquals("com.example.Main", value("name", "com.example.Main"));
	}

	@Test
	public void resourceReferencesAreNamedShortForThePackageAndInFullOtherwise() {
		// The id is written in decimal after "@". Ids of the app's own package get no package
		// prefix, and the platform's ids get "android:".
		assertEquals("@string/app_name", value("label", "@" + R.string.app_name));
		assertEquals("@android:string/ok", value("label", "@" + android.R.string.ok));
		// An id with no resource behind it stays as it was read.
		assertEquals("@0x7f7f7f7f", value("label", "@0x7f7f7f7f"));
	}
}
