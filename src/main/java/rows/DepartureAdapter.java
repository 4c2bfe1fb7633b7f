/*
 * Fills reused or newly inflated row views from Departure items. Each row gets a line icon built
 * from transport type and label, the destination, an optional platform line, and the whole minutes
 * until the delayed departure.
 */
package rows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.transit.LineIconRenderer;
import de.prilania.muenchen_abfahrtszeiten.R;
import de.prilania.muenchen_abfahrtszeiten.model.Departure;

import java.util.List;

/**
 * One row per departure: line icon, destination, platform and the minutes left until the planned
 * time plus the delay.
 */
public class DepartureAdapter extends ArrayAdapter<Departure> {
	private final int layout;

	public DepartureAdapter(Context context, int layout, List<Departure> departures) {
		super(context, layout, departures);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// ListView hands back a previous row for reuse. A new one is inflated only when none is
		// given.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		Departure departure = getItem(position);
		((ImageView) view.findViewById(R.id.line_icon)).setImageDrawable(
				LineIconRenderer.createLineIcon(departure.getTransportType() + "_" + departure.getLabel()));
		((TextView) view.findViewById(R.id.destination)).setText(departure.getDestination());
		((TextView) view.findViewById(R.id.platform)).setText(departure.getPlatform() == null ? ""
				: getContext().getString(R.string.platform, departure.getPlatform()));
		// Example: a delay of 2 and a planned time 30 s from now put the effective time 150000 ms
		// ahead, so the row shows 2.
		long effective = departure.getPlannedDepartureTime() + departure.getDelayInMinutes() * 60000L;
		// Integer division truncates toward zero, so a departure 30 s past shows 0, and only a
		// full minute past shows -1.
		long minutes = (effective - System.currentTimeMillis()) / 60000L;
		((TextView) view.findViewById(R.id.minutes)).setText(getContext().getString(R.string.minutes, minutes));
		return view;
	}
}
