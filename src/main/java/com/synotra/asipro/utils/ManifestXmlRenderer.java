package com.synotra.asipro.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

import org.xmlpull.v1.XmlPullParser;

// Translate xml manifest file to readable code
public class ManifestXmlRenderer{
	// Entities
	final String lsaquoEntity = "&lsaquo;";
	/**
	 * These single angle quotes replace < and > so the rendered markup shows as text instead of
	 * being parsed as HTML tags by the view.
	 */
	final String rsaquoEntity = "&rsaquo;";

	// Tags type; tags from actionTag on are written as empty elements
	final int activityTag          = 0;
	final int activityAliasTag     = 1;
	final int applicationTag       = 2;
	final int intentFilterTag      = 3;
	final int manifestTag          = 4;
	final int providerTag          = 5;
	final int receiverTag          = 6;
	final int serviceTag           = 7;
	/**
	 * The split at actionTag is used twice: tags at or above it are written self-closing and their
	 * end tag is skipped. Keep tags that can have children below it and childless ones at or above
	 * it.
	 */
	final int actionTag            = 8;
	final int categoryTag          = 9;
	final int dataTag              = 10;
	final int grantUriPermissionTag= 11;
	final int instrumentationTag   = 12;
	final int metaDataTag          = 13;
	final int permissionTag        = 14;
	final int permissionGroupTag   = 15;
	final int permissionTreeTag    = 16;
	final int supportsScreensTag   = 17;
	final int usesConfigurationTag = 18;
	final int usesFeatureTag       = 19;
	final int usesLibraryTag       = 20;
	final int usesPermissionTag    = 21;
	final int usesSdkTag           = 22;

	/**
	 * parser, resources and packageName are set by renderManifest and read by attributeValue, so
	 * one instance renders one manifest at a time.
	 */
	XmlResourceParser parser; // Use to parse the xml file
	Resources resources;      // Use to access the resources of the package we want to display
	String packageName;       // Store the name of the package we want to display

	// Associates tag names to their index
	int tagIndexOf(String tagName){
		// Null or unrecognised names give -1. Being below actionTag, such tags are rendered with
		// an explicit closing tag.
		int tagIndex = -1;
		if (tagName!=null){
			if (tagName.contentEquals("activity"))
				tagIndex = activityTag;
			else if (tagName.contentEquals("activity-alias"))
				tagIndex = activityAliasTag;
			else if (tagName.contentEquals("application"))
				tagIndex = applicationTag;
			else if (tagName.contentEquals("intent-filter"))
				tagIndex = intentFilterTag;
			else if (tagName.contentEquals("manifest"))
				tagIndex = manifestTag;
			else if (tagName.contentEquals("provider"))
				tagIndex = providerTag;
			else if (tagName.contentEquals("receiver"))
				tagIndex = receiverTag;
			else if (tagName.contentEquals("service"))
				tagIndex = serviceTag;
			else if (tagName.contentEquals("action"))
				tagIndex = actionTag;
			else if (tagName.contentEquals("category"))
				tagIndex = categoryTag;
			else if (tagName.contentEquals("data"))
				tagIndex = dataTag;
			else if (tagName.contentEquals("grant-uri-permission"))
				tagIndex = grantUriPermissionTag;
			else if (tagName.contentEquals("instrumentation"))
				tagIndex = instrumentationTag;
			else if (tagName.contentEquals("meta-data"))
				tagIndex = metaDataTag;
			else if (tagName.contentEquals("permission"))
				tagIndex = permissionTag;
			else if (tagName.contentEquals("permission-group"))
				tagIndex = permissionGroupTag;
			else if (tagName.contentEquals("permission-tree"))
				tagIndex = permissionTreeTag;
			else if (tagName.contentEquals("supports-screens"))
				tagIndex = supportsScreensTag;
			else if (tagName.contentEquals("uses-configuration"))
				tagIndex = usesConfigurationTag;
			else if (tagName.contentEquals("uses-feature"))
				tagIndex = usesFeatureTag;
			else if (tagName.contentEquals("uses-library"))
				tagIndex = usesLibraryTag;
			else if (tagName.contentEquals("uses-permission"))
				tagIndex = usesPermissionTag;
			else if (tagName.contentEquals("uses-sdk"))
				tagIndex = usesSdkTag;
			
		}
		return tagIndex;
	}

