/*
 * Fills one list row per emergency contact, reusing inflated rows through a ViewHolder kept in the
 * row's tag, and turns a tap on a row's call button into a callback carrying that row's position
 * and contact. The listener field is read when the button is tapped, not when the row is bound, so
 * a listener set after the list is shown still takes effect.
 */
package synergy.com.syn.driver.DRIVER.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import synergy.com.syn.driver.DRIVER.model.EmergencyContact;
import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.FontUtils;

/**
 * Binds emergency contacts to list_item_emergency_contact. The row's call button reports to the
 * call listener; while it is null, taps do nothing.
 */
public class EmergencyContactAdapter extends ArrayAdapter<EmergencyContact> {
	Activity activity;
	/**
	 * Null until setCallListener is called; it may be replaced or cleared at any time.
	 */
	OnContactCallListener listener;

	public interface OnContactCallListener {
		/**
		 * position is the adapter position at bind time; contact is the item getItem returned for
		 * it.
		 */
		void onCallClick(int position, EmergencyContact contact);
	}

	private class ViewHolder {
		TextView nameView;
		TextView designationView;
		TextView numberView;
		ImageView callButton;
	}

	public EmergencyContactAdapter(Activity activity, int res_id, List<EmergencyContact> contacts) {
		super(activity, res_id, contacts);
		this.activity = activity;
	}

	public void setCallListener(OnContactCallListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final EmergencyContact contact = getItem(position);
		ViewHolder viewHolder;

		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_item_emergency_contact, null);
			viewHolder = new ViewHolder();

			// Fonts are set only here, on first inflation: light on the whole row, then medium on
			// the name, which must come second or the light pass would undo it.
			FontUtils.applyTypeface(FontUtils.getRootViewGroup(v.findViewById(R.id.mainLayout)),
					FontUtils.getLightTypeface(getContext()));

			viewHolder.nameView = (TextView) v.findViewById(R.id.contact_name);
			viewHolder.designationView = (TextView) v.findViewById(R.id.contact_designation);
			viewHolder.numberView = (TextView) v.findViewById(R.id.contact_number);
			viewHolder.callButton = (ImageView) v.findViewById(R.id.call_button);
			viewHolder.nameView.setTypeface(FontUtils.getMediumTypeface(getContext()));
			v.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) v.getTag();
		}

		viewHolder.nameView.setText(contact.getPersonName());
		viewHolder.designationView.setText(contact.getDesignation());
		viewHolder.numberView.setText(contact.getContactNo());

		// Replaced on each bind so it reports this row's position and contact.
		viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (listener != null)
					listener.onCallClick(position, contact);
			}
		});

		return v;
	}
}
