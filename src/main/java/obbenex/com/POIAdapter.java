/*
 * Renders MyPoi items as list rows. getView inflates the poirow layout only when no view is given
 * to reuse, and caches its child views in a holder stored as the view's tag. It then binds one
 * item, switching track-, buddy- and focus-specific elements on or off. Positions are read under
 * the list's own monitor and may fall past the end. invalidate later refreshes the fast-changing
 * parts of a shown row from the item stored on its away view. getItemId maps positions to item
 * ids.
 */
package obbenex.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import obbenex.overlay.Buddy;
import obbenex.overlay.MyOverlayItem;
import obbenex.overlay.MyPoi;
import obbenex.overlay.Track;
import obbenex.utils.Unit;
import obbenex.view.AwayView;
import obbenex.view.LineView;

public class POIAdapter extends ArrayAdapter<MyPoi> {

	/**
	 * The same list handed to super. getView and getItemId read it only while holding its lock.
	 */
	private List<MyPoi> m_items;
	private Activity m_activity;
	/**
	 * One buffer shared by every row. Unit.GetDistanceText fills it for each track row in getView
	 * and invalidate.
	 */
	private StringBuffer m_scratch = new StringBuffer(128);
	/**
	 * Request code used by both buttons' startActivityForResult calls.
	 */
	private final static int ACTIVITY_TRACKME = 9;

	/**
	 * Child views of one row, looked up once at inflation and kept as the row's tag, so a reused
	 * row skips findViewById.
	 */
	class FeedViewHolder {
		private ImageView m_icon;
		private TextView m_datetime;
		private TextView m_title;
		private TextView m_description;
		private ImageView m_arrowIcon;
		private ImageView m_recordingIcon;
		private ImageView m_targetIcon;
		private LineView m_lineView;
		private TextView m_trackdistance;
		private AwayView m_awayView;
		private View m_poirow;
		private Button m_chat;
	}

