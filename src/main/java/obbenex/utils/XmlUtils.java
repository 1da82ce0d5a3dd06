/*
 * Fetches a URL with a plain GET over HttpURLConnection and returns the answer either parsed as a
 * DOM document or read whole as UTF-8 text. Each call opens its own connection and disconnects it
 * in a finally block whatever happens. Any exception, including the IOException that
 * getInputStream throws for an HTTP error status, is logged with the URL and turned into null.
 */
package obbenex.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Plain HTTP GET of web service answers. Both calls return null on any failure.
 */
public class XmlUtils
{
	public static Document fetch(URL url)
	{
		try
		{
			HttpURLConnection c = (HttpURLConnection)url.openConnection();
			try
			{
				InputStream is = c.getInputStream();
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
				is.close();
				return doc;
			}
			finally
			{
				c.disconnect();
			}
		}
		catch (Exception e)
		{
			Log.e("XmlUtils", url + ": " + e);
			return null;
		}
	}

	public static String fetchString(URL url)
	{
		try
		{
			HttpURLConnection c = (HttpURLConnection)url.openConnection();
			try
			{
				InputStream is = c.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				// read returns -1 at the end of the stream, which ends the loop.
				while (0 < (n = is.read(buffer)))
				{
					out.write(buffer, 0, n);
				}
				is.close();
				return out.toString("UTF-8");
			}
			finally
			{
				c.disconnect();
			}
		}
		catch (Exception e)
		{
			Log.e("XmlUtils", url + ": " + e);
			return null;
		}
	}
}
