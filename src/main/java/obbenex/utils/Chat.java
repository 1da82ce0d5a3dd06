/*
 * Holds one chat message as plain values set once in the constructor. Afterwards only the read
 * flag changes, and setRead can turn it on but never back off.
 */
package obbenex.utils;

/**
 * One chat message with a buddy: text, time (ms epoch), direction and read flag.
 */
public class Chat
{
	private String m_message;
	private long m_time;
	private boolean m_mine;
	private boolean m_read;

	public Chat(String message, long time, boolean mine, boolean read)
	{
		m_message = message;
		m_time = time;
		m_mine = mine;
		m_read = read;
	}

	public String getMessage()
	{
		return m_message;
	}

	public long getTime()
	{
		return m_time;
	}

	public boolean isMine()
	{
		return m_mine;
	}

	public boolean isRead()
	{
		return m_read;
	}

	public void setRead()
	{
		m_read = true;
	}
}
