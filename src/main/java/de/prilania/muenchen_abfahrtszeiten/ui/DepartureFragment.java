/*
 * Shows a list of departures that the host activity pushes in, together with a blocking progress
 * dialog, pull-to-refresh and toasts. onCreate creates the departures list, onViewCreated hands
 * that same list to the adapter, and showDepartures later refills it in place and notifies the
 * adapter, so the list must exist before the view is built. The host is cast to DepartureListener
 * in onAttach and released in onDetach, and item clicks and swipe refreshes are forwarded to it.
 */
package de.prilania.muenchen_abfahrtszeiten.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.prilania.muenchen_abfahrtszeiten.R;
import de.prilania.muenchen_abfahrtszeiten.model.Departure;
import rows.DepartureAdapter;

import java.util.ArrayList;
import java.util.List;

public class DepartureFragment extends ListFragment {
	private final static String TAG = DepartureFragment.class.getSimpleName();
	/**
	 * Backed directly by the departures list, so changes to that list appear once
	 * notifyDataSetChanged is called.
	 */
	private ArrayAdapter	adapter;
	private ListView listView;
	private DepartureListener listener;
	private ProgressDialog progressDialog;
	private List<Departure> departures;
	private SwipeRefreshLayout swipeRefresh;
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (listener != null) {
			listener.onDepartureSelected(position);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new DepartureAdapter(getActivity(), R.layout.row_layout, departures);
		setListAdapter(adapter);
	}
	
	public interface DepartureListener {
		void onDepartureSelected(int position);
		void onRefreshRequested();
	}
	
	public void hideProgress() {
		// Acts only while the dialog is up and the fragment is still attached to its activity.
		if (progressDialog.isShowing() && isAdded()) progressDialog.hide();
	}
	
	public void showDepartures(List<Departure> deps) {
		// The list is cleared first so a null or empty result leaves no old rows behind, and the
		// empty view then shows the message chosen below.
		departures.clear();
		// Selecting the empty view from listFragment
		TextView empty = getView().findViewById(android.R.id.empty);
		// Null stands for a failed load and an empty list for a station without departures; for a
		// non-empty list the empty view text is left as it was.
		if (deps == null) {
			empty.setText(getResources().getString(R.string.no_connection));
		} else if (deps.isEmpty()) {
			empty.setText(getResources().getString(R.string.no_departures));
		}
		if (deps != null) {
			departures.addAll(deps);
		}
		adapter.notifyDataSetChanged();
		// Ends the spinner that a swipe started, so the next swipe can trigger a new refresh.
		if (swipeRefresh.isRefreshing()) {
			swipeRefresh.setRefreshing(false);
		}
	}
	
	public void showProgress() {
		if (!progressDialog.isShowing() && isAdded()) {
			progressDialog.show();
		}
	}
	
	@Override
	public void onAttach(Context activity) {
		// The dialog is indeterminate and not cancelable, so it stays up until hideProgress is
		// called.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.loading_stations));
		super.onAttach(activity);
		try {
			// Any host activity must implement DepartureListener, otherwise attaching fails with
			// the rethrown ClassCastException carrying the activity's name.
			listener = (DepartureListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement DepartureListener");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the view so that onViewCreated can hand this same list to the adapter.
		departures = new ArrayList<Departure>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_departure, container, false);
		swipeRefresh = rootView.findViewById(R.id.swipe_container);
		listView = rootView.findViewById(android.R.id.list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Only allow swipe to refresh when the list is scrolled to the top
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with the first row visible but scrolled 20 pixels up its top is -20, so
                // swipe refresh is disabled; an empty list counts as top 0 and keeps it enabled.
                int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ?
                        0 : listView.getChildAt(0).getTop();
                swipeRefresh.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });
		swipeRefresh.setColorSchemeResources(R.color.refresh_color1, R.color.refresh_color2, R.color.refresh_color3,
				R.color.refresh_color4);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestRefresh();
			}
		});
		return rootView;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped so no detached activity is kept; onListItemClick then skips the callback.
		listener = null;
	}
	
	private void requestRefresh() {
		listener.onRefreshRequested();
	}
	
	public void showToast(String message) {
		Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		toast.show();

	}
	
}
