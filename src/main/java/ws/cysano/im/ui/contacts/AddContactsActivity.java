/*
 * Runs the add-contact form: a name, an optional nickname, and rows for phone numbers, emails,
 * addresses, IM handles, dates and one note. Each row is a ContactItem kept both in a per-type
 * list and in that type's LinearLayout, and typeLabels supplies each row's label and subtype code.
 * Saving goes validateAndSave, then startSaving, which shows a blocking dialog and starts
 * AddContactsLoadThread; buildContact turns the rows into a ContactDetails, links it to a friend
 * by phone number and writes it either to the system contacts or to the app's ContactList. A head
 * photo goes from the portrait chooser through the camera or album to the crop screen, leaving
 * photoBytes for savePhoto. The static ...Of methods expose fields and actions to the separate
 * listener, thread and handler classes.
 */
package ws.cysano.im.ui.contacts;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import app.analytics.GaReporter;
import app.broadcast.ContactsWatcher;
import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.ContactDetails;
import app.contact.data.ContactList;
import app.contact.data.ContactPhone;
import app.contact.data.NumberRecord;
import app.contact.data.SystemContactsAccess;
import app.countrycode.BiMap;
import app.core.callback.AesEncryptor;
import app.chat.emoticon.PhotoSaver;
import app.client.common.ui.chat.phone.NumberUtils;
import app.contacts.handler.AddContactClickListener;
import app.contacts.handler.AddContactsCallback;
import app.contacts.handler.AddContactsDialogClickListener;
import app.contacts.handler.AddContactsHandler;
import app.contacts.handler.AddContactsLoadThread;
import app.contacts.handler.AddContactsSaveClickListener;
import app.contacts.handler.AddContactsTextWatcher;
import app.contacts.handler.BirthdayDateSetListener;
import app.ui.dialog2.CustomDialog;
import app.util.BitmapUtils;
import app.util.ClickGuard;
import app.util.ContactLabelMaps;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.ui.country.PhoneNumbers;
import app.util.PhotoPickerUtil;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.service.GenericService;
import ws.cysano.im.ui.newfriends.FriendActivity;
import ws.cysano.im.ui.others.CropPictureActivity;
import ws.cysano.im.ui.user.AddPortraitActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class AddContactsActivity extends BaseActivity implements
		View.OnClickListener {

	public TextView backButton, titleText;
	public Button saveButton;
	public ImageView headImage;

	public EditText fullNameEdit, nicknameEdit;
	public RelativeLayout nicknameLayout;
	public LinearLayout phoneLayout, emailLayout, addressLayout, imLayout,
			dayLayout, otherLayout;
	public ImageView phoneAddButton, emailAddButton, addressAddButton,
			imAddButton, dayAddButton, otherAddButton;

	public boolean photoSelected;
	public String photoPath;
	public byte[] photoBytes;
	/**
	 * Set through setContactIdOf and put into the result intent by finishWithPhone, so it must be
	 * set before that call.
	 */
	public long contactId;
	public ContactList contactStore;
	public AppState session;

	/**
	 * Read from the "Contacts" intent extra; when true the nickname row is hidden, nickname is
	 * ignored by hasAnyInput, and buildContact writes to the system contacts instead of
	 * contactStore.
	 */
	public boolean fromContacts = false;
	/**
	 * These codes must stay final with literal initializers, because onActivityResult uses them as
	 * switch case labels, which only accept constant expressions.
	 */
	public final int requestPortrait = 5;
	public final int requestTakePhoto = 6;
	public final int requestChoosePhoto = 7;
	public final int requestCrop = 8;
	/**
	 * Set true by a successful crop and false by "deletePhoto"; pickHeadImage passes it to the
	 * chooser as "selectedPhoto".
	 */
	public boolean photoChosen = false;

	/** Contact item lists. */
	public List<ContactItem> phoneItems = null;
	/**
	 * Each list keeps its rows in the same order as the children of the matching layout. All six
	 * lists stay null until initData creates them.
	 */
	public List<ContactItem> emailItems = null;
	public List<ContactItem> addressItems = null;
	public List<ContactItem> imItems = null;
	public List<ContactItem> dayItems = null;
	public List<ContactItem> otherItems = null;
	/**
	 * Maps a row type code to a BiMap holding that type's subtype ids, display names and hint tag.
	 * Any type that gets rows must have an entry, since lookups on it are dereferenced at once.
	 */
	public Map<Integer, BiMap> typeLabels = null;
	/**
	 * The row most recently created by initData or onClick.
	 */
	public ContactItem lastItem = null;
    
	/**
	 * Taken from the "number" extra; when not empty it pre-fills the first phone row.
	 */
	public String phoneNumber;
	public LoadingDialog savingDialog;

	/** Handler to send/handle messages. */
    public final Handler uiHandler = new AddContactsHandler(this);
	/** Text watcher for the input fields. */
    public TextWatcher textWatcher = new AddContactsTextWatcher(this);

	public String inputText;
	public boolean dirty = false;

	/** Date picked. */
	public int dateYear, dateMonth, dateDay;
	
	/** Choice returned by the portrait chooser. */
	public String chooserResult;

	/** All types.*/
	private static final int TYPE_PHONE 	= 0;
	private static final int TYPE_EMAIL 	= 1;
	private static final int TYPE_IM 		= 2;
	private static final int TYPE_ADDRESS 	= 3;
	/**
	 * The numeric values matter only as switch labels and typeLabels keys, so they must stay
	 * distinct; TYPE_DAY is 5 and TYPE_OTHER is 4.
	 */
	private static final int TYPE_DAY 		= 5;
	private static final int TYPE_OTHER 	= 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.add_contact);
		// initViews must come first, because initData writes to titleText and nicknameLayout and
		// adds rows into the layouts found there.
		this.initViews();
		this.initData();
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps a showing saving dialog from outliving its window when the
		// activity is destroyed mid-save.
		this.dismissSavingDialog();
		super.onDestroy();
	}

	public final void initData() {
		this.session = AppState.getInstance(this);
		this.contactStore = this.session.getPhoneNumbers();
		// Finishing early leaves the item lists null, which is why hasAnyInput checks each list
		// for null.
		if (this.contactStore == null) {
			this.finish();
			return;
		}

		Intent intent = this.getIntent();
		this.phoneNumber = intent.getStringExtra("number");
		this.fromContacts = intent.getBooleanExtra("Contacts", false);
		// Only the nickname row's visibility depends on fromContacts; the title is set to the same
		// string in both branches.
		if (fromContacts) {
			this.titleText.setText(R.string.pull_in_add_a_hidden);
			this.nicknameLayout.setVisibility(View.GONE);
		} else {
			this.titleText.setText(R.string.pull_in_add_a_hidden);
			this.nicknameLayout.setVisibility(View.VISIBLE);
		}

		this.phoneItems		= new ArrayList<ContactItem>();	
		this.emailItems		= new ArrayList<ContactItem>();	
		this.addressItems	= new ArrayList<ContactItem>();	
		this.imItems		= new ArrayList<ContactItem>();	
		this.dayItems		= new ArrayList<ContactItem>();	
		this.otherItems		= new ArrayList<ContactItem>();	
		// Must be built before the first ContactItem, since nextSubtypeCode and the row
		// constructor both read typeLabels.
		this.typeLabels = ContactLabelMaps.buildTipTexts(this);     

		// nextSubtypeCode runs before addItem, so it sees zero phone rows and returns the first
		// phone subtype id.
		this.lastItem = new ContactItem(TYPE_PHONE, nextSubtypeCode(TYPE_PHONE));
		this.addItem(lastItem);
		if (!DateTextUtil.isEmpty(this.phoneNumber)) {
			lastItem.valueEdit.setText(this.phoneNumber);
		}
		// The form always opens with one phone row and one email row.
		this.lastItem = new ContactItem(TYPE_EMAIL, nextSubtypeCode(TYPE_EMAIL));
		this.addItem(lastItem);		
	}

	public final void initViews() {
		this.backButton = (TextView) findViewById(R.id.add_contact_back_button);
		this.backButton.setOnClickListener(this);

		/* Actually as save button. */
		this.saveButton = (Button) findViewById(R.id.add_contact_save_button);
		// Only the background changes here; the click listener is still attached, and
		// validateAndSave simply returns when nothing has been entered.
		this.saveButton.setBackgroundResource(R.drawable.new_bt_done_disable);
		this.saveButton.setOnClickListener(this);

		this.titleText = (TextView) findViewById(R.id.add_contact_title_textview);

		this.fullNameEdit = (EditText) findViewById(R.id.add_contact_fullname_textview);
		// The same watcher instance is also attached to the nickname field and to every row's
		// value field.
		this.fullNameEdit.addTextChangedListener(this.textWatcher);

		this.headImage = (ImageView) findViewById(R.id.contacts_details_edit_head_image);
		this.headImage.setOnClickListener(this);

		this.nicknameLayout = (RelativeLayout) findViewById(R.id.add_contact_item_nickname_relativelayout);
		this.nicknameEdit = (EditText) findViewById(R.id.add_contact_item_nickname_edittext);
		this.nicknameEdit.addTextChangedListener(this.textWatcher);

		this.phoneLayout = (LinearLayout) findViewById(R.id.add_contact_phone_linearlayout);
		this.emailLayout = (LinearLayout) findViewById(R.id.add_contact_email_linearlayout);
		this.addressLayout = (LinearLayout) findViewById(R.id.add_contact_address_linearlayout);
		this.imLayout = (LinearLayout) findViewById(R.id.add_contact_im_linearlayout);
		this.dayLayout = (LinearLayout) findViewById(R.id.add_contact_day_linearlayout);
		this.otherLayout = (LinearLayout) findViewById(R.id.add_contact_other_linearlayout);

		this.phoneAddButton = (ImageView) findViewById(R.id.add_contact_phone_add_Imageview);
		this.phoneAddButton.setOnClickListener(this);

		this.emailAddButton = (ImageView) findViewById(R.id.add_contact_email_add_Imageview);
		this.emailAddButton.setOnClickListener(this);

		this.addressAddButton = (ImageView) findViewById(R.id.add_contact_address_add_Imageview);
		this.addressAddButton.setOnClickListener(this);

		this.imAddButton = (ImageView) findViewById(R.id.add_contact_im_add_Imageview);
		this.imAddButton.setOnClickListener(this);

		this.dayAddButton = (ImageView) findViewById(R.id.add_contact_day_add_Imageview);
		this.dayAddButton.setOnClickListener(this);

		this.otherAddButton = (ImageView) findViewById(R.id.add_contact_other_add_Imageview);
		this.otherAddButton.setOnClickListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
		SoftKeyboardUtil.hideSoftKeyboard(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// GenericService.helper is static and may be null. This screen calls its onStop while the
		// screen is started, and onStop below calls its onStart, so the pair is reversed on
		// purpose around this screen's visibility.
		ContactsWatcher helper = GenericService.helper;
		if (helper != null) {
			helper.onStop();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		ContactsWatcher helper = GenericService.helper;
		if (helper != null) {
			helper.onStart();
		}
	}

	/**
	 * Reports once when not opened from contacts, then saves only if some field has text. It saves
	 * directly when fromContacts is set or contactStore is non-empty; otherwise it shows a
	 * one-button warning whose OK goes to AddContactsSaveClickListener.
	 */
	public final void validateAndSave() {
		if (!this.fromContacts) {
			GaReporter.reportGaOnce(AddContactsActivity.this, "Validate");
		}				
		
		if (!hasAnyInput()) {
			return;
		} else if (fromContacts) {
			startSaving();
		} else if (!this.contactStore.isEmpty()) {
			startSaving();
		} else {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(R.string.warning);
			dialog.showMessageResource(R.string.pull_in_add_contact_firsttime);
			dialog.alignMessageLeft();
			dialog.showSingleButton(R.string.ok, new AddContactsSaveClickListener(this));
			dialog.show();
			return;
		}
	}

	public final void startSaving() {
		// Each call makes a new dialog and overwrites the previous reference.
		savingDialog = new LoadingDialog(this);
		savingDialog.setMessage(getResources()
				.getString(R.string.addnewcontacts_insaving));
		savingDialog.setIndeterminate(true);
		// Non-cancelable, so the back key cannot dismiss it while the save thread is running;
		// dismissSavingDialog closes it.
		savingDialog.setCancelable(false);
		savingDialog.show();		
		
		// The saving work runs on this separate thread, which reaches back into the activity
		// through the static accessors.
		new AddContactsLoadThread(this).start();
	}
	
	public final void dismissSavingDialog() {
		// The null-and-showing check makes repeated calls, such as one from onDestroy after a
		// save, harmless. The reference is cleared only when the dialog was showing.
		if ((this.savingDialog != null) && this.savingDialog.isShowing()) {
			this.savingDialog.dismiss();
			this.savingDialog = null;
		}
	}
	
	/**
	 * Sets contact.friendId to the kID of the first friend whose number matches one of the
	 * contact's numbers. Zero means no match yet: once it is non-zero, the outer loop stops at its
	 * next step. Example: with numbers [A, B] and A matching friend 42, friendId becomes 42 and B
	 * is never checked. A non-zero friendId on entry skips all matching.
	 */
	public final void matchFriends(ContactDetails contact, Context context) {
		for (ContactPhone p : contact.numbers) {
			if(contact.friendId != 0)
				break;
			
			// The friend list is fetched again for each phone number that is checked.
			List <Friend> friends = AppState.getInstance(context).getFriends();
			for (Friend f : friends) {
				if(p != null && f != null) {
					if (PhoneNumbers.isSamePhoneNumber(p.number, f.number, context)) {
						contact.friendId = f.kID;
						break;
					}
				}
			}
		}
	}
	
	public final void finishWithPhone(String phone) {
		// The result goes back to the caller and carries "InvitePhone" only when a non-empty phone
		// is given.
		Intent intent = new Intent(this, FriendActivity.class);
		intent.putExtra("contactId", this.contactId);
		if (!DateTextUtil.isEmpty(phone)) {
			intent.putExtra("InvitePhone", phone);
		}
		// The result carries this.contactId as it stands when this is called.
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	/** Builds the contact from the inputs and stores it. */
	public final ContactDetails buildContact() {
		// Empty rows of every kind are skipped, so the lists can end up shorter than the on-screen
		// rows. The finished contact is also stored, and its isLocal flag records where it was
		// written.
		ContactDetails contact = new ContactDetails();

		contact.displayName = this.fullNameEdit.getText().toString().trim();
		contact.nickname = this.nicknameEdit.getText().toString().trim();

		contact.numbers = new ArrayList<ContactPhone>();
		for (ContactItem item : this.phoneItems) {
			// A new encoder is made for each phone row, including rows skipped as empty.
			AesEncryptor aes = new AesEncryptor();
			// Only digits are kept, so a row holding just spaces or punctuation counts as empty
			// and is skipped.
			String number = NumberUtils.extractDigits(
					item.valueEdit.getText().toString().trim());
			if (DateTextUtil.isEmpty(number)) {
				continue;
			}
			
			ContactPhone cp = new ContactPhone();
			// item.index holds the subtype code taken from typeLabels ids, not the row's position.
			cp.type = item.index;
			// A number starting with "1" gets the "86" prefix when the domain is "CN". Example:
			// "12345678901" becomes "8612345678901".
			if (number.startsWith("1") &&
					"CN".equals(PhoneCallUtil.getDomainName(this))) {
				number = "86" + number;
			}			
			cp.number = number;
			
			// displayName becomes the encoded full digits, a space, then the encoded number with
			// its country code stripped. getRegionCode must return a decimal string, because
			// Integer.valueOf throws otherwise.
			String rawNumber = PhoneNumbers.digitsOnly(number);
			if (!DateTextUtil.isEmpty(rawNumber)) {
				/* Part I. */
				String numberPart = aes.encode(rawNumber.getBytes());

				/* Part II. */
				int regionId = Integer.valueOf(NumberUtils.getRegionCode(rawNumber));
				String local = PhoneNumbers.stripCountryCode(rawNumber, regionId);

				String localPart = aes.encode(local.getBytes());
				String displayName = " " + localPart;
				cp.displayName = numberPart + displayName;
			}
			// When the digit-only form is empty, the row is still added but without a displayName.
			contact.numbers.add(cp);
		}

		// Emails and IM handles reuse ContactPhone, with the text stored in its number field.
		contact.emails = new ArrayList<ContactPhone>();
		for (ContactItem item : this.emailItems) {
			String email = item.valueEdit.getText().toString().trim();
			if (DateTextUtil.isEmpty(email)) {
				continue;
			}
			ContactPhone cp = new ContactPhone();
			cp.type = item.index;
			cp.number = email;
			contact.emails.add(cp);
		}

		// Addresses are stored as NumberRecord, with the text in label and the subtype code in
		// type.
		contact.addresses = new ArrayList<NumberRecord>();
		for (ContactItem item : this.addressItems) {
			String address = item.valueEdit.getText().toString().trim();
			if (DateTextUtil.isEmpty(address)) {
				continue;
			}
			NumberRecord record = new NumberRecord();
			record.type = item.index;
			record.label = address;
			contact.addresses.add(record);
		}

		contact.ims = new ArrayList<ContactPhone>();
		for (ContactItem item : this.imItems) {
			String im = item.valueEdit.getText().toString().trim();
			if (DateTextUtil.isEmpty(im)) {
				continue;
			}
			ContactPhone cp = new ContactPhone();
			cp.type = item.index;
			cp.number = im;
			contact.ims.add(cp);
		}

		contact.events = new ArrayList<ContactPhone>();
		for (ContactItem item : this.dayItems) {
			// Date rows keep their value in subtitleView, because updateView hides their
			// valueEdit.
			String day = item.subtitleView.getText().toString().trim();
			if (DateTextUtil.isEmpty(day)) {
				continue;
			}
			ContactPhone cp = new ContactPhone();
			cp.type = item.index;
			cp.number = day;
			contact.events.add(cp);
		}

		// A later non-empty note row would overwrite an earlier one; addItem allows only one note
		// row.
		for (ContactItem item : this.otherItems) {
			String other = item.valueEdit.getText().toString().trim();
			if (!DateTextUtil.isEmpty(other)) {
				contact.note = other;		
			}
		}

		// Friend matching runs on the normalized numbers, after the "86" prefix is applied.
		this.matchFriends(contact, this);		
		if (this.fromContacts) {
			// Rows coming from contacts are inserted into the system contacts and marked not
			// local.
			SystemContactsAccess.insertContact(this, contact);
			contact.isLocal = false;
		} else {
			// Otherwise the contact is tagged with the current user id as accountType and added to
			// contactStore, passing the same contact object for both of the last object
			// parameters.
			int ownerId = AppState.getInstance(this).getUserId();
			contact.accountType = ownerId;	
			this.contactStore.addContact(
					contact.contactName, "", "", nicknameEdit.getText().toString(), contact, contact, this);
			contact.isLocal = true;
		}

		return contact;
	}

	/** Returns if we have any information to save. */
	public final boolean hasAnyInput() {
		// Returns true at the first field with text after trimming, checking name, then nickname
		// (only when not fromContacts), then each row list in turn. Date rows are read from
		// subtitleView, like buildContact does.
		String empty     = "";
		String contact  = this.fullNameEdit.getText().toString().trim();
		String nickname = this.nicknameEdit.getText().toString().trim();
		if (!empty.equals(contact)) {
			return true;
		}
		if (!this.fromContacts && !empty.equals(nickname)) {
			return true;
		}
		if (null != this.phoneItems && !this.phoneItems.isEmpty()) {
			for (ContactItem item : this.phoneItems) {
				String value = item.valueEdit.getText().toString().trim();
				if (!empty.equals(value)) {
					return true;
				}
			}
		}
		if (null != this.emailItems && !this.emailItems.isEmpty()) {
			for (ContactItem item : this.emailItems) {
				String value = item.valueEdit.getText().toString().trim();
				if (!empty.equals(value)) {
					return true;
				}
			}
		}
		if (null != this.addressItems && !this.addressItems.isEmpty()) {
			for (ContactItem item : this.addressItems) {
				String value = item.valueEdit.getText().toString().trim();
				if (!empty.equals(value)) {
					return true;
				}
			}
		}
		if (null != this.imItems && !this.imItems.isEmpty()) {
			for (ContactItem item : this.imItems) {
				String value = item.valueEdit.getText().toString().trim();
				if (!empty.equals(value)) {
					return true;
				}
			}
		}
		if (null != this.dayItems && !this.dayItems.isEmpty()) {
			for (ContactItem item : this.dayItems) {
				String value = item.subtitleView.getText().toString().trim();
				if (!empty.equals(value)) {
					return true;
				}
			}
		}
		if (null != this.otherItems && !this.otherItems.isEmpty()) {
			for (ContactItem item : this.otherItems) {
				String value = item.valueEdit.getText().toString().trim();
				if (!empty.equals(value)) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		// Taps that ClickGuard flags as too fast are dropped before any action.
		if (ClickGuard.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.add_contact_back_button :
			this.finish();
			break;
		case R.id.add_contact_save_button :
			// Validate and save.
			this.validateAndSave();
			break;
		case R.id.add_contact_phone_add_Imageview:
			this.lastItem = new ContactItem(TYPE_PHONE,
					this.nextSubtypeCode(TYPE_PHONE));
			this.addItem(this.lastItem);
			break;
		case R.id.add_contact_email_add_Imageview:
			this.lastItem = new ContactItem(TYPE_EMAIL,
					this.nextSubtypeCode(TYPE_EMAIL));
			this.addItem(this.lastItem);
			break;
		case R.id.add_contact_address_add_Imageview:
			this.lastItem = new ContactItem(TYPE_ADDRESS,
					this.nextSubtypeCode(TYPE_ADDRESS));
			this.addItem(this.lastItem);
			break;
		case R.id.add_contact_im_add_Imageview:
			this.lastItem = new ContactItem(TYPE_IM,
					this.nextSubtypeCode(TYPE_IM));
			this.addItem(this.lastItem);
			break;
		case R.id.add_contact_day_add_Imageview:
			this.lastItem = new ContactItem(TYPE_DAY,
					this.nextSubtypeCode(TYPE_DAY));
			this.addItem(this.lastItem);
			break;
		case R.id.add_contact_other_add_Imageview:
			// The note row always uses subtype code 0 instead of nextSubtypeCode; addItem then
			// hides its add button.
			this.lastItem = new ContactItem(TYPE_OTHER, 0);
			this.addItem(this.lastItem);
			break;

		case R.id.contacts_details_edit_head_image:
			this.pickHeadImage();
			break;
		default :
			break;
		}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The chooser returns "takePhoto", "choosePhoto" or "deletePhoto" in "result"; any
            // other value changes nothing.
            case  requestPortrait: {
            	if (resultCode == RESULT_OK) {
            		this.chooserResult = data.getStringExtra("result");
            		if ("takePhoto".equals(this.chooserResult)) {
                		// The path is chosen before the camera opens so the requestTakePhoto
                		// branch can find the captured file at the same path.
                		this.photoPath = PhotoPickerUtil.newZipFilePath();
						PhotoPickerUtil.takePhoto(this, photoPath, requestTakePhoto);
            		} else if ("choosePhoto".equals(this.chooserResult)) {
						PhotoPickerUtil.pickPhotoFromAlbum(this, requestChoosePhoto);
            		} else if ("deletePhoto".equals(this.chooserResult)) {
            			// Clearing path, bytes, image and flag means savePhoto later finds no
            			// bytes and stores nothing.
            			this.photoPath = null;
            			this.photoBytes = null;
            			this.headImage.setImageBitmap(null);
            			this.photoChosen = false;
            		}
            	}
                break;
            }
            case requestTakePhoto: {
                if (resultCode == RESULT_OK) {
        			// Both the camera and album branches save the picture, then send its path to
        			// CropPictureActivity under requestCrop.
        			PhotoSaver.save(this, this.photoPath);
        			Intent intent = new Intent(this, CropPictureActivity.class);
        			intent.putExtra("headPath", this.photoPath);
        			intent.putExtra("come", "AddContactsActivity");
        			this.startActivityForResult(intent, this.requestCrop);
                }
                break;
            }
            case requestChoosePhoto: {
                if (resultCode == RESULT_OK) {
            		Uri uri = data.getData();
            		// The album result is a content Uri, so it is converted to a file path before
            		// being used as photoPath.
            		String realPathFromURI = PhotoPickerUtil.getRealPath(this, uri);
            		this.photoPath = realPathFromURI;
					
        			PhotoSaver.save(this, this.photoPath);
        			Intent intent = new Intent(this, CropPictureActivity.class);
        			intent.putExtra("headPath", this.photoPath);
        			intent.putExtra("come", "AddContactsActivity");
        			this.startActivityForResult(intent, this.requestCrop);
                }
                break;
            }
            case requestCrop: {
                if (resultCode == RESULT_OK) {
                	// photoChosen becomes true even when the crop returns no bytes.
                	this.photoChosen = true;
                	byte[] byteArray = data.getByteArrayExtra("bitmap");
					Bitmap bitmap = null;
					
					// These cropped bytes are what savePhoto later stores on the contact.
					this.photoBytes = byteArray;
            		if (this.photoBytes != null) {
                		try {
							bitmap = BitmapFactory.decodeByteArray(this.photoBytes, 0, this.photoBytes.length);
						} catch (Throwable t) {
							Logger.logThrowable(t);
						}
                	}
                	
                	/* Get rid of old objects. */
            		ImageView imgView = this.headImage;

            		/* Get it before associating the new one. */
            		Bitmap origin = imgView.getDrawingCache();

            		if ((origin != null) && !origin.isRecycled()) {            				
						origin.recycle();
            		}
                	
					// When the bytes are missing or fail to decode, no new image is set on the
					// view.
					if (bitmap != null) {
						bitmap = BitmapUtils.toRoundedCorners(bitmap, 2000);
						imgView.setImageBitmap(bitmap);
					}
                }
                break;
            }
        }
    }

	/** Adds an item to the proper container. */
	public final void addItem(ContactItem item) {
		// Each row is appended to its list and its layout together, so list order matches
		// on-screen order.
		switch (item.type) {
		case TYPE_PHONE: {
			this.phoneItems.add(item);
			this.phoneLayout.addView(item.rootView);
			break;
		}
		case TYPE_EMAIL: {
			this.emailItems.add(item);
			this.emailLayout.addView(item.rootView);
			break;
		}
		case TYPE_ADDRESS: {
			this.addressItems.add(item);		
			this.addressLayout.addView(item.rootView);
			break;
		}
		case TYPE_IM: {
			this.imItems.add(item);
			this.imLayout.addView(item.rootView);
			break;
		}
		case TYPE_DAY: {
			this.dayItems.add(item);
			this.dayLayout.addView(item.rootView);

			// Date rows are capped at the number of date subtypes. Example: with two date ids, the
			// add button hides once the second date row is added.
			int maximum = typeLabels.get(TYPE_DAY).getIds().size();
			if (this.dayItems.size() >= maximum) {
				this.dayAddButton.setVisibility(View.GONE);								
			}
			break;
		}
		case TYPE_OTHER: {
			this.otherItems.add(item);
			this.otherLayout.addView(item.rootView);

			// Only one note row is allowed, so its add button hides as soon as one exists.
			if (this.otherItems.size() >= 1) {
				this.otherAddButton.setVisibility(View.GONE);								
			}
			break;
		}
		}
	}

	/** Removes an item from the proper container. */
	public final void removeItem(ContactItem item) {
		// Mirrors addItem, and shows the date or note add button again once the count drops below
		// its cap.
		switch (item.type) {
		case TYPE_PHONE: {
			this.phoneItems.remove(item);
			this.phoneLayout.removeView(item.rootView);
			break;
		}
		case TYPE_EMAIL: {
			this.emailItems.remove(item);
			this.emailLayout.removeView(item.rootView);
			break;
		}
		case TYPE_ADDRESS: {
			this.addressItems.remove(item);
			this.addressLayout.removeView(item.rootView);
			break;
		}
		case TYPE_IM: {
			this.imItems.remove(item);
			this.imLayout.removeView(item.rootView);
			break;
		}
		case TYPE_DAY: {
			this.dayItems.remove(item);
			this.dayLayout.removeView(item.rootView);

			int maximum = typeLabels.get(TYPE_DAY).getIds().size();
			if (this.dayItems.size() < maximum) {
				this.dayAddButton.setVisibility(View.VISIBLE);								
			}
			break;
		}
		case TYPE_OTHER: {
			this.otherItems.remove(item);
			this.otherLayout.removeView(item.rootView);

			if (this.otherItems.size() < 1) {
				this.otherAddButton.setVisibility(View.VISIBLE);								
			}
			break;
		}
		}
	}

	/** Returns a string for a proper subtype & index. */
	public final String itemValueAt(int type, int index) {
		// index here is a position in the names list, as chosen in a label picker, not a subtype
		// code.
		return typeLabels.get(type).getNames().get(index);
	}

	/** Returns a subtype code; past the end of the list the last code is reused. */
	public final int nextSubtypeCode(int type) {
		// Uses the current number of rows of that type as a position in the ids list and caps it
		// at the last id. Example: with ids [a, b, c], row counts 0, 1, 2 give a, b, c, and counts
		// 3 or more all give c. The ids list must be non-empty, or the modulo divides by zero.
		List<Integer> keys = typeLabels.get(type).getIds();
		int index = 0;

		switch (type) {
		case TYPE_PHONE : {
			index = phoneItems.size();
			break;
		}
		case TYPE_EMAIL : {
			index = emailItems.size();
			break;
		}
		case TYPE_ADDRESS : {
			index = addressItems.size();
			break;
		}
		case TYPE_IM : {
			index = imItems.size();
			break;
		}
		case TYPE_DAY : {
			index = dayItems.size();
			break;
		}
		case TYPE_OTHER : {
			index = otherItems.size();
			break;
		}
		default:
			break;
		}

		// wrapped is used only when index is below the size, where it equals index.
		int wrapped = index % keys.size();
		return keys.get(index >= keys.size() ? keys.size() - 1 : wrapped);
	}

	public final String[] getLabels(int type) {
		// Names come back in list order, so a picker position matches the index that itemValueAt
		// expects.
		return typeLabels.get(type).
				getNames().toArray(new String[]{});
	}

	/**
	 * One editable row, holding a type code, a subtype code, its own inflated view and one click
	 * listener. A row is not attached to the screen until addItem puts it in a layout.
	 */
	public class ContactItem {
		/** The screen this row belongs to (its listeners reach it through the row). */
		public final AddContactsActivity activity = AddContactsActivity.this;

		public int type;
		/**
		 * Holds the subtype code, which is an id from typeLabels, or 0 for the note row.
		 */
		public int index;

		public View rootView;
		public TextView titleView;
		public TextView subtitleView;
		public EditText valueEdit;
		public Button deleteButton;

		/**
		 * The same listener instance serves the delete button and the title, or the subtitle for
		 * date rows.
		 */
		public View.OnClickListener clickListener = new AddContactClickListener(ContactItem.this);

		public ContactItem(int type, int subtypeCode) {
			this.type = type;
			this.index = subtypeCode;

			this.rootView = AddContactsActivity.this.
					getLayoutInflater().inflate(R.layout.add_contact_item, null);
			this.titleView = (TextView) rootView.findViewById(R.id.add_contact_item_mobile_textview);
			this.subtitleView = (TextView) rootView.findViewById(R.id.add_contact_item_mobile_textview2);
			this.valueEdit = (EditText) rootView.findViewById(R.id.add_contact_item_mobile_edittext);
			this.valueEdit.addTextChangedListener(AddContactsActivity.this.textWatcher);
			this.deleteButton = (Button) rootView.findViewById(R.id.add_contact_item_mobile_Button);
			this.deleteButton.setOnClickListener(clickListener);
			// Runs in the constructor, so typeLabels must already be built.
			this.updateView();
		}

		public final void updateView() {
			// The note row takes its title and hint from string resources rather than from
			// typeLabels.
			if ( this.type != TYPE_OTHER ) {
				BiMap map = typeLabels.get(this.type);
				// The subtype code is looked up in the BiMap to get its name; the map's tag
				// becomes the hint.
				String subtypeString = map.getName(this.index);
				String hint = map.tag;

				this.titleView.setText(subtypeString);
				this.valueEdit.setHint(hint);
				this.titleView.setOnClickListener(clickListener);

				// Date rows show their value in subtitleView and hide valueEdit; taps move from
				// the title to the subtitle.
				if (this.type == TYPE_DAY) {
					this.titleView.setOnClickListener(null);
					this.subtitleView.setOnClickListener(this.clickListener);
					this.valueEdit.setVisibility(View.GONE);
					this.subtitleView.setVisibility(View.VISIBLE);
					this.subtitleView.setHint(hint);
				}

				// Phone rows get the phone keypad.
				if (this.type == TYPE_PHONE) {
					this.valueEdit.setInputType(InputType.TYPE_CLASS_PHONE);					
				}
			} else {
				String noteTitle = AddContactsActivity.this.getResources().
						getString(R.string.note_tip_signin);
				String noteHint = AddContactsActivity.this.getResources().
						getString(R.string.add_contact_other);
				this.valueEdit.setHint(noteHint);
				this.titleView.setText(noteTitle);
			}
		}
	}

	/**
	 * Looks the contact up in contactStore when fromMyContact is true, else in the system
	 * contacts. Nothing is stored when there are no photo bytes or no contact is found.
	 */
	// Accessors and actions the screen's listeners, thread and handler use.

	public static Handler getHandlerOf(AddContactsActivity activity) {
		// Static accessors take the activity explicitly, and each setter returns the value it has
		// just assigned.
		return activity.uiHandler;
	}

	public static ContactDetails buildContactOf(AddContactsActivity activity) {
		return activity.buildContact();
	}

	public static byte[] getPhotoBytesOf(AddContactsActivity activity) {
		return activity.photoBytes;
	}

	public static String getPhotoPathOf(AddContactsActivity activity) {
		return activity.photoPath;
	}

	public static String setPhotoPathOf(AddContactsActivity activity, String path) {
		return activity.photoPath = path;
	}

	public static void savePhotoOf(AddContactsActivity activity, long contactId, boolean fromMyContact) {
		activity.savePhoto(contactId, fromMyContact);
	}

	public static String getInputTextOf(AddContactsActivity activity) {
		return activity.inputText;
	}

	public static String setInputTextOf(AddContactsActivity activity, String text) {
		return activity.inputText = text;
	}

	public static int getDateYearOf(AddContactsActivity activity) {
		return activity.dateYear;
	}

	public static int setDateYearOf(AddContactsActivity activity, int year) {
		return activity.dateYear = year;
	}

	public static int getDateMonthOf(AddContactsActivity activity) {
		return activity.dateMonth;
	}

	public static int setDateMonthOf(AddContactsActivity activity, int month) {
		return activity.dateMonth = month;
	}

	public static int getDateDayOf(AddContactsActivity activity) {
		return activity.dateDay;
	}

	public static int setDateDayOf(AddContactsActivity activity, int day) {
		return activity.dateDay = day;
	}

	public static long setContactIdOf(AddContactsActivity activity, long contactId) {
		// The id set here is what finishWithPhone later returns to the caller.
		return activity.contactId = contactId;
	}

	public static boolean setPhotoChosenOf(AddContactsActivity activity, boolean chosen) {
		return activity.photoChosen = chosen;
	}

	public static Button getSaveButtonOf(AddContactsActivity activity) {
		return activity.saveButton;
	}

	public static Map<Integer, BiMap> getTypeLabelsOf(AddContactsActivity activity) {
		return activity.typeLabels;
	}

	public static boolean hasInputOf(AddContactsActivity activity) {
		return activity.hasAnyInput();
	}

	public static void dismissSavingDialogOf(AddContactsActivity activity) {
		activity.dismissSavingDialog();
	}

	public static void finishWithPhoneOf(AddContactsActivity activity, String phone) {
		activity.finishWithPhone(phone);
	}

	public static void pickHeadImageOf(AddContactsActivity activity) {
		activity.pickHeadImage();
	}

	public static String getItemValueOf(AddContactsActivity activity, int type, int index) {
		return activity.itemValueAt(type, index);
	}

	public static void startSavingOf(AddContactsActivity activity) {
		activity.startSaving();
	}

	public static void removeItemOf(AddContactsActivity activity, ContactItem item) {
		activity.removeItem(item);
	}

	public static void showPickerOf(AddContactsActivity activity, int type, PickListener listener, String title) {
		activity.showPicker(type, listener, title);
	}

	public final void savePhoto(long contactId, boolean fromMyContact) {
		Contact simpleContact = null;
		if (fromMyContact) {
			simpleContact = this.contactStore.getById(contactId);
		} else {
			simpleContact = SystemContactsAccess.getSimpleContactByContactId(this, contactId);
		}

		// The bytes are those from the last crop, or null after "deletePhoto".
		byte[] bitmap = this.photoBytes;
		if ((bitmap != null) && (simpleContact != null)) {
			simpleContact.savePhoto(bitmap, this);
		}
	}

	public final void pickHeadImage() {
		// Debounced here as well as in onClick, since this can also be called through
		// pickHeadImageOf.
		if (ClickGuard.isFastClick()) {
			return;
		}

		// When requestPermission returns false, the chooser is not opened here;
		// AddContactsCallback is handed to the permission request.
		if (!this.requestPermission(
				"AddContactsActivityClickHeadImg", "camera", true,
				new String[]{
						"android.permission.CAMERA",
						"android.permission.READ_EXTERNAL_STORAGE" },
				new AddContactsCallback(this))) {
			return;
		}

		Intent intent = new Intent(AddContactsActivity.this, AddPortraitActivity.class);
		intent.putExtra("from", "AddContactsActivity");
		// Tells the chooser whether a photo is currently set.
		intent.putExtra("selectedPhoto", this.photoChosen);
		startActivityForResult(intent, this.requestPortrait);
	}

	/** Receives the value picked in a chooser. */
	public interface PickListener {
		void onPicked(String dateString);
	}

	/**
	 * For date rows, an empty title starts the picker at today, otherwise title is parsed as
	 * year-month-day. Example: "1990-07-15" gives year 1990, month 6 (0-based for
	 * DatePickerDialog) and day 15. title needs at least three numeric parts separated by dashes,
	 * or parsing throws.
	 */
	public final void showPicker(int type, PickListener listener, String title) {
		if (type == TYPE_DAY) {
			if (DateTextUtil.isEmpty(title)) {
				Calendar c = Calendar.getInstance();
				this.dateYear = c.get(Calendar.YEAR);
				this.dateMonth = c.get(Calendar.MONTH);
				this.dateDay = c.get(Calendar.DAY_OF_MONTH);
			} else {
				String date[] = title.split("-");
				this.dateYear = Integer.parseInt(date[0]);
				this.dateMonth = Integer.parseInt(date[1]) - 1;
				this.dateDay = Integer.parseInt(date[2]);
			}

			/* Shows a dialog. */
			Dialog dialog = new DatePickerDialog(this,
					new BirthdayDateSetListener(this, listener), this.dateYear,
					this.dateMonth, this.dateDay);
			dialog.show();
		} else {
			// Other row types get a list dialog of that type's subtype names; the chosen position
			// goes to AddContactsDialogClickListener.
			String[] labels = getLabels(type);
			new AlertDialog.Builder(this)
			.setTitle(R.string.please_choose)
			.setItems(labels, new AddContactsDialogClickListener(
					this, type, listener))
			.show();
		}
	}
}
