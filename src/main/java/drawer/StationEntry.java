package drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import de.prilania.muenchen_abfahrtszeiten.model.Station;

/**
 * A station in the drawer, with its distance in metres, or -1 when it has none.
 */
public class StationEntry extends ListEntry {
	private final float distance;

	private StationEntry(int id, String title, float distance) {
		super(id, title);
		this.distance = distance;
	}

	/**
	 * No drawer row shows an icon, and a plain entry needs no context.
	 */
	public static StationEntry create(int id, String title, Drawable icon, float distance, Context context) {
		return new StationEntry(id, title, distance);
	}

	/**
	 * Favorites are listed after the favorites header, whose id is 200.
	 */
	@Override
	public boolean isFavorite() {
		return getId() > 200;
	}

	public String getDistanceText() {
		return distance < 0 ? "" : Station.getRoundedDistanceString(distance);
	}
}
