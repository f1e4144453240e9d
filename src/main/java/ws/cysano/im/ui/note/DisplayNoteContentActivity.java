/*
 * Shows a chat note read-only. The ChatGroupMessage comes from the "cgm" extra, and its file is
 * decrypted in the background with the current user id as key. Menu visibility is chosen from who
 * sent the note, its lockLevel, its save status, the group type and the launching screen. A
 * received note with lockLevel 2 is deleted locally and synced as deleted when the activity stops
 * or finishes, and the result is set to 12. Clicks and approve broadcasts are handled by
 * DisplayNoteClickListener and DisplayNoteApprovedReceiver, which hold this activity and use the
 * static accessors. onActivityResult chains the group picker into the friend picker, turns a
 * forward result into a chat launch, and removes the message after a friend pick.
 */
package ws.cysano.im.ui.note;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.core.AppState;
import app.core.AlertHelper;
import app.core.callback.LocalCrypto;
import app.countrycode.PhoneRecord;
import app.note.listeners.DisplayNoteApprovedReceiver;
import app.note.listeners.DisplayNoteClickListener;
import app.premium.analytics.PremiumFeatureTypes;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.FileSaveStatus;
import app.telvivex.db.ItemAccessHelper;
import app.util.DateFormats;
import app.util.DateTextUtil;
import app.util.Logger;
import chat.group.messages.GroupMessageHelper;
import app.chat.sync.ChatFileSync;

import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.broadcast.MsgDeleteBroadcastReceiver;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.friends.MsgChooseFriendActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * DisplayNoteContentActivity.java
 * 
 * Display note text content activity
 */
public class DisplayNoteContentActivity extends BaseActivity {

	public Button requestButton;
	public Button transferButton;
	public Button sendDeleteButton;
	public Button receiveDeleteButton;
	public Button backButton;
	public Button saveButton;

	public RelativeLayout singleMenuBar;
	public RelativeLayout tripleMenuBar;

	public MsgDeleteBroadcastReceiver deleteReceiver;
	public ChatGroupMessage chatMessage;
	public ChatGroup chatGroup;
	public String filePath;
	public String fromActivity;
	public EditText contentEditText;
	public TextView titleView;

	/**
	 * The cached file save status comes from FileSaveStatus in loadMessage and can be changed
	 * through setSaveStatus.
	 */
	public int saveStatus = 0;
	/**
	 * finish sets this to true, so the onStop that follows finish does not run sendSaveRequest a
	 * second time.
	 */
	public boolean isSaving = false;
	/**
	 * Created with the activity, registered in onCreate and unregistered in onDestroy.
	 */
	public BroadcastReceiver approveReceiver = new DisplayNoteApprovedReceiver(this);

