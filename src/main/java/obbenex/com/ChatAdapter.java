/*
 * Fills a chat list: getView reuses the recycled row or inflates the layout given at construction,
 * then, for the Chat at that position, shows only one of the two bubbles according to isMine and
 * writes the date text and the message into that bubble's views. getChat returns the same item as
 * getItem.
 */
package obbenex.com;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import obbenex.utils.Chat;
import obbenex.utils.Unit;

/**
 * Binds a buddy's chats to rows with two bubbles: the own messages show in the "me" bubble and the
 * buddy's in the "buddy" bubble.
 */
public class ChatAdapter extends ArrayAdapter<Chat> {

	private Activity m_activity;
	private int m_resource;

	public ChatAdapter(Activity a, int textViewResourceId, List<Chat> items) {
		super(a, textViewResourceId, items);
		m_activity = a;
		m_resource = textViewResourceId;
	}

	public Chat getChat(int position) {
		return getItem(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflation happens only when the list has no row to recycle, so the same view object
			// serves many chats in turn.
			v = vi.inflate(m_resource, null);
		}
		Chat chat = getItem(position);
		boolean mine = chat.isMine();
		// Both frames are set on every call because a recycled row may still show the other side's
		// bubble from the chat it held before.
		v.findViewById(R.id.chatframeme).setVisibility(mine ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.chatframebuddy).setVisibility(mine ? View.GONE : View.VISIBLE);
		((TextView) v.findViewById(mine ? R.id.chatdateme : R.id.chatdatebuddy)).setText(Unit.GetDateTimeText(chat.getTime()));
		((TextView) v.findViewById(mine ? R.id.chatmessageme : R.id.chatmessagebuddy)).setText(chat.getMessage());
		return v;
	}
}
