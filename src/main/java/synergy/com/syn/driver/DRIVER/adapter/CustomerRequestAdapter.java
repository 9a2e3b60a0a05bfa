/*
 * Fills one list row per customer request, inflating the row layout only when the list offers no
 * row to reuse. A ViewHolder kept in the row's tag holds the four text views, so a recycled row
 * skips the findViewById lookups and only has its texts replaced. Fonts are set only when a row is
 * inflated; a recycled row keeps the fonts it already has.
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

import synergy.com.syn.driver.DRIVER.model.CustomerRequest;
import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.FontUtils;

/**
 * Binds customer requests to list_item_customer_request.
 */
public class CustomerRequestAdapter extends ArrayAdapter<CustomerRequest> {
	Activity activity;

	private class ViewHolder {
		TextView nameView;
		TextView timeView;
		TextView addressView;
		TextView remarksView;
	}

	public CustomerRequestAdapter(Activity activity, int res_id, List<CustomerRequest> requests) {
		super(activity, res_id, requests);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		CustomerRequest request = getItem(position);
		ViewHolder viewHolder;

		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_item_customer_request, null);
			viewHolder = new ViewHolder();

			// Light type goes on the whole row first and medium on the name view after it; in the
			// other order the light pass would overwrite the name's medium font.
			FontUtils.applyTypeface(FontUtils.getRootViewGroup(v.findViewById(R.id.mainLayout)),
					FontUtils.getLightTypeface(getContext()));

			viewHolder.nameView = (TextView) v.findViewById(R.id.request_name);
			viewHolder.timeView = (TextView) v.findViewById(R.id.request_time);
			viewHolder.addressView = (TextView) v.findViewById(R.id.request_address);
			viewHolder.remarksView = (TextView) v.findViewById(R.id.request_remarks);
			viewHolder.nameView.setTypeface(FontUtils.getMediumTypeface(getContext()));
			v.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) v.getTag();
		}

		viewHolder.nameView.setText(request.getName());
		viewHolder.timeView.setText(request.getRequestTime());
		viewHolder.addressView.setText(request.getAddress());
		viewHolder.remarksView.setText(request.getRemarks());

		return v;
	}
}
