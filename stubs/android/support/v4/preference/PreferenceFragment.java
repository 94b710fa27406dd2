/*
 * Inflates the XML into a PreferenceScreen through a PreferenceManager and hands list taps to that
 * screen.
 */
package android.support.v4.preference;

import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for the preference-list fragment that this build lacks: a support ListFragment that
 * shows the preferences of an XML resource. A tap opens the preference (a ListPreference shows
 * its dialog), and the choice is saved to the default SharedPreferences.
 */
public class PreferenceFragment extends ListFragment {

	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceScreen preferenceScreen;

	/** Inflates the preferences and binds them to the list. */
	public void addPreferencesFromResource(int preferencesResId) {
		PreferenceManager manager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
		preferenceScreen = manager.inflateFromResource(getActivity(), preferencesResId, preferenceScreen);
		setListAdapter(preferenceScreen.getRootAdapter());
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		preferenceScreen.onItemClick(list, view, position, id);
	}
}
