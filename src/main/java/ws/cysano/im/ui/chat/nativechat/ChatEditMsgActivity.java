/*
 * Edits the text and lock level of one stored group message. The launching intent supplies the
 * message, its group and the ids used for syncing; readIntentExtras fills the text box and marks
 * the current level. On confirm, saveEditedMessage checks the network, skips unchanged input,
 * works out the lock time, rewrites the stored message through buildEditedMessage and, unless it
 * was deleted remotely, syncs it with applyLockChange and resends it with sendMessageSync. The
 * screen closes after confirm or cancel whether or not anything was saved.
 */
package ws.cysano.im.ui.chat.nativechat;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.telvivex.db.ChatGroupMessageTable;
import app.core.base.service.message.send.MessageSendTask;
import app.core.base.ui.chat.sync.GroupMessageSync;
import app.chat.emoticon.EmoticonUtils;
import app.chat.emoticon.NetworkErrorHelper;
import app.util.Logger;

import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChatEditMsgActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	public FrameLayout greenLockLayout;
	public FrameLayout blueLockLayout;
	public FrameLayout yellowLockLayout;
	public FrameLayout redLockLayout;

	public ImageView greenCheckbox;
	public ImageView blueCheckbox;
	public ImageView yellowCheckbox;
	public ImageView redCheckbox;

	public TextView cancelButton;
	public TextView confirmButton;

	public EditText contentEdit;

	public ChatGroupMessage editMessage;
	public ChatGroup chatGroup;
	/**
	 * Empty until readIntentExtras seeds it with the message's level; from then on selectLockLevel
	 * keeps exactly one entry, which saveEditedMessage reads.
	 */
	public ArrayList<Integer> selectedLockLevels = new ArrayList<Integer>(1);

	/**
	 * Level and time passed in by the caller, used only to pick the new lock time; the time is a
	 * string and is null when the extra is missing.
	 */
	public int lockLevel;
	public String lockTimeChoose;
	public int authorityId;
	public long groupId;
	public long groupOwnerId;
	public long userId;
	public int chatGroupType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_edit_msg);

		bindViews();
		readIntentExtras();
	}

	public final void bindViews() {
		greenLockLayout = (FrameLayout) findViewById(R.id.chat_edit_msg_lock_green_framelayout);
		blueLockLayout = (FrameLayout) findViewById(R.id.chat_edit_msg_lock_blue_framelayout);
		yellowLockLayout = (FrameLayout) findViewById(R.id.chat_edit_msg_lock_yellow_framelayout);
		redLockLayout = (FrameLayout) findViewById(R.id.chat_edit_msg_lock_red_framelayout);

		greenLockLayout.setOnClickListener(this);
		blueLockLayout.setOnClickListener(this);
		yellowLockLayout.setOnClickListener(this);
		redLockLayout.setOnClickListener(this);

		greenCheckbox = (ImageView) findViewById(R.id.chat_edit_msg_lock_green_checkbox);
		blueCheckbox = (ImageView) findViewById(R.id.chat_edit_msg_lock_blue_checkbox);
		yellowCheckbox = (ImageView) findViewById(R.id.chat_edit_msg_lock_yellow_checkbox);
		redCheckbox = (ImageView) findViewById(R.id.chat_edit_msg_lock_red_checkbox);

		cancelButton = (TextView) findViewById(R.id.chat_edit_msg_btn_cancel);
		confirmButton = (TextView) findViewById(R.id.chat_edit_msg_btn);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		contentEdit = (EditText) findViewById(R.id.chat_edit_msg_content);
	}

	/**
	 * Both serializable extras are required: the group and the message are dereferenced here, so a
	 * missing "cg" or "cgm" throws. The lock level extra defaults to 1 and the id extras to 0.
	 */
	public final void readIntentExtras() {
		Intent intent = getIntent();
		editMessage = (ChatGroupMessage) intent.getSerializableExtra("cgm");
		chatGroup = (ChatGroup) intent.getSerializableExtra("cg");

		lockLevel = intent.getIntExtra("lockLevel", 1);
		lockTimeChoose = intent.getStringExtra("lockTimeChoose");

		authorityId = intent.getIntExtra("authorityId", 0);
		groupId = intent.getLongExtra("groupId", 0);
		groupOwnerId = intent.getLongExtra("groupOwnerId", 0);
		userId = intent.getLongExtra("userId", 0);
		chatGroupType = chatGroup.groupType;

		selectLockLevel(editMessage.lockLevel);

		SpannableString spannableString = EmoticonUtils
				.addEmoticons(this, editMessage.message);
		contentEdit.setText(spannableString);
		// Places the cursor at the end of the original text.
		contentEdit.setSelection(editMessage.message.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_edit_msg_lock_green_framelayout:
			selectLockLevel(3);
			break;
		case R.id.chat_edit_msg_lock_blue_framelayout:
			selectLockLevel(0);
			break;
		case R.id.chat_edit_msg_lock_yellow_framelayout:
			selectLockLevel(1);
			break;
		case R.id.chat_edit_msg_lock_red_framelayout:
			selectLockLevel(2);
			break;
		case R.id.chat_edit_msg_btn_cancel:
			finish();
			break;
		case R.id.chat_edit_msg_btn:
			saveEditedMessage();
			// 保存消息，发送同步
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Tapping the level already chosen does nothing; a new level replaces the old one, so the list
	 * never holds two.
	 */
	public final void selectLockLevel(int lockLevel) {
		if (!selectedLockLevels.contains(lockLevel)) {
			selectedLockLevels.clear();
			selectedLockLevels.add(lockLevel);

			updateLockChoiceIcons(lockLevel, true);
		}
	}

	/**
	 * Shows the chosen drawable on the matching icon and the unchosen one on the other three; an
	 * unknown level changes nothing.
	 */
	public final void updateLockChoiceIcons(int avalableLockLevel, boolean animate) {
		switch (avalableLockLevel) {
		case 3:
			greenCheckbox.setBackgroundResource(R.drawable.chat_edit_msg_choose);
			blueCheckbox.setBackgroundResource(R.drawable.chat_edit_msg_no_choose);
			yellowCheckbox
					.setBackgroundResource(R.drawable.chat_edit_msg_no_choose);
			redCheckbox.setBackgroundResource(R.drawable.chat_edit_msg_no_choose);
			break;
		case 0:
			greenCheckbox
					.setBackgroundResource(R.drawable.chat_edit_msg_no_choose);
			blueCheckbox.setBackgroundResource(R.drawable.chat_edit_msg_choose);
			yellowCheckbox
					.setBackgroundResource(R.drawable.chat_edit_msg_no_choose);
			redCheckbox.setBackgroundResource(R.drawable.chat_edit_msg_no_choose);
			break;
		case 1:
			greenCheckbox
					.setBackgroundResource(R.drawable.chat_edit_msg_no_choose);
			blueCheckbox
					.setBackgroundResource(R.drawable.chat_edit_msg_no_choose);
			yellowCheckbox
					.setBackgroundResource(R.drawable.chat_edit_msg_choose);
			redCheckbox.setBackgroundResource(R.drawable.chat_edit_msg_no_choose);
			break;
		case 2:
			greenCheckbox
					.setBackgroundResource(R.drawable.chat_edit_msg_no_choose);
			blueCheckbox
					.setBackgroundResource(R.drawable.chat_edit_msg_no_choose);
			yellowCheckbox
					.setBackgroundResource(R.drawable.chat_edit_msg_no_choose);
			redCheckbox.setBackgroundResource(R.drawable.chat_edit_msg_choose);
			break;
		default:
			break;
		}
	}

	public final void saveEditedMessage() {
		// Without a network the edit is dropped, and onClick still closes the screen.
		if (!NetworkErrorHelper.checkNetwork(this)) {
			Logger.info("ChatEditMsgActivity",
					"press edit msg button, abort with network failure!");
			return;
		}

		String newMsg = contentEdit.getText().toString();

		if (null == newMsg) {
			return;
		} else if ("".equals(newMsg)) {
			newMsg = " ";
		}

		int newLockLevelFromUI = selectedLockLevels.get(0).intValue();
		// nothing to save when neither text nor lock level changed
		if (editMessage != null && newMsg.equals(editMessage.message)
				&& newLockLevelFromUI == editMessage.lockLevel) {
			return;
		}
		ChatGroupMessage newMessage = null;

		final int messageType = 0;
		final int fileType = 0;

		HashMap<Integer, String> textAndEmoticonString = EmoticonUtils
				.stripEmoticonCodes(newMsg);
		// The map keys 1 and 2 hold the plain text and the emoticon codes.
		String text = textAndEmoticonString.get(1);
		String smileCodes = textAndEmoticonString.get(2);

		// The caller's time is kept only when level 1 stays level 1; switching to level 1 from
		// another level starts at "5", and any other new level uses "0". For example, old level 2
		// and new level 1 gives "5".
		String selectedLockTimeFromUI = "0";
		int oldLockLevel = lockLevel;
		if (1 == oldLockLevel) {
			if (1 == newLockLevelFromUI) {
				selectedLockTimeFromUI = lockTimeChoose;
			} else {
				selectedLockTimeFromUI = "0";

			}
		} else {
			if (1 == newLockLevelFromUI) {
				selectedLockTimeFromUI = "5";
			} else {
				selectedLockTimeFromUI = "0";
			}
		}

		// Reloads the message from the table by id; if it is gone, nothing is written.
		ChatGroupMessage cgm = ChatGroupMessageTable.getMessageById(
				ChatEditMsgActivity.this, editMessage.id);

		if (cgm == null) {
			return;
		}
		// buildEditedMessage writes the table before the deletion check below, so a remotely
		// deleted message is still rewritten locally but is neither synced nor sent.
		newMessage = buildEditedMessage(newMsg, messageType, text,
				smileCodes, fileType, newLockLevelFromUI,
				selectedLockTimeFromUI, cgm);
		if (cgm.isDeleteFromRemote == 0) {// check if current message is deleted
			applyLockChange(newMessage, newLockLevelFromUI);

			sendMessageSync(newMessage);
			Logger.info(
					"ChatEditMsgActivity",
					"jucoreMsgId = " + cgm.jucoreMsgId + " oldLockLevel = "
							+ cgm.lockLevel + " newLockLevel = "
							+ newMessage.lockLevel);
		} else {
			Logger.info("ChatEditMsgActivity", cgm.jucoreMsgId + " . status = "
					+ cgm.isDeleteFromRemote);
		}
	}

	/**
	 * Builds the replacement marked as sent, keeping the stored read flag, and writes it over the
	 * stored message together with authorityId. The server message id carries over from the edited
	 * message except in groups of type 9, where it is 0.
	 */
	public final ChatGroupMessage buildEditedMessage(String content, int messageType,
			String text, String emoticonCodes, int fileType,
			int newLockLevel, String newLockTime, ChatGroupMessage message) {
		ChatGroupMessage newMessage = null;

		int isSended = 1;
		int msgReadState = message.isReadedFlag;

		long jucoreMsgId = 0;
		if (chatGroup.groupType != 9) {
			jucoreMsgId = editMessage.jucoreMsgId;
		}
		newMessage = ChatGroupMessage.getInstance(content, messageType, isSended,
				chatGroup.groupId, msgReadState, newLockLevel, chatGroup.id,
				null, text, fileType, emoticonCodes, newLockTime,
				jucoreMsgId);
		ChatGroupMessageTable.updateMessageContent(newMessage, this,
				authorityId, message);
		return newMessage;
	}

	/**
	 * Only type 0 messages are sent again, by a MessageSendTask keyed on the server message id;
	 * other types are left alone.
	 */
	public final void sendMessageSync(ChatGroupMessage newMessage) {
		int messageType = newMessage.messageType;
		switch (messageType) {
		case 0:
			MessageSendTask messageSend = new MessageSendTask(
					newMessage.jucoreMsgId, this);
			messageSend.send();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改消息与消息同步
	 * 
	 * @param newMessage
	 * @param newLockLevel
	 */
	public void applyLockChange(ChatGroupMessage newMessage, int newLockLevel) {
		// Only groups of type 0 sync, and only for message types 0 and 17, passing the group and
		// owner ids from the intent; other group types do nothing.
		int messageType = newMessage.messageType;
		GroupMessageSync groupMessageSync = new GroupMessageSync();
		switch (chatGroupType) {
		case 0:
			if (messageType == 0 || messageType == 17) {
				groupMessageSync
						.sync(newMessage, groupId, groupOwnerId, chatGroupType);
			}
			break;
		case 1:
			if (messageType == 0 || messageType == 17) {
				// nothing is synced for this group type
				if (userId < groupOwnerId) {
				} else if (userId == groupOwnerId) {
				} else {
				}
			}
			break;
		default:
			break;
		}
	}
}
