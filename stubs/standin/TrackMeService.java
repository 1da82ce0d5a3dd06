// Local stand-in for the TrackMe service at www.tracker.example (accounts, buddies, positions, chat), kept in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Every call is a GET under /trackme/ with the caller's device id in "id"; the answer is JSON
 * {"result":code,...}: 0 ok, 1 unknown user, 2 invalid nickname, 3 nickname taken, 4 invalid PIN,
 * 5 no user with that nickname, 6 wrong PIN, 7 already a buddy, 8 that is yourself, 9 not a buddy.
 */
public class TrackMeService implements HttpHandler
{
	static class Account
	{
		long id;
		String nickname = "";
		String pin = "0000";
		boolean located;
		double lat, lon, alt;
		long time;
		Set<Long> buddies = new LinkedHashSet<Long>();
		List<Message> mailbox = new ArrayList<Message>();
	}

	static class Message
	{
		long from;
		String json;
	}

	private final Map<String, Account> m_byKey = new HashMap<String, Account>();
	private final Map<Long, Account> m_byId = new HashMap<Long, Account>();

	public static void install(Map<String, HttpHandler> hosts)
	{
		hosts.put("www.tracker.example", new TrackMeService());
	}

	public synchronized void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = StandInServer.query(ex.getRequestURI());
		if (path.equals("/tm.html"))
		{
			Account a = byNickname(q.get("nickname"));
			String text = (null != a && a.pin.equals(q.get("pin")) && a.located)
					? String.format(Locale.US, "%s: %f, %f (%tc)", a.nickname, a.lat, a.lon, a.time) : "unknown";
			StandInServer.reply(ex, 200, "text/html; charset=UTF-8",
					("<html><body><p>" + SearchEndpoints.xml(text) + "</p></body></html>").getBytes("UTF-8"));
			return;
		}
		if (!path.startsWith("/trackme/"))
		{
			StandInServer.reply(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String answer = answer(path.substring("/trackme/".length()), q);
		if (null == answer)
			StandInServer.reply(ex, 404, "text/plain", new byte[0]);
		else
			StandInServer.reply(ex, 200, "application/json; charset=UTF-8", answer.getBytes("UTF-8"));
	}

	private String answer(String command, Map<String, String> q)
	{
		String key = String.valueOf(q.get("id"));
		Account me = m_byKey.get(key);
		if (command.equals("login"))
		{
			if (null == me)
			{
				me = new Account();
				me.id = m_byId.size() + 1;
				m_byKey.put(key, me);
				m_byId.put(me.id, me);
			}
			String nickname = str(q, "nickname");
			Account other = byNickname(nickname);
			if (0 < nickname.length() && (null == other || other == me) && 4 == str(q, "pin").length())
			{
				me.nickname = nickname;
				me.pin = str(q, "pin");
			}
			return result(0);
		}
		if (null == me)
			return result(1);
		if (command.equals("configure"))
		{
			String nickname = str(q, "nickname").trim();
			Account other = byNickname(nickname);
			if (0 == nickname.length())
				return result(2);
			if (null != other && other != me)
				return result(3);
			if (4 != str(q, "pin").length())
				return result(4);
			me.nickname = nickname;
			me.pin = str(q, "pin");
			return result(0);
		}
		if (command.equals("buddy/add"))
		{
			Account buddy = byNickname(str(q, "nickname"));
			if (null == buddy)
				return result(5);
			if (buddy == me)
				return result(8);
			if (!buddy.pin.equals(str(q, "pin")))
				return result(6);
			if (!me.buddies.add(buddy.id))
				return result(7);
			return "{\"result\":0,\"buddy\":" + buddy(buddy) + "}";
		}
		if (command.equals("buddy/delete"))
			return result(me.buddies.remove(num(q, "buddy")) ? 0 : 9);
		if (command.equals("position"))
		{
			me.lat = Double.parseDouble(str(q, "lat"));
			me.lon = Double.parseDouble(str(q, "lon"));
			me.alt = Double.parseDouble(str(q, "alt"));
			me.time = num(q, "time");
			me.located = true;
			return result(0);
		}
		if (command.equals("buddies"))
		{
			StringBuilder sb = new StringBuilder();
			for (Long id : me.buddies)
				sb.append(0 < sb.length() ? "," : "").append(buddy(m_byId.get(id)));
			return "{\"result\":0,\"buddies\":[" + sb + "]}";
		}
		if (command.equals("send"))
		{
			Account to = m_byId.get(num(q, "to"));
			if (null == to || !me.buddies.contains(to.id))
				return result(9);
			Message m = new Message();
			m.from = me.id;
			m.json = String.format(Locale.US, "{\"from\":%d,\"text\":%s,\"time\":%d}", me.id,
					StandInServer.json(str(q, "text")), System.currentTimeMillis());
			to.mailbox.add(m);
			return result(0);
		}
		if (command.equals("mailbox"))
		{
			// Messages wait until their sender is among the reader's buddies.
			StringBuilder sb = new StringBuilder();
			for (Iterator<Message> it = me.mailbox.iterator(); it.hasNext();)
			{
				Message m = it.next();
				if (me.buddies.contains(m.from))
				{
					sb.append(0 < sb.length() ? "," : "").append(m.json);
					it.remove();
				}
			}
			return "{\"result\":0,\"messages\":[" + sb + "]}";
		}
		return null;
	}

	private Account byNickname(String nickname)
	{
		for (Account a : m_byId.values())
		{
			if (0 < a.nickname.length() && a.nickname.equalsIgnoreCase(nickname))
				return a;
		}
		return null;
	}

	private static String buddy(Account a)
	{
		String json = "{\"id\":" + a.id + ",\"nickname\":" + StandInServer.json(a.nickname);
		if (a.located)
			json += String.format(Locale.US, ",\"lat\":%f,\"lon\":%f,\"alt\":%f,\"time\":%d", a.lat, a.lon, a.alt, a.time);
		return json + "}";
	}

	private static String result(int code)
	{
		return "{\"result\":" + code + "}";
	}

	private static String str(Map<String, String> q, String name)
	{
		return q.containsKey(name) ? q.get(name) : "";
	}

	private static long num(Map<String, String> q, String name)
	{
		return Long.parseLong(str(q, name));
	}
}
