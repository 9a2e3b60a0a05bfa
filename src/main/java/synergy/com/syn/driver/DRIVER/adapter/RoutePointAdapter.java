/*
 * Shows route points as list rows and narrows them by a search text. The adapter shares the
 * caller's list object: filter empties it, refills it from allPoints (a copy taken at
 * construction) and then tells the list view to redraw. Rows are reused through a ViewHolder in
 * the row's tag, and fonts are set only when a row is first inflated.
 */
package synergy.com.syn.driver.DRIVER.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import synergy.com.syn.driver.DRIVER.model.RoutePoint;
import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.FontUtils;

/**
 * Binds RoutePoint rows to list_item_driver_route_point. filter narrows the list it was given in
 * place, so the caller's list keeps matching the rows shown.
 */
public class RoutePointAdapter extends ArrayAdapter<RoutePoint> {
	Activity activity;
	List<RoutePoint> points;
	/**
	 * A snapshot taken at construction; points the caller adds to its list later are not in it and
	 * disappear at the next filter call.
	 */
	List<RoutePoint> allPoints;

	private class ViewHolder {
		TextView codeView;
		TextView routeView;
		TextView locationView;
		TextView tagView;
	}

	public RoutePointAdapter(Activity activity, int res_id, List<RoutePoint> points) {
		super(activity, res_id, points);
		this.activity = activity;
		this.points = points;
		this.allPoints = new ArrayList<>(points);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		RoutePoint point = getItem(position);
		ViewHolder viewHolder;

		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_item_driver_route_point, null);
			viewHolder = new ViewHolder();

			FontUtils.applyTypeface(FontUtils.getRootViewGroup(v.findViewById(R.id.mainLayout)),
					FontUtils.getLightTypeface(getContext()));

			viewHolder.codeView = (TextView) v.findViewById(R.id.point_code);
			viewHolder.routeView = (TextView) v.findViewById(R.id.point_route);
			viewHolder.locationView = (TextView) v.findViewById(R.id.point_location);
			viewHolder.tagView = (TextView) v.findViewById(R.id.point_tag);
			viewHolder.codeView.setTypeface(FontUtils.getMediumTypeface(getContext()));
			v.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) v.getTag();
		}

		viewHolder.codeView.setText(point.getName());
		viewHolder.routeView.setText(point.getRouteCode());
		viewHolder.locationView.setText(point.getAddress());
		viewHolder.tagView.setText(point.getRemarks());

		return v;
	}

	/**
	 * Keeps the points whose location or RF tag id contains text, which the caller has already
	 * lower-cased. Empty text brings back every point.
	 */
	public void filter(String text) {
		// Each call starts again from allPoints, so narrowing the search from "gate" to "ga"
		// widens the result instead of searching only the earlier matches.
		points.clear();
		for (RoutePoint point : allPoints) {
			if (text.length() == 0
					|| point.getAddress().toLowerCase(Locale.getDefault()).contains(text)
					|| point.getRemarks().toLowerCase(Locale.getDefault()).contains(text)) {
				points.add(point);
			}
		}
		notifyDataSetChanged();
	}
}
