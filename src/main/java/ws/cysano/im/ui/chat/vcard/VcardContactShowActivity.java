/*
 * Shows a contact read from a vCard file named in the launching Intent. It lets the user save that
 * contact, either through the app's contact list with encrypted numbers or through
 * SystemContactsAccess, or start a call. onCreate binds views, reads the extras and parses the
 * file into a ContactDetails, then adds one row per non-blank field to a per-type section. The
 * edit button opens VcardSavePopupActivity, and that popup's result picks the save path. If the
 * attached chat message has isSelf 0 and lockLevel 2, leaving the screen deletes it from
 * ChatGroupMessageTable and ChatFileSync.
 */
package ws.cysano.im.ui.chat.vcard;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.broadcast.BroadcastActions;
import app.telvivex.db.ChatGroupMessageTable;
import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.ContactDetails;
import app.contact.data.ContactList;
import app.contact.data.ContactPhone;
import app.contact.data.NumberRecord;
import app.contact.data.SystemContactsAccess;
import app.group.session.FriendManager;
import app.countrycode.BiMap;
import app.core.callback.AesEncryptor;
import app.chat.emoticon.VcardCodec;
import app.chat.sync.ChatFileSync;
import app.vcard.contact.VcardIntentListener;
import app.vcard.contact.VcardItemClickListener;
import app.vcard.contact.VcardPhotoRunnable;
import app.util.ContactLabelMaps;
import app.util.DateTextUtil;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.util.PhoneNumberFormatter;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.chat.broadcast.MsgDeleteBroadcastReceiver;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class VcardContactShowActivity extends BaseActivity implements View.OnClickListener {
	public static String TAG = "ContactsDetailsShowActivity";
	public Button editButton;
	public TextView nicknameText;
	public LinearLayout phoneLayout;
	public LinearLayout emailLayout;
	public LinearLayout addressLayout;
	public LinearLayout imLayout;
	public LinearLayout dayLayout;
	public LinearLayout otherLayout;
	public ImageView headImage;
	public String vcardPath;
	public ContactDetails vcard;
	public VcardCodec vcardParser;
	public List<ContactPhone> vcardFields;
	public ImageView lockImage;
	/**
	 * The six row lists stay null until readIntentData creates them, and addItemView appends to
	 * them.
	 */
	public List<ContactItem> phoneItems = null;
	public List<ContactItem> emailItems = null;
	public List<ContactItem> addressItems = null;
	public List<ContactItem> imItems = null;
	public List<ContactItem> dayItems = null;
	public List<ContactItem> otherItems = null;
	public AppState serviceContainer;
	public FriendManager friendManager;
	public int ownerId;
	public Friend friend;
	/**
	 * Maps a field type to the BiMap whose getName turns a field subType into the row's label
	 * text.
	 */
	public Map<Integer, BiMap> friendInfos = null;
	public boolean isSelfCard;
	/**
	 * Message that carried the card. When isSelf is 0 and lockLevel is 2, exitWithResult and a
	 * handled edit result delete it.
	 */
	public ChatGroupMessage chatMessage;
	public ContactList contactSaver;
	public String phoneNumber;
	public long msgId;
	public MsgDeleteBroadcastReceiver deleteReceiver;
	public String fromActivity;
	/**
	 * Set on both back paths so that onStop does not repeat exitWithResult.
	 */
	public boolean finishedByBack = false;

	// Static accessors for code outside this class.
	public static void handleCall(VcardContactShowActivity activity, Intent intent) {
		activity.handleCallIntent(intent);
	}

	public static Map getFriendInfos(VcardContactShowActivity activity) {
		return activity.friendInfos;
	}

	public static String getPhoneNumber(VcardContactShowActivity activity) {
		return activity.phoneNumber;
	}

	public static ImageView getHeadImage(VcardContactShowActivity activity) {
		return activity.headImage;
	}

	/**
	 * phoneNumber is the number that handleCallIntent dials and splits. In the shown code it is
	 * assigned only here.
	 */
	public static String setPhoneNumber(VcardContactShowActivity activity, String number) {
		activity.phoneNumber = number;
		return number;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_vcard_contact_show);
		// bindViews must come first because readIntentData changes editButton's visibility.
		// readIntentData must precede buildFieldViews, which needs vcard, vcardFields, friendInfos
		// and the row lists.
		bindViews();
		readIntentData();
		buildFieldViews();
		deleteReceiver = new MsgDeleteBroadcastReceiver(this, msgId, chatMessage);
		deleteReceiver.register();
	}

	@Override
	public void onDestroy() {
		// Pairs with the register call made in onCreate.
		unregisterReceiver(deleteReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The result and any deletion are applied before the default back handling finishes the
		// screen.
		exitWithResult();
		finishedByBack = true;
		super.onBackPressed();
	}

	@Override
	public void onStop() {
		// Any stop while the flag is still false runs exitWithResult, not only one that finishes
		// the screen.
		if (false == finishedByBack) {
			exitWithResult();
		}
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Request code 1 is the edit popup started in onClick.
			case 1:
				if (resultCode == RESULT_OK) {
					// data must be non-null on RESULT_OK. Here result 12 is set only when the
					// message is deleted.
					String result = data.getStringExtra("result");
					// A received message with lock level 2 is deleted when its card is handled.
					if (null != chatMessage && chatMessage.isSelf == 0 && chatMessage.lockLevel == 2) {
						ChatGroupMessageTable.deleteMessageByMsgId(chatMessage.jucoreMsgId, chatMessage.kexinId, chatMessage.isSelf, this, chatMessage);
						ChatFileSync.removeMessage(Long.parseLong(chatMessage.kexinId), chatMessage.jucoreMsgId);
						setResult(12);
					}
					// The popup's result extra picks the store. Any other value saves nothing.
					// Both save paths end with finish().
					if ("saveHiddenContact".equals(result)) {
						saveAsHiddenContact();
					} else if ("saveVisibleContact".equals(result)) {
						saveAsVisibleContact();
					}
				}
				break;
			case 11:
				// An OK result for request code 11 hands its Intent to handleCallIntent, which
				// reads the phone_item extra from it.
				if (RESULT_OK == resultCode) {
					handleCallIntent(data);
				}
				break;
		}
	}

	public final void sendContactsUpdateBroadcast() {
		Logger.info("BCM", "send ACTION_UPDATE_CONTACTSLIST_FROM_MESSAGE");
		Intent intent = new Intent();
		intent.setAction("action_update_contactslist_from_message");
		// Restricting the broadcast to this package keeps it from reaching other apps' receivers.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		BroadcastActions.sendBroadcast(BroadcastActions.actionUpdatePrivateContactInfo, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.contacts_show_top_back_button:
				exitWithResult();
				finishedByBack = true;
				finish();
				break;
			case R.id.contacts_show_top_edit_button:
				Intent intent = new Intent(VcardContactShowActivity.this, VcardSavePopupActivity.class);
				startActivityForResult(intent, 1);
				break;
		}
	}

	public final void distributeVcardFields() {
		// Copies each non-blank field into vcard's typed collections. Each call appends again, and
		// field.number must be non-null because it is trimmed.
		if (null == vcardFields || 0 == vcardFields.size()) {
			return;
		}
		for (ContactPhone field : this.vcardFields) {
			if (!DateTextUtil.isEmpty(field.number.trim())) {
				addFieldToVcard(field, vcard);
			}
		}
	}

	public final void exitWithResult() {
		// Long.parseLong throws if kexinId is not numeric.
		if (null != chatMessage && chatMessage.isSelf == 0 && chatMessage.lockLevel == 2) {
			ChatGroupMessageTable.deleteMessageByMsgId(chatMessage.jucoreMsgId, chatMessage.kexinId, chatMessage.isSelf, this, chatMessage);
			ChatFileSync.removeMessage(Long.parseLong(chatMessage.kexinId), chatMessage.jucoreMsgId);
		}
		// Result code 12 is set whether or not anything was deleted.
		setResult(12);
	}

	public final void buildFieldViews() {
		// The head image and nickname are shown even when the card has no fields.
		showHeadImage();
		nicknameText.setText(vcard.nickname);
		if (null == vcardFields || 0 == vcardFields.size()) {
			return;
		}

		for (ContactPhone field : this.vcardFields) {
			if (!DateTextUtil.isEmpty(field.number.trim())) {
				ContactItem item = new ContactItem(field.type, field.subType, field.number);
				addItemView(item);
				// The check compares with the list's last element, not with the last row shown. If
				// that last field is blank, no row hides its image.
				if (field.equals(vcardFields.get(vcardFields.size() - 1))) {
					item.extraImage.setVisibility(View.GONE);
				}
			}
		}
	}

	public final void bindViews() {
		Button backButton = (Button) findViewById(R.id.contacts_show_top_back_button);
		backButton.setOnClickListener(this);

		editButton = (Button) findViewById(R.id.contacts_show_top_edit_button);
		editButton.setOnClickListener(this);

		nicknameText = (TextView) findViewById(R.id.contacts_show_nickname_textview);

		phoneLayout = (LinearLayout) findViewById(R.id.contacts_show_phone_linearlayout);
		emailLayout = (LinearLayout) findViewById(R.id.contacts_show_email_linearlayout);
		addressLayout = (LinearLayout) findViewById(R.id.contacts_show_address_linearlayout);
		imLayout = (LinearLayout) findViewById(R.id.contacts_show_im_linearlayout);
		dayLayout = (LinearLayout) findViewById(R.id.contacts_show_day_linearlayout);
		otherLayout = (LinearLayout) findViewById(R.id.contacts_show_other_linearlayout);

		headImage = (ImageView) findViewById(R.id.contacts_show_head_image);
		lockImage = (ImageView) findViewById(R.id.contacts_lock_imageView);
	}

	public final void showHeadImage() {
		byte[] imageData = vcardParser.imageBytes;
		if (imageData != null && imageData.length > 0) {
			// decodeByteArray returns null for bytes it cannot decode, and that null is still
			// posted.
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, null);
			headImage.post(new VcardPhotoRunnable(this, bitmap));
		}
	}

	public final void saveAsHiddenContact() {
		distributeVcardFields();
		AesEncryptor encryptor = new AesEncryptor();
		// Store each phone number encrypted, both as given and without its country code.
		for (int i = 0; i < vcard.numbers.size(); i++) {
			// Only the digits are encrypted. Numbers left empty by the filter are skipped and keep
			// no encrypted value.
			String number = PhoneNumberFormatter.digitsOnly(vcard.numbers.get(i).number);
			if (DateTextUtil.isEmpty(number)) {
				continue;
			}
			String encryptNumber = encryptor.encode(number.getBytes());
			// The stored value is two encodings joined by a single space: the full digits, then
			// the digits with the country code that the Jucore parser finds removed.
			String encryptStripNumber = " "
					+ encryptor.encode(PhoneNumberFormatter.stripCountryCode(number, Jucore.getInstance().getPhoneNumberParser().GetCountryCode(number)).getBytes());
			vcard.numbers.get(i).encryptedValue = encryptNumber + encryptStripNumber;
		}
		// The parsed vcard is passed in two argument positions.
		long newContactId = contactSaver.addContact(vcard.nickname, "", "", "", vcard, vcard, this);
		// -1 is treated as failure: no photo and no toast, but the update broadcast and finish
		// still happen.
		if (newContactId != -1L) {
			applyHeadImage(newContactId, true);
			Toast.makeText(this, R.string.contacts_details_save_success, Toast.LENGTH_SHORT).show();
		}
		sendContactsUpdateBroadcast();
		finish();
	}

	public final void saveAsVisibleContact() {
		distributeVcardFields();
		// Same flow as the hidden save, without encryption, writing through SystemContactsAccess.
		long newContactId = SystemContactsAccess.insertContact(this, vcard);
		if (newContactId != -1L) {
			applyHeadImage(newContactId, false);
			Toast.makeText(this, R.string.contacts_details_save_success, Toast.LENGTH_SHORT).show();
		}
		sendContactsUpdateBroadcast();
		finish();
	}

	public final void handleCallIntent(Intent data) {
		String permission = "VcardContactShowActivityClickCall";
		String permissionContent = "microphone";
		String[] permissions = { Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE };

		// If requestPermission returns false, nothing more happens here. The VcardIntentListener
		// holds the Intent for a later grant.
		boolean check = requestPermission(permission, permissionContent, true, permissions, new VcardIntentListener(this, data));
		if (check) {
			PhoneBean phone = (PhoneBean) data.getParcelableExtra("phone_item");
			// A phone_item marked "is_show_sim" goes through the SIM when PhoneCallUtil.useSimCard
			// is set. Otherwise only a toast is shown.
			if (!DateTextUtil.isEmpty(phone.filterString) && phone.filterString.equals("is_show_sim")) {
				if (PhoneCallUtil.useSimCard) {
					PhoneCallUtil.callPhone(VcardContactShowActivity.this, phoneNumber);
				} else {
					Toast.makeText(VcardContactShowActivity.this, R.string.contactsdetailshow_activity_unuse_SIM, Toast.LENGTH_SHORT).show();
				}
			} else {
				// A network error ends the call attempt before any Intent is sent.
				if (TelviVexUtils.checkNetworkError(this)) {
					return;
				}
				Intent calling = new Intent(VcardContactShowActivity.this, PrivateCallActivity.class);
				// Split the number into a country code and the rest.
				String targetCode = "86";
				String targetNumber = phoneNumber;
				// phoneNumber must be non-null. The checks run in order: "86…" and "+86…" give
				// code 86 with the prefix dropped, and "+1…" gives code 1.
				if (phoneNumber.startsWith("86")) {
					targetCode = "86";
					targetNumber = targetNumber.substring(2, targetNumber.length());
					targetNumber = targetNumber.trim();
				} else if (phoneNumber.startsWith("+86")) {
					targetCode = "86";
					targetNumber = targetNumber.substring(3, targetNumber.length());
					targetNumber = targetNumber.trim();
				} else if (phoneNumber.startsWith("+1")) {
					targetCode = "1";
					targetNumber = targetNumber.substring(2, targetNumber.length());
					targetNumber = targetNumber.trim();
				} else {
					// Other numbers keep code 86 when the domain is "CN". Otherwise the code
					// becomes 1 and one leading "1" is dropped, so "15550100" gives a targetNumber
					// of "5550100".
					String sMnc = PhoneCallUtil.getDomainName(VcardContactShowActivity.this);
					if (!"CN".equals(sMnc)) {
						if (phoneNumber.startsWith("1")) {
							targetNumber = targetNumber.substring(1, targetNumber.length());
							targetNumber = targetNumber.trim();
						}
						targetCode = "1";
					}
				}
				// The dialled number is the code followed by the rest, so "+15550100" becomes
				// "15550100".
				calling.putExtra("phoneNumber", targetCode + targetNumber);
				calling.putExtra("targetCountryCode", targetCode);
				calling.putExtra("localCountryCode", String.valueOf(phone.countryCode));
				calling.putExtra("localNumber", phone.phoneNumber);
				startActivity(calling);
			}
		}
	}

	public final void addFieldToVcard(ContactPhone item, ContactDetails vcard) {
		// Types 0, 1, 2 and 5 append the field itself. Type 3 becomes a NumberRecord, and type 4
		// overwrites note, so the last note wins. Other types are dropped.
		switch (item.type) {
			case 0:
				vcard.numbers.add(item);
				break;
			case 1:
				vcard.emails.add(item);
				break;
			case 2:
				vcard.ims.add(item);
				break;
			case 3:
				NumberRecord addr = new NumberRecord();
				addr.label = item.number;
				addr.type = item.subType;
				vcard.addresses.add(addr);
				break;
			case 4:
				vcard.note = item.number;
				break;
			case 5:
				vcard.events.add(item);
				break;
		}
	}

	public final void addItemView(ContactItem item) {
		// Uses the same type numbering as addFieldToVcard. A row of any other type is inflated but
		// never added to a section.
		switch (item.type) {
			case 0:
				// Each section is revealed when its first row arrives.
				if (phoneLayout.getVisibility() != View.VISIBLE) {
					phoneLayout.setVisibility(View.VISIBLE);
				}
				phoneItems.add(item);
				phoneLayout.addView(item.itemView);
				int length = phoneItems.size();
				break;
			case 1:
				if (emailLayout.getVisibility() != View.VISIBLE) {
					emailLayout.setVisibility(View.VISIBLE);
				}
				emailItems.add(item);
				emailLayout.addView(item.itemView);
				length = emailItems.size();
				break;
			case 2:
				if (imLayout.getVisibility() != View.VISIBLE) {
					imLayout.setVisibility(View.VISIBLE);
				}
				imItems.add(item);
				imLayout.addView(item.itemView);
				length = imItems.size();
				break;
			case 3:
				if (addressLayout.getVisibility() != View.VISIBLE) {
					addressLayout.setVisibility(View.VISIBLE);
				}
				addressItems.add(item);
				addressLayout.addView(item.itemView);
				length = addressItems.size();
				break;
			case 4:
				if (otherLayout.getVisibility() != View.VISIBLE) {
					otherLayout.setVisibility(View.VISIBLE);
				}
				otherItems.add(item);
				otherLayout.addView(item.itemView);
				length = otherItems.size();
				break;
			case 5:
				if (dayLayout.getVisibility() != View.VISIBLE) {
					dayLayout.setVisibility(View.VISIBLE);
				}
				dayItems.add(item);
				dayLayout.addView(item.itemView);
				length = dayItems.size();
				break;
		}

	}

	public final void readIntentData() {
		vcardParser = new VcardCodec();
		vcardPath = getIntent().getStringExtra("vcardPath");
		isSelfCard = getIntent().getBooleanExtra("self", false);
		chatMessage = (ChatGroupMessage) getIntent().getSerializableExtra("cgm");
		msgId = getIntent().getLongExtra("msgId", -1);
		fromActivity = this.getIntent().getStringExtra("fromActivity");

		// If the file fails to parse, or parsing returns null, an empty ContactDetails is used, so
		// the later code can still dereference vcard.
		try {
			vcard = vcardParser.importVcard(vcardPath, this);
		} catch (IOException e) {
			Logger.info(TAG, "parse vcard exception e = " + e.getLocalizedMessage());
			vcard = new ContactDetails();
		}
		if (null == vcard) {
			vcard = new ContactDetails();
		}
		vcardFields = vcard.items;

		serviceContainer = AppState.getInstance(this);
		ownerId = serviceContainer.getUserId();
		friendManager = serviceContainer.getFriends();

		// friendInfos and the row lists are set here, before buildFieldViews creates any
		// ContactItem that needs them.
		friend = friendManager.getFriend(Long.valueOf(vcard.friendId));

		contactSaver = serviceContainer.getPhoneNumbers();

		phoneItems = new ArrayList<ContactItem>();
		emailItems = new ArrayList<ContactItem>();
		addressItems = new ArrayList<ContactItem>();
		imItems = new ArrayList<ContactItem>();
		dayItems = new ArrayList<ContactItem>();
		otherItems = new ArrayList<ContactItem>();
		friendInfos = ContactLabelMaps.buildTipTexts(this);

		if (!isSelfCard) {
			editButton.setVisibility(View.VISIBLE);
		}
		// A non-empty fromActivity hides the edit button even when isSelfCard is false, overriding
		// the check above.
		if (!DateTextUtil.isEmpty(fromActivity)) {
			editButton.setVisibility(View.GONE);
		}

		// The isHiddenContact extra replaces whatever isLocal value parsing produced.
		vcard.isLocal = this.getIntent().getBooleanExtra("isHiddenContact", false);
	}

	public final void applyHeadImage(long contactId, boolean isPrivate) {
		Contact contact;
		// The new id is looked up in the store it was saved to: the app's contact list when
		// isPrivate is true, the system contacts otherwise.
		if (isPrivate) {
			contact = contactSaver.getById(contactId);
		} else {
			contact = SystemContactsAccess.getSimpleContactByContactId(this, contactId);
		}

		byte[] imageData = vcardParser.imageBytes;
		// The photo is saved only when the card had image bytes and the contact was found.
		if (null != imageData && null != contact) {
			contact.savePhoto(imageData, this);
		}
	}

	/**
	 * One displayed field row. type picks the section and the label map, index is the field's
	 * subType used as the label key, and value is the text shown.
	 */
	public class ContactItem {
		/** The screen this row belongs to (its listeners reach it through the row). */
		public final VcardContactShowActivity activity = VcardContactShowActivity.this;


		public int type;
		public int index;
		public String value;
		public View itemView;
		public TextView tipText;
		public TextView numberText;
		public ImageView extraImage;
		public ImageView lockImage;
		public RelativeLayout contentLayout;
		public RelativeLayout rightLayout;
		public FrameLayout callFrame;
		public FrameLayout messageFrame;
		/**
		 * One listener instance per row, shared by that row's call and message frames.
		 */
		public android.view.View.OnClickListener clickListener = new VcardItemClickListener(ContactItem.this);

		public ContactItem(int type, int index, String value) {
			this.type = type;
			this.index = index;
			this.value = value;
			// The row is inflated with no parent, and addItemView attaches it later.
			itemView = getLayoutInflater().inflate(R.layout.contacts_details_show_item, null);
			tipText = (TextView) itemView.findViewById(R.id.contacts_details_show_item_tip_textview);
			numberText = (TextView) itemView.findViewById(R.id.contacts_details_show_item_number_textview);
			lockImage = (ImageView) itemView.findViewById(R.id.contacts_details_show_item_lock_imageview);
			contentLayout = (RelativeLayout) itemView.findViewById(R.id.contacts_details_show_item_relativelayout);
			rightLayout = (RelativeLayout) itemView.findViewById(R.id.friends_child_right_relativelayout);
			callFrame = (FrameLayout) itemView.findViewById(R.id.friends_child_item_call_framelayout);
			messageFrame = (FrameLayout) itemView.findViewById(R.id.friends_child_item_message_framelayout);
			extraImage = (ImageView) itemView.findViewById(R.id.null_imageView);

			// Runs last, after every view field is found, because refresh writes to them.
			refresh();
		}

		// Phone items (type 0) also get call and message buttons.
		public final void refresh() {
			String tip;
			if (type != 4) {
				// friendInfos must hold a BiMap for every type other than 4, or this throws.
				tip = friendInfos.get(type).getName(index);
				if (type == 0) {
					// For phone rows, both frames carry the number as their tag.
					rightLayout.setVisibility(View.VISIBLE);
					callFrame.setOnClickListener(clickListener);
					callFrame.setTag(value);
					messageFrame.setTag(value);
					messageFrame.setOnClickListener(clickListener);
				}
			} else {
				// Notes use a fixed string resource as the label instead of a friendInfos lookup.
				tip = getResources().getString(R.string.note_tip_signin);
			}

			tipText.setText(tip);
			numberText.setText(value);
		}
	}
}
