/*
 * Shows a dialog of battery statistics choices. Picking an item launches the matching system
 * Settings screen by its explicit class name. If that screen cannot be started, a short toast says
 * so instead.
 */
package com.synotra.asipro.applist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.synotra.asipro.R;

public class BatteryStatsDialog extends DialogFragment {
	/**
	 * Stores the title resource id in the arguments bundle, which is kept when the fragment is
	 * re-created; onCreateDialog sets its own title from R.string.batterystats and does not read
	 * this argument.
	 */
	public static BatteryStatsDialog newInstance(int title) {
		BatteryStatsDialog frag = new BatteryStatsDialog();
		Bundle args = new Bundle();
		args.putInt("title", title);
		frag.setArguments(args);
		return frag;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.battery)
				.setTitle(R.string.batterystats)
				.setItems(R.array.select_battery_stats,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								// which is the tapped item's index in the select_battery_stats
								// array: 0 opens the power usage summary screen and 1 opens the
								// battery history screen; any other index does nothing.
								switch (which) {
								case 0: {
									intent.setClassName(
											"com.android.settings",
											"com.android.settings.fuelgauge.PowerUsageSummary");
									// Starting an activity that the device does not have throws,
									// so the exception is caught and turned into a toast rather
									// than a crash.
									try {
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(
												getActivity(),
												R.string.notavailable,
												Toast.LENGTH_SHORT)
												.show();
									}
									break;
								}
								case 1: {
									intent.setClassName(
											"com.android.settings",
											"com.android.settings.battery_history.BatteryHistory");
									try {
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(getActivity(),
												R.string.notavailable,
												Toast.LENGTH_SHORT)
												.show();
									}

								}
								}
							}
						}).create();
	}

}
