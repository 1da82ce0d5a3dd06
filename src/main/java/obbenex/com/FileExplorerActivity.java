/*
 * Lets the user browse the device file system and pick a file or folder, then returns its absolute
 * path to the caller in the "filename" extra. onCreate reads the intent action, which serves as
 * the dialog title and decides export mode, and the boolean extras. It then wires the buttons and
 * calls getDir, which lists one folder into m_path and the list adapter. Tapping a folder calls
 * getDir again; taps, long presses or the Select button go through selectFileAfterConfirm, which
 * asks before calling setResult and finish. Every getDir call stores the browsed folder in
 * MySettings, so the next opening resumes there.
 */
package obbenex.com;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

import obbenex.utils.Language;
import obbenex.utils.MySettings;

public class FileExplorerActivity extends MyListActivity {
	/**
	 * Marker for the parent folder: it is the first row whenever the current folder has a parent,
	 * and the click handlers compare against it to go up instead of opening an entry.
	 */
	private final String m_folderUp = "..";
	private String m_exportFile;
	private boolean m_selectFile;
	private boolean m_selectFolder;
	private boolean m_hideOverwrite;
	private boolean m_mapfile;
	private String m_workingFolder;
	private TextView m_myPath;
	/**
	 * Full paths of the rows shown, in adapter order, so a list position indexes straight into it;
	 * each getDir call rebuilds it.
	 */
	private List<String> m_path = null;
	private String m_title;
	private boolean m_export;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filelist);

		//
		// get parameters
		//

		m_title = getIntent().getAction();
		// Export mode is chosen only when the action equals the localized Export label, ignoring
		// case; it changes the dialog text, the setting the checkbox edits, and which entries
		// getDir lists.
		m_export = m_title.equalsIgnoreCase(Language.S_Export()) ? true : false;

		final Bundle bIn = getIntent().getExtras();

		m_exportFile = bIn.getString("exportFile");
		m_selectFile = bIn.getBoolean("file");
		m_selectFolder = bIn.getBoolean("folder");
		m_hideOverwrite = bIn.getBoolean("hideOverwrite");
		m_mapfile = bIn.getBoolean("mapfile");

		m_myPath = (TextView) findViewById(R.id.path);

		//
		// get current folder
		//

		m_workingFolder = m_mapfile ? MySettings.GetFolderImportMap() : MySettings.GetFolderExportImportGpx();

		// 
		// button "Select"
		//

		Button selectButton = (Button) findViewById(R.id.select);
		selectButton.setText(Language.S_Select());
		selectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Select takes the folder currently shown, not a list row; the button is visible
				// only when folder selection was requested.
				File file = new File(m_workingFolder);
				selectFileAfterConfirm(file);
			}
		});
		selectButton.setVisibility(m_selectFolder ? View.VISIBLE : View.GONE);

		//
		// button "Cancel"
		//

		Button cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setText(Language.S_Cancel());
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		//
		// button "Downloads"
		//

		Button downloadsButton = (Button) findViewById(R.id.downloads);
		downloadsButton.setText(Language.S_Downloads());
		downloadsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Jumps to the download folder on external storage; if that folder is missing,
				// getDir falls back to the root.
				String folder = Environment.getExternalStorageDirectory() + "/download";
				getDir(folder);
			}
		});
		downloadsButton.setVisibility(m_mapfile ? View.VISIBLE : View.GONE);

		//
		// overwrite checkbox
		//

		CheckBox chkOverwrite = (CheckBox) findViewById(R.id.overwrite);
		// The checkbox edits one of two separate stored preferences, depending on mode, and writes
		// it at once on every change.
		if (m_export) {
			chkOverwrite.setText(Language.S_OverwriteFiles());
			chkOverwrite.setChecked(MySettings.GetFolderOverwriteFiles());
			chkOverwrite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					MySettings.SetFolderOverwriteFiles(isChecked);
				}
			});
		} else {
			chkOverwrite.setText(Language.S_OverwritePOIs());
			chkOverwrite.setChecked(MySettings.GetFolderOverwritePOIs());
			chkOverwrite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					MySettings.SetFolderOverwritePOIs(isChecked);
				}
			});
		}
		chkOverwrite.setVisibility(m_hideOverwrite ? View.GONE : View.VISIBLE);

		//
		// long click on file will ALSO select it
		//

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
				// A long press selects an entry only if the caller allowed that kind, file or
				// folder; the parent marker is ignored, and returning true consumes the event so
				// no normal click follows.
				String filename = m_path.get(position);
				if (false == filename.equalsIgnoreCase(m_folderUp)) {
					File file = new File(filename);
					if ((file.isFile() && m_selectFile) || (file.isDirectory() && m_selectFolder)) {
						selectFileAfterConfirm(file);
					}
				}
				return true;
			}
		});

		//
		// show startup directory
		//

		getDir(m_workingFolder);
	}

	/**
	 * Called after select or long click
	 */
	private void selectFileAfterConfirm(final File file) {
		// Builds the question. Export shows the target folder, with the export file name appended
		// when one was given. A file import checks the extension, ".map" in map mode and ".gpx"
		// otherwise. A folder import offers to import the whole folder.
		String msg = "";
		boolean properExtension = true;

		// decide question
		if (m_export) {
			if (m_exportFile == null) {
				msg = Language.S_ExportAll() + ":\n\n" + file.getAbsolutePath() + "/";
			} else {
				msg = Language.S_Export() + ":\n\n" + file.getAbsolutePath() + "/" + m_exportFile;
			}
		} else if (file.isFile()) {
			String extension;
			if (m_mapfile) {
				extension = ".map";
			} else {
				extension = ".gpx";
			}
			properExtension = file.getName().toLowerCase().endsWith(extension);
			// Lowercasing makes the check case-insensitive: track.GPX becomes track.gpx and passes
			// in gpx mode, while map.zip fails in map mode, so the dialog shows an error instead
			// of a path.
			if (properExtension) {
				msg = Language.S_Import() + ":\n\n" + file.getAbsolutePath();
			} else {
				msg = Language.S_Error() + ":\n\n" + Language.S_SelectFileWithExtension() + " " + extension;
			}
		} else {
			msg = Language.S_ImportAll() + ":\n\n" + file.getAbsolutePath() + "/";
		}

		// ask
		final boolean properExtension_tmp = properExtension;
		new AlertDialog.Builder(FileExplorerActivity.this)
			.setIcon(m_export ? R.drawable.databaseout : R.drawable.databasein)
			.setTitle(m_title)
			.setMessage(msg)
			.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A wrong extension still opens the dialog, but OK then only closes it; no
					// result is set and the browser stays open.
					if (properExtension_tmp) {
						Intent intent = new Intent();
						intent.putExtra("filename", file.getAbsolutePath());
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			})
			.setNegativeButton(Language.S_Cancel(), null)
			.show();
	}
	
	private void getDir(String dirPath) {
		try {
			File f = new File(dirPath);

			// A missing folder, such as a stale saved path, is replaced by the root so the list is
			// never built from a nonexistent path.
			if (false == f.exists()) {
				dirPath = "/";
				f = new File(dirPath);
			}

			// The folder is stored here and in the setting for the current mode before listing, so
			// reopening the browser starts in the last visited folder.
			m_workingFolder = dirPath;
			if (m_mapfile) {
				MySettings.SetFolderImportMap(m_workingFolder);
			} else {
				MySettings.SetFolderExportImportGpx(m_workingFolder);
			}
			// A slash is appended only when missing: /sdcard shows as /sdcard/, while / stays /.
			m_myPath.setText(dirPath + (dirPath.endsWith("/") ? "" : "/"));
	
			File[] files = null;
			List<File> fileList = null;
	
			// listFiles gives null for a folder that cannot be listed; the list then holds at most
			// the parent marker.
			files = f.listFiles();
	
			if (files != null) {
				// Arrays.asList wraps the array, so sorting the list reorders the array as well;
				// sorting ignores case, so b.gpx comes before C.gpx.
				fileList = Arrays.asList(files);
				IgnoreCaseComparator icc = new IgnoreCaseComparator();
				Collections.sort(fileList, icc);
			}
	
			m_path = new ArrayList<String>();
	
			// add all files and folders
			String parent = new File(dirPath).getParent();
			if (parent != null) {
				m_path.add(m_folderUp);
			}
			if (fileList != null) {
				for (int i = 0; i < fileList.size(); i++) {
					File file = fileList.get(i);
	
					if (m_export) {
						// Export targets are folders only, so files and unwritable folders are
						// hidden; in import mode only unreadable entries are hidden.
						if (file.isFile() || (file.isDirectory() && !file.canWrite())) {
							// files and write protected folders
							continue;
						}
					} else {
						if (!file.canRead()) {
							// read protected file or folder
							continue;
						}
					}
	
					// add all
					m_path.add(file.getPath());
				}
			}
	
			FileRowAdapter fileRowAdapter = new FileRowAdapter(this, R.layout.filerow, m_path);
			setListAdapter(fileRowAdapter);


		} catch (Exception e) {
			// A failure while listing is only logged; the user sees no message.
			Log.e("FileExplorerActivity", "Exception in getDir");
		}
	}

	class IgnoreCaseComparator implements Comparator<File> {
		/**
		 * Compares bare names rather than paths, so entries within one folder sort by name alone.
		 */
		public int compare(File f1, File f2) {
			// sort ignoring case
			return (f1.getName().compareToIgnoreCase(f2.getName()));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The back key finishes without setting a result, so the caller receives a cancellation;
		// other keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file;
		String selection = m_path.get(position);
		// The marker moves up one level from the current folder; it is listed only when that
		// folder has a parent.
		if (selection.equalsIgnoreCase(m_folderUp)) {
			file = new File(m_workingFolder);
			String newFolder = file.getParent();
			getDir(newFolder);
		} else {
			file = new File(selection);
			if (file.isDirectory()) {
				if (file.canRead()) {
					getDir(m_path.get(position));
				} else {
					// An unreadable folder is not entered; a dialog shows its name instead.
					new AlertDialog.Builder(this)
						.setIcon(R.drawable.deletelarge)
						.setTitle(Language.S_ReadError())
						.setMessage(file.getName())
						.setPositiveButton(Language.S_Ok(), null)
						.show();
				}
			} else {
				// A plain tap on a file selects it only when file selection was requested;
				// otherwise the tap does nothing.
				if (m_selectFile) {
					selectFileAfterConfirm(file);
				}
			}
		}
	}

	/**
	 * The position updates that the base class subscribes to are ignored here.
	 */
	@Override
	public void update(Observable observable, Object data) {
		// no position for FileExplorer
	}
}
