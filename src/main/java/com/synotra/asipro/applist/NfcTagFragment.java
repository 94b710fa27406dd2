/*
 * Reads NFC tags while on screen. onResume enables foreground dispatch with
 * ASIActivity.restartIntent so tag intents come to the activity while it is in front, and onPause
 * disables it again. handleIntent takes such an intent, hides the prompt picture and label, and
 * lets NfcTagInfoDisplay write the tag details into the result view.
 */
package com.synotra.asipro.applist;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.IntentHandler;
import com.synotra.asipro.R;
import com.synotra.asipro.Refreshable;
import com.synotra.asipro.Tagged;
import com.synotra.asipro.utils.NfcTagInfoDisplay;
import com.flurry.android.FlurryAgent;

public class NfcTagFragment extends Fragment implements IntentHandler, Tagged, Refreshable
{
    private NfcAdapter nfcAdapter;
    private View rootView;
    

	@Override
	public void handleIntent(Intent intent)
	{
		// The tag comes from the intent extra. rootView is only set in onCreateView, so this must
		// run after the view exists.
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		
		rootView.findViewById(R.id.readtag_pic).setVisibility(View.GONE);
		rootView.findViewById(R.id.readtag_label).setVisibility(View.GONE);
		
		TextView tv = (TextView)rootView.findViewById(R.id.readtag_result);
		NfcTagInfoDisplay.showTagInfo(getActivity(), tv, tag, intent);
	}
    
    
	@Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }
    
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
    	rootView = inflater.inflate(R.layout.tagreader, container, false);
        
        // getDefaultAdapter returns null on devices without NFC, and the dispatch calls below are
        // then skipped.
        nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
        
    	return rootView;
    }

	@Override
	public int getTagId()
	{
		return 5;
	}

    @Override
    public void onPause()
    {
        // Android requires foreground dispatch to be disabled before the activity pauses, matching
        // the enable in onResume.
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(getActivity());
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        
         // Any exception while enabling dispatch or setting the title is printed and ignored, so
         // resuming still completes.
         try 
         {
               if (nfcAdapter != null)
                   nfcAdapter.enableForegroundDispatch(getActivity(), ASIActivity.restartIntent, null, null);
               ((ASIActivity)getActivity()).getTitleBar().setTitle(R.string.tagreadertitle);
         } 
         catch (Exception ex) 
         {
           ex.printStackTrace();
         }
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent("NfcTagAnalyzer");
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

	/**
	 * Nothing to reload here, since tag data arrives only through handleIntent.
	 */
	@Override
	public void refresh()
	{
	}
	
	
}
