/*
 * Shows the platform release list as an expandable list: onCreate attaches a WikiAdapter, which
 * reads its resources through this fragment, and onCreateView inflates the screen layout. Resuming
 * sets the title bar, and an analytics session stays open from onStart to onStop, with a WikiDroid
 * event logged at each start.
 */
package com.synotra.asipro.applist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.R;
import com.synotra.asipro.Tagged;
import com.flurry.android.FlurryAgent;

public class WikiDroidFragment extends ExpandableListFragment implements Tagged
{
  @Override
  public int getTagId()
  {
    return 9;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Safe to build before any view exists, since the adapter reads resources only; it inflates
    // its rows later through getActivity().
    setListAdapter(new WikiAdapter(this));
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.wikidroid_screen, container, false);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    ((ASIActivity)getActivity()).getTitleBar().setTitle(R.string.wikidroid);
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    FlurryAgent.logEvent("WikiDroid");
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    FlurryAgent.onEndSession(getActivity());
  }
}
