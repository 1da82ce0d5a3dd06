/*
 * Hands the service object given at construction to clients that bind in this process and cast the
 * IBinder back.
 */
package obbenex.com;

import android.os.Binder;

/**
 * Binder handed to clients in this process, so they can reach the bound service object directly.
 */
public class LocalBinder<S> extends Binder
{
	private final S m_service;

	public LocalBinder(S service)
	{
		m_service = service;
	}

	public S getService()
	{
		return m_service;
	}
}
