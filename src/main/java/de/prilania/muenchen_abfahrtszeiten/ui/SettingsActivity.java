package de.prilania.muenchen_abfahrtszeiten.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import app.theme.ThemedActivity;
import de.prilania.muenchen_abfahrtszeiten.R;

/**
 * Edits the theme, "keep screen on" and the distance for nearby stations, kept in the default
 * shared preferences.
 */
public class SettingsActivity extends ThemedActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}

	public static class SettingsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
		}
	}
}
