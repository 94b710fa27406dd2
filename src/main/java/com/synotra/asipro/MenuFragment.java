/*
 * Builds the sliding menu's rows from R.array.menu_entries and turns a row click into a screen
 * change. onActivityCreated fills entries and the adapter together, so row n of the list and
 * entries.get(n) always name the same label. onListItemClick then switches on that label's
 * position, not the row's, so every case stays correct whether or not the NFC row is hidden. Most
 * positions hand a new fragment to ASIActivity.showFragment. Any position above 9 starts the
 * ScreenTest activity instead.
 */
package com.synotra.asipro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synotra.asipro.applist.ApplicationManagerFragment;
import com.synotra.asipro.applist.DashboardFragment;
import com.synotra.asipro.applist.HelpFragment;
import com.synotra.asipro.applist.LogViewerFragment;
import com.synotra.asipro.applist.NfcTagFragment;
import com.synotra.asipro.applist.SensorListFragment;
import com.synotra.asipro.applist.SettingsFragment;
import com.synotra.asipro.applist.SystemInfoFragment;
import com.synotra.asipro.applist.ToolsFragment;
import com.synotra.asipro.applist.WikiDroidFragment;
import com.synotra.asipro.utils.ScreenTest;

import java.util.ArrayList;

/**
 * The sliding menu's list: one entry per screen, labelled from R.array.menu_entries. The NFC tag
 * reader is listed only while the device has NFC.
 */
public class MenuFragment extends ListFragment {

	/** Position of the NFC tag reader in R.array.menu_entries. */
	private static final int NFC_ENTRY = 5;

	/** For each shown row, its position in R.array.menu_entries. */
	private final ArrayList<Integer> entries = new ArrayList<Integer>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String[] labels = getResources().getStringArray(R.array.menu_entries);
		ArrayList<String> shown = new ArrayList<String>();
		// Cleared first so that a second onActivityCreated on the same instance does not append a
		// second copy of the indices while the adapter gets a fresh list.
		entries.clear();
		for (int i = 0; i < labels.length; i++) {
			// Only index NFC_ENTRY is ever skipped, and only when ASIActivity.nfcSupported is
			// false at this moment. For example, without NFC the row at position 5 maps to label 6
			// and opens the sensor list.
			if (i != NFC_ENTRY || ASIActivity.nfcSupported) {
				entries.add(i);
				shown.add(labels[i]);
			}
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, shown));
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		ASIActivity activity = (ASIActivity) getActivity();
		// The row position is translated through entries. Switching on the position itself would
		// open the wrong screen for every row after a hidden NFC entry.
		switch (entries.get(position)) {
			case 0:
				activity.showFragment(new DashboardFragment());
				break;
			case 1:
				activity.showFragment(new SystemInfoFragment());
				break;
			case 2:
				activity.showFragment(new ToolsFragment());
				break;
			case 3:
				activity.showFragment(new ApplicationManagerFragment());
				break;
			case 4:
				activity.showFragment(new LogViewerFragment());
				break;
			case 5:
				activity.showFragment(new NfcTagFragment());
				break;
			case 6:
				activity.showFragment(new SensorListFragment());
				break;
			case 7:
				activity.showFragment(new WikiDroidFragment());
				break;
			case 8:
				activity.showFragment(new SettingsFragment());
				break;
			case 9:
				activity.showFragment(new HelpFragment());
				break;
			// Every label index above 9 reaches this branch, which starts an activity instead of
			// swapping a fragment.
			default:
				startActivity(new Intent(activity, ScreenTest.class));
				break;
		}
	}
}