	// Generate indentation depending on the level of tags
	String indentation(int depth){
		int i;
		String indent="";
		// Depth 1, the root, gets no indent. Depth 3 gets two groups of three non-breaking spaces.
		for (i=depth;i>1;i--) indent = indent+"&nbsp;&nbsp;&nbsp;";
		return indent;
	}

	// Get the string associated to a value; unknown values are returned unchanged
	String attributeValue(String attrName, String attrValue, String packageName){
		// Starting from the raw value means any failure below, or any unmapped constant, returns
		// the text as read from the parser.
		String value = attrValue;
		// A reference whose resource is named "pkg:string/app_name" renders as "@string/app_name"
		// when pkg is the displayed package. Resources from other packages keep their package
		// prefix.
		try {
			// If the value is contained inside a "@" -> must get it from resource
			if (attrValue.startsWith("@")){
				// Get string value and remove the "@" at the beginning of the value
				int resId = Integer.decode(attrValue.substring(1));
				// Get the resource name from it's ID
				String tempValue = resources.getResourceName(resId);
				// If this name starts with the package name -> display only the last part
				if (tempValue.startsWith(packageName))
					value = "@"+tempValue.split(":")[1];
				// Else display full name
				else
					value = "@"+tempValue;
			}
			else{
				// Else -> this is a special constant value -> convert to equivalent plane text
				int intValue = Integer.decode(attrValue);
				// Each flag is tested on its own, so a combined value yields several names in this
				// fixed order. For example, orientation plus keyboardHidden gives
				// "keyboardHidden|orientation". A value of 0 gives an empty string.
				if (attrName.contentEquals("configChanges")){
					value = "";
					// Add a "|" at the end of each description to avoid having to check last char all the time
					if ((intValue & ActivityInfo.CONFIG_MCC)==ActivityInfo.CONFIG_MCC)               value += "mcc|";
					if ((intValue & ActivityInfo.CONFIG_MNC)==ActivityInfo.CONFIG_MNC)               value += "mnc|";
					if ((intValue & ActivityInfo.CONFIG_LOCALE)==ActivityInfo.CONFIG_LOCALE)         value += "locale|";
					if ((intValue & ActivityInfo.CONFIG_TOUCHSCREEN)==ActivityInfo.CONFIG_TOUCHSCREEN)value += "touchscreen|";
					if ((intValue & ActivityInfo.CONFIG_KEYBOARD)==ActivityInfo.CONFIG_KEYBOARD)     value += "keyboard|";
					if ((intValue & ActivityInfo.CONFIG_KEYBOARD_HIDDEN)==ActivityInfo.CONFIG_KEYBOARD_HIDDEN) value += "keyboardHidden|";
					if ((intValue & ActivityInfo.CONFIG_NAVIGATION)==ActivityInfo.CONFIG_NAVIGATION) value += "navigation|";
					if ((intValue & ActivityInfo.CONFIG_ORIENTATION)==ActivityInfo.CONFIG_ORIENTATION) value += "orientation|";
					if ((intValue & ActivityInfo.CONFIG_SCREEN_LAYOUT)==ActivityInfo.CONFIG_SCREEN_LAYOUT) value += "screenLayout|";
					if ((intValue & ActivityInfo.CONFIG_UI_MODE)==ActivityInfo.CONFIG_UI_MODE)       value += "uiMode|";
					if ((intValue & ActivityInfo.CONFIG_SCREEN_SIZE)==ActivityInfo.CONFIG_SCREEN_SIZE) value += "screenSize|";
					if ((intValue & ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE)==ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE) value += "smallestScreenSize|";
					if ((intValue & ActivityInfo.CONFIG_FONT_SCALE)==ActivityInfo.CONFIG_FONT_SCALE) value += "fontScale|";
					// Remove the "|" character at the end of the value set
					if (value.endsWith("|")) value = value.substring(0, value.length()-1);
				}
				else if (attrName.contentEquals("launchMode")){
					if      (intValue==ActivityInfo.LAUNCH_MULTIPLE)        value = "standard";
					else if (intValue==ActivityInfo.LAUNCH_SINGLE_TOP)      value = "singleTop";
					else if (intValue==ActivityInfo.LAUNCH_SINGLE_TASK)     value = "singleTask";
					else if (intValue==ActivityInfo.LAUNCH_SINGLE_INSTANCE) value = "singleInstance";
					else if (intValue==ActivityInfo.LAUNCH_SINGLE_INSTANCE_PER_TASK) value = "singleInstancePerTask";
				}
				else if (attrName.contentEquals("screenOrientation")){
					// As in each single-value branch, an unmatched code keeps the raw decoded
					// text.
					if      (intValue==ActivityInfo.SCREEN_ORIENTATION_BEHIND) value = "behind";
					else if (intValue==ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) value = "unspecified";
					else if (intValue==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) value = "landscape";
					else if (intValue==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) value = "portrait";
					else if (intValue==ActivityInfo.SCREEN_ORIENTATION_USER) value = "user";
					else if (intValue==ActivityInfo.SCREEN_ORIENTATION_SENSOR) value = "sensor";
					else if (intValue==ActivityInfo.SCREEN_ORIENTATION_NOSENSOR) value = "nosensor";
				}
				else if (attrName.contentEquals("windowSoftInputMode")){
					// value is cleared first. The state part and the adjust part are matched each
					// under its own mask, so "stateHidden|adjustResize" names both; a value with
					// neither known part leaves an empty string.
					value = "";
					final int state = intValue & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
					final int adjust = intValue & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
					// Add a "|" at the end of each description to avoid having to check last char all the time
					if      (intValue==WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)            value = "stateUnspecified|adjustUnspecified";
					else if (state==WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)      value = "stateUnchanged|";
					else if (state==WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)         value = "stateHidden|";
					else if (state==WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)  value = "stateAlwaysHidden|";
					else if (state==WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)        value = "stateVisible|";
					else if (state==WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE) value = "stateAlwaysVisible|";
					if      (adjust==WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)       value += "adjustResize";
					else if (adjust==WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)          value += "adjustPan";
					// Remove the "|" character at the end of the value set
					if (value.endsWith("|")) value = value.substring(0, value.length()-1);
				}
				else if (attrName.contentEquals("installLocation")){
					if      (intValue==PackageInfo.INSTALL_LOCATION_AUTO)         value = "auto";
					else if (intValue==PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY)value = "internalOnly";
					else if (intValue==PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL)value="preferExternal";
				}
				else if (attrName.contentEquals("protectionLevel")){
					if      (intValue==PermissionInfo.PROTECTION_NORMAL)          value = "normal";
					else if (intValue==PermissionInfo.PROTECTION_DANGEROUS)       value = "dangerous";
					else if (intValue==PermissionInfo.PROTECTION_SIGNATURE)       value = "signature";
					else if (intValue==PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM)value="signatureOrSystem";
				}
				else if (attrName.contentEquals("reqKeyboardType")){
					if      (intValue==Configuration.KEYBOARD_UNDEFINED)           value = "undefined";
					else if (intValue==Configuration.KEYBOARD_NOKEYS)              value = "nokeys";
					else if (intValue==Configuration.KEYBOARD_QWERTY)              value = "qwerty";
					else if (intValue==Configuration.KEYBOARD_12KEY)               value = "twelvekey";
				}
				else if (attrName.contentEquals("reqNavigation")){
					if      (intValue==Configuration.NAVIGATION_UNDEFINED)        value = "undefined";
					else if (intValue==Configuration.NAVIGATION_NONAV)            value = "nonav";
					else if (intValue==Configuration.NAVIGATION_DPAD)             value = "dpad";
					else if (intValue==Configuration.NAVIGATION_TRACKBALL)        value = "trackball";
					else if (intValue==Configuration.NAVIGATION_WHEEL)            value = "wheel";
				}
				else if (attrName.contentEquals("reqTouchScreen")){
					if      (intValue==Configuration.TOUCHSCREEN_UNDEFINED)       value = "undefined";
					else if (intValue==Configuration.TOUCHSCREEN_NOTOUCH)         value = "notouch";
					else if (intValue==Configuration.TOUCHSCREEN_STYLUS)          value = "stylus";
					else if (intValue==Configuration.TOUCHSCREEN_FINGER)          value = "finger";
				}
				else if (attrName.contentEquals("screenSize")){
					if      (intValue==200)     value = "small";
					else if (intValue==300)     value = "normal";
					else if (intValue==400)     value = "large";
					else if (intValue==500)     value = "xlarge";
				}
				else if (attrName.contentEquals("screenDensity")){
					if      (intValue==DisplayMetrics.DENSITY_LOW)                value = "ldpi";
					else if (intValue==DisplayMetrics.DENSITY_MEDIUM)             value = "mdpi";
					else if (intValue==DisplayMetrics.DENSITY_HIGH)               value = "hdpi";
					else if (intValue==DisplayMetrics.DENSITY_XHIGH)              value = "xhdpi";
				}
				else
					value = attrValue;
			}
		} catch (Exception e) {
			// This is reached for non-numeric values, since Integer.decode throws on them, and
			// also for unknown resource IDs and a null value. value still holds attrValue here.
			FlurryAgent.onError("ManifestViewer", "getValue", e);
			e.printStackTrace();
		}
		return value;
	}

