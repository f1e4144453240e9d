/*
 * Shows the details of one contact and lets the user call, message, invite, edit, move or delete
 * it. On creation it binds the views, reads the contact id and source flag from the launching
 * intent, and loads the contact either from the app's own (hidden) list or from the system
 * contacts. It then builds one row per data item in grouped sections and searches for registered
 * users by hashed phone number. Client callbacks and the move and delete threads all report back
 * through one shared handler. Static accessors let the separate listener, receiver and handler
 * classes read and change the activity's state. Leaving the screen hands the group id and update
 * flag back to the contacts list.
 */
package ws.cysano.im.ui.contacts;

import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.broadcast.BroadcastActions;
import app.telvivex.db.MatchedFriendDao;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingPrefs;
import app.core.AppState;
import app.core.call.CallRecord;
import app.core.call.CallRecordList;
import app.contact.data.Contact;
import app.contact.data.ContactDetails;
import app.contact.data.ContactList;
import app.contact.data.ContactPhone;
import app.contact.data.SystemContactsAccess;
import app.group.session.FriendManager;
import app.countrycode.BiMap;
import app.call.listeners.CallLogDeleter;
import app.contacts.handler.ContactDetailsClickListener;
import app.contacts.handler.ContactItemClickListener;
import app.contacts.handler.ContactsDetailsActionClickListener;
import app.contacts.handler.ContactsDetailsDismissClickListener;
import app.contacts.handler.ContactsDetailsEditClickListener;
import app.contacts.handler.ContactsDetailsFriendClickListener;
import app.contacts.handler.ContactsDetailsHandler;
import app.contacts.handler.ContactsDetailsTaskClickListener;
import app.contacts.handler.ContactsLoadClickListener;
import app.contacts.handler.ContactsRefreshReceiver;
import app.contacts.handler.ContactsVisibilityListener;
import app.contacts.handler.PhoneBeanConfirmListener;
import app.contacts.handler.RoundCornerBitmapRunnable;
import app.contacts.handler.ShowActivityTransitionHelper;
import app.contacts.handler.ShowProgressClickListener;
import app.ui.dialog2.CustomDialog;
import app.base.core.ui.friends.helper.ContactNumberSaver;
import app.util.ClickGuard;
import app.util.ContactImporter;
import app.util.ContactLabelMaps;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.ui.country.PhoneNumbers;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.call.CallLogActivity;
import ws.cysano.im.ui.others.InviteKexinActivity;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class ContactsDetailsShowActivity1 extends BaseActivity implements
		View.OnClickListener {
	public static String logTag = "ContactsDetailsShowActivity";

	public RelativeLayout nicknameLayout;
	public TextView nicknameValue;
	public TextView nicknameView;
	public TextView recentCallPhone;
	public TextView recentCallTime;
	public TextView recentCallTimeLength;
	public TextView callSmsTip;
	public TextView callSmsTipOne;
	public CMCheckBox encryptedCheckBox;
	public ImageView photoView;
	public ImageView lockView;
	/**
	 * The contact's item list, taken by reference in loadContact; initUI turns each entry with a
	 * non-blank value into a row.
	 */
	public List<ContactPhone> dataItems;
	/**
	 * The latest call record for the contact, set by showRecentCall; it stays null for contacts
	 * whose isLocal flag is not set.
	 */
	public CallRecord callRecord;
	/**
	 * Group id from the launching intent, 0 when absent, passed back to the contacts list when the
	 * screen closes.
	 */
	public int groupId;
	public Jucore jucore;
	public IClientInstanceBase clientInstance;
	/**
	 * The user matched to this contact, set from outside through setContactFriend. The edit path
	 * clears it before a new search, and inviteOrAddFriend uses it to choose between inviting and
	 * adding.
	 */
	public Friend contactFriend;
	public MyClientInstCallback clientCallback;
	public AppState appState;
	public ContactList contactList;
	public ContactDetails contactInfo;
	/**
	 * The friend whose id equals contactInfo.friendId, looked up in loadContact. It may be null;
	 * the VoIP and chat buttons and the phone-row lock icon check it first.
	 */
	public Friend kexinFriend;
	public FriendManager friendStore;
	/**
	 * Non-cancelable loading dialog shared by the move and delete flows; created in findViews and
	 * recreated on demand after onDestroy or the static setter has replaced it with null.
	 */
	public LoadingDialog progressDialog;
	public Button moveButton;
	/**
	 * Number chosen for a call or SMS, written through setPhoneNumber and read by the request-code
	 * 10 and 11 results and by callTelviVex.
	 */
	public String phoneNumber;
	public Button deleteButton;
	public int currentUserId;
	public Button inviteButton;
	public RelativeLayout voipLayout;
	public RelativeLayout kexinSmsLayout;
	public RelativeLayout recentCallsLayout;
	public LinearLayout middleLayout;
	public LinearLayout phoneLayout;
	public LinearLayout emailLayout;
	public LinearLayout addressLayout;
	public LinearLayout imLayout;
	public LinearLayout dayLayout;
	public LinearLayout otherLayout;

	public final int modeSecond = 2;
	public final int modeThird = 3;
	public final int tabCount = 3;
	/**
	 * Row holders for each section, kept in the order they were added. They start null and are
	 * created in initData, so addItem and updateRowBackgrounds must only run after it.
	 */
	public List<ContactItemHolder> phoneRows = null;
	public List<ContactItemHolder> emailRows = null;
	public List<ContactItemHolder> addressRows = null;
	public List<ContactItemHolder> imRows = null;
	public List<ContactItemHolder> dayRows = null;
	public List<ContactItemHolder> otherRows = null;
	/**
	 * Maps a row type to the label names of its subtypes. It is filled in initData and read by
	 * ContactItemHolder.bind for every type except 4.
	 */
	public Map<Integer, BiMap> labelMap = null;
	public final int maxItems = 5;

	/**
	 * Id of the contact to load, -1 when the intent carries none; the edit result replaces it
	 * before loadContact runs again.
	 */
	public long contactsId = 0L;
	/**
	 * True when the contact lives in the app's own list rather than the system contacts, and true
	 * by default when the intent omits it. It selects the loader, the lock icon, the refresh
	 * receiver and the back-press check.
	 */
	public boolean fromContacts = false;
	/**
	 * Set only from the edit result and passed back unchanged to the contacts list on exit.
	 */
	public boolean contactsUpdated = false;

	public TextView editButton = null;
	public RelativeLayout encryptedLayout = null;
	/**
	 * What-code the delete thread sends when it is done; the handler class decides what follows.
	 */
	public final int MSG_LOAD_DONE = 0x0555;
	public BroadcastReceiver refreshReceiver = null;
	/**
	 * Every background result and client callback lands here. The handler is created with the
	 * activity, so initData can hand it to the callback before any search is sent.
	 */
	public Handler handler = new ContactsDetailsHandler(this);
	/**
	 * These two are the dialog kinds that showConvertDialog accepts; any other value shows
	 * nothing.
	 */
	public final int CONVERT_TO_ENCRYPTED = 0x2000_0001;
	public final int CONVERT_TO_SAVE = 0x2000_0002;
	/**
	 * When a contact moves out of the app's own list, this decides whether its numbers are saved
	 * or removed by the number saver; listeners write it through setSendFlag and the move thread
	 * reads it.
	 */
	public boolean sendFlag = true;

	/**
	 * Attached to the encrypted checkbox in findViews.
	 */
	public CMCheckBox.OnCheckedChangeListener checkedListener = new ContactsVisibilityListener(this);

	/**
	 * The static accessors and setters that follow let the listener, receiver and handler classes
	 * reach this activity's fields and private flows.
	 */
	public static LoadingDialog getLoadingDialog(ContactsDetailsShowActivity1 activity) {
		return activity.progressDialog;
	}

	public static boolean isFromContacts(ContactsDetailsShowActivity1 activity) {
		return activity.fromContacts;
	}

	public static Handler getHandler(ContactsDetailsShowActivity1 activity) {
		return activity.handler;
	}

	public static ImageView getPhotoView(ContactsDetailsShowActivity1 activity) {
		return activity.photoView;
	}

	public static ImageView getLockView(ContactsDetailsShowActivity1 activity) {
		return activity.lockView;
	}

	public static Map getLabelMap(ContactsDetailsShowActivity1 activity) {
		return activity.labelMap;
	}

	public static Friend getKexinFriend(ContactsDetailsShowActivity1 activity) {
		return activity.kexinFriend;
	}

	public static String getPhoneNumber(ContactsDetailsShowActivity1 activity) {
		return activity.phoneNumber;
	}

	public static int getGroupId(ContactsDetailsShowActivity1 activity) {
		return activity.groupId;
	}

	public static AppState getAppState(ContactsDetailsShowActivity1 activity) {
		return activity.appState;
	}

	/**
	 * Lets outside classes rerun showRecentCall.
	 */
	public static void refreshRecentCall(ContactsDetailsShowActivity1 activity) {
		activity.showRecentCall();
	}

	public static boolean isContactsUpdated(ContactsDetailsShowActivity1 activity) {
		return activity.contactsUpdated;
	}

	public static ContactDetails getContactInfo(ContactsDetailsShowActivity1 activity) {
		return activity.contactInfo;
	}

	public static Friend getContactFriend(ContactsDetailsShowActivity1 activity) {
		return activity.contactFriend;
	}

	public static boolean getSendFlag(ContactsDetailsShowActivity1 activity) {
		return activity.sendFlag;
	}

	/**
	 * Shows the loading dialog and starts the delete thread; the thread reports back through the
	 * handler.
	 */
	public static void startDeleteContact(ContactsDetailsShowActivity1 activity) {
		activity.deleteContact();
	}

	// invite the contact, or offer to add the matching user as a friend
	public final void inviteOrAddFriend() {
		// Without any phone number only a toast appears. With no matched user, the invite screen
		// opens with request code 0, and its result sends the invite text in onActivityResult. A
		// matched user missing from the found-users list gets the add-friend tip (type 0). A found
		// user who is already in the friend list gets a warning saying so.
		List<ContactPhone> phones = contactInfo.numbers;
		if (phones != null && !phones.isEmpty()) {
			if (contactFriend != null) {
				if (appState.getFoundUsers().getByUserId(contactFriend.userId) != null) {
					if (friendStore.getFriendByUserId(contactFriend.userId) != null) {
						CustomDialog dialog = new CustomDialog(this);
						dialog.setTitle(R.string.warning);
						dialog.showMessageResource(R.string.findfriends_friend_in_friendlist);
						dialog.showSingleButton(R.string.ok, null);
						dialog.show();
					}
				} else {
					showTipDialog(0);
				}
			} else {
				Intent intent = new Intent(this, InviteKexinActivity.class);
				intent.putExtra("contactId", contactInfo.contactId);
				intent.putExtra("isHidden", contactInfo.isLocal);
				startActivityForResult(intent, 0);
				// The zoom animations replace the default transition and are set after the new
				// screen has been started.
				if (Build.VERSION.SDK_INT > 4) {
					new ShowActivityTransitionHelper(this).overrideTransition(this, R.anim.zoomin, R.anim.zoomout);
				}
			}
			return;
		}
		Toast.makeText(this, R.string.contactsdetailshow_activity_set_mobile, Toast.LENGTH_SHORT).show();
	}

	public final void registerRefreshReceiver() {
		// Listens for the call-log-changed broadcast. onCreate registers it only for contacts in
		// the app's own list, and onDestroy unregisters it under the same condition, so the two
		// checks must stay paired.
		refreshReceiver = new ContactsRefreshReceiver(this);
		IntentFilter filter = new IntentFilter(BroadcastActions.actionCallLogChanged);
		registerReceiver(refreshReceiver, filter);
	}

	public final void loadPhoto() {
		// A null or empty photo falls back to the default head image. Otherwise the decoded bitmap
		// goes to a runnable posted on the photo view, so the rounded image is set on the UI
		// thread. Anything thrown while decoding or posting is only logged, and the view keeps its
		// current image.
		byte[] photo = contactInfo.loadPhoto(this);
		if (photo != null && photo.length > 0) {
			try {
				Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length, null);
				photoView.post(new RoundCornerBitmapRunnable(this, bitmap));
			} catch (Throwable e) {
				Logger.error(e);
			}
		} else {
			photoView.setImageResource(R.drawable.new_head_bg);
		}
	}

	// look up registered users by the hashed phone numbers of this contact
	public final void searchUsers() {
		// Each non-null number is normalized and, when the result is not empty, MD5-hashed and
		// sent to the client as a user search. Results arrive later through the registered
		// callback and handler. Nothing is sent when the contact has no numbers or the own profile
		// cannot be loaded.
		List<ContactPhone> phones = contactInfo.numbers;
		if (phones != null && phones.size() > 0) {
			if (appState.getMyProfile().loadUser(this) == null) {
				return;
			}
			for (ContactPhone phone : contactInfo.numbers) {
				if (phone != null) {
					String number = PhoneNumbers.normalize(phone.number, jucore, this);
					if (!DateTextUtil.isEmpty(number)) {
						String hash = jucore.getCrypto().MD5String(number);
						clientInstance.SearchUser(114L, 0, 2, hash);
					}
				}
			}
		}
	}

	/**
	 * The extra tip is hidden first and shown again only when a phone code is stored, the code is
	 * not "1", and the table holds no entry for the current user. Contacts with a matched friend
	 * then get the plain text. Unmatched ones get a colored, clickable text whose click follows
	 * the invite path in onClick.
	 */
	public final void showCallSmsTip() {
		callSmsTipOne.setVisibility(View.GONE);
		String phoneCode = SettingPrefs.getString("phoneCode", this);
		if (DateTextUtil.isEmpty(phoneCode)) {
			return;
		}
		boolean hasTelviVex = TelviVexTableOperation.hasTelviVex("" + appState.getUserId());
		if (!"1".equals(phoneCode) && !hasTelviVex) {
			callSmsTipOne.setVisibility(View.VISIBLE);
			if (contactInfo.friendId == 0L) {
				callSmsTipOne.setTextColor(getResources().getColor(R.color.message_pop_lock_titlecolor));
				callSmsTipOne.setOnClickListener(this);
				callSmsTipOne.setText(R.string.contactsdetailshow_sms_call_tip2);
			} else {
				callSmsTipOne.setText(R.string.contactsdetailshow_sms_call_tip1);
			}
		}
	}

	/**
	 * Unregisters only when a receiver was created, so it does nothing when registration never
	 * ran.
	 */
	public final void unregisterRefreshReceiver() {
		BroadcastReceiver receiver = this.refreshReceiver;
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 0) {
			if (requestCode != 1) {
				if (requestCode != 2) {
					if (requestCode != 10) {
						if (requestCode == 11 && RESULT_OK == resultCode) {
							// The SIM entry places an ordinary call when the SIM is usable and
							// otherwise shows a toast. Any other chosen line starts a private call
							// through callTelviVex with the returned bean.
							PhoneBean phoneBean = data.getParcelableExtra("phone_item");
							if (!DateTextUtil.isEmpty(phoneBean.filterString)
									&& phoneBean.filterString.equals("is_show_sim")) {
								if (PhoneCallUtil.useSimCard) {
									PhoneCallUtil.callPhone(this, this.phoneNumber);
								} else {
									Toast.makeText(this, R.string.contactsdetailshow_activity_unuse_SIM,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								callTelviVex(phoneBean);
							}
						}
					} else if (RESULT_OK == resultCode) {
						// An empty sender number opens a plain SMS chat. Otherwise a virtual chat
						// opens from that sender, with the contact's number passed both as the
						// target and as the name.
						String fromNumber = data.getStringExtra("phone_number");
						if (DateTextUtil.isEmpty(fromNumber)) {
							PhoneCallUtil.openSmsChat(this, this.phoneNumber);
						} else {
							String number = this.phoneNumber;
							PhoneCallUtil.openVirtualChatWithName(this, number, fromNumber, number);
						}
					}
				} else if (resultCode == 3) {
					data.getExtras().getString("selectGroup");
				}
			} else if (resultCode == 99) {
				// the contact was edited: rebuild all rows and return to the list
				phoneLayout.removeAllViews();
				phoneRows.clear();
				emailLayout.removeAllViews();
				emailRows.clear();
				addressLayout.removeAllViews();
				addressRows.clear();
				imLayout.removeAllViews();
				imRows.clear();
				dayLayout.removeAllViews();
				dayRows.clear();
				otherLayout.removeAllViews();
				otherRows.clear();
				// The id, the source flag and the update flag are all read from the edit result,
				// so the reload follows whichever list the contact is now in.
				contactsId = data.getLongExtra("contacts_id", -1L);
				fromContacts = data.getBooleanExtra("contacts_from", false);
				contactsUpdated = data.getBooleanExtra("contacts_update", false);
				// Order matters here: loadContact must set contactInfo and dataItems before
				// searchUsers and initUI read them, and the row lists were cleared above so that
				// addItem does not append to stale rows.
				loadContact();
				contactFriend = null;
				searchUsers();
				initUI();
				// Even after the rebuild, the screen closes at once and returns RESULT_OK with the
				// same extras as an unchanged back press.
				Intent intent = new Intent(this, ContactsActivity.class);
				intent.putExtra("isFromHidden", fromContacts);
				intent.putExtra("group_id", groupId);
				intent.putExtra("contacts_update", contactsUpdated);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else if (resultCode == RESULT_OK) {
			// The invite text is formatted with the user's own number. A local contact on a usable
			// SIM gets an SMS chat prefilled with it; every other case sends the text directly.
			String number = data.getStringExtra("phoneNumber");
			if (PhoneCallUtil.useSimCard) {
				String message = String.format(getResources().getString(R.string.invite_message_content),
						Long.valueOf(appState.getMyProfile().userNumber));
				if (contactInfo.isLocal) {
					PhoneCallUtil.openChat(this, number, message);
				} else {
					PhoneCallUtil.sendMessage(number, message, this);
				}
			} else {
				PhoneCallUtil.sendMessage(number,
						String.format(getResources().getString(R.string.invite_message_content),
								Long.valueOf(appState.getMyProfile().userNumber)), this);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A checkbox that differs from fromContacts means the user toggled the contact's hidden
		// status.
		if (encryptedCheckBox.isChecked() != fromContacts) {
			boolean checked = encryptedCheckBox.isChecked();
			if (fromContacts) {
				// Moving a contact out of the app's own list asks first through the convert
				// dialog.
				showConvertDialog(CONVERT_TO_ENCRYPTED, checked, 2);
			} else if (contactList.isEmpty()) {
				// If the app's own list is still empty, a non-cancelable warning appears, and its
				// OK button is handled by ShowProgressClickListener.
				CustomDialog dialog = new CustomDialog(this);
				dialog.setTitle(R.string.warning);
				dialog.showMessageResource(R.string.pull_in_add_contact_firsttime);
				dialog.setCancelable(false);
				dialog.showSingleButton(R.string.ok, new ShowProgressClickListener(this));
				dialog.show();
			} else {
				// The dialog may have been replaced with null by onDestroy or the static setter,
				// so it is recreated before use. The move thread then runs with notifyResult true,
				// and the handler carries the flow on from its messages.
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(this);
					progressDialog.setCancelable(false);
				}
				progressDialog.show();
				new MoveContactThread(checked, 2, true).start();
			}
		} else {
			// When nothing was toggled, the screen closes with RESULT_OK, the hidden flag, the
			// group id and the update flag.
			Intent intent = new Intent(this, ContactsActivity.class);
			intent.putExtra("isFromHidden", fromContacts);
			intent.putExtra("group_id", groupId);
			intent.putExtra("contacts_update", contactsUpdated);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped before any action runs.
		if (ClickGuard.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.contacts_details_show_call_sms_tip1:
		case R.id.contacts_details_show_middle_invite_button: {
			// The unmatched-contact tip and the invite button share this path; a contact without
			// numbers gets the no-phone tip (type 1) instead.
			List<ContactPhone> phones = contactInfo.numbers;
			if (phones != null && phones.size() > 0) {
				inviteOrAddFriend();
				break;
			}
			showTipDialog(1);
			break;
		}
		case R.id.contacts_details_show_kexin_sms_imageview: {
			Friend friend = kexinFriend;
			if (friend != null) {
				PhoneCallUtil.openGroupChat(this, friend.userId);
			}
			break;
		}
		case R.id.contacts_details_show_recent_calls_relativelayout: {
			Intent intent = new Intent();
			intent.setClass(this, CallLogActivity.class);
			intent.putExtra("contactId", contactInfo.contactId);
			intent.putExtra("contactName", contactInfo.displayName);
			intent.putExtra("isHidden", contactInfo.isLocal);
			intent.putExtra("photoId", contactInfo.photoId);
			startActivity(intent);
			// The row stays unclickable after opening the call log, so a second tap cannot open it
			// twice; onResume makes it clickable again.
			recentCallsLayout.setClickable(false);
			break;
		}
		case R.id.contacts_details_show_top_back_button:
			onBackPressed();
			break;
		case R.id.contacts_details_show_top_edit_button: {
			Intent intent = new Intent(this, ContactsDetailsEditActivity1.class);
			intent.putExtra("isChecked", encryptedCheckBox.isChecked());
			intent.putExtra("contacts_id", contactInfo.contactId);
			intent.putExtra("contacts_from", contactInfo.isLocal);
			// Request code 1 links the edit result to the rebuild branch in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.contacts_details_show_voip_imageview: {
			// A VoIP call needs the online state and a matched friend. Offline shows a network
			// error, while being online with no friend does nothing.
			if (appState.isOnline) {
				Friend friend = kexinFriend;
				if (friend != null) {
					PhoneCallUtil.callVoip(this, friend, contactInfo.displayName);
				}
				break;
			}
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(R.string.net_error_title);
			dialog.showMessageResource(R.string.net_error2);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
			break;
		}
		case R.id.delete_button:
			showTipDialog(2);
			break;
		case R.id.move_button:
			moveContact();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KexinApp application = (KexinApp) getApplication();
		// If the client is not ready, the screen finishes at once without binding any views.
		if (!KexinApp.clientReady) {
			Logger.info("MainActivity", "app not initialized, skip");
			finish();
			return;
		}
		// The order of these calls is required. findViews binds the widgets that initData and
		// initUI write. initData loads the contact and creates the row lists that initUI fills.
		// searchUsers needs the client instance that initData sets up.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_detail_show);
		findViews();
		initData();
		initUI();
		searchUsers();
		if (fromContacts) {
			registerRefreshReceiver();
		}
	}

	@Override
	public void onDestroy() {
		// A dialog that is still showing is dismissed before the window goes away. The receiver is
		// unregistered only under the condition it was registered with.
		Dialog dialog = progressDialog;
		if (dialog != null && dialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
		if (fromContacts) {
			unregisterRefreshReceiver();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The client callback is removed while paused and registered again in onResume, so search
		// results reach the handler only while this screen is in front.
		jucore.unRegistInstCallback();
	}

	@Override
	public void onResume() {
		super.onResume();
		recentCallsLayout.setClickable(true);
		// close the page if the contact no longer exists
		if (fromContacts) {
			if (contactList.getContactById(contactInfo.contactId) == null) {
				finish();
			}
		} else if (!SystemContactsAccess.contactExist(this, contactInfo.contactId)) {
			finish();
		}
		// The recent call block is refreshed on every resume, so a call made from the call log or
		// a dialer shows up when the user comes back.
		showRecentCall();
		jucore.registInstCallback(clientCallback);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// the last row of each group gets the closing background
	public final void updateRowBackgrounds() {
		// A group with a single row gets tab01. In a larger group only the last row changes to
		// tab04, and the others keep the tab03 or tab02 set by addItem. Empty groups are left
		// alone, and each section repeats the same check.
		if (phoneRows.size() == 1) {
			phoneRows.get(0).itemLayout.setBackgroundResource(R.drawable.tab01);
		} else if (phoneRows.size() > 1) {
			int last = phoneRows.size() - 1;
			phoneRows.get(last).itemLayout.setBackgroundResource(R.drawable.tab04);
		}
		if (emailRows.size() == 1) {
			emailRows.get(0).itemLayout.setBackgroundResource(R.drawable.tab01);
		} else if (emailRows.size() > 1) {
			int last = emailRows.size() - 1;
			emailRows.get(last).itemLayout.setBackgroundResource(R.drawable.tab04);
		}
		if (imRows.size() == 1) {
			imRows.get(0).itemLayout.setBackgroundResource(R.drawable.tab01);
		} else if (imRows.size() > 1) {
			int last = imRows.size() - 1;
			imRows.get(last).itemLayout.setBackgroundResource(R.drawable.tab04);
		}
		if (addressRows.size() == 1) {
			addressRows.get(0).itemLayout.setBackgroundResource(R.drawable.tab01);
		} else if (addressRows.size() > 1) {
			int last = addressRows.size() - 1;
			addressRows.get(last).itemLayout.setBackgroundResource(R.drawable.tab04);
		}
		if (dayRows.size() == 1) {
			dayRows.get(0).itemLayout.setBackgroundResource(R.drawable.tab01);
		} else if (dayRows.size() > 1) {
			int last = dayRows.size() - 1;
			dayRows.get(last).itemLayout.setBackgroundResource(R.drawable.tab04);
		}
		if (otherRows.size() == 1) {
			otherRows.get(0).itemLayout.setBackgroundResource(R.drawable.tab01);
		} else if (otherRows.size() > 1) {
			int last = otherRows.size() - 1;
			otherRows.get(last).itemLayout.setBackgroundResource(R.drawable.tab04);
		}
	}

	public final void moveContact() {
		// The move button always goes through the convert dialog, with false as the target flag
		// and 2 as the source type.
		showConvertDialog(CONVERT_TO_ENCRYPTED, false, 2);
	}

	public final void deleteContact() {
		// The dialog is created on demand if earlier cleanup left it null, and it stays up until
		// the handler deals with the thread's result.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
		new DeleteContactThread().start();
	}

	public final void initUI() {
		// Fills the header, then adds a row for each item with a non-blank value, then fixes the
		// last-row backgrounds. Rows are appended to the existing lists and layouts, so a second
		// call must be preceded by clearing them, as the edit path does.
		loadPhoto();
		nicknameView.setText(contactInfo.displayName);
		if (fromContacts) {
			encryptedCheckBox.setChecked(true);
			lockView.setVisibility(View.VISIBLE);
			// This branch calls trim on nickname, so contacts from the app's own list are expected
			// to carry a non-null nickname.
			nicknameValue.setText(contactInfo.nickname.trim());
			if (DateTextUtil.isEmpty(contactInfo.nickname.trim())) {
				nicknameLayout.setVisibility(View.GONE);
			} else {
				nicknameLayout.setVisibility(View.VISIBLE);
			}
		} else {
			encryptedCheckBox.setChecked(false);
			lockView.setVisibility(View.GONE);
		}
		List<ContactPhone> items = dataItems;
		if (items != null && items.size() != 0) {
			for (ContactPhone item : dataItems) {
				String value = item.number;
				if (value != null && !DateTextUtil.isEmpty(value.trim())) {
					addItem(new ContactItemHolder(item.type, item.subType, item.number));
				}
			}
			updateRowBackgrounds();
		}
		List<ContactItemHolder> rows = phoneRows;
		// The general call and SMS tip shows only when at least one phone row was added.
		if (rows != null && !rows.isEmpty()) {
			callSmsTip.setVisibility(View.VISIBLE);
		} else {
			callSmsTip.setVisibility(View.GONE);
		}
		showCallSmsTip();
	}

	// show recent call
	public final void showRecentCall() {
		// Only a contact whose isLocal flag is set is looked up in the call records; any other
		// gets a null record, and the block is hidden.
		if (contactInfo.isLocal) {
			callRecord = new CallRecordList().getLatestRecord(contactInfo.contactId, this);
		} else {
			callRecord = null;
		}
		if (callRecord != null) {
			String from = getResources().getString(R.string.from);
			String to = getResources().getString(R.string.to);
			recentCallsLayout.setVisibility(View.VISIBLE);
			int callType = callRecord.callType;
			// Type 1 shows "from" plus "missed" when direction is 1, type 2 shows "to", and type 4
			// shows "from" with "decline". Any other type shows a blank prefix and the duration.
			if (callType == 1) {
				recentCallPhone.setText(from + callRecord.phoneNumber);
				CallRecord record = callRecord;
				if (record.direction == 1) {
					recentCallTimeLength.setText(R.string.missed);
				} else {
					recentCallTimeLength.setText(record.status);
				}
			} else if (callType == 2) {
				recentCallPhone.setText(to + callRecord.phoneNumber);
				recentCallTimeLength.setText(callRecord.status);
			} else if (callType == 4) {
				recentCallPhone.setText(from + callRecord.phoneNumber);
				recentCallTimeLength.setText(R.string.decline);
			} else {
				recentCallPhone.setText(" " + callRecord.phoneNumber);
				recentCallTimeLength.setText(callRecord.status);
			}
			// The timestamp uses the chat-time formatter with its final flag set to true.
			recentCallTime.setText(DateTextUtil.formatChatTime(callRecord.timestamp, this, true));
			CallRecord record = callRecord;
			// Missed calls (direction 1) and type 4 are drawn in red, all others in black.
			if (record.direction != 1 && record.callType != 4) {
				recentCallPhone.setTextColor(getResources().getColor(R.color.friends_black));
				recentCallTime.setTextColor(getResources().getColor(R.color.friends_black));
				recentCallTimeLength.setTextColor(getResources().getColor(R.color.friends_black));
			} else {
				recentCallPhone.setTextColor(getResources().getColor(R.color.red));
				recentCallTime.setTextColor(getResources().getColor(R.color.red));
				recentCallTimeLength.setTextColor(getResources().getColor(R.color.red));
			}
		} else {
			recentCallsLayout.setVisibility(View.GONE);
		}
	}

	public final void loadContact() {
		// The source flag picks the loader: the app's own store builds ContactDetails directly,
		// and otherwise the full system contact is read by id.
		boolean hidden = fromContacts;
		if (hidden) {
			contactInfo = new ContactDetails(contactsId, hidden, this);
		} else {
			contactInfo = SystemContactsAccess.getFullContactByContactId(this, contactsId);
		}
		// A friendId of 0 is still looked up, so kexinFriend can come back null.
		kexinFriend = friendStore.getFriendById(contactInfo.friendId);
		ContactDetails contact = contactInfo;
		dataItems = contact.items;
		// friendId 0 means no matched friend, so the call and SMS block is replaced by the invite
		// button.
		if (contact.friendId == 0L) {
			middleLayout.setVisibility(View.GONE);
			inviteButton.setVisibility(View.VISIBLE);
			// A null name becomes empty. A name longer than 7 characters is cut to 7 and ends with
			// "...", so "Alexandria" becomes "Alexand...".
			String name = contactInfo.displayName;
			if (name == null) {
				name = "";
			} else if (name.length() > 7) {
				name = name.substring(0, 7) + "...";
			}
			String text = String.format(getResources().getString(R.string.contacts_details_invite), name);
			inviteButton.setText(text);
		} else {
			middleLayout.setVisibility(View.VISIBLE);
			inviteButton.setVisibility(View.GONE);
		}
	}

	public final void initData() {
		// The callback is created for this activity, given the shared handler and registered
		// before any search is sent, so user-search results are routed here.
		jucore = Jucore.getInstance();
		clientInstance = jucore.getClientInstance();
		clientCallback = new MyClientInstCallback(this);
		clientCallback.registHandler(handler);
		jucore.registInstCallback(clientCallback);
		appState = AppState.of(this);
		currentUserId = appState.getUserId();
		contactList = appState.getContactList();
		friendStore = appState.getFriendManager();
		contactsId = getIntent().getLongExtra("contacts_id", -1L);
		// A missing contacts_from extra counts as true, so the app's own list is the default
		// source.
		fromContacts = getIntent().getBooleanExtra("contacts_from", true);
		groupId = getIntent().getIntExtra("group_id", 0);
		loadContact();
		phoneRows = new ArrayList<>();
		emailRows = new ArrayList<>();
		addressRows = new ArrayList<>();
		imRows = new ArrayList<>();
		dayRows = new ArrayList<>();
		otherRows = new ArrayList<>();
		// Label maps are loaded after loadContact but before initUI, which is the first place rows
		// are built and need them.
		labelMap = ContactLabelMaps.getLabelMaps(this);
		// Opened from the friend screen, the page is read-only: edit, invite, the encrypted
		// toggle, move and delete are all hidden. This runs after loadContact, which may have just
		// made the invite button visible.
		if (getIntent().getBooleanExtra("from_friend_activity", false)) {
			editButton.setVisibility(View.GONE);
			inviteButton.setVisibility(View.GONE);
			encryptedLayout.setVisibility(View.GONE);
			moveButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}
		if (DateTextUtil.isEmpty(contactInfo.nickname)) {
			nicknameLayout.setVisibility(View.GONE);
			nicknameValue.setText("");
		} else {
			nicknameLayout.setVisibility(View.VISIBLE);
			nicknameValue.setText(contactInfo.nickname);
		}
	}

	public final void findViews() {
		// Binds every widget and sets this activity as the click listener of the buttons and
		// clickable rows. It also creates the loading dialog once, so the move and delete flows
		// usually reuse it.
		moveButton = (Button) findViewById(R.id.move_button);
		moveButton.setOnClickListener(this);
		deleteButton = (Button) findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(this);
		((Button) findViewById(R.id.contacts_details_show_top_back_button)).setOnClickListener(this);
		editButton = (TextView) findViewById(R.id.contacts_details_show_top_edit_button);
		editButton.setOnClickListener(this);
		inviteButton = (Button) findViewById(R.id.contacts_details_show_middle_invite_button);
		inviteButton.setOnClickListener(this);
		voipLayout = (RelativeLayout) findViewById(R.id.contacts_details_show_voip_imageview);
		voipLayout.setOnClickListener(this);
		kexinSmsLayout = (RelativeLayout) findViewById(R.id.contacts_details_show_kexin_sms_imageview);
		kexinSmsLayout.setOnClickListener(this);
		middleLayout = (LinearLayout) findViewById(R.id.contacts_details_show_middle_fm_linearlayout);
		nicknameView = (TextView) findViewById(R.id.contacts_details_show_nickname_textview);
		encryptedCheckBox = (CMCheckBox) findViewById(R.id.contacts_details_show_moveto_encrypted_checkbox);
		encryptedCheckBox.setOnCheckedChangeListener(checkedListener);
		nicknameLayout = (RelativeLayout) findViewById(R.id.contacts_details_show_nickname_linearlayout);
		nicknameValue = (TextView) findViewById(R.id.contacts_details_show_nickname_textvalue);
		phoneLayout = (LinearLayout) findViewById(R.id.contacts_details_show_phone_linearlayout);
		emailLayout = (LinearLayout) findViewById(R.id.contacts_details_show_email_linearlayout);
		addressLayout = (LinearLayout) findViewById(R.id.contacts_details_show_address_linearlayout);
		imLayout = (LinearLayout) findViewById(R.id.contacts_details_show_im_linearlayout);
		dayLayout = (LinearLayout) findViewById(R.id.contacts_details_show_day_linearlayout);
		otherLayout = (LinearLayout) findViewById(R.id.contacts_details_show_other_linearlayout);
		recentCallsLayout = (RelativeLayout) findViewById(R.id.contacts_details_show_recent_calls_relativelayout);
		recentCallsLayout.setOnClickListener(this);
		photoView = (ImageView) findViewById(R.id.friend_info_add_photo_img);
		lockView = (ImageView) findViewById(R.id.contacts_lock_imageView);
		recentCallPhone = (TextView) findViewById(R.id.contacts_details_show_recent_calls_phone_textview);
		recentCallTime = (TextView) findViewById(R.id.contacts_details_show_recent_calls_time_textview);
		recentCallTimeLength = (TextView) findViewById(R.id.contacts_details_show_recent_calls_time_length_textview);
		encryptedLayout = (RelativeLayout) findViewById(R.id.contacts_details_show_moveto_encrypted_relativelayout);
		callSmsTip = (TextView) findViewById(R.id.contacts_details_show_call_sms_tip);
		callSmsTipOne = (TextView) findViewById(R.id.contacts_details_show_call_sms_tip1);
		progressDialog = new LoadingDialog(this);
		progressDialog.setCancelable(false);
	}

	/**
	 * Lets outside classes replace or clear the loading dialog; returns the value it stored.
	 */
	public static LoadingDialog setLoadingDialog(ContactsDetailsShowActivity1 activity, LoadingDialog dialog) {
		activity.progressDialog = dialog;
		return dialog;
	}

	public void showTipDialog(int type) {
		// Type 0 offers to add the matched user, with ContactsDetailsFriendClickListener on OK.
		// Type 1 warns that the contact has no phone. Type 2 asks to confirm deletion, with
		// ContactsDetailsDismissClickListener on OK and a plain cancel. Any other value shows
		// nothing.
		if (type != 0) {
			if (type != 1) {
				if (type == 2) {
					CustomDialog dialog = new CustomDialog(this);
					dialog.setTitle(R.string.contacts_context_menu_delete);
					dialog.showMessageResource(R.string.contacts_delete_context);
					dialog.setPositiveButton(R.string.ok, new ContactsDetailsDismissClickListener(this, dialog));
					dialog.setNegativeButton(R.string.cancel, null);
					dialog.show();
				}
			} else {
				CustomDialog dialog = new CustomDialog(this);
				dialog.setTitle(R.string.warning);
				dialog.showMessageResource(R.string.contact_no_phone);
				dialog.showSingleButton(R.string.ok, null);
				dialog.show();
			}
		} else {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(R.string.warning);
			dialog.showMessageResource(R.string.findfriends_find_friend);
			dialog.showSingleButton(R.string.ok, new ContactsDetailsFriendClickListener(this));
			dialog.show();
		}
	}

	public static Friend findFriendByContactId(ContactsDetailsShowActivity1 activity, ArrayList list, long contactId) {
		// Lets outside classes run the same scan as findFriend.
		return activity.findFriend(list, contactId);
	}

	public static void startPrivateCall(ContactsDetailsShowActivity1 activity, PhoneBean bean) {
		activity.callTelviVex(bean);
	}

	public static String setPhoneNumber(ContactsDetailsShowActivity1 activity, String phoneNumber) {
		activity.phoneNumber = phoneNumber;
		return phoneNumber;
	}

	public static Friend setContactFriend(ContactsDetailsShowActivity1 activity, Friend friend) {
		activity.contactFriend = friend;
		return friend;
	}

	public static long setContactsId(ContactsDetailsShowActivity1 activity, long contactsId) {
		activity.contactsId = contactsId;
		return contactsId;
	}

	public static void openConvertDialog(ContactsDetailsShowActivity1 activity, int dialogType, boolean toHidden, int fromType) {
		activity.showConvertDialog(dialogType, toHidden, fromType);
	}

	public static boolean setSendFlag(ContactsDetailsShowActivity1 activity, boolean sendFlag) {
		activity.sendFlag = sendFlag;
		return sendFlag;
	}

	public final void showConvertDialog(int dialogType, boolean toHidden, int fromType) {
		// Both dialog kinds pass the target flag and source type unchanged to their button
		// listeners.
		switch (dialogType) {
		case CONVERT_TO_ENCRYPTED: {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(R.string.info);
			dialog.showMessageResource(R.string.pull_in_convert_tip1);
			dialog.setPositiveButton(R.string.pull_in_convert_yes, new ContactsLoadClickListener(this, toHidden, fromType));
			dialog.setNegativeButton(R.string.pull_in_convert_no, new ContactsDetailsActionClickListener(this, toHidden, fromType));
			dialog.show();
			break;
		}
		case CONVERT_TO_SAVE: {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(R.string.info);
			dialog.showMessageResource(R.string.pull_in_convert_tip2);
			dialog.setPositiveButton(R.string.pull_in_convert_save, new ContactsDetailsTaskClickListener(this, toHidden, fromType));
			dialog.setNegativeButton(R.string.pull_in_convert_delete, new ContactsDetailsEditClickListener(this, toHidden, fromType));
			dialog.show();
			break;
		}
		default:
			break;
		}
	}

	public final void callTelviVex(PhoneBean bean) {
		// Without the audio and storage permissions, the request is made, PhoneBeanConfirmListener
		// receives the bean and nothing more happens here. A blocked call state also stops the
		// method before the call screen opens.
		if (!requestPermission("ContactsDetailsShowActivityClickCall", "microphone", true,
				new String[]{"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE"},
				new PhoneBeanConfirmListener(this, bean))) {
			return;
		}
		if (TelviVexUtils.isCallBlocked(this)) {
			return;
		}
		Intent intent = new Intent(this, PrivateCallActivity.class);
		String number = this.phoneNumber;
		// phoneNumber must already be set, because the prefix checks read it directly. The default
		// code is 86. For example, "8613800000000" gives "13800000000" with 86, and "+1
		// 5551234567" gives "5551234567" with 1. On a device whose country ISO is not CN, any
		// other number, such as "05551234567", loses its first character and gets 1. On a CN
		// device other numbers pass through unchanged with 86.
		String countryCode = "86";
		// split off the country code of the target number
		if (number.startsWith("86")) {
			number = number.substring(2, number.length()).trim();
		} else if (number.startsWith("+86")) {
			number = number.substring(3, number.length()).trim();
		} else if (number.startsWith("+1")) {
			number = number.substring(2, number.length()).trim();
			countryCode = "1";
		} else if (!"CN".equals(PhoneCallUtil.getCountryIso(this))) {
			number = number.substring(1, number.length()).trim();
			countryCode = "1";
		}
		// Code and number are joined with no separator, such as "86" plus "13800000000"; the bean
		// supplies the caller's own code and number.
		intent.putExtra("phoneNumber", countryCode + number);
		intent.putExtra("targetCountryCode", countryCode);
		intent.putExtra("localCountryCode", String.valueOf(bean.countryCode));
		intent.putExtra("localNumber", bean.phoneNumber);
		startActivity(intent);
	}

	public final void addItem(ContactItemHolder item) {
		// Types 0 to 5 go to the phone, email, IM, address, other and day sections, and each
		// section becomes visible on its first row. Any other type adds nothing and leaves count
		// at 0, which still gives the item the tab02 background.
		int type = item.type;
		int count = 0;
		if (type != 0) {
			if (type != 1) {
				if (type != 2) {
					if (type != 3) {
						if (type != 4) {
							if (type == 5) {
								if (dayLayout.getVisibility() != View.VISIBLE) {
									dayLayout.setVisibility(View.VISIBLE);
								}
								dayRows.add(item);
								dayLayout.addView(item.view);
								count = dayRows.size();
							}
						} else {
							if (otherLayout.getVisibility() != View.VISIBLE) {
								otherLayout.setVisibility(View.VISIBLE);
							}
							otherRows.add(item);
							otherLayout.addView(item.view);
							count = otherRows.size();
						}
					} else {
						if (addressLayout.getVisibility() != View.VISIBLE) {
							addressLayout.setVisibility(View.VISIBLE);
						}
						addressRows.add(item);
						addressLayout.addView(item.view);
						count = addressRows.size();
					}
				} else {
					if (imLayout.getVisibility() != View.VISIBLE) {
						imLayout.setVisibility(View.VISIBLE);
					}
					imRows.add(item);
					imLayout.addView(item.view);
					count = imRows.size();
				}
			} else {
				if (emailLayout.getVisibility() != View.VISIBLE) {
					emailLayout.setVisibility(View.VISIBLE);
				}
				emailRows.add(item);
				emailLayout.addView(item.view);
				count = emailRows.size();
			}
		} else {
			if (phoneLayout.getVisibility() != View.VISIBLE) {
				phoneLayout.setVisibility(View.VISIBLE);
			}
			phoneRows.add(item);
			phoneLayout.addView(item.view);
			count = phoneRows.size();
		}
		// A group's first row gets tab03 and later rows get tab02; updateRowBackgrounds later
		// changes the background of the last row.
		if (1 == count) {
			item.itemLayout.setBackgroundResource(R.drawable.tab03);
		} else {
			item.itemLayout.setBackgroundResource(R.drawable.tab02);
		}
	}

	public final Friend findFriend(ArrayList<Friend> list, long contactId) {
		// Linear scan that returns the first friend whose contactsId equals the id, or null; the
		// list itself must not be null.
		for (Friend friend : list) {
			if (friend.contactsId == contactId) {
				return friend;
			}
		}
		return null;
	}

	// moves the contact into or out of the hidden contacts in the background
	public class MoveContactThread extends Thread {
		/**
		 * Sent to the handler as arg1, 1 for true and 0 for false.
		 */
		public boolean notifyResult = false;
		/**
		 * Direction of the move: true moves the contact into the app's own list, false moves it
		 * out.
		 */
		public boolean toHidden;
		public int fromType;

		public MoveContactThread(boolean toHidden, int fromType, boolean notifyResult) {
			this.toHidden = toHidden;
			this.fromType = fromType;
			this.notifyResult = notifyResult;
		}

		@Override
		public void run() {
			// Runs off the UI thread, so every result reaches the UI as a handler message. The
			// matched friend is found before the move, because the move gives the contact a new
			// id.
			ArrayList<Friend> friends = MatchedFriendDao.getFriends(AppState.getInstance().getUserId(), ContactsDetailsShowActivity1.this);
			ContactNumberSaver saver = new ContactNumberSaver();
			ContactsDetailsShowActivity1 activity = ContactsDetailsShowActivity1.this;
			Friend friend = activity.findFriend(friends, activity.contactInfo.contactId);
			long contactId = contactInfo.contactId;
			long newContactId = ContactImporter.moveContact(contactInfo, toHidden,
					ContactsDetailsShowActivity1.this);
			// After a move out that returns a positive id, the old id is dropped from the hidden
			// contacts list when that list is loaded.
			if (!toHidden && newContactId > 0L && AppState.getInstance().getHiddenContacts() != null) {
				AppState.getInstance().getHiddenContacts().removeContact(contactId);
			}
			// A matched friend is repointed to the new id, and message 819 is posted.
			if (friend != null && newContactId > 0L) {
				MatchedFriendDao.updateContactId(friend.id, newContactId, toHidden, ContactsDetailsShowActivity1.this);
				Message message = handler.obtainMessage();
				message.what = 819;
				handler.sendMessage(message);
			}
			boolean moved = false;
			// Only after a successful move out are numbers saved or removed against the old id, as
			// sendFlag selects.
			if (newContactId > 0L && !toHidden && contactInfo.numbers != null) {
				for (int i = 0; i < contactInfo.numbers.size(); i++) {
					String number = contactInfo.numbers.get(i).number;
					if (!DateTextUtil.isEmpty(number)) {
						if (sendFlag) {
							ContactsDetailsShowActivity1 current = ContactsDetailsShowActivity1.this;
							saver.saveNumber(current, number, current.appState.getUserId(), contactId);
						} else {
							ContactsDetailsShowActivity1 current = ContactsDetailsShowActivity1.this;
							saver.removeNumber(current, number, current.appState.getUserId(), contactId);
						}
					}
				}
			}
			// This final message is always sent, with what set to -2, arg1 from notifyResult, and
			// a bundle holding the source type and whether the new id is positive; an id of 0 or
			// less reports hasMove false.
			Message message = handler.obtainMessage();
			message.what = -2;
			message.arg1 = notifyResult ? 1 : 0;
			Bundle bundle = new Bundle();
			bundle.putInt("fromType", fromType);
			bundle.putBoolean("hasMove", newContactId > 0L ? true : moved);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	// one row of contact data (phone, email, address, ...)
	public class ContactItemHolder {
		/** The screen this row belongs to (its listeners reach it through the row). */
		public final ContactsDetailsShowActivity1 activity = ContactsDetailsShowActivity1.this;

		/**
		 * One listener instance serves both the number text and the action image of a phone row;
		 * email rows get their own instance.
		 */
		public View.OnClickListener clickListener = new ContactDetailsClickListener(this);
		/**
		 * Section selector read by addItem, 0 to 5.
		 */
		public int type;
		/**
		 * Subtype looked up in labelMap to name the row.
		 */
		public int labelType;
		public String value;
		public View view;
		public TextView tipText;
		public TextView numberText;
		public ImageView lockImage;
		public ImageView actionImage;
		public RelativeLayout itemLayout;

		/**
		 * Inflates a fresh row view with no parent and binds it at once, so labelMap must be
		 * loaded before any row is built.
		 */
		public ContactItemHolder(int type, int labelType, String value) {
			this.type = type;
			this.labelType = labelType;
			this.value = value;
			view = ContactsDetailsShowActivity1.this.getLayoutInflater()
					.inflate(R.layout.contacts_details_show_item, null);
			tipText = (TextView) view.findViewById(R.id.contacts_details_show_item_tip_textview);
			numberText = (TextView) view.findViewById(R.id.contacts_details_show_item_number_textview);
			lockImage = (ImageView) view.findViewById(R.id.contacts_details_show_item_lock_imageview);
			actionImage = (ImageView) view.findViewById(R.id.contacts_details_show_item_imageview);
			itemLayout = (RelativeLayout) view.findViewById(R.id.contacts_details_show_item_relativelayout);
			bind();
		}

		public final void bind() {
			String label;
			// Type 4 rows use the note label. Other types look up labelType in labelMap, which
			// must hold an entry for that type, and a missing name falls back to the "other"
			// string. Phone rows make the number and action image clickable, with the value as
			// tag, and show the lock when the number matches the matched friend's number. Email
			// rows make the whole row clickable.
			if (type != 4) {
				label = labelMap.get(type).getName(Integer.valueOf(labelType));
				if (type == 0) {
					numberText.setOnClickListener(clickListener);
					numberText.setTag(value);
					actionImage.setVisibility(View.VISIBLE);
					actionImage.setTag(value);
					actionImage.setOnClickListener(clickListener);
					if (kexinFriend != null
							&& PhoneNumbers.isSameNumber(kexinFriend.number, value,
							ContactsDetailsShowActivity1.this)) {
						lockImage.setVisibility(View.VISIBLE);
					}
				}
				if (type == 1) {
					itemLayout.setTag(value);
					itemLayout.setOnClickListener(new ContactDetailsClickListener(this));
				}
			} else {
				label = ContactsDetailsShowActivity1.this.getResources()
						.getString(R.string.note_tip_signin);
			}
			String tip = label == null
					? ContactsDetailsShowActivity1.this.getResources()
					.getString(R.string.im_tip_other) : label;
			tipText.setText(tip);
			numberText.setText(value);
		}
	}

	// deletes the contact and its matched numbers in the background
	private class DeleteContactThread extends Thread {
		public DeleteContactThread() {}

		@Override
		public void run() {
			// The matched friends are read before the delete, so the friend tied to this contact
			// can still be found afterwards. Each non-empty number is removed from the number
			// saver under the deleted contact's id.
			Contact contact = contactInfo;
			int userId = AppState.getInstance().getUserId();
			ContactNumberSaver saver = new ContactNumberSaver();
			new CallLogDeleter();
			ArrayList<Friend> friends = MatchedFriendDao.getFriends(userId, ContactsDetailsShowActivity1.this);
			AppState.getInstance().getContactList().deleteContact(contact, ContactsDetailsShowActivity1.this);
			List<ContactPhone> phones = contact.numbers;
			int matched = 0;
			if (phones != null) {
				for (int i = 0; i < contact.numbers.size(); i++) {
					String number = contact.numbers.get(i).number;
					if (!DateTextUtil.isEmpty(number)) {
						saver.removeNumber(ContactsDetailsShowActivity1.this, number, userId, contact.contactId);
					}
				}
			}
			// Only when a matched friend existed is its record removed and message 819 sent.
			if (findFriend(friends, contact.contactId) != null) {
				MatchedFriendDao.removeContact(contact.contactId, ContactsDetailsShowActivity1.this);
				matched = 1;
			}
			if (matched != 0) {
				Message message = handler.obtainMessage();
				message.what = 819;
				handler.sendMessage(message);
			}
			Message message = handler.obtainMessage();
			// The handler gets this message after every delete, whether or not a matched friend
			// was found.
			message.what = MSG_LOAD_DONE;
			handler.sendMessage(message);
		}
	}
}
