/*
 * Shows and sends chat messages with one buddy, whose id arrives as the "id" extra. The list
 * adapter is built over the buddy's chats, so each change made through the buddy is followed by
 * notifyDataSetChanged. As an Observer, update() refreshes the mailbox status line. When the buddy
 * has been touched, update() also marks its chats read, clears the flag and redraws the list.
 * Creating the screen cancels the chat notification posted under NOTIFICATION_ID. The Back button
 * returns "Updated" together with the buddy's id.
 */
package obbenex.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Observable;
import java.util.Observer;

import obbenex.overlay.Buddy;
import obbenex.utils.Chat;
import obbenex.utils.Language;
import obbenex.utils.MySettings;
import obbenex.utils.OnlineServices;

public class ChatActivity extends MyListActivity implements Observer
{
	/**
	 * Id of the notification cancelled in onCreate; the chat notification must be posted under
	 * this same value for that to clear it.
	 */
	public static final int NOTIFICATION_ID = 1234;

	private ChatAdapter m_adapter;
	private TextView m_empty;
	private TextView m_mailboxStatus;
	private TextView m_buddyName;
	private Button m_btnBack;
	private Button m_btnRefresh;
	private Button m_btnDelete;
	private Button m_send;
	private TextView m_message;
    private Buddy m_buddy;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chats);

		long buddyId = getIntent().getExtras().getLong("id");
		// The looked-up point is cast to Buddy, so the id must belong to a buddy. An unknown id
		// closes the screen, but the notification is still cancelled below.
		m_buddy = (Buddy)Buddy.getPoi(buddyId);
		if (m_buddy == null)
		{
			Log.e("ChatActivity", "no buddy with id " + buddyId);
			finish();
		}
		else
		{
			m_mailboxStatus = (TextView)findViewById(R.id.mailboxStatus);
			m_buddyName = (TextView)findViewById(R.id.buddyname);
			m_empty = (TextView)findViewById(R.id.empty);
			m_btnBack = (Button)findViewById(R.id.back);
			m_btnRefresh = (Button)findViewById(R.id.refresh);
			m_btnDelete = (Button)findViewById(R.id.delete);
			m_message = (TextView)findViewById(R.id.message);
			m_send = (Button)findViewById(R.id.send);
			
			// Placeholder until update() writes the mailbox status.
			m_mailboxStatus.setText("...");
			m_buddyName.setText(m_buddy.getTitle());
			m_empty.setText("-");
			getListView().setEmptyView(m_empty);

			// Built over the list that getChats() returns. The handlers below call
			// notifyDataSetChanged after changing chats through the buddy.
			m_adapter = new ChatAdapter(this, R.layout.chatrow, m_buddy.getChats());
			setListAdapter(m_adapter);

			getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
			
			getListView().setLongClickable(true);
			getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				{
					ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					Chat chat = m_adapter.getChat(position);
					clipboard.setText(chat.getMessage());
					
					// The toast is posted so it runs after the long-click handling has returned.
					new Handler().post(new Runnable() {
						public void run()
						{
							Toast.makeText(ChatActivity.this, Language.S_CopiedToClipboard(), Toast.LENGTH_LONG).show();
						}
					});
					// Returning false leaves the long click unconsumed, so the list may also treat
					// it as a normal click.
					return false;
				}
			});

			m_btnBack.setText(Language.S_Back());
			m_btnBack.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v)
	        	{
					// notify startactivityforresult
					Intent intent = new Intent();
					intent.setAction("Updated");
					intent.putExtra("poiId", m_buddy.getId());
					setResult(Activity.RESULT_OK, intent);
	        		finish();
	        	}
	        });
			
			m_btnRefresh.setText(Language.S_Refresh());
			m_btnRefresh.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v)
	        	{
	        		// Only asks for the mailbox; nothing on screen changes here.
	        		OnlineServices.RetrieveMailbox();
	        	}
	        });

			m_btnDelete.setText(Language.S_Delete());
			m_btnDelete.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v)
	        	{
	        		new AlertDialog.Builder(ChatActivity.this)
	        			.setIcon(android.R.drawable.ic_dialog_alert)
	        			.setTitle(Language.S_Confirm())
	        			.setMessage(Language.S_Delete())
	        			.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dialog, int which)
	        				{
	        					// Runs only after the user confirms. It removes this buddy's chats
	        					// and then redraws the list.
	        					m_buddy.delChats();
	        					m_adapter.notifyDataSetChanged();
	        				}
	        			})
						.setNegativeButton(Language.S_Cancel(), null)
						.show()
					;
	        	}
	        });
	        
	       m_message.setText("");
	       m_message.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				public void afterTextChanged(Editable s)
				{
					String msg = m_message.getText().toString(); 
					// Send is enabled only while the field holds at least one character, and
					// whitespace alone counts.
					m_send.setEnabled(msg.length() > 0);
				}
			});
	       m_message.setHint(Language.S_Message());
			
			m_send.setText(Language.S_Send());
			m_send.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v)
	        	{
					String msg = m_message.getText().toString(); 
	        		// Clearing the field afterwards also disables Send again through the watcher
	        		// above.
	        		m_buddy.send(msg);
	        		m_message.setText("");
	        		m_adapter.notifyDataSetChanged();
	        	}
	        });
		}
		
		
		// Runs even when the buddy was not found.
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID);
	}

	public void update(Observable observable, Object data)
	{
		// When tracking is disabled, the status gains a suffix, giving the status text, a space,
		// then the disabled text in parentheses.
		boolean enabled = MySettings.GetOnlineServicesTrackMeEnabled();
		
				m_mailboxStatus.setText(OnlineServices.GetMailboxStatus() +
						(enabled ? "" : (" (" + Language.S_Disabled() + ")")));
		// The touched flag is consumed here, so the next update redraws only if the buddy is
		// touched again.
		if (m_buddy.isTouched())
		{
			m_buddy.markChatsAsRead();
			m_buddy.untouch();
			m_adapter.notifyDataSetChanged();
		}
	}
}
