/*
 * Binds each NotificationItem's title, message and date into recycled noti_listitem rows, caching
 * each row's views in a ViewHolder stored as the view tag. Taps on a row's link icon go to an
 * optional OnItemActionListener, along with the row position and the item.
 */
package synergy.com.syn.driver.Notification;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.common.LanguageHelper;
import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.FontUtils;

public class NotificationAdapter extends ArrayAdapter<NotificationItem> {
	Activity activity;
	OnItemActionListener listener;

	public interface OnItemActionListener {
		public void onAction(int pos, NotificationItem item);
	}

	private class ViewHolder {
		TextView messageView;
		TextView titleView;
		TextView dateView;  
		TextView codeView;
		ImageView imageView;
		ImageView linkView;
	}

	public NotificationAdapter(Activity activity, int res_id, List<NotificationItem> items) {
		super(activity, res_id, items);
		this.activity = activity;
		LanguageHelper.loadLanguage(activity);
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final NotificationItem item = getItem(position);
		final ViewHolder viewHolder;

		final LayoutInflater vi = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (v == null) 
		{
			// Only a fresh row pays for inflation, font setup and view lookups, while a recycled
			// row reuses the holder from its tag. The medium typeface goes on the whole tree first
			// and the light Roboto face is set on message and date afterwards, so those two end up
			// light.
			v = vi.inflate(R.layout.noti_listitem, null);
			viewHolder = new ViewHolder();	

			FontUtils.applyTypeface( FontUtils.getRootViewGroup(v.findViewById(R.id.mainLayout)),
					FontUtils.getMediumTypeface(getContext()));

			Typeface tf1 = Typeface.createFromAsset( activity.getAssets(), "fonts/Roboto-Light.ttf");

			viewHolder.messageView = (TextView) v.findViewById(R.id.textView_notimsg);
			viewHolder.titleView = (TextView) v.findViewById(R.id.textView_notititle);
			viewHolder.dateView = (TextView) v.findViewById(R.id.textView_ndate);
			viewHolder.codeView = (TextView) v.findViewById(R.id.go_code);
			viewHolder.imageView = (ImageView) v.findViewById(R.id.image_view);
			viewHolder.messageView.setTypeface(tf1);
			viewHolder.dateView.setTypeface(tf1);
			viewHolder.linkView = (ImageView) v.findViewById(R.id.link_file);
			v.setTag(viewHolder);

		} 
		else 
		{
			viewHolder = (ViewHolder) v.getTag();
		}

		// Every bind, new or recycled, resets visibility, texts and the click listener, so nothing
		// from the item the row showed before stays behind.
		viewHolder.linkView.setVisibility(View.INVISIBLE);
		viewHolder.titleView.setText(item.getTitle());
		viewHolder.messageView.setText(item.getMessage());
		viewHolder.dateView.setText(item.getDate());	  

		// A new listener per bind captures this call's position and item. The callback is skipped
		// while no listener is assigned.
		viewHolder.linkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				if (listener != null)
					listener.onAction(position, item);
			}
		});

		return v;
	}
}
