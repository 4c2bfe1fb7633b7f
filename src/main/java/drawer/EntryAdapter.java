/*
 * Adapts the drawer's ListEntry list to rows of the given layout. HeaderEntry titles are bold,
 * distance text is shown only for a StationEntry, and only station rows are enabled, so headers
 * can't be selected.
 */
package drawer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.prilania.muenchen_abfahrtszeiten.R;

import java.util.List;

/**
 * Shows the drawer's entries; headers are bold and can't be clicked.
 */
public class EntryAdapter extends ArrayAdapter<ListEntry> {
	private final int layout;

	public EntryAdapter(Context context, int layout, List<ListEntry> entries) {
		super(context, layout, entries);
		this.layout = layout;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False makes ListView ask isEnabled for each row, which is what lets headers refuse
		// clicks.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position) instanceof StationEntry;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// A recycled view is reused, so the typeface and distance are set on every bind to
			// clear what the previous entry left.
			view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		ListEntry entry = getItem(position);
		TextView title = view.findViewById(R.id.title);
		title.setText(entry.getTitle());
		title.setTypeface(null, entry instanceof HeaderEntry ? Typeface.BOLD : Typeface.NORMAL);
		TextView distance = view.findViewById(R.id.distance);
		distance.setText(entry instanceof StationEntry ? ((StationEntry) entry).getDistanceText() : "");
		return view;
	}
}
