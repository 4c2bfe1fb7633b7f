package app.theme;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import de.prilania.muenchen_abfahrtszeiten.R;

/**
 * Use this base class for all activities you want themed.
 * For this you'll need to apply the corresponding theme to the activity.
 */

public abstract class ThemedActivity extends AppCompatActivity {

	/**
	 * Applies theme based on setting and needs to be called from each themed Activity before
	 * calling super() in this method. Theme is defined in preference string value
	 * "pref_theme".
	 */
	protected void applyTheme() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String selectedTheme = prefs.getString("pref_theme", "");
		// An empty or unknown value leaves the theme declared for the activity in the manifest.
		if (!selectedTheme.equals("")) {
			if (selectedTheme.equals("1")) setTheme(R.style.AppTheme_Alternative2);
			else if (selectedTheme.equals("2")) setTheme(R.style.AppTheme_Alternative3);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate(), because the view hierarchy and window
		// decor are created using the theme active at that point.
		applyTheme();
		super.onCreate(savedInstanceState);
	}
}
