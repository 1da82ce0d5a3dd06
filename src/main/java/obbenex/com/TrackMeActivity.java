/*
 * Runs the live tracking screen. A toggle button and the help text switch tracking on or off
 * through OnlineServices, and three status lines show upload, download and mailbox state. The
 * screen also lists buddies from Buddy.getPois() and has a quickbar with back, share, settings and
 * add-buddy buttons. onCreate wires the views, and onResume and onPause start and stop
 * UpdateHandler, which redraws the status once a second by posting message 0 to itself again. The
 * settings and add-buddy dialogs share one layout, a watcher enables OK only for valid input, and
 * the server's reply shows in an alert that closes the dialog only on success. As an Observer,
 * update() refreshes the visible rows on every 26th notification and reloads the list only when
 * the buddy count or the total chat count changes.
 */
package obbenex.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import obbenex.overlay.Buddy;
import obbenex.overlay.MyPoi;
import obbenex.utils.ExternalIntents;
import obbenex.utils.Language;
import obbenex.utils.MyPosition;
import obbenex.utils.MySettings;
import obbenex.utils.OnlineServices;

public class TrackMeActivity extends MyListActivity implements Observer
{
    /**
     * Created with the activity, so it posts to the thread that built it. The add-buddy dialog
     * uses it to queue a list refresh.
     */
    private final Handler						m_handler = new Handler();
    private TextView							m_help;
    private ToggleButton						m_btnOnOff;
    /**
     * Kept in a field so updateCheckTrackMeEnabled can detach and reattach this same listener
     * around a programmatic setChecked.
     */
    private OnCheckedChangeListener				m_onoffOnCheckedChangeListener;

    /**
     * Countdown that throttles update(). At 0 the next notification refreshes the rows, and it is
     * then reset to 25.
     */
    private int									m_destressCount = 0;
    private POIAdapter 							m_adapter;
    /**
     * Last buddy count that update() saw. It is compared with the current count to skip needless
     * adapter reloads.
     */
    private int									m_count;
    /**
     * Last total of all buddies' chat counts. It starts at 0, so the first refresh reloads the
     * list if any buddy has chats.
     */
    private int									m_chatCount;
    private TextView							m_empty;
	private View								m_quickbarView;
	private Button								m_btnBack;
	private Button								m_btnShare;
	private Button								m_btnSettings;
	private Button								m_btnAddBuddy;
	private TextView							m_mailboxStatus;
	private TextView							m_downloadStatus;
	private TextView							m_uploadStatus;
	private ImageView							m_usernofix;
    /**
     * Reused buffer for building label texts without new allocations. It is cleared with
     * setLength(0) before each use.
     */
    private StringBuffer						m_scratch = new StringBuffer(128);
    /**
     * Filled by OnlineServices.ResponseText with the reply to a configure or add-buddy request,
     * then shown in the alert. Both dialogs write into it.
     */
    private StringBuffer						m_scratchMessage = new StringBuffer(128);
    
