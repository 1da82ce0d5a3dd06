/*
 * Maps drawable names to resource ids and back by reflection over R.drawable. init() fills both
 * maps once and must run before getName or getResourceID, because the maps are null until then.
 * getSelectableResourceIDs builds a new list of the fixed icons that can be chosen on every call.
 */
package obbenex.com;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * POI icons by name. The name is the R.drawable field name, which stays the same when the
 * resource ids change between builds.
 */
public class Icons
{
	private static final int[] SELECTABLE = {
		R.drawable.xpinblue, R.drawable.xpingreen, R.drawable.xpinred, R.drawable.xpinyellow,
		R.drawable.xflagblue, R.drawable.xflaggreen, R.drawable.xflagred, R.drawable.xflagwhite,
		R.drawable.xcircleblue, R.drawable.xcirclegreen, R.drawable.xcirclered, R.drawable.xcirclewhite, R.drawable.xcircleyellow,
		R.drawable.xcircle0, R.drawable.xcircle1, R.drawable.xcircle2, R.drawable.xcircle3, R.drawable.xcircle4,
		R.drawable.xcircle5, R.drawable.xcircle6, R.drawable.xcircle7, R.drawable.xcircle8, R.drawable.xcircle9 };

	private static HashMap<String, Integer> m_resourceIDs;
	private static HashMap<Integer, String> m_names;

	public static void init()
	{
		if (null != m_resourceIDs)
			return;
		m_resourceIDs = new HashMap<String, Integer>();
		m_names = new HashMap<Integer, String>();
		try
		{
			for (Field field : R.drawable.class.getFields())
			{
				// Every public field of R.drawable is indexed, not only the selectable ones, so
				// any drawable name resolves. getInt(null) reads the static field's value.
				m_resourceIDs.put(field.getName(), field.getInt(null));
				m_names.put(field.getInt(null), field.getName());
			}
		}
		catch (IllegalAccessException e)
		{
			// The checked reflection exception is rethrown unchecked, which lets init() keep a
			// plain signature.
			throw new RuntimeException(e);
		}
	}

	public static ArrayList<Integer> getSelectableResourceIDs()
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int id : SELECTABLE)
			ids.add(id);
		return ids;
	}

	public static String getName(int resourceID)
	{
		return m_names.get(resourceID);
	}

	/**
	 * @return the drawable of that name, or 0 if there is none
	 */
	public static int getResourceID(String name)
	{
		Integer id = m_resourceIDs.get(name);
		// An unknown name yields 0, which callers can test for instead of a null Integer.
		return null == id ? 0 : id;
	}
}
