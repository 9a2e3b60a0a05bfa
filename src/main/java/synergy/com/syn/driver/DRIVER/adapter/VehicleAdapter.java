/*
 * Shows weighing records as list rows, each with three labelled weights, and reports a tap on a
 * whole row to the click listener with that row's position and record. Rows are reused through a
 * ViewHolder kept in the row's tag. Fonts are set only on first inflation: light over the whole
 * row, then medium on the vehicle name. The listener field is read at tap time, so it can be set
 * or changed after the list is shown.
 */
package synergy.com.syn.driver.DRIVER.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.FontUtils;
import synergy.com.syn.driver.util.Vehicle;

/**
 * Binds weighing records to listitem_updatevehicle. A tap on a row reports to the click listener;
 * while it is null, taps do nothing.
 */
public class VehicleAdapter extends ArrayAdapter<Vehicle> {
	Activity activity;
	/**
	 * Null until setClickListener is called.
	 */
	OnVehicleClickListener listener;

	public interface OnVehicleClickListener {
		void onVehicleClick(int position, Vehicle vehicle);
	}

	private class ViewHolder {
		TextView nameView;
		TextView timeView;
		TextView grossView;
		TextView vehicleWeightView;
		TextView netView;
		TextView locationView;
		TextView remarksView;
	}

	public VehicleAdapter(Activity activity, int res_id, List<Vehicle> vehicles) {
		super(activity, res_id, vehicles);
		this.activity = activity;
	}

	public void setClickListener(OnVehicleClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final Vehicle vehicle = getItem(position);
		ViewHolder viewHolder;

		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem_updatevehicle, null);
			viewHolder = new ViewHolder();

			FontUtils.applyTypeface(FontUtils.getRootViewGroup(v.findViewById(R.id.mainLayout)),
					FontUtils.getLightTypeface(getContext()));

			viewHolder.nameView = (TextView) v.findViewById(R.id.weight_vehicle_name);
			viewHolder.timeView = (TextView) v.findViewById(R.id.weight_time);
			viewHolder.grossView = (TextView) v.findViewById(R.id.gross_weight_text);
			viewHolder.vehicleWeightView = (TextView) v.findViewById(R.id.vehicle_weight_text);
			viewHolder.netView = (TextView) v.findViewById(R.id.net_weight_text);
			viewHolder.locationView = (TextView) v.findViewById(R.id.weight_location);
			viewHolder.remarksView = (TextView) v.findViewById(R.id.weight_remarks);
			// Set after the light pass above, so the name keeps the medium font.
			viewHolder.nameView.setTypeface(FontUtils.getMediumTypeface(getContext()));
			v.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) v.getTag();
		}

		viewHolder.nameView.setText(vehicle.getVehicleName());
		viewHolder.timeView.setText(vehicle.getPostTime());
		// Each weight is shown as its label string, a spaced colon and the raw value: a label of
		// "Gross" with a weight of 1200 gives "Gross : 1200". Values are not parsed, so whatever
		// text the record holds appears as is, and a null value appears as "null".
		viewHolder.grossView.setText(activity.getString(R.string.weight_gross) + " : " + vehicle.getGrossWeight());
		viewHolder.vehicleWeightView.setText(activity.getString(R.string.weight_vehicle) + " : " + vehicle.getVehicleWeight());
		viewHolder.netView.setText(activity.getString(R.string.weight_net) + " : " + vehicle.getNetWeight());
		viewHolder.locationView.setText(vehicle.getLocation());
		viewHolder.remarksView.setText(vehicle.getRemarks());

		// Replaced on each bind so it reports this row's position and record.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				if (listener != null)
					listener.onVehicleClick(position, vehicle);
			}
		});

		return v;
	}
}