    /**
     * Ids passed to showDialog. Android's managed dialogs call onCreateDialog only the first time
     * an id is shown and reuse that dialog afterwards.
     */
    private static final int					DIALOG_ONLINESERVICES_TRACKME = 1;
    private static final int					DIALOG_ONLINESERVICES_ADDBUDDY = 2;
    /**
     * Built during field initialisation on the thread that creates the activity, which meets the
     * constructor rule stated on UpdateHandler.
     */
    private UpdateHandler						m_updateHandler = new UpdateHandler();
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d("TrackMeActivity", "onCreate");
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.trackme);
        // Help
        m_help = (TextView)findViewById(R.id.help);
        // The help text is the translated follow-on line, trimmed, with the tracking page address
        // on a second line.
        m_scratch.setLength(0);
        m_scratch.append(Language.S_FollowOn().trim());
        m_scratch.append("\nwww.tracker.example/tm.html");
        m_help.setText(m_scratch);
        // A tap on the help text flips tracking based on the stored setting, not on the toggle's
        // state. The toggle catches up on the next status pass.
        m_help.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				if (MySettings.GetOnlineServicesTrackMeEnabled())
                {
					OnlineServices.DisableTrackMe(TrackMeActivity.this);
                }
				else
                {
                    OnlineServices.EnableTrackMe(TrackMeActivity.this, true);
                }
			}
        });
        // On/Off
        m_btnOnOff = (ToggleButton)findViewById(R.id.btnOnoff);
    	// Fires for user taps. Programmatic changes go through updateCheckTrackMeEnabled, which
    	// detaches this listener first.
    	m_onoffOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    	{
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    		{
    			if (isChecked)
                {
    				OnlineServices.EnableTrackMe(TrackMeActivity.this, true);
                }
    			else
                {
    				OnlineServices.DisableTrackMe(TrackMeActivity.this);
                }
    		}
		};
        m_btnOnOff.setOnCheckedChangeListener(m_onoffOnCheckedChangeListener);
        // Brings the toggle in line with the stored setting before the first status pass, without
        // calling EnableTrackMe or DisableTrackMe.
        updateCheckTrackMeEnabled();
		// Status
		m_usernofix = (ImageView)findViewById(R.id.usernofix);
		m_uploadStatus = (TextView)findViewById(R.id.uploadStatus);
		m_downloadStatus = (TextView)findViewById(R.id.downloadStatus);
		m_mailboxStatus = (TextView)findViewById(R.id.mailboxStatus);
		// Buddies
        m_empty = (TextView)findViewById(R.id.empty);
        // A dash stands in for the list while no buddies exist.
        m_empty.setText("-");
        getListView().setEmptyView(m_empty);
        // Seeds the count with the current buddy total, so the first throttled update reloads only
        // if buddies were added or removed since then.
        m_count = Buddy.getPois().size();
        // The adapter is given the list returned by Buddy.getPois(). Later changes show only after
        // notifyDataSetChanged or a row invalidate.
        m_adapter = new POIAdapter(this, R.layout.poirow, Buddy.getPois());
        setListAdapter(m_adapter);
        // Quickbar
        m_quickbarView = findViewById(R.id.quickbar);
        m_btnBack = (Button)m_quickbarView.findViewById(R.id.back);
        m_btnBack.setText(Language.S_Back());
        m_btnBack.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
        });
        m_btnSettings = (Button)m_quickbarView.findViewById(R.id.settings);
        m_btnSettings.setText(Language.S_Settings());
        m_btnSettings.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View arg0)
			{
				// On the first tap this builds the settings dialog. Later taps reuse it with
				// whatever the fields held when it was last closed.
				showDialog(DIALOG_ONLINESERVICES_TRACKME);
			}
        });
        m_btnShare = (Button)m_quickbarView.findViewById(R.id.share);
        m_btnShare.setText(Language.S_Share());
        m_btnShare.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View arg0)
			{
                // The two %s placeholders take the nickname and the pin in that order. If the pin
                // box was off, the stored pin is "0000".
                ExternalIntents.sendText(TrackMeActivity.this, String.format(
                	"You can track me live at:\n" +
                	"http://www.tracker.example/tm.html?nickname=%s&pin=%s\n" +
                	"\nTracky, off-road navigation for Android\nhttp://www.tracker.example",
                	MySettings.GetOnlineServicesTrackMeNickname(),
                	MySettings.GetOnlineServicesTrackMePincode()));
			}
        });
        // The add button opens the second dialog. Like settings and share, it is hidden whenever
        // OnlineServices.LoggedIn() is false.
        m_btnAddBuddy = (Button)m_quickbarView.findViewById(R.id.addbuddy);
        m_btnAddBuddy.setText(Language.S_Add());
        m_btnAddBuddy.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View arg0)
			{
				showDialog(DIALOG_ONLINESERVICES_ADDBUDDY);
			}
        });
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long poiId)
    {
    	// A tap on a buddy row only writes a log entry.
    	Log.e("TrackMeActivity", "onListItemClick called");
    }
    
    /**
     * Left empty, so a managed dialog is not reset when it opens again.
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog)
    {
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	// An id other than the two dialog constants yields null.
    	Dialog dialog = null;
    	
    	switch (id)
    	{
		case DIALOG_ONLINESERVICES_TRACKME:
			dialog = createDialogOnlineServicesTrackMe();
    		break;
    		
		case DIALOG_ONLINESERVICES_ADDBUDDY:
			dialog = createDialogOnlineServicesAddBuddy();
    			break;
    		
    	default:
    		break;
    	}

    	return dialog;
    }
    
    /**
     * Runs once from onCreate and then every second from UpdateHandler.resume(), so changes to the
     * setting made elsewhere show on the toggle within about a second.
     */
    private void updateCheckTrackMeEnabled()
    {
		boolean enabled = MySettings.GetOnlineServicesTrackMeEnabled();

		if (m_btnOnOff.isChecked() != enabled)	// Only update control if change
		{ // Because an update causes onCheckedChanged to fire, we locally disable its handling
			m_btnOnOff.setOnCheckedChangeListener(null);
			m_btnOnOff.setChecked(enabled);
			m_btnOnOff.setOnCheckedChangeListener(m_onoffOnCheckedChangeListener);
		}
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Removes the pending status message, which stops the one-second loop while the screen is
        // not in front.
        m_updateHandler.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Redraws the list for any buddy changes made while paused. resume() then runs one status
        // pass at once and schedules the next.
        m_adapter.notifyDataSetChanged();
        m_updateHandler.resume();
    }
    
    private Dialog createDialogOnlineServicesTrackMe()
    {
	    // Builds the settings dialog, prefilled from MySettings. Values are saved only after
	    // ConfigureUser returns ok.
	    final Dialog configDialog = new Dialog(this, R.style.Theme_DialogLight);
	    configDialog.setContentView(R.layout.trackmeconfig);
	    configDialog.setTitle(Language.S_TrackMe());
	    final Button buttonOk = (Button)configDialog.findViewById(R.id.buttonOk);
	    Button buttonBack = (Button)configDialog.findViewById(R.id.buttonBack);
	    final EditText txtNickname = (EditText)configDialog.findViewById(R.id.nickname); 
	    final EditText txtPincode = (EditText)configDialog.findViewById(R.id.pincode);
	    final CheckBox chkEnablePincode = (CheckBox)configDialog.findViewById(R.id.enablepincode);
	    final EditText txtUploadInterval = (EditText)configDialog.findViewById(R.id.uploadinterval);
	    final EditText txtDownloadInterval = (EditText)configDialog.findViewById(R.id.downloadinterval);
	    final EditText txtMailboxInterval = (EditText)configDialog.findViewById(R.id.mailboxinterval);
	    
	    // Back
	    buttonBack.setText(Language.S_Back());
	    buttonBack.setOnClickListener(new OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	configDialog.dismiss();
	        }
	    });
	    
	    // Ok
	    buttonOk.setText(Language.S_Ok());
	    // Stays disabled until the watcher's first explicit run at the end of this method decides
	    // from the prefilled values.
	    buttonOk.setEnabled(false);
	    buttonOk.setOnClickListener(new OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	String nickname = txtNickname.getText().toString();
	        	String pincode;
	        	
	        	if (chkEnablePincode.isChecked())
                {
	        		pincode = txtPincode.getText().toString();
                }
	        	else
                {
	        		// With the box unchecked the pin sent and stored is "0000". The same dialog
	        		// treats that value as "no pin" when it fills the check box.
	        		pincode = "0000";
                }
	        	
	    		final OnlineServices.ResponseCode rc = OnlineServices.ConfigureUser(nickname, pincode);
	    		
	    		OnlineServices.ResponseText(rc, m_scratchMessage);
	    		// On any reply other than ok nothing is stored, and the dialog stays open with the
	    		// typed values.
	    		if (OnlineServices.ResponseCode.ok == rc)
                {
	    			MySettings.SetOnlineServicesTrackMeNickname(nickname);
	    			MySettings.SetOnlineServicesTrackMePincode(pincode);
                    
                    // Each interval is parsed on its own. The watcher only checks that a field is
                    // non-empty, so text that is not an integer throws here, is logged, and leaves
                    // just that interval unchanged while the others still save.
                    try
                    {
                        MySettings.SetOnlineServicesTrackMeUploadInterval(
                    			Integer.parseInt(txtUploadInterval.getText().toString()));
                    }
                    catch (Exception e)
                    {
                        Log.e("TrackMeActivity", "UploadInterval: " + e.getMessage());
                    }
                    
                    try
                    {
                    	MySettings.SetOnlineServicesTrackMeDownloadInterval(
                    			Integer.parseInt(txtDownloadInterval.getText().toString()));
                    }
                    catch (Exception e)
                    {
                    	Log.e("TrackMeActivity", "DownloadInterval: " + e.getMessage());
                    }

                    try
                    {
                    	MySettings.SetOnlineServicesTrackMeMailboxInterval(
                    			Integer.parseInt(txtMailboxInterval.getText().toString()));
                    }
                    catch (Exception e)
                    {
                    	Log.e("TrackMeActivity", "MailboxInterval: " + e.getMessage());
                    }
                }
	    		
				// The alert appears for both success and failure. Its OK closes the settings
				// dialog only when rc is ok, so the user can correct the input.
				new AlertDialog.Builder(TrackMeActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(Language.S_OnlineServices())
					.setMessage(m_scratchMessage)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
		    				if (OnlineServices.ResponseCode.ok == rc)
                            {
		    					configDialog.dismiss();
                            }
						}
					})
					.show();
	        }
	    });
	    
	    // Text updated
	    TextWatcher inputTextWatcher = new TextWatcher()
	    {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
	
	    	@Override
	    	public void afterTextChanged(Editable s)
	    	{
	    		// Reads every field on each edit in any watched field, so the OK state always
	    		// reflects all inputs together.
	    		String nickname = txtNickname.getText().toString();
	    		String pincode = txtPincode.getText().toString();
	    		boolean enablePincode = chkEnablePincode.isChecked();
	    		String uploadInterval = txtUploadInterval.getText().toString();
	    		String downloadInterval = txtDownloadInterval.getText().toString();
	    		String mailboxInterval = txtMailboxInterval.getText().toString();
	    		boolean properNickname = nickname.length() > 0;
	    		// The pin must be exactly four characters only while the box is checked. For
	    		// example, "123" with the box on disables OK, and an unchecked box ignores the pin
	    		// text.
	    		boolean properPincode = (!enablePincode || (4 == pincode.length()));
	            boolean properUploadInterval = uploadInterval.length() > 0;
	            boolean properDownloadInterval = downloadInterval.length() > 0;
	            boolean properMailboxInterval = mailboxInterval.length() > 0;
	    		
	    		buttonOk.setEnabled(
	    				properNickname &&
	    				properPincode &&
	    				properUploadInterval &&
	    				properDownloadInterval &&
	    				properMailboxInterval);
	    		// Also mirrors the check box into the pin field's enabled state.
	    		txtPincode.setEnabled(enablePincode);
	        }
	    };
	    
        TextView textView = (TextView)configDialog.findViewById(R.id.nickname_label);
        textView.setText(Language.S_NickName());
		txtNickname.setText(MySettings.GetOnlineServicesTrackMeNickname());
		// The text is set before the watcher is attached, so prefilling does not run it. The
		// explicit call at the end covers that.
		txtNickname.addTextChangedListener(inputTextWatcher);

		txtPincode.setText(MySettings.GetOnlineServicesTrackMePincode());
		txtPincode.addTextChangedListener(inputTextWatcher);

		// The box starts checked unless the stored pin equals "0000".
		chkEnablePincode.setChecked(0 != MySettings.GetOnlineServicesTrackMePincode().compareTo("0000"));
		chkEnablePincode.setText(Language.S_PINcode() + " ('xxxx')");
		// Unchecking writes "0000" into the pin field, and that text change runs the watcher
		// again.
		chkEnablePincode.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				boolean enablePincode = chkEnablePincode.isChecked();

				txtPincode.setEnabled(enablePincode);
				if (!enablePincode)
                {
					txtPincode.setText("0000");
                }
			}
		});
        
        textView = (TextView)configDialog.findViewById(R.id.uploadinterval_label);
        // Each interval label gets a " (s)" suffix to show the value is in seconds.
        m_scratch.setLength(0);
        m_scratch.append(Language.S_UploadPos()).append(" (s)");
        textView.setText(m_scratch);
		txtUploadInterval.setText(Integer.toString(MySettings.GetOnlineServicesTrackMeUploadInterval()));
		txtUploadInterval.addTextChangedListener(inputTextWatcher);

        textView = (TextView)configDialog.findViewById(R.id.downloadinterval_label);
        m_scratch.setLength(0);
        m_scratch.append(Language.S_Download()).append(" (s)");
        textView.setText(m_scratch);
		txtDownloadInterval.setText(Integer.toString(MySettings.GetOnlineServicesTrackMeDownloadInterval()));
		txtDownloadInterval.addTextChangedListener(inputTextWatcher);

        textView = (TextView)configDialog.findViewById(R.id.mailboxinterval_label);
        m_scratch.setLength(0);
        m_scratch.append(Language.S_PollChat()).append(" (s)");
        textView.setText(m_scratch);
		txtMailboxInterval.setText(Integer.toString(MySettings.GetOnlineServicesTrackMeMailboxInterval()));
		txtMailboxInterval.addTextChangedListener(inputTextWatcher);

		// The watcher ignores its argument, so null is passed to set OK and the pin field from the
		// prefilled values.
		inputTextWatcher.afterTextChanged(null);

	    return(configDialog);
    }

    /**
     * Builds the add-buddy dialog from the same layout and title as the settings dialog. It starts
     * with an empty nickname, pin "0000" and the box unchecked, and it hides the interval rows.
     */
    private Dialog createDialogOnlineServicesAddBuddy()
    {
	    final Dialog configDialog = new Dialog(this, R.style.Theme_DialogLight);
	    configDialog.setContentView(R.layout.trackmeconfig);
	    configDialog.setTitle(Language.S_TrackMe());
	    final Button buttonOk = (Button)configDialog.findViewById(R.id.buttonOk);
	    Button buttonBack = (Button)configDialog.findViewById(R.id.buttonBack);
	    final EditText txtNickname = (EditText)configDialog.findViewById(R.id.nickname); 
	    final EditText txtPincode = (EditText)configDialog.findViewById(R.id.pincode);
	    final CheckBox chkEnablePincode = (CheckBox)configDialog.findViewById(R.id.enablepincode);
	    final EditText txtUploadInterval = (EditText)configDialog.findViewById(R.id.uploadinterval);
	    final EditText txtDownloadInterval = (EditText)configDialog.findViewById(R.id.downloadinterval);
	    final EditText txtMailboxInterval = (EditText)configDialog.findViewById(R.id.mailboxinterval);
	    
	    // Back
	    buttonBack.setText(Language.S_Back());
	    buttonBack.setOnClickListener(new OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	configDialog.dismiss();
	        }
	    });
	    
	    // Ok
	    buttonOk.setText(Language.S_Ok());
	    // Disabled until the watcher runs at the end of this method. An empty nickname keeps it
	    // off.
	    buttonOk.setEnabled(false);
	    buttonOk.setOnClickListener(new OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	final String nickname = txtNickname.getText().toString();
	        	// The pin is sent as the field holds it. With the box unchecked, the check-box
	        	// listener has already set it to "0000".
	        	final String pincode = txtPincode.getText().toString();
	        	
	    		final OnlineServices.ResponseCode rc = OnlineServices.AddBuddy(nickname, pincode);
	    		
	    		OnlineServices.ResponseText(rc, m_scratchMessage);
	    		
	    		// Posted to m_handler, so the list redraws after this click handler returns,
	    		// whatever AddBuddy changed.
	    		m_handler.post(new Runnable()
	    		{
					@Override
					public void run()
					{
						m_adapter.notifyDataSetChanged();
					}
	    		});
	    		
				new AlertDialog.Builder(TrackMeActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(Language.S_OnlineServices())
					.setMessage(m_scratchMessage)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
		    				// On failure the dialog stays open so the nickname or pin can be
		    				// corrected.
		    				if (OnlineServices.ResponseCode.ok == rc)
                            {
		    					configDialog.dismiss();
                            }
						}
					})
					.show();
	        }
	    });
	    
	    // Text updated
	    TextWatcher inputTextWatcher = new TextWatcher()
	    {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
	
	    	@Override
	    	public void afterTextChanged(Editable s)
	    	{
	    		String nickname = txtNickname.getText().toString();
	    		String pincode = txtPincode.getText().toString();
	    		boolean enablePincode = chkEnablePincode.isChecked();
	    		boolean properNickname = nickname.length() > 0;
	    		// Only the nickname and pin are checked. The interval fields are hidden and their
	    		// contents do not matter here.
	    		boolean properPincode = (!enablePincode || (4 == pincode.length()));
	    		
	    		buttonOk.setEnabled(
	    				properNickname &&
	    				properPincode);
	    		txtPincode.setEnabled(enablePincode);
	        }
	    };
	    
        TextView textView = (TextView)configDialog.findViewById(R.id.nickname_label);
        textView.setText(Language.S_NickName());
		txtNickname.setText("");
		txtNickname.addTextChangedListener(inputTextWatcher);
		
		txtPincode.setText("0000");
		txtPincode.addTextChangedListener(inputTextWatcher);

		// The box is unchecked before its listener is attached, so the pin field keeps the "0000"
		// set above.
		chkEnablePincode.setChecked(false);
		chkEnablePincode.setText(Language.S_PINcode() + " ('xxxx')");
		chkEnablePincode.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				boolean enablePincode = chkEnablePincode.isChecked();

				txtPincode.setEnabled(enablePincode);
				if (!enablePincode)
                {
					txtPincode.setText("0000");
                }
			}
		});
        
		textView = (TextView)configDialog.findViewById(R.id.uploadinterval_label);
		// GONE removes the interval rows from the layout entirely, rather than leaving blank
		// space.
		textView.setVisibility(View.GONE);
		txtUploadInterval.setVisibility(View.GONE);

		textView = (TextView)configDialog.findViewById(R.id.downloadinterval_label);
		textView.setVisibility(View.GONE);
		txtDownloadInterval.setVisibility(View.GONE);

		textView = (TextView)configDialog.findViewById(R.id.mailboxinterval_label);
		textView.setVisibility(View.GONE);
		txtMailboxInterval.setVisibility(View.GONE);
    	
		// Sets the starting OK and pin-field states. With an empty nickname OK starts disabled.
		inputTextWatcher.afterTextChanged(null);

        return(configDialog);
    }
    
     @Override 
     public void update(Observable observable, Object data)
     {
     	// Only refresh the list every 25th notification
     	if (m_destressCount > 0)
     	{
     		// Worked count: the first call sees 0, refreshes and sets 25. The next 25 calls only
     		// count down, so refreshes happen on calls 1, 27, 53 and so on.
     		--m_destressCount;
     	}
     	else
     	{
     		m_destressCount = 25;
     		
	        ListView lv = this.getListView();
	    	// Used to turn each visible adapter position into an index among the ListView's
	    	// current children.
	    	int firstPosition = lv.getFirstVisiblePosition() - lv.getHeaderViewsCount();
	    	int i;
	    	View v;
	    	
	    	for (i = lv.getFirstVisiblePosition(); i <= lv.getLastVisiblePosition(); ++i)
	    	{
	    		// Asking for an invisible child would return null
	    		v = lv.getChildAt(i - firstPosition);
	    		
	    		if (null != v)
	    		{
	                // Visible rows are redrawn in place through the adapter on each refresh, even
	                // when the full reload below is skipped.
	                m_adapter.invalidate(v);
	    		}
	    	}
	
	        List<MyPoi> buddies = Buddy.getPois();
	        int count = buddies.size();
	        int chatCount = 0;
	        
	        for (MyPoi poi : buddies)
	        {
	        	// Every list entry is cast to Buddy. The summed chat count is a cheap change
	        	// signal: for example, chats of 1, 0 and 2 give 5, and one new message makes 6 and
	        	// forces a reload.
	        	chatCount += ((Buddy)poi).getChatCount();
	        }
	        
	        if ((m_count == count) && (m_chatCount == chatCount))
	        {	// No need for update - don't touch control
	        	return;
	        }
	
	        m_count = count;
	        m_chatCount = chatCount;
	
	        // The reload runs only when the buddy count or the chat total differs from the last
	        // refresh.
	        m_adapter.notifyDataSetChanged();
     	}
     }
     
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data)
     {
     	Log.v("TrackMeActivity", "onActivityResult");
     	
     	// A child screen that returns OK with the action "Back" or "Navigate", in any letter case,
     	// has its intent passed on unchanged. This screen then finishes so its caller handles the
     	// result.
     	if ((Activity.RESULT_OK == resultCode) &&
     		(null != data) &&
     		(null != data.getAction()) &&
     		((data.getAction().equalsIgnoreCase("Back") || (data.getAction().equalsIgnoreCase("Navigate")))))
     	{
	     	// Return - trickle up
	     	setResult(Activity.RESULT_OK, data);
	     	finish();
     	}
     	
     	// The list is redrawn in every case, whether or not the screen is finishing.
     	m_adapter.notifyDataSetChanged();
     }

     /**
      * Periodically refreshes the status display.
      * The constructor must be called from the main display thread.
      */  
    class UpdateHandler extends Handler
    {
    	/**
    	 * Updates the user interface
    	 */
    	@Override
    	public synchronized void handleMessage(Message msg)
    	{
            // Each delayed message re-enters resume(), which schedules the next one. The loop runs
            // until pause() removes the pending message.
            if (MySettings.LogBackgroundProcesses)
            {
                Log.v("TrackMeActivity", "handleMessage");
            }

            resume();
    	}
    	
    	public synchronized void pause()
    	{
    		// Only messages with what 0 are sent, so this cancels the pending status pass.
    		removeMessages(0);
    	}
    	
    	public synchronized void resume()
    	{
    		MySettings.GetOnlineServicesTrackMeEnabled();
    		
    		// The no-fix icon is visible while the current location reports no fix and is removed
    		// from the layout once it has one.
    		m_usernofix.setVisibility((MyPosition.getInstance().getLocation()).getFix() ? View.GONE : View.VISIBLE);
    		m_uploadStatus.setText(OnlineServices.GetUploadStatus());
    		m_downloadStatus.setText(OnlineServices.GetDownloadStatus());
    		m_mailboxStatus.setText(OnlineServices.GetMailboxStatus());
    		// checkbox state
    		updateCheckTrackMeEnabled();
    		
            // The settings, share and add-buddy buttons show only while logged in. The back button
            // always stays.
            boolean loggedIn = OnlineServices.LoggedIn();
            
            // Show or hide buttons
            m_btnSettings.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
            m_btnShare.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
            m_btnAddBuddy.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    	    
    		// Schedules the next pass one second later. handleMessage calls resume() again, which
    		// keeps the refresh going.
    		sendMessageDelayed(obtainMessage(0), 1000);	
    	}
    };
}
