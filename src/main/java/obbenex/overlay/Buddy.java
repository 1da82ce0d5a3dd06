/*
 * Keeps all buddies in one static synchronized list and looks them up by id. The id is the
 * trackMeId plus 100000, which keeps it out of the stored POI id range. update creates or moves a
 * buddy, shows it and redraws the overlay. Each buddy holds its own chat list, and the latest
 * message becomes its snippet. m_touched records a move, an incoming chat or cleared chats until
 * untouch() is called.
 */
package obbenex.overlay;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mapsforge.android.maps.GeoPoint;

import obbenex.com.R;
import obbenex.utils.Chat;
import obbenex.utils.OnlineServices;

/**
 * A TrackMe friend on the map. Created and moved by OnlineServices. Its id is 100000 + the TrackMe id,
 * its title the nickname and its snippet the last chat message.
 */
public class Buddy extends MyPoi
{
	private static final long ID_OFFSET = 100000;
	private static List<MyPoi> m_buddies = Collections.synchronizedList(new ArrayList<MyPoi>());

	public static List<MyPoi> getPois() {
		return m_buddies;
	}

	public static MyPoi getPoi(long id) {
		// Iterating a synchronized list needs its lock; otherwise a concurrent add could break the
		// loop.
		synchronized(m_buddies) {
			for(MyPoi poi : m_buddies) {
				if(poi.getId() == id) {
					return poi;
				}
			}
			return null;
		}
	}

	public static Buddy getBuddy(long trackMeId) {
		return (Buddy)getPoi(ID_OFFSET + trackMeId);
	}

	/**
	 * Creates the buddy or moves it. show() puts it (back) into the POI lists and on the map.
	 */
	public static Buddy update(long trackMeId, String nickname, GeoPoint point, float altitude, long time) {
		// Holding the list lock across the lookup and the add keeps two updates for the same id
		// from both creating a buddy.
		synchronized(m_buddies) {
			Buddy buddy = getBuddy(trackMeId);
			if(null == buddy) {
				buddy = new Buddy(trackMeId, point, altitude, nickname, time);
				m_buddies.add(buddy);
			}
			else {
				buddy.setPosition(point, altitude, time);
			}
			buddy.show();
			buddy.m_touched = true;
			ItemsOverlay.redraw();
			return buddy;
		}
	}

	public static void remove(long trackMeId) {
		Buddy buddy = getBuddy(trackMeId);
		if(null != buddy) {
			// The buddy leaves the list before delete(), so getBuddy no longer finds it.
			m_buddies.remove(buddy);
			buddy.delete();
		}
	}

	private long m_trackMeId;
	private List<Chat> m_chats = Collections.synchronizedList(new ArrayList<Chat>());
	private boolean m_touched;

	private Buddy(long trackMeId, GeoPoint point, float altitude, String nickname, long time) {
		// The offset is applied here, so getId() returns 100000 + trackMeId; for example, 7 gives
		// 100007.
		super(ID_OFFSET + trackMeId, point, altitude, nickname, "", time, R.drawable.buddy, -1, Color.RED, Color.GRAY, Color.BLUE, "", "", "", "");
		m_trackMeId = trackMeId;
	}

	public long getTrackMeId() {
		return m_trackMeId;
	}

	public List<Chat> getChats() {
		return m_chats;
	}

	public int getChatCount() {
		return m_chats.size();
	}

	/**
	 * An incoming message.
	 */
	public void addChat(String message, long time) {
		m_chats.add(new Chat(message, time, false, false));
		setSnippet(message);
		// An incoming message marks the buddy touched; a message sent through send() does not.
		m_touched = true;
	}

	public void send(String message) {
		OnlineServices.SendChat(m_trackMeId, message);
		// The sent message is stored with the current time after it has been passed to
		// OnlineServices.
		m_chats.add(new Chat(message, System.currentTimeMillis(), true, true));
		setSnippet(message);
	}

	public void delChats() {
		m_chats.clear();
		setSnippet("");
		m_touched = true;
	}

	public boolean hasUnreadChats() {
		synchronized(m_chats) {
			for(Chat chat : m_chats) {
				if(!chat.isRead()) {
					return true;
				}
			}
			return false;
		}
	}

	public void markChatsAsRead() {
		synchronized(m_chats) {
			for(Chat chat : m_chats) {
				chat.setRead();
			}
		}
	}

	public boolean isTouched() {
		return m_touched;
	}

	public void untouch() {
		m_touched = false;
	}
}
