/*
 * Shows one contact's details and lets the user call, message, invite, edit, delete or move it
 * between the app's hidden contacts and the system contacts. The "contacts_from" extra chooses the
 * source, and onCreate then runs findViews, initData (which loads the contact through
 * loadContactData), refreshViews and searchFriendsByPhone, in that order. The phone search sends
 * MD5 digests through the client instance, and its replies, like the results of the two background
 * tasks, come back as Messages to the shared handler. External listeners and the handler read and
 * change this screen's state (contact, currentFriend, phoneNumber, keepOriginal, progressDialog)
 * through the static accessors near the end.
 */
package ws.cysano.im.ui.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.telvivex.db.MatchedFriendDao;
import app.contact.data.Contact;
import app.contact.data.ContactDetails;
import app.contact.data.ContactPhone;
import app.contact.data.ContactList;
import app.contact.data.SystemContactsAccess;
import app.group.session.FriendManager;
import app.core.AppState;
import app.countrycode.BiMap;
import app.core.call.CallRecord;
import app.core.call.CallRecordList;
import app.broadcast.BroadcastActions;
import app.ui.dialog2.CustomDialog;
import app.call.listeners.CallLogDeleter;
import app.base.core.ui.friends.helper.ContactNumberSaver;
import app.contacts.handler.PrivateContactDetailSyncClickListener;
import app.contacts.handler.PrivateTransitionHelper;
import app.contacts.handler.FriendUpdateReceiver;
import app.contacts.handler.PrivateContactDetailHandler;
import app.contacts.handler.PrivateContactDetailRefreshClickListener;
import app.contacts.handler.PrivateContactDetailEditClickListener;
import app.contacts.handler.PrivateContactDetailShowClickListener;
import app.contacts.handler.PrivateContactDetailRetryClickListener;
import app.contacts.handler.PrivateDetailClickListener;
import app.contacts.handler.PrivateDeleteClickListener;
import app.contacts.handler.RoundAvatarTask;
import app.contacts.handler.CheckBoxChangeListener;
import app.base.core.ui.contacts.EmailItemClickListener;
import app.contacts.handler.PhoneItemClickListener;
import app.util.PhoneCallUtil;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.ClickGuard;
import app.util.ContactLabelMaps;
import app.util.ContactImporter;
import app.ui.country.PhoneNumbers;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.call.CallLogActivity;
import ws.cysano.im.ui.others.InviteKexinActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.im.ui.view.ClickRelativelayout;
import ws.cysano.sentry.R;

/**
 * onClick serves every view that findViews registers and dispatches on the view id, so a new
 * button needs both a setOnClickListener call there and a case here.
 */
public class PrivateContactDetailActivity extends BaseActivity implements View.OnClickListener {
	public static String TAG = "ContactsDetailsShowActivity";
	/**
	 * Set in initData; instCallback is registered there and again in every onResume, and
	 * unregistered in onPause, so callbacks reach the handler only while the screen is in front.
	 */
	public Jucore jucore;
	public IClientInstanceBase clientInstance;
	public MyClientInstCallback instCallback;

	public AppState dataManager;
	public FriendManager friendLookup;
	/**
	 * Holds the user id from AppState, not a version counter.
	 */
	public int dataVersion;
	/**
	 * The app's contact list; onResume looks the hidden contact up in it, and onBackPressed checks
	 * whether it is empty before moving a contact in.
	 */
	public ContactList friendList;

	/**
	 * Replaced by every loadContactData call, so code that keeps a reference (such as
	 * RefreshContactTask) sees the contact as it was when captured.
	 */
	public ContactDetails contact;
	/**
	 * Points to contact.items; refreshViews builds one row per non-blank entry.
	 */
	public List<ContactPhone> phoneList;
	public CallRecord friendInfo;
	/**
	 * Comes from the "contacts_id" extra, which defaults to -1 when missing.
	 */
	public long contactId = 0;
	public int groupId;
	/**
	 * True when the contact comes from the app's hidden store; initData defaults it to true, while
	 * the edit screen's reply defaults it to false.
	 */
	public boolean isHidden = false;
	public boolean contactUpdated = false; // contact has been changed or not

	public TextView nameText;
	public TextView isFriendNickname; // 已经是好友的昵称
	public TextView kexinIdText; // kexin ID网络名的显示
	public LoadingDialog progressDialog;
	/**
	 * Both buttons, like the edit button and the encrypt row, are hidden when the screen is opened
	 * with "from_friend_activity".
	 */
	public Button moveButton, deleteButton;
	public TextView recentCallPhoneText;
	public TextView recentCallTimeText;
	public TextView recentCallLengthText;
	public TextView callSmsTip;
	public TextView callSmsTip1;
	/**
	 * onBackPressed compares its checked state with isHidden; a difference means the user asked to
	 * move the contact.
	 */
	public CMCheckBox encryptCheckBox;
	public RelativeLayout nicknameLayout;
	public TextView nicknameText;
	public RelativeLayout inviteBottomLayout;
	public RelativeLayout voipLayout;
	public FrameLayout callFrame; // 通话
	public RelativeLayout smsLayout;
	public FrameLayout messageFrame; // 消息
	public LinearLayout friendNicknameLayout; // 好友昵称的显示
	public Button inviteButton; // 没有匹配的时候show
	public LinearLayout middleInviteLayout;
	public LinearLayout rightPhoneLayout;

	public RelativeLayout encryptLayout;
	public TextView editButton;
	public ClickRelativelayout topLeftButton;

	public LinearLayout phoneLayout;
	public LinearLayout emailLayout;
	public LinearLayout addressLayout;
	public LinearLayout imLayout;
	public LinearLayout dayLayout;
	public LinearLayout otherLayout;

	public RelativeLayout recentCallsLayout;
	public ImageView photoView;

