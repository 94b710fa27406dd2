/*
 * Shows the preference screen defined in the preferences XML and sets the title bar each time it
 * resumes. An analytics session is opened in onStart and closed in onStop, with a Settings event
 * logged at each start.
 */
package com.synotra.asipro.applist;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.R;
import com.synotra.asipro.Tagged;
import com.flurry.android.FlurryAgent;

public class SettingsFragment extends PreferenceFragment implements Tagged
{
  @Override
  public int getTagId()
  {
    return 7;
  }
  
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    addPreferencesFromResource(R.xml.preferences);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    ((ASIActivity)getActivity()).getTitleBar().setTitle(R.string.settings);
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    FlurryAgent.logEvent("Settings");
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    FlurryAgent.onEndSession(getActivity());
  }
}