	/**
	 * Both picker cases in onActivityResult set this back to true, whatever result they get.
	 */
	public boolean canSave = true; // whether can save
	private static final int REQUEST_FORWARD = 1;
	private static final int REQUEST_FRIEND_PICKER = 2;
	private static final int REQUEST_GROUP_PICKER = 3;
	/**
	 * One listener instance serves all six buttons and tells them apart itself.
	 */
	public View.OnClickListener clickListener = new DisplayNoteClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.display_text_content);

		bindViews();
		loadMessage();

		// register receiver
		registerApproveReceiver();
	}

	@Override
	public void onDestroy() {
		// deleteReceiver is created and registered in loadMessage, which onCreate runs.
		unregisterReceiver(deleteReceiver);
		unregisterApproveReceiver();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		if (!isSaving) {
			sendSaveRequest();
		}
		super.onStop();
	}

	@Override
	public void finish() {
		// The save request runs before finishing, so result 12 still reaches the caller.
		if (!isSaving) {
			sendSaveRequest();
			isSaving = true;
		}
		super.finish();
	}

	/**
	 * Despite its name, this method only acts on a note received from someone else (isSelf 0) with
	 * lockLevel 2. Such a note is deleted from the local table, reported as deleted for sync, and
	 * the result is set to 12. For example, isSelf 0 with lockLevel 2 deletes the note, while
	 * lockLevel 0 or isSelf 1 does nothing.
	 */
	public final void sendSaveRequest() {
		if (chatMessage != null) {
			int isSelf = chatMessage.isSelf;
			if (isSelf == 0) {
				int lockLevel = chatMessage.lockLevel;
				if (lockLevel == 2) {
					ChatGroupMessageTable.deleteMessageByMsgId(
							chatMessage.jucoreMsgId,
							chatMessage.kexinId,
							chatMessage.isSelf,
							this, chatMessage);
					// kexinId must be a decimal number, or Long.parseLong throws a
					// NumberFormatException.
					long groupId = Long.parseLong(chatMessage.kexinId);
					ChatFileSync.syncDeletedMessage(groupId, chatMessage.jucoreMsgId);
					// 12 is a custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED
					// (0).
					setResult(12);
				}
			}
		}
	}

	public final void bindViews() {
		requestButton = (Button) findViewById(R.id.request_btn);
		requestButton.setOnClickListener(clickListener);

		singleMenuBar = (RelativeLayout) findViewById(R.id.display_content_text_menubar_1btn);
		tripleMenuBar = (RelativeLayout) findViewById(R.id.display_content_text_menubar_3btn);

		transferButton = (Button) findViewById(R.id.transfer_btn);
		transferButton.setOnClickListener(clickListener);

		sendDeleteButton = (Button) findViewById(R.id.send_delete_btn);
		sendDeleteButton.setOnClickListener(clickListener);

		backButton = (Button) findViewById(R.id.display_text_content_back_button);
		backButton.setOnClickListener(clickListener);

		receiveDeleteButton = (Button) findViewById(R.id.receive_delete_btn);
		receiveDeleteButton.setOnClickListener(clickListener);

		saveButton = (Button) findViewById(R.id.save_btn);
		saveButton.setOnClickListener(clickListener);

		contentEditText = (EditText) findViewById(R.id.display_text_content_edit_text);
		// No cursor and no touch focus keep the EditText read-only in practice.
		contentEditText.setCursorVisible(false);
		contentEditText.setFocusableInTouchMode(false);
		titleView = (TextView) findViewById(R.id.display_text_content_title_textview);
	}

	/**
	 * init load Note
	 */
	public final void loadMessage() {
		Intent intent = getIntent();
		// The "cgm" extra must be present, because chatMessage is dereferenced on the next lines.
		chatMessage = (ChatGroupMessage) intent
				.getSerializableExtra("cgm");
		fromActivity		= intent.getStringExtra("fromActivity");

		// The message field holds the path of the encrypted note file, and loadText reads it
		// asynchronously.
		filePath = chatMessage.message;
		loadText(filePath);
		chatGroup 		= ChatGroupDao.getChatGroupById(this, chatMessage.chatGroupId);

		int isSelf = chatMessage.isSelf;
		// isSelf 0 with any lockLevel but 3 shows the single-button bar, and lockLevel 0 also sets
		// the request button from the save status. isSelf 0 with lockLevel 3, or isSelf 1, shows
		// the three-button bar. Any other isSelf value leaves both bars as the layout defines
		// them.
		if (isSelf == 0) {			   // send by other
			if (chatMessage.lockLevel != 3) {
				tripleMenuBar.setVisibility(View.GONE);
				singleMenuBar.setVisibility(View.VISIBLE);
				if (chatMessage.lockLevel == 0) {
					// The save status is looked up by the message's fileObjectId.
					saveStatus = FileSaveStatus.getSaveStatus(chatMessage.fileObjectId, DisplayNoteContentActivity.this);
					// saveStatus is STATUS_SAVED ,show save button
					if (saveStatus == FileSaveStatus.STATUS_SAVED) {
						requestButton.setVisibility(View.VISIBLE);
						requestButton.setText(R.string.save);
					} else if (saveStatus == FileSaveStatus.STATUS_PENDING) {	// saveStatus is STATUS_PENDING
						// check requestSaveFlag, if requestSaveFlag is 0 or 10 show applysave button
						if ((chatMessage.requestSaveFlag == 0) || (chatMessage.requestSaveFlag == 10)) {
							requestButton.setText(R.string.applysave);
							requestButton.setVisibility(View.VISIBLE);
						} else {
							requestButton.setVisibility(View.GONE);
						}
					} else {
						requestButton.setVisibility(View.GONE);
					}
				}
			} else {
				tripleMenuBar.setVisibility(View.VISIBLE);
				singleMenuBar.setVisibility(View.GONE);
			}
		} else if (isSelf == 1) {
			tripleMenuBar.setVisibility(View.VISIBLE);
			singleMenuBar.setVisibility(View.GONE);
		}

		/* opened for an unread message: hide the menu bars and buttons */
		if ((fromActivity != null)
				&& "ChatListViewActivityUnreadMsg".equals(fromActivity)) {
			tripleMenuBar.setVisibility(View.GONE);
			singleMenuBar.setVisibility(View.GONE);
			requestButton.setVisibility(View.GONE);
			transferButton.setVisibility(View.GONE);
			sendDeleteButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			receiveDeleteButton.setVisibility(View.GONE);
		}

		// The delete receiver is tied to this message's id and is registered after the menus are
		// set up.
		deleteReceiver = new MsgDeleteBroadcastReceiver(this, chatMessage.jucoreMsgId, chatMessage);
		deleteReceiver.register();

		// This rule runs only when no fromActivity was given. In groups of type 2 or 3 the request
		// button is hidden unless lockLevel is 3. For example, groupType 2 with lockLevel 0 hides
		// it even when the status is saved.
		if (fromActivity == null) {
			if (((chatGroup.groupType == 3)
					|| (chatGroup.groupType == 2))
					&& (chatMessage.lockLevel != 3)) {
				requestButton.setVisibility(View.GONE);
			}
		}
	}

	public final void saveNote() {
		// Saving is refused with alert "B5" only when the premium feature is off and the user also
		// lacks access.
		boolean mileageEnabled = PremiumFeatureTypes.isFeatureEnabled();
		if ((mileageEnabled == false)
				&& (ItemAccessHelper.canAccess(this, AppState
						.getInstance().getUserId()) == false)) {
			AlertHelper.showAlert("B5", DisplayNoteContentActivity.this);
			return;
		}
		PhoneRecord resultRecord = new PhoneRecord();
		// The record stores the title in countryCode, the body in areaCode, the current time in
		// phoneNumber and the user id in payType.
		resultRecord.countryCode = titleView.getText().toString().trim();;
		resultRecord.areaCode = contentEditText.getText().toString().trim();
		resultRecord.phoneNumber = DateFormats.nowDateTime();
		resultRecord.payType = AppState.getInstance().getUserId();
		ItemAccessHelper.insertRecord(resultRecord, DisplayNoteContentActivity.this);
		Toast.makeText(DisplayNoteContentActivity.this,
				R.string.note_save_tip, Toast.LENGTH_SHORT).show();
	}

	/* open friends selection interface */
	public final void openFriendPicker() {
		Intent intent = new Intent(this, MsgChooseFriendActivity.class);
		intent.putExtra("from", "NewNoteActivity");
		startActivityForResult(intent, REQUEST_FORWARD);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request-code switch runs before super.onActivityResult, which is called last.
		switch (requestCode) {
		case REQUEST_FORWARD:            //Forwarded to Chat, return
			if (data != null) {
				if (resultCode == RESULT_OK) {
					//Need to go into chat
					data.setClass(this, ChatListViewActivity.class);
					data.putExtra("message_params_note_share_type", "note_share");

					int groupType = data.getIntExtra("groupType", 0);
					String groupId = data.getStringExtra("groupId");
					String groupName = data.getStringExtra("groupName");

					data.putExtra("groupType", groupType);
					data.putExtra("groupId", groupId);
					data.putExtra("groupName", groupName);
					// The path of the encrypted file and the visible title go with the share, not
					// the decrypted text.
					data.putExtra("path", filePath);
					data.putExtra("title", titleView.getText().toString());

					startActivity(data);
				}
				// finish runs whenever data is non-null, even if resultCode is not RESULT_OK.
				finish();
			}
			break;

		case REQUEST_FRIEND_PICKER:
			canSave = true;
			if (data != null) {
				if (resultCode == RESULT_OK) {
					// On RESULT_OK this message is removed before the screen closes.
					GroupMessageHelper.removeGroupMessage(chatMessage,DisplayNoteContentActivity.this);
				}
				finish();
			}
			break;

		case REQUEST_GROUP_PICKER:
			canSave = true;
			if (data != null && resultCode == RESULT_OK) {
				// A successful group pick chains straight into the friend picker under
				// REQUEST_FORWARD.
				openFriendPicker();
			}
		break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * registerApproveReceiver
	 */
	public final void registerApproveReceiver() {
		// The approve receiver listens only for the "approve_save_request_bc" action.
		IntentFilter filter = new IntentFilter("approve_save_request_bc");
		registerReceiver(approveReceiver, filter);
	}

	/**
	 * unregisterApproveReceiver
	 */
	public final void unregisterApproveReceiver() {
		if (approveReceiver != null) {
			unregisterReceiver(approveReceiver);
		}
	}

	/**
	 * load Text from file
	 *
	 * @param path
	 */
	public void loadText(String path) {
		// With an empty path no task starts, and the editor and title keep their layout text.
		if (DateTextUtil.isEmpty(path)) {
			return;
		}
		new ReadTextTask().execute(path);
	}

	/**
	 * read Text preview
	 */
	public static String readTextPreview(String path, int id) {
		// This static helper decrypts with a numeric id instead of the user-id key and shortens
		// the text for previews. It returns "" on any failure. Text longer than 7 characters
		// becomes its first 7 plus "...", so "Shopping list" becomes "Shoppin...".
		if (DateTextUtil.isEmpty(path)) {
			return "";
		}
		String text = "";
		byte[] dataBytes = readFileBytes(path);
		if (dataBytes != null) {
			LocalCrypto localCrypto = new LocalCrypto();
			byte[] decryptBytes = localCrypto.decryptBytesWithId(dataBytes, id);
			if (decryptBytes != null) {
				try {
					// This uses the platform default charset to build the string.
					text = new String(decryptBytes, 0, decryptBytes.length);
				} catch (Throwable t) {
					Logger.error(
							"DisplayNoteContentActivity",
							"dataBytes.length="
									+ (decryptBytes == null ? 0 : decryptBytes.length)
									+ t.getMessage());
				}
			}
		}
		if (!DateTextUtil.isEmpty(text)) {
			if (text.length() > 7) {
				text = text.substring(0, 7) + "...";
			}
		}
		return text;
	}

	/**
	 * ReadTextAsyncTask
	 */
	private class ReadTextTask extends AsyncTask<String, Void, String> {
		@Override
		public String doInBackground(String... params) {
			String path = params[0];
			String result = "";
            byte[] dataBytes = readFileBytes(path);
            if (dataBytes != null) {
                LocalCrypto localCrypto = new LocalCrypto();
                byte[] decrypt = localCrypto.decryptBytesWithKey(dataBytes, String.valueOf(AppState.getInstance().getUserId()));
                if (decrypt != null) {
                	try {
						result = new String(decrypt, 0, decrypt.length);
					} catch (Throwable t) {
						Logger.error("ReadTextAsyncTask","ReadTextAsyncTask error");
					}
                }
            }
            return result;
		}

		@Override
		public void onPostExecute(String result) {
			getContentEditText(DisplayNoteContentActivity.this).setText(result);
			// Text longer than 10 characters gives a title of its first 11. For example, "Hello
			// world!" (12 characters) becomes "Hello world", and an 11-character text is kept
			// whole.
			if (result.length() > 10) {
				getTitleView(DisplayNoteContentActivity.this).setText(result.substring(0, 11));
			} else {
				getTitleView(DisplayNoteContentActivity.this).setText(result);
			}
		}
	}

	/**
	 * read file from path
	 *
	 * @param path
	 * @return
	 */
	public static byte[] readFileBytes(String path) {
		// Returns null for an empty path, a directory or a missing file. Otherwise it allocates
		// available() bytes and fills them with a single read call.
		if (DateTextUtil.isEmpty(path)) {
			return null;
		}
		FileInputStream inputStream = null;
		File file = new File(path);
		// is file exists
		if (file.isDirectory() || !file.exists()) {
			return null;
		}

		byte[] files = null;
		try {
			inputStream = new FileInputStream(file);
			files = new byte[inputStream.available()];
			inputStream.read(files);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally, so it is released even when the read throws.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignored) {
					ignored.printStackTrace();
				}
			}
		}
		return files;
	}

	/**
	 * static accessors
	 */

	public static ChatGroupMessage getChatMessage(DisplayNoteContentActivity activity) {
		// These static accessors mirror the public fields one for one for the listener classes.
		// The setters return the value they store.
		return activity.chatMessage;
	}

	public static int getSaveStatus(DisplayNoteContentActivity activity) {
		return activity.saveStatus;
	}

	public static Button getRequestButton(DisplayNoteContentActivity activity) {
		return activity.requestButton;
	}

	/**
	 * This method runs saveNote, including its premium and access check.
	 */
	public static void performSaveNote(DisplayNoteContentActivity activity) {
		activity.saveNote();
	}

	/**
	 * This runs the same lockLevel-2 deletion that onStop and finish trigger.
	 */
	public static void performSaveRequest(DisplayNoteContentActivity activity) {
		activity.sendSaveRequest();
	}

	public static boolean isCanSave(DisplayNoteContentActivity activity) {
		return activity.canSave;
	}

	public static EditText getContentEditText(DisplayNoteContentActivity activity) {
		return activity.contentEditText;
	}

	public static TextView getTitleView(DisplayNoteContentActivity activity) {
		return activity.titleView;
	}

	public static int setSaveStatus(DisplayNoteContentActivity activity, int saveStatus) {
		activity.saveStatus = saveStatus;
		return saveStatus;
	}

	public static boolean setCanSave(DisplayNoteContentActivity activity, boolean canSave) {
		activity.canSave = canSave;
		return canSave;
	}

}