	public final int TYPE_PHONE = 2;
	public final int TYPE_EMAIL = 3;
	public final int TYPE_ADDRESS = 3;
	public final int MAX_ITEM_TYPE = 5;
	/**
	 * Each list mirrors the child views of one section layout; addItemView appends to both, and
	 * the edit-screen reply clears both before rebuilding.
	 */
	public List<PhoneItemHolder> phoneItems = null;
	public List<PhoneItemHolder> emailItems = null;
	public List<PhoneItemHolder> addressItems = null;
	public List<PhoneItemHolder> imItems = null;
	public List<PhoneItemHolder> dayItems = null;
	public List<PhoneItemHolder> otherItems = null;
	/**
	 * Built by ContactLabelMaps.buildTipTexts; bindData looks up the row label by item type, then
	 * by sub-type index.
	 */
	public Map<Integer, BiMap> typeMap = null;

	/**
	 * The friend found by contact.createdTime; call and message buttons act only when it is
	 * non-null.
	 */
	public Friend kexinFriend;
	/**
	 * Set by listeners through setPhoneNumber, and read when request code 10 returns.
	 */
	public String phoneNumber;
	/**
	 * Set from outside through setCurrentFriend; inviteContact takes a different branch when it is
	 * non-null.
	 */
	public Friend currentFriend;

	/**
	 * Sent by RefreshContactTask as its last message.
	 */
	public final int REFRESH_MESSAGE = 0x555;
	public BroadcastReceiver contactReceiver = null;

	/**
	 * Built at field initialisation, so it already exists when initData hands it to the callback
	 * and when the tasks post to it.
	 */
	public Handler handler = new PrivateContactDetailHandler(this);

	/**
	 * These two ids select the dialog in showConvertDialog; onBackPressed and moveContact both
	 * pass the first one.
	 */
	public final int DIALOG_CONVERT_TO_HIDDEN = 536870913;
	public final int DIALOG_CONVERT_TO_VISIBLE = 536870914;

	/**
	 * notify save or delete contact number entries
	 */
	public boolean keepOriginal = true;

	/**
	 * Register contact change observer
	 */
	public final void registerContactReceiver() {
		// Listens only for the call-log-changed action, and onCreate registers it only for hidden
		// contacts.
		contactReceiver = new FriendUpdateReceiver(this);
		IntentFilter intentFilter = new IntentFilter(BroadcastActions.actionCallLogChanged);
		registerReceiver(contactReceiver, intentFilter);
	}