	public POIAdapter(Activity a, int textViewResourceId, List<MyPoi> items) {
		super(a, textViewResourceId, items);
		m_activity = a;
		this.m_items = items;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FeedViewHolder feedViewHolder;
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.poirow, null);
			feedViewHolder = new FeedViewHolder();
			feedViewHolder.m_poirow = v;
			feedViewHolder.m_datetime = (TextView) v.findViewById(R.id.datetime);
			feedViewHolder.m_icon = (ImageView) v.findViewById(R.id.icon);
			feedViewHolder.m_recordingIcon = (ImageView) v.findViewById(R.id.recording);
			feedViewHolder.m_targetIcon = (ImageView) v.findViewById(R.id.target);
			feedViewHolder.m_arrowIcon = (ImageView) v.findViewById(R.id.arrow);
			feedViewHolder.m_lineView = (LineView) v.findViewById(R.id.lineview);
			feedViewHolder.m_trackdistance = (TextView) v.findViewById(R.id.trackdistance);
			feedViewHolder.m_title = (TextView) v.findViewById(R.id.title);
			feedViewHolder.m_description = (TextView) v.findViewById(R.id.description);
			feedViewHolder.m_chat = (Button) v.findViewById(R.id.chat);
			feedViewHolder.m_awayView = (AwayView) v.findViewById(R.id.away);
			v.setTag(feedViewHolder);
		} else {
			feedViewHolder = (FeedViewHolder) v.getTag();
		}

		MyPoi poiTmp = null;
		// The size check and the get share one lock, so a position past the end gives null instead
		// of an exception.
		synchronized (m_items) {
			if (position < m_items.size()) {
				poiTmp = m_items.get(position);
			}
		}
		// Final so the click listeners below can capture it. It is also stored on the away view's
		// tag, even when null, and invalidate reads it back from there.
		final MyPoi poi = poiTmp;

		// Set proper style at list row

		feedViewHolder.m_awayView.setTag(poi);
		// With no item at this position nothing is rebound, and the row is returned as it is.
		if (poi != null) {
			boolean isTrack = poi instanceof Track;
			// Only an incomplete track counts as recording. Every other item hides the icon.
			boolean isRecording = isTrack ? !((Track) poi).isComplete() : false;
			Track track = isTrack ? (Track) poi : null;
			boolean isBuddy = poi instanceof Buddy;

			feedViewHolder.m_datetime.setText(Unit.GetDateTimeText(poi.getTime()));
			feedViewHolder.m_icon.setImageResource(poi.getResourceID());
			feedViewHolder.m_recordingIcon.setVisibility(isRecording ? View.VISIBLE : View.GONE);
			// The target and arrow icons compare by reference, so they mark only this exact
			// object.
			feedViewHolder.m_targetIcon.setVisibility(Navigator.getInstance().getTargetedPoi() == poi ? View.VISIBLE : View.GONE);
			feedViewHolder.m_arrowIcon.setVisibility(MyOverlayItem.getFocus() == poi ? View.VISIBLE : View.GONE);
			if (isTrack) {
				feedViewHolder.m_lineView.setColor(((Track) poi).getColor());
				feedViewHolder.m_lineView.setVisibility(View.VISIBLE);
			} else {
				feedViewHolder.m_lineView.setVisibility(View.GONE);
			}
			feedViewHolder.m_title.setText(Html.fromHtml(poi.getTitle()));
			// A title containing a <strike> tag also gets the strike-through paint flag. Otherwise
			// only that bit is cleared and the other flags stay, so a reused row drops it.
			if (poi.getTitle().contains("<strike>")) {
				feedViewHolder.m_title.setPaintFlags(feedViewHolder.m_title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				feedViewHolder.m_title.setPaintFlags(feedViewHolder.m_title.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			}
			if (isTrack) {
				// A reused row may hold another item's distance, so it is rewritten here for every
				// track.
				Unit.GetDistanceText(track.getDistance(), m_scratch);
				feedViewHolder.m_trackdistance.setText(m_scratch);
			}
			feedViewHolder.m_trackdistance.setVisibility(isTrack ? View.VISIBLE : View.GONE);
			feedViewHolder.m_description.setText(poi.getSnippet());
			feedViewHolder.m_chat.setVisibility(isBuddy ? View.VISIBLE : View.GONE);
			// Buddy rows handle clicks themselves. The row opens POIActivity and the chat button
			// opens ChatActivity, both with the item id and search false. Both start through the
			// hosting activity, so its onActivityResult gets ACTIVITY_TRACKME.
			if (isBuddy) {
				Buddy buddy = (Buddy) poi;
				feedViewHolder.m_poirow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getContext(), POIActivity.class);
						i.putExtra("id", poi.getId());
						i.putExtra("search", false);
						m_activity.startActivityForResult(i, ACTIVITY_TRACKME);
					}
				});
				// The icon is drawn below the button text: emailnew while the buddy has unread
				// chats, email otherwise.
				feedViewHolder.m_chat.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, buddy.hasUnreadChats() ? R.drawable.emailnew : R.drawable.email);
				feedViewHolder.m_chat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getContext(), ChatActivity.class);
						i.putExtra("id", poi.getId());
						i.putExtra("search", false);
						m_activity.startActivityForResult(i, ACTIVITY_TRACKME);
					}
				});
			} else {
				// Drops the listeners, and the POI they captured, from a row recycled from a buddy,
				// so the list's own item click handles the row again.
				feedViewHolder.m_chat.setOnClickListener(null);
				feedViewHolder.m_poirow.setOnClickListener(null);
				// Setting a listener had made the row clickable, and clearing the listener does
				// not undo that, so it is turned off here.
				feedViewHolder.m_poirow.setClickable(false);
			}

			feedViewHolder.m_awayView.setLocation(poi.getLocation());
		}
		return v;
	}

	/**
	 * Refreshes the recording icon, track distance and away view of a row already bound by
	 * getView, without rebinding the rest. v must come from getView, because its tag is cast to
	 * FeedViewHolder.
	 */
	void invalidate(View v) {
		FeedViewHolder feedViewHolder = (FeedViewHolder) v.getTag();
		MyPoi poi = (MyPoi) feedViewHolder.m_awayView.getTag();
		if (poi != null) {
			// This matches the Track class exactly, unlike getView's instanceof, so an object of a
			// Track subclass is handled here as a non-track.
			boolean isTrack = poi.getClass().equals(Track.class);
			boolean isRecording = isTrack ? !((Track) poi).isComplete() : false;
			Track track = isTrack ? (Track) poi : null;

			feedViewHolder.m_recordingIcon.setVisibility(isRecording ? View.VISIBLE : View.GONE);
			if (isTrack) {
				Unit.GetDistanceText(track.getDistance(), m_scratch);
				feedViewHolder.m_trackdistance.setText(m_scratch);
			}
			feedViewHolder.m_trackdistance.setVisibility(isTrack ? View.VISIBLE : View.GONE);
			// Redraws the away view using the location set during getView.
			feedViewHolder.m_awayView.invalidate();
		}
	}

	public long getItemId(int position) {
		// Same lock and size check as getView: a position the list no longer has gets no id.
		synchronized (m_items) {
			// For example, with three items, position 3 returns INVALID_ROW_ID, and position 1
			// returns the second item's id.
			return position < m_items.size() ? m_items.get(position).getId() : AdapterView.INVALID_ROW_ID;
		}
	}
}
