/*
 * Fetches the device's public address from an HTTP endpoint off the UI thread and appends it, with
 * a label suffix, to the dashboard's public IP text view. The params are the URL first and then
 * the suffix.
 */
package com.synotra.asipro.applist;

import android.os.AsyncTask;

import com.synotra.asipro.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class PublicIpTask extends AsyncTask<String, Integer, String> {
	String suffix = "";
	final DashboardFragment owner;

	PublicIpTask(DashboardFragment dashboardFragment) {
		owner = dashboardFragment;
	}

	protected String doInBackground(String[] params) {
		String endpoint = params[0];
		// Kept in a field because onPostExecute receives only the result string.
		suffix = params[1];

		InputStream is = null;

		String ip = "";
		try {

			URL url = new URL(endpoint);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			// Sends the request and waits for the response status; for an error status,
			// getInputStream throws and the catch takes over.
			conn.getResponseCode();
			// Convert the InputStream into a string
			is = conn.getInputStream();
			// compose answer
			ip = owner.readStream(is, 100);

		} catch (Exception e) {
			e.printStackTrace();
			// getString needs the fragment to be attached; if it is not, ip stays empty and
			// nothing is shown.
			if (owner.isAdded()) {
				ip = owner.getString(R.string.unavailable);
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
					if (owner.isAdded()) {
						ip = owner.getString(R.string.unavailable);
					}
				}
			}
		}
		ip = ip.trim();
		return ip;
	}

	// onPostExecute displays the results of the AsyncTask.
	@Override
	protected void onPostExecute(String result) {
		// An empty result adds nothing; otherwise each result gets its own line, since both tasks
		// append to the same view.
		if (!"".contentEquals(result)) {
			owner.publicIpText.setText(owner.publicIpText.getText() + result + suffix + "\n");
		}
	}
}
