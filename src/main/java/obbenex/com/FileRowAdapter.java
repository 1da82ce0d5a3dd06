/*
 * Shows each path string as one row. The ".." entry keeps its literal text and gets the up-folder
 * icon. Any other path shows only its last name component, with the folder icon for a directory
 * and no icon otherwise.
 */
package obbenex.com;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Rows of the file explorer: the ".." entry, folders and files, each shown by its name with a
 * folder icon where it fits.
 */
public class FileRowAdapter extends ArrayAdapter<String> {

	private Activity m_activity;
	private int m_resource;

	public FileRowAdapter(Activity a, int textViewResourceId, List<String> items) {
		super(a, textViewResourceId, items);
		m_activity = a;
		m_resource = textViewResourceId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(m_resource, null);
		}
		String path = getItem(position);
		File file = new File(path);
		TextView text = (TextView) v.findViewById(R.id.rowtext);
		boolean up = path.equals("..");
		text.setText(up ? path : file.getName());
		// Resource 0 clears the left drawable. Without it, a recycled row that last showed a
		// folder would keep that icon for a file.
		text.setCompoundDrawablesWithIntrinsicBounds(up ? R.drawable.folderup : (file.isDirectory() ? R.drawable.folder : 0), 0, 0, 0);
		return v;
	}
}
