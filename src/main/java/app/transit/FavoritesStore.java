/*
 * Keeps favorite names in private SharedPreferences as one JSON array under the key "Favorite";
 * each add or remove reloads the whole list with getFavorites, edits it and writes it back with
 * saveFavorites.
 */
package app.transit;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.google.gson.Gson;

public class FavoritesStore {
	SharedPreferences.Editor editor;
	SharedPreferences prefs;
	List<String> favorites;

	public FavoritesStore(Context context) {
		prefs = context.getSharedPreferences(
				"com.example.transit", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public void addFavorite(String singleFavorite) {
		ArrayList<String> favorites = getFavorites();
		if (favorites == null) {
			favorites = new ArrayList<String>();
		}

		// i stops at the first entry not ordered after the new name, ignoring case, so a sorted
		// list stays sorted: adding "b" to [a, c] gives i = 1 and [a, b, c]; duplicates are
		// inserted again.
		int i = 0;
		for (String fav : favorites) {
			if (singleFavorite.compareToIgnoreCase(fav) > 0) {
				i++;
				continue;
			} else {
				break;
			}
		}
		favorites.add(i, singleFavorite);

		saveFavorites(favorites);
	}

	public ArrayList<String> getFavorites() {
		if (prefs.contains("Favorite")) {
			String jsonFavorites = prefs.getString("Favorite", null);
			String[] target = new Gson().fromJson(jsonFavorites, String[].class);
			favorites = Arrays.asList(target);
			// Copied because Arrays.asList is fixed-size, where add or remove would throw.
			favorites = new ArrayList<String>(favorites);
		} else
			favorites = new ArrayList<>();

		return (ArrayList<String>) favorites;
	}

	public void removeFavorite(String singleFavorite) {
		ArrayList<String> favorites = getFavorites();
		if (favorites != null) {
			// Removes only the first exact, case-sensitive match.
			favorites.remove(singleFavorite);
			saveFavorites(favorites);
		}
	}

	public void saveFavorites(List<String> favorites) {
		String jsonFavorites = new Gson().toJson(favorites);

		editor.putString("Favorite", jsonFavorites);
		editor.apply();
	}
}