	// Display a readable version of an application's manifest 
	public StringBuffer renderManifest(String pPackageName, Context context){
		// Returns HTML for a TextView. On any failure the part rendered so far is still returned,
		// followed by the closing breaks.
		StringBuffer xmlBuffer = new StringBuffer();
		Integer eventType = 0;
		try {
			FlurryAgent.logEvent("ManifestViewer");
			packageName = pPackageName;
			// Only the other package's resources are needed, so no code-loading flag is passed.
			// This throws if the package is not installed, which ends the render before anything
			// but the buffer is built.
			Context otherPkgContext = context.createPackageContext(packageName, Context.CONTEXT_RESTRICTED);

			resources = otherPkgContext.getResources();
			// Reads the compiled binary manifest of that package. Attribute values come back as
			// numbers or @ID references, which is why attributeValue translates them.
			parser = resources.getAssets().openXmlResourceParser("AndroidManifest.xml");
			// Moves off the initial START_DOCUMENT event. nextToken also reports text, comments
			// and whitespace, and the switch ignores all but start and end tags.
			parser.nextToken();
			eventType = parser.getEventType();

			// First start by indicated it is a xml file...
			xmlBuffer.append(lsaquoEntity+"?<b>xml</b> version=\"1.0\" encoding=\"utf-8\"?"+rsaquoEntity);
			// Then we pass almost all the manifest file...

			String tag;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for non-tag events, and tagIndexOf turns that into -1. Those
				// events fall through the switch untouched.
				tag = parser.getName();
				int tagIndex = tagIndexOf(tag);
				switch(eventType)
				{
				// If the event is a tag
				case XmlPullParser.START_TAG:
					xmlBuffer.append("<br>");
					xmlBuffer.append(indentation(parser.getDepth()));
					xmlBuffer.append(lsaquoEntity);
					if (tag != null){
						xmlBuffer.append("<b>"+tag+"</b>");
						// Declares the android namespace on the root tag, matched by substring.
						if (tag.contains("manifest"))
							xmlBuffer.append(" xmlns:android=\"http://schemas.android.com/apk/res/android\"");
					}
					// Display the attributes names and values associated to this tag
					int nbAttrs = parser.getAttributeCount();
					String attrValue = "";
					String attrName = "";
					for(int i = 0; i < nbAttrs; i++)
					{
						xmlBuffer.append("<br>");
						// Attribute lines use the same depth as their tag so they line up under
						// it.
						xmlBuffer.append(indentation(parser.getDepth()));
						attrName = parser.getAttributeName(i);
						xmlBuffer.append("<font color=\"purple\">android:"+attrName+"</font>=\"<i><font color =\"blue\">");
						attrValue = parser.getAttributeValue(i);
						xmlBuffer.append(attributeValue(attrName, attrValue, packageName));
						xmlBuffer.append("</font></i>\"");
					}
					if (tagIndex>=actionTag) // If there is no content inside the tag, close immediately with / 
						xmlBuffer.append("/"+rsaquoEntity);
					else
						xmlBuffer.append(rsaquoEntity);
					break;
				case XmlPullParser.END_TAG:
					if (tagIndex<actionTag){ // Tags with content get a closing tag
						xmlBuffer.append("<br>");
						xmlBuffer.append(indentation(parser.getDepth()));
						// parser.getName is used here, so the closing tag is written without the
						// bold markup of the opening one.
						xmlBuffer.append(lsaquoEntity+"/"+parser.getName()+rsaquoEntity+"");
					}
					break;
				}
				parser.nextToken();
				eventType = parser.getEventType();
			}
		} catch (Exception e) {
			FlurryAgent.onError("ManifestViewer", "Parsing", e);
			e.printStackTrace();
		}
		if (parser != null)
			parser.close();
		// Pass closing spaces
		xmlBuffer.append("<br><br>");
		
		return xmlBuffer;
	}
}