	/**
	 * Load contact photo
	 */
	public final void loadPhoto() {
		Bitmap bmp = null;
		// Hidden contacts load a stored bitmap keyed by the contact id as a string; system
		// contacts decode the photo bytes, and null or empty bytes leave bmp null.
		if (contact.isLocal) {// 隐藏的联系人
			bmp = contact.loadBitmap(contact.contactId + "");
		} else {// 系统联系人
			byte[] data = contact.loadPhoto(this);
			if (data != null && data.length > 0) {
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length, null);
			}
		}
		if (bmp == null) {
			// Any contact without a usable image gets the default background.
			photoView.setImageResource(R.drawable.contact_friend_bg);
		} else {
			try {
				// Posting to the view runs the rounding task on the UI thread after pending view
				// work; the catch only logs, so a failed avatar leaves the screen up.
				photoView.post(new RoundAvatarTask(this, bmp));
			} catch (Throwable e) {
				Logger.logThrowable(e);
			}
		}
	}

	/**
	 * Search user by hashed phone number
	 */
	public final void searchFriendsByPhone() {
		// Contacts with no numbers send no search at all.
		if (contact.numbers != null && contact.numbers.size() > 0) {
			// Check account
			if (dataManager.getAccount().loadFromDb(this) == null)
				return;

			for (ContactPhone cellPhone : contact.numbers) {
				if (cellPhone == null)
					continue;

				// Format phone number
				String number = PhoneNumbers.buildWholeNumber(cellPhone.number, jucore, this);
				if (DateTextUtil.isEmpty(number) == false) {
					// Construct MD5 digest of the cell phone number
					String md5Number = jucore.getCrypto().MD5String(number);
					clientInstance.SearchUser(114L, 0, 2, md5Number);
				}
			}
		}
	}

	/**
	 * Unregister contact change observer
	 */
	public final void unregisterContactReceiver() {
		// The null check lets this run even when no receiver was registered.
		if (contactReceiver != null)
			unregisterReceiver(contactReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 0 is the invite screen started by inviteContact, 1 is the edit screen started from
		// onClick, and 10 uses phoneNumber, which must be set beforehand.
		switch (requestCode) {
		case 0:
			if (Activity.RESULT_OK == resultCode) {
				String number = data.getStringExtra("phoneNumber");
				// With a SIM, hidden contacts get the invite through an in-app chat and system
				// contacts by SMS; without a SIM it always goes by SMS. The text includes the
				// account id.
				if (PhoneCallUtil.useSimCard) {
					String message = String.format(getResources().getString(R.string.invite_message_content), dataManager.getAccount().accountId);
					if (contact.isLocal)
						PhoneCallUtil.openChat(this, number, message);
					else
						PhoneCallUtil.sendMessage(number, message, this);
				} else {
					PhoneCallUtil.sendMessage(number, String.format(getResources().getString(R.string.invite_message_content), dataManager.getAccount().accountId), this);
				}
			}
			break;
		case 1:
			// refreshViews only appends rows, so every section and its list is emptied first;
			// otherwise each return from the edit screen would duplicate the rows.
			if (resultCode == 99) {// 取消并回到详情列表中
				phoneLayout.removeAllViews();
				phoneItems.clear();
				emailLayout.removeAllViews();
				emailItems.clear();
				addressLayout.removeAllViews();
				addressItems.clear();
				imLayout.removeAllViews();
				imItems.clear();
				dayLayout.removeAllViews();
				dayItems.clear();
				otherLayout.removeAllViews();
				otherItems.clear();

				// The edit screen may return a different id or source, for example after it moved
				// the contact, so these are read back before reloading.
				contactId = data.getLongExtra("contacts_id", -1);
				isHidden = data.getBooleanExtra("contacts_from", false);
				contactUpdated = data.getBooleanExtra("contacts_update", false);

				loadContactData();
				// Cleared before the new phone search so a match made for the old numbers is not
				// kept.
				currentFriend = null;
				searchFriendsByPhone();
				refreshViews();

				Intent intent = new Intent(this, ContactsActivity.class);
				intent.putExtra("isFromHidden", isHidden);
				intent.putExtra("group_id", groupId);
				intent.putExtra("contacts_update", contactUpdated);
			}
			break;
		case 2:// 从选择组页面返回
			if (resultCode == 3) {
				Bundle bundle = data.getExtras();
				String selectGroup = bundle.getString("selectGroup");
			}
			break;
		case 10:
			if (Activity.RESULT_OK == resultCode) {
				String name = data.getStringExtra("phone_number");
				// An empty name opens a plain SMS chat to phoneNumber; otherwise a chat is opened
				// with that name attached.
				if (DateTextUtil.isEmpty(name)) {
					PhoneCallUtil.openSmsChat(this, phoneNumber);
				} else {
					PhoneCallUtil.openVirtualChatWithName(this, phoneNumber, name, phoneNumber);
				}
			}
			break;
		}

	}

	/**
	 * Click back button
	 */
	@Override
	public void onBackPressed() {
		// If setting encrypted changed
		if (encryptCheckBox.isChecked() != isHidden) {
			// The checkbox state is the store the user wants the contact to end up in.
			boolean changedHidden = encryptCheckBox.isChecked();
			// Leaving the hidden store first asks for confirmation; fromType 2 goes through to the
			// listeners and returns in the task's result bundle.
			if (isHidden) {
				// Show confirm dialog
				showConvertDialog(DIALOG_CONVERT_TO_HIDDEN, changedHidden, 2);
			} else {
				// Moving into the hidden store runs the task at once with notifyResult true; with
				// an empty contact list a warning is shown and the screen stays open.
				if (!friendList.isEmpty()) {
					// onDestroy may have set the dialog to null, so it is created again here.
					if (progressDialog == null) {
						progressDialog = new LoadingDialog(this);
						progressDialog.setCancelable(false);
					}
					progressDialog.show();

					MoveContactTask task = new MoveContactTask(changedHidden, 2, true);
					task.start();
				} else {
					CustomDialog dialog = new CustomDialog(this);
					dialog.setTitle(R.string.warning);
					dialog.showMessageResource(R.string.pull_in_add_contact_firsttime);
					dialog.alignMessageLeft();
					dialog.showSingleButton(R.string.ok, new PrivateContactDetailSyncClickListener(this));
					dialog.show();
					return;
				}

			}
		} else {
			// With no pending move the caller gets the source, group and update flag, so its list
			// can refresh.
			Intent intent = new Intent();
			intent.putExtra("isFromHidden", isHidden);
			intent.putExtra("group_id", groupId);
			intent.putExtra("contacts_update", contactUpdated);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that ClickGuard reports as blocked are dropped before any dispatch.
		if (ClickGuard.isBlocked()) {
			return;
		}
		switch (v.getId()) {
		case R.id.contacts_details_show_top_back_button:
		case R.id.private_contact_detail_top_left_btn:
			onBackPressed();
			break;
		case R.id.contacts_details_show_top_edit_button:// 编辑
			Intent sendIntent = new Intent(this, ContactsDetailsEditActivity1.class);
			sendIntent.putExtra("isChecked", encryptCheckBox.isChecked());
			sendIntent.putExtra("contacts_id", contact.contactId);
			sendIntent.putExtra("contacts_from", contact.isLocal);
			// Request code 1; the reply is handled in onActivityResult, which rebuilds the screen.
			startActivityForResult(sendIntent, 1);
			break;
		case R.id.contacts_details_show_recent_calls_relativelayout:// 查看通話記錄
			Intent CallsIntent = new Intent();
			CallsIntent.setClass(this, CallLogActivity.class);
			CallsIntent.putExtra("contactId", contact.contactId);
			CallsIntent.putExtra("contactName", contact.displayName);
			CallsIntent.putExtra("isHidden", contact.isLocal);
			CallsIntent.putExtra("photoId", contact.photoId);
			startActivity(CallsIntent);
			// Disabled so a second tap cannot open the call log twice; onResume enables it again.
			recentCallsLayout.setClickable(false);
			break;
		case R.id.contacts_details_show_voip_imageview:// k-call
		case R.id.friends_child_item_call_framelayout:
			// The call starts only when dataManager.isBusy is true and a matched friend exists;
			// when isBusy is false the network-error dialog is shown instead.
			if (dataManager.isBusy) {
				if (kexinFriend != null) {
					PhoneCallUtil.callVoip(this, kexinFriend, contact.displayName);
				}
			} else {
				CustomDialog dialog = new CustomDialog(this);
				dialog.setTitle(R.string.net_error_title);
				dialog.showMessageResource(R.string.net_error2);
				dialog.showSingleButton(R.string.ok, null);
				dialog.show();
			}
			break;
		case R.id.contacts_details_show_kexin_sms_imageview:// kexin sms
		case R.id.friends_child_item_message_framelayout:
			if (kexinFriend != null) {
				PhoneCallUtil.openGroupChat(this, kexinFriend.userId);
			}
			break;
		case R.id.contacts_details_show_call_sms_tip1:
		case R.id.contacts_details_show_middle_invite_button:
		case R.id.private_contact_invite_to_kexin_btn:
			// A contact without numbers gets the no-phone dialog here; inviteContact repeats the
			// check and shows a toast.
			if (contact.numbers == null || contact.numbers.size() <= 0) {
				showActionDialog(1);
				return;
			}
			inviteContact();
			break;
		case R.id.delete_button:
			// Only a confirmation is shown here; the dialog's positive listener carries out the
			// delete.
			showActionDialog(2);
			break;
		case R.id.move_button:
			moveContact();
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		KexinApp app = (KexinApp) getApplication();
		// finish() inside onCreate skips onStart, onResume and onPause and goes to onDestroy.
		// onDestroy copes because progressDialog and contactReceiver are still null.
		if (!KexinApp.clientReady) {
			Logger.info("MainActivity", "app not initialized, skip");
			finish();
			return;
		}

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.private_contact_detail);

		// Views must exist before initData, because loadContactData sets their visibility;
		// initData must run before refreshViews, because it creates the contact and the row lists.
		findViews();
		initData();
		refreshViews();
		searchFriendsByPhone();

		// onDestroy unregisters whenever a receiver was registered, even if isHidden changes
		// later.
		if (isHidden) {
			registerContactReceiver();
		}
	}

	@Override
	public void onDestroy() {

		// Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();

		if (contactReceiver != null) {
			unregisterContactReceiver();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume.
		jucore.unRegistInstCallback();
	}

	@Override
	public void onResume() {
		super.onResume();
		recentCallsLayout.setClickable(true);

		// if dataset changed, finish activity
		if (isHidden) {
			// A contact deleted or moved while the screen was in the background closes the screen.
			// finish does not end this method, so the lines below still run.
			if (friendList.getById(contact.contactId) == null)
				finish();
		} else {
			if (SystemContactsAccess.contactExist(this, contact.contactId) == false)
				finish();
		}

		loadFriendInfo();
		jucore.registInstCallback(instCallback);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public final void moveContact() {
		// Always asks with the dialog used for moving out of the hidden store, passing false as
		// the target state and fromType 2.
		showConvertDialog(DIALOG_CONVERT_TO_HIDDEN, false, 2);
	}

	/**
	 * Start refresh task
	 */
	public final void startRefreshTask() {
		// The dialog is not cancelable, so it stays up until the task's result reaches the
		// handler.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
		RefreshContactTask task = new RefreshContactTask();
		task.start();
	}

	/**
	 * Appends rows without clearing the section layouts, so callers that reload must empty them
	 * first, as onActivityResult does.
	 */
	public final void refreshViews() {
		loadPhoto();

		nameText.setText(contact.displayName);
		if (isHidden) {
			encryptCheckBox.setChecked(true);
			nicknameText.setText(contact.rawName.trim());
			if (DateTextUtil.isEmpty(contact.rawName.trim()))
				nicknameLayout.setVisibility(View.GONE);
			else
				nicknameLayout.setVisibility(View.GONE);

		} else {// 系统联系人

			encryptCheckBox.setChecked(false);

		}
		if (phoneList != null && phoneList.size() != 0) {
			for (ContactPhone bean : phoneList) {
				// Null numbers and numbers that are blank after trimming get no row.
				if (bean.number != null && DateTextUtil.isEmpty(bean.number.trim()) == false) {
					PhoneItemHolder item = new PhoneItemHolder(bean.type, bean.subType, bean.number);
					addItemView(item);

					// Hides the divider image on the row matching the last list entry; because the
					// test uses equals, an earlier entry equal to the last one also loses its
					// divider.
					if (bean.equals(phoneList.get(phoneList.size() - 1))) {
						item.nullImageView.setVisibility(View.GONE);
					}
				}
			}
		}
		if (phoneItems != null && !phoneItems.isEmpty()) {
			callSmsTip.setVisibility(View.GONE);
		} else {
			callSmsTip.setVisibility(View.GONE);
		}
	}

	public final void loadFriendInfo() {
		if (contact.isLocal) {
			// Only hidden contacts look up a call record; system contacts always get null.
			friendInfo = new CallRecordList().findRecord(contact.contactId, this);
		} else
			friendInfo = null;

		// The recent-calls section is hidden whatever the lookup returns.
		recentCallsLayout.setVisibility(View.GONE);
	}

	/**
	 * Load contact from local
	 */
	public final void loadContactData() {
		// Hidden contacts are read from the app's own store, and others from the system contacts
		// by id.
		if (isHidden)
			contact = new ContactDetails(contactId, isHidden, this);
		else
			contact = SystemContactsAccess.getFullContactByContactId(this, contactId);

		// The matched friend is looked up by createdTime, the same value shown as the ID below.
		kexinFriend = friendLookup.getFriend(contact.createdTime);

		phoneList = contact.items;

		// A createdTime of 0 means no match: only the invite button is shown. Otherwise the friend
		// section shows the name and, for example, "ID: 12345" when createdTime is 12345.
		if (contact.createdTime == 0) {
			middleInviteLayout.setVisibility(View.GONE);
			rightPhoneLayout.setVisibility(View.GONE);
			inviteButton.setVisibility(View.VISIBLE);
			friendNicknameLayout.setVisibility(View.GONE);
			isFriendNickname.setVisibility(View.GONE);
		} else {// 能够匹配到有友信
			nameText.setVisibility(View.GONE);
			isFriendNickname.setVisibility(View.VISIBLE);
			inviteBottomLayout.setVisibility(View.GONE);
			friendNicknameLayout.setVisibility(View.VISIBLE);
			middleInviteLayout.setVisibility(View.VISIBLE);
			rightPhoneLayout.setVisibility(View.VISIBLE);
			inviteButton.setVisibility(View.GONE);

			isFriendNickname.setText(contact.displayName);
			kexinIdText.setText("ID: " + contact.createdTime);
		}

	}

	public final void initData() {
		jucore = Jucore.getInstance();
		clientInstance = jucore.getClientInstance();
		// 注册回调
		instCallback = new MyClientInstCallback(this);
		// The handler is attached before the callback is registered, so no reply arrives without a
		// handler.
		instCallback.registHandler(handler);
		jucore.registInstCallback(instCallback);

		dataManager = AppState.getInstance(this);
		dataVersion = dataManager.getUserId();
		friendList = dataManager.getPhoneNumbers();
		friendLookup = dataManager.getFriends();

		// Missing extras give an id of -1, a hidden source and group 0.
		contactId = getIntent().getLongExtra("contacts_id", -1);
		isHidden = getIntent().getBooleanExtra("contacts_from", true);
		groupId = getIntent().getIntExtra("group_id", 0);

		loadContactData();
		// Created after loadContactData but before refreshViews, which is the first code to add to
		// them.
		phoneItems = new ArrayList<PhoneItemHolder>();
		emailItems = new ArrayList<PhoneItemHolder>();
		addressItems = new ArrayList<PhoneItemHolder>();
		imItems = new ArrayList<PhoneItemHolder>();
		dayItems = new ArrayList<PhoneItemHolder>();
		otherItems = new ArrayList<PhoneItemHolder>();
		typeMap = ContactLabelMaps.buildTipTexts(this);

		// Opened from the friend screen, the contact can only be viewed: edit, move-to-hidden,
		// move and delete are hidden.
		if (getIntent().getBooleanExtra("from_friend_activity", false)) {
			editButton.setVisibility(View.GONE);
			encryptLayout.setVisibility(View.GONE);
			moveButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}

		if (DateTextUtil.isEmpty(contact.rawName)) {
			nicknameLayout.setVisibility(View.GONE);
			nicknameText.setText("");
		} else {
			nicknameLayout.setVisibility(View.GONE);
			nicknameText.setText(contact.rawName);
		}

	}

	public final void findViews() {
		isFriendNickname = (TextView) findViewById(R.id.private_contact_is_already_friend_nickname);
		inviteBottomLayout = (RelativeLayout) findViewById(R.id.invite_private_contact_friend_bottom_relativeLayout);
		topLeftButton = (ClickRelativelayout) findViewById(R.id.private_contact_detail_top_left_btn);
		topLeftButton.setOnClickListener(this);
		// The top-left layout is given the back button; both views route to onBackPressed through
		// onClick.
		topLeftButton.setBtn((Button) findViewById(R.id.contacts_details_show_top_back_button));
		kexinIdText = (TextView) findViewById(R.id.private_contact_is_already_friend_kexin_id);
		inviteButton = (Button) findViewById(R.id.private_contact_invite_to_kexin_btn);
		inviteButton.setOnClickListener(this);
		inviteButton.getPaint();
		friendNicknameLayout = (LinearLayout) findViewById(R.id.private_contact_is_already_friend_nickname_ll);

		moveButton = (Button) findViewById(R.id.move_button);
		moveButton.setOnClickListener(this);

		deleteButton = (Button) findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(this);

		((Button) findViewById(R.id.contacts_details_show_top_back_button)).setOnClickListener(this);

		editButton = (TextView) findViewById(R.id.contacts_details_show_top_edit_button);
		editButton.setOnClickListener(this);

		voipLayout = (RelativeLayout) findViewById(R.id.contacts_details_show_voip_imageview);
		voipLayout.setOnClickListener(this);

		callFrame = (FrameLayout) findViewById(R.id.friends_child_item_call_framelayout);
		callFrame.setOnClickListener(this);

		smsLayout = (RelativeLayout) findViewById(R.id.contacts_details_show_kexin_sms_imageview);
		smsLayout.setOnClickListener(this);

		messageFrame = (FrameLayout) findViewById(R.id.friends_child_item_message_framelayout);
		messageFrame.setOnClickListener(this);

		middleInviteLayout = (LinearLayout) findViewById(R.id.contacts_details_show_middle_fm_linearlayout);

		rightPhoneLayout = (LinearLayout) findViewById(R.id.friends_child_right_phone_linearlayout);

		nameText = (TextView) findViewById(R.id.friends_child_item_name_textview);
		nameText.getPaint();

		encryptCheckBox = (CMCheckBox) findViewById(R.id.contacts_details_show_moveto_encrypted_checkbox);
		encryptCheckBox.setOnCheckedChangeListener(checkChangeListener);

		nicknameLayout = (RelativeLayout) findViewById(R.id.contacts_details_show_nickname_linearlayout);
		nicknameText = (TextView) findViewById(R.id.contacts_details_show_nickname_textvalue);

		phoneLayout = (LinearLayout) findViewById(R.id.contacts_details_show_phone_linearlayout);
		emailLayout = (LinearLayout) findViewById(R.id.contacts_details_show_email_linearlayout);
		addressLayout = (LinearLayout) findViewById(R.id.contacts_details_show_address_linearlayout);
		imLayout = (LinearLayout) findViewById(R.id.contacts_details_show_im_linearlayout);
		dayLayout = (LinearLayout) findViewById(R.id.contacts_details_show_day_linearlayout);
		otherLayout = (LinearLayout) findViewById(R.id.contacts_details_show_other_linearlayout);

		recentCallsLayout = (RelativeLayout) findViewById(R.id.contacts_details_show_recent_calls_relativelayout);
		recentCallsLayout.setOnClickListener(this);

		photoView = (ImageView) findViewById(R.id.private_contact_detail_item_imageView);

		recentCallPhoneText = (TextView) findViewById(R.id.contacts_details_show_recent_calls_phone_textview);
		recentCallTimeText = (TextView) findViewById(R.id.contacts_details_show_recent_calls_time_textview);
		recentCallLengthText = (TextView) findViewById(R.id.contacts_details_show_recent_calls_time_length_textview);

		encryptLayout = (RelativeLayout) findViewById(R.id.contacts_details_show_moveto_encrypted_relativelayout);

		callSmsTip = (TextView) findViewById(R.id.contacts_details_show_call_sms_tip);
		callSmsTip1 = (TextView) findViewById(R.id.contacts_details_show_call_sms_tip1);

		// Created here so the first task can show it; onBackPressed and startRefreshTask create it
		// again if onDestroy set it to null.
		progressDialog = new LoadingDialog(this);
		progressDialog.setCancelable(false);
	}

	public final void inviteContact() {
		// Guards direct callers; onClick has already shown a dialog for this case.
		if (contact.numbers == null || contact.numbers.isEmpty()) {
			Toast.makeText(this, R.string.contactsdetailshow_activity_set_mobile, Toast.LENGTH_SHORT).show();
			return;
		}

		if (currentFriend != null) {
			// An existing match that is already in the other-friends list and known to
			// friendLookup only gets a notice; if friendLookup does not know it, nothing is shown.
			if (dataManager.getOtherFriends().findFriend(currentFriend.userId) != null) {
				Friend friend = friendLookup.getFriend(currentFriend.userId);
				if (friend != null) {
					CustomDialog dialog = new CustomDialog(this);
					dialog.setTitle(R.string.warning);
					// contact is already in your friendlist
					dialog.showMessageResource(R.string.findfriends_friend_in_friendlist);
					dialog.showSingleButton(R.string.ok, null);
					dialog.show();
				}
			} else {

				// A matched user who is not yet a friend gets action dialog 0.
				showActionDialog(0);
			}
		} else {
			// With no matched user the invite screen opens with request code 0, and
			// onActivityResult sends the invite with the number it returns.
			Intent intent = new Intent(this, InviteKexinActivity.class);
			intent.putExtra("contactId", contact.contactId);
			intent.putExtra("isHidden", contact.isLocal);
			startActivityForResult(intent, 0);
			// Applies the zoom animation pair on API levels above 4.
			if (Build.VERSION.SDK_INT > 4) {
				new PrivateTransitionHelper(this).overrideTransition(PrivateContactDetailActivity.this, R.anim.zoomin, R.anim.zoomout);
			}
		}
	}

	/**
	 * Field initialisers run at construction, before onCreate, so findViews can already attach
	 * this listener even though it is declared further down.
	 */
	public CMCheckBox.OnCheckedChangeListener checkChangeListener = new CheckBoxChangeListener(this);

	/**
	 * Show the dialog confirming a move between hidden and system contacts
	 */
	public final void showConvertDialog(int id, boolean changedHidden, int fromType) {
		// Each id pairs two listeners that receive the same target state and fromType; any other
		// id shows nothing.
		switch (id) {
		case DIALOG_CONVERT_TO_HIDDEN:
			CustomDialog convertDialog = new CustomDialog(this);
			convertDialog.setTitle(R.string.info);
			convertDialog.showMessageResource(R.string.pull_in_convert_tip1);
			convertDialog.setPositiveButton(R.string.pull_in_convert_yes, new PrivateContactDetailRefreshClickListener(this, changedHidden, fromType));

			convertDialog.setNegativeButton(R.string.pull_in_convert_no, new PrivateContactDetailEditClickListener(this, changedHidden, fromType));

			convertDialog.show();
			break;
		case DIALOG_CONVERT_TO_VISIBLE:
			convertDialog = new CustomDialog(this);
			convertDialog.setTitle(R.string.info);
			convertDialog.showMessageResource(R.string.pull_in_convert_tip2);
			convertDialog.setPositiveButton(R.string.pull_in_convert_save, new PrivateContactDetailShowClickListener(this, changedHidden, fromType));

			convertDialog.setNegativeButton(R.string.pull_in_convert_delete, new PrivateContactDetailRetryClickListener(this, changedHidden, fromType));

			convertDialog.show();
			break;
		}
	}

	/**
	 * Runs off the UI thread and reports back only through handler messages.
	 */
	private class RefreshContactTask extends Thread {

		@Override
		public void run() {
			// Captures the contact once, so the rest of the run works on one object even if
			// loadContactData replaces the field.
			Contact savedContact = contact;

			int userId = AppState.getInstance().getUserId();
			ContactNumberSaver saver = new ContactNumberSaver();
			CallLogDeleter deleter = new CallLogDeleter();

			// Get matched friends
			ArrayList<Friend> mutableFriends = MatchedFriendDao.getFriendsByAuthorityId(userId, PrivateContactDetailActivity.this);
			AppState.getInstance().getPhoneNumbers().deleteContact(savedContact, PrivateContactDetailActivity.this);

			if (savedContact.numbers != null) {
				for (int i = 0; i < savedContact.numbers.size(); i++) {
					String number = savedContact.numbers.get(i).number;
					if (DateTextUtil.isEmpty(number) == false) {
						// Each non-empty number is replaced for this user and contact id; empty
						// numbers are skipped.
						saver.replaceNumber(PrivateContactDetailActivity.this, number, userId, savedContact.contactId);
					}
				}
			}

			// When a matched friend points at this contact, its record is deleted and the handler
			// is told the friends changed.
			Friend friend = findFriendByContactId(mutableFriends, savedContact.contactId);
			boolean hasFriendChanged = false;
			if (friend != null) {
				// Delete matched friend
				MatchedFriendDao.deleteByLocalId(savedContact.contactId, PrivateContactDetailActivity.this);
				hasFriendChanged = true;
			}

			if (hasFriendChanged) {
				Message updateFriendMsg = handler.obtainMessage();
				updateFriendMsg.what = 819;
				handler.sendMessage(updateFriendMsg);
			}

			// Always sent, after any friend update message; both come from this one thread, so the
			// handler sees them in that order.
			Message msg = handler.obtainMessage();
			msg.what = REFRESH_MESSAGE;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Show the warning or delete confirmation dialog for the given action
	 */
	// Accessors and actions the screen's listeners and handler use.

	public static LoadingDialog getProgressDialog(PrivateContactDetailActivity activity) {
		return activity.progressDialog;
	}

	/**
	 * Each setter returns the value it assigned, since a Java assignment is an expression.
	 */
	public static LoadingDialog setProgressDialog(PrivateContactDetailActivity activity, LoadingDialog dialog) {
		return activity.progressDialog = dialog;
	}

	public static ContactDetails getContact(PrivateContactDetailActivity activity) {
		return activity.contact;
	}

	public static long setContactId(PrivateContactDetailActivity activity, long contactId) {
		return activity.contactId = contactId;
	}

	public static Friend getCurrentFriend(PrivateContactDetailActivity activity) {
		return activity.currentFriend;
	}

	public static Friend setCurrentFriend(PrivateContactDetailActivity activity, Friend friend) {
		return activity.currentFriend = friend;
	}

	public static int getGroupId(PrivateContactDetailActivity activity) {
		return activity.groupId;
	}

	public static boolean isContactUpdated(PrivateContactDetailActivity activity) {
		return activity.contactUpdated;
	}

	public static boolean isHidden(PrivateContactDetailActivity activity) {
		return activity.isHidden;
	}

	public static boolean setKeepOriginal(PrivateContactDetailActivity activity, boolean keep) {
		return activity.keepOriginal = keep;
	}

	public static String getPhoneNumber(PrivateContactDetailActivity activity) {
		return activity.phoneNumber;
	}

	public static String setPhoneNumber(PrivateContactDetailActivity activity, String number) {
		return activity.phoneNumber = number;
	}

	public static ImageView getPhotoView(PrivateContactDetailActivity activity) {
		return activity.photoView;
	}

	/** The call log changed: the contact's recent call is looked up again. */
	public static void refreshFriendInfo(PrivateContactDetailActivity activity) {
		activity.loadFriendInfo();
	}

	public static void triggerRefresh(PrivateContactDetailActivity activity) {
		// Shows the progress dialog before starting the thread, so it must be called on the UI
		// thread.
		activity.startRefreshTask();
	}

	public void showActionDialog(int refreshTypeId) {
		switch (refreshTypeId) {
		// Case 0 comes from inviteContact when a matched user is not yet a friend; case 1 is the
		// no-phone notice; case 2 confirms a delete. Other values show nothing.
		case 0:
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(R.string.warning);
			dialog.showMessageResource(R.string.findfriends_find_friend);
			dialog.showSingleButton(R.string.ok, new PrivateDetailClickListener(this));

			dialog.show();
			break;
		case 1:
			CustomDialog noPhoneDialog = new CustomDialog(this);
			noPhoneDialog.setTitle(R.string.warning);
			noPhoneDialog.showMessageResource(R.string.contact_no_phone);
			noPhoneDialog.showSingleButton(R.string.ok, null);
			noPhoneDialog.show();
			break;
		case 2:
			CustomDialog deleteDialog = new CustomDialog(this);
			deleteDialog.setTitle(R.string.contacts_context_menu_delete);
			deleteDialog.showMessageResource(R.string.contacts_delete_context);
			// The delete listener receives the dialog itself along with this screen.
			deleteDialog.setPositiveButton(R.string.ok, new PrivateDeleteClickListener(this, deleteDialog));
			deleteDialog.setNegativeButton(R.string.cancel, null);
			deleteDialog.show();
			break;
		}
	}

	public class MoveContactTask extends Thread {
		/**
		 * The target store: true moves into the hidden store, false moves out to the system
		 * contacts.
		 */
		public boolean toHidden;
		public int fromType;
		/**
		 * Returned to the handler as arg1 (1 or 0); onBackPressed passes true.
		 */
		public boolean notifyResult = false;

		public MoveContactTask(boolean changedHidden, int fromType, boolean notifyResult) {
			this.toHidden = changedHidden;
			this.fromType = fromType;
			this.notifyResult = notifyResult;
		}

		@Override
		public void run() {
			int flag = 0;
			// Matched friends are read before the import, while they still point at the old
			// contact id.
			ArrayList<Friend> mutableFriends = MatchedFriendDao.getFriendsByAuthorityId(AppState.getInstance().getUserId(), PrivateContactDetailActivity.this);
			ContactNumberSaver saver = new ContactNumberSaver();
			Friend friend = findFriendByContactId(mutableFriends, contact.contactId);
			// Kept because importing creates the contact under a new id, while later steps still
			// need the old one.
			long oldContactId = contact.contactId;
			// A result greater than 0 counts as success; 0 or a negative value skips every later
			// step except the result message.
			long newContactId = ContactImporter.importContact(contact, toHidden, PrivateContactDetailActivity.this);
			boolean hasFriendChanged = false;

			// On a successful move out of the hidden store, its records for the old id are removed
			// if that store exists.
			if (!toHidden && newContactId > 0) {
				if (AppState.getInstance().getHiddenRecordStore() != null)
					AppState.getInstance().getHiddenRecordStore().removeByContactId(oldContactId);
			}

			// The matched friend is pointed at the new contact and store, and the handler later
			// gets the friend-changed message.
			if (friend != null && newContactId > 0) {
				MatchedFriendDao.updateMatchedFriend(friend.id, newContactId, toHidden, PrivateContactDetailActivity.this);
				hasFriendChanged = true;
			}

			if (hasFriendChanged) {
				Message updateFriendMsg = handler.obtainMessage();
				updateFriendMsg.what = 819;
				handler.sendMessage(updateFriendMsg);
			}

			if (newContactId > 0) {
				flag = 1;

				// Only moves to the system store touch the number records, all under the old
				// contact id; keepOriginal chooses between saving and replacing.
				if (!toHidden && contact.numbers != null) {
					for (int i = 0; i < contact.numbers.size(); i++) {
						String number = contact.numbers.get(i).number;
						if (DateTextUtil.isEmpty(number) == false) {
							if (keepOriginal) {
								saver.saveNumber(PrivateContactDetailActivity.this, number, dataManager.getUserId(), oldContactId);
							} else {
								saver.replaceNumber(PrivateContactDetailActivity.this, number, dataManager.getUserId(), oldContactId);
							}
						}
					}
				}
			}

			// 通知返回结果
			Message msg = handler.obtainMessage();
			// For example, a successful move started from onBackPressed sends what -2, arg1 1,
			// fromType 2 and hasMove true; a failed import sends hasMove false.
			msg.what = -2;
			msg.arg1 = notifyResult ? 1 : 0;

			Bundle bundle = new Bundle();
			bundle.putInt("fromType", fromType);
			bundle.putBoolean("hasMove", flag > 0);

			msg.setData(bundle);

			handler.sendMessage(msg);
		}

	}

	/**
	 * 查找好友
	 */
	public final Friend findFriendByContactId(ArrayList<Friend> friendList, long id) {
		// Linear scan that returns the first friend whose contactsId matches, or null; the
		// parameter hides the friendList field.
		for (Friend friend : friendList) {
			if (friend.contactsId == id) {
				return friend;
			}
		}
		return null;
	}

	/**
	 * 添加item展示 根据类型来增加item
	 */
	public final void addItemView(PhoneItemHolder item) {
		// Item type picks the section: 0 phone, 1 email, 2 im, 3 address, 4 other, 5 day. A
		// section becomes visible with its first row, and any other type is not added at all.
		switch (item.itemType) {
		case 0:
			if (phoneLayout.getVisibility() != View.VISIBLE) {
				phoneLayout.setVisibility(View.VISIBLE);
			}
			phoneItems.add(item);
			phoneLayout.addView(item.itemView);
			int s = phoneItems.size();
			break;
		case 1:
			if (emailLayout.getVisibility() != View.VISIBLE)
				emailLayout.setVisibility(View.VISIBLE);
			emailItems.add(item);
			emailLayout.addView(item.itemView);
			break;
		case 3:
			if (addressLayout.getVisibility() != View.VISIBLE) {
				addressLayout.setVisibility(View.VISIBLE);
			}
			addressItems.add(item);
			addressLayout.addView(item.itemView);
			break;
		case 2:
			if (imLayout.getVisibility() != View.VISIBLE) {
				imLayout.setVisibility(View.VISIBLE);
			}
			imItems.add(item);
			imLayout.addView(item.itemView);
			break;
		case 5:
			if (dayLayout.getVisibility() != View.VISIBLE) {
				dayLayout.setVisibility(View.VISIBLE);
			}
			dayItems.add(item);
			dayLayout.addView(item.itemView);
			break;
		case 4:
			if (otherLayout.getVisibility() != View.VISIBLE) {
				otherLayout.setVisibility(View.VISIBLE);
			}
			otherItems.add(item);
			otherLayout.addView(item.itemView);
			break;
		}
	}

	/**
	 * One row for one contact entry, inflated from its own layout; it uses the activity's
	 * inflater, resources and typeMap, so it must be built on the UI thread.
	 */
	public class PhoneItemHolder {
		/** The screen this row belongs to (its listeners reach it through the row). */
		public final PrivateContactDetailActivity activity = PrivateContactDetailActivity.this;

		public View itemView;
		public int itemType;
		/**
		 * Sub-type index used as the key into the typeMap entry for itemType.
		 */
		public int itemIndex;
		public String itemValue;
		public RelativeLayout rightRelativeLayout;
		public FrameLayout callFrameLayout;
		public FrameLayout messageFrameLayout;
		public ImageView nullImageView;
		public RelativeLayout itemRelativeLayout;

		public TextView tipTextView;
		public TextView numberTextView;
		public ImageView lockImageView;

		/**
		 * Shared by the call and message frames of phone rows; the number travels as each view's
		 * tag.
		 */
		public View.OnClickListener clickListener = new PhoneItemClickListener(this);

		public PhoneItemHolder(int type, int index, String value) {
			itemType = type;
			itemIndex = index;
			itemValue = value;

			itemView = getLayoutInflater().inflate(R.layout.contacts_details_show_item, null);
			tipTextView = (TextView) itemView.findViewById(R.id.contacts_details_show_item_tip_textview);
			numberTextView = (TextView) itemView.findViewById(R.id.contacts_details_show_item_number_textview);
			lockImageView = (ImageView) itemView.findViewById(R.id.contacts_details_show_item_lock_imageview);
			itemRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.contacts_details_show_item_relativelayout);
			rightRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.friends_child_right_relativelayout);
			callFrameLayout = (FrameLayout) itemView.findViewById(R.id.friends_child_item_call_framelayout);
			messageFrameLayout = (FrameLayout) itemView.findViewById(R.id.friends_child_item_message_framelayout);
			nullImageView = (ImageView) itemView.findViewById(R.id.null_imageView);
			// Runs last, after every child view has been found.
			bindData();
		}

		public final void bindData() {
			String tip;
			// Type 4 uses a fixed note label; every other type needs an entry in typeMap, or the
			// lookup fails on null.
			if (itemType != 4) {
				tip = typeMap.get(itemType).getName(itemIndex);
				// Only phone rows show the call and message buttons, each tagged with the number.
				if (itemType == 0) {
					rightRelativeLayout.setVisibility(View.VISIBLE);
					callFrameLayout.setOnClickListener(clickListener);
					callFrameLayout.setTag(itemValue);
					messageFrameLayout.setTag(itemValue);
					messageFrameLayout.setOnClickListener(clickListener);
				} else {
					rightRelativeLayout.setVisibility(View.GONE);
				}
				// Email rows make the whole row clickable, with the address as its tag.
				if (itemType == 1) {
					itemRelativeLayout.setTag(itemValue);
					itemRelativeLayout.setOnClickListener(new EmailItemClickListener(this));
				}
			} else {// note 比较特别
				rightRelativeLayout.setVisibility(View.GONE);
				tip = getResources().getString(R.string.note_tip_signin);
			}
			// A sub-type with no label in the map falls back to the generic "other" text.
			if (tip == null)// 暂时对一些不够固定的类型作其他追加
				tip = getResources().getString(R.string.im_tip_other);
			tipTextView.setText(tip);
			numberTextView.setText(itemValue);
		}
	}
}
