/*
 * Edits one contact, either from the app's own encrypted list or from the system address book, and
 * writes the edits back, including converting a contact between the two stores. onCreate binds the
 * views, reads the intent and then fills the form. Each phone, email, address, IM, birthday or
 * note value becomes a ContactItem row, kept both in a per-type list and in that type's layout
 * container. saveContact rebuilds the shared ContactDetails object from those rows, and
 * submitChanges starts ContactsDetailsEditThread for the save. Deletion and moves run on worker
 * threads that report back only through the handler, by message code; the static accessors at the
 * end give the handler and listener classes access to this activity's state.
 */
package ws.cysano.im.ui.contacts;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.telvivex.db.MatchedFriendDao;
import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.ContactDetails;
import app.contact.data.ContactList;
import app.contact.data.ContactPhone;
import app.contact.data.NumberRecord;
import app.contact.data.SystemContactsAccess;
import app.core.callback.AesEncryptor;
import app.group.session.FriendManager;
import app.countrycode.BiMap;
import app.call.listeners.CallLogDeleter;
import app.base.core.ui.friends.helper.ContactNumberSaver;
import app.chat.emoticon.PhotoSaver;
import app.ui.dialog2.CustomDialog;
import app.contacts.handler.ActivityTransitionHelper;
import app.contacts.handler.BirthdaySetListener;
import app.contacts.handler.ContactAvatarRunnable;
import app.contacts.handler.ContactsDetailsEditHandler;
import app.contacts.handler.ContactsDetailsEditSaveClickListener;
import app.contacts.handler.ContactsDetailsEditStartClickListener;
import app.contacts.handler.ContactsDetailsEditSubmitClickListener;
import app.contacts.handler.ContactsDetailsEditThread;
import app.contacts.handler.DialogChoiceListener;
import app.contacts.handler.DoneButtonTextWatcher;
import app.contacts.handler.EditActivityDialogListener;
import app.contacts.handler.EditDeleteClickListener;
import app.contacts.handler.PhoneFieldClickListener;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.ClickGuard;
import app.util.CompatStringUtil;
import app.util.ContactImporter;
import app.util.ContactLabelMaps;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneNumberFormatter;
import app.util.PhotoPickerUtil;
import app.util.SoftKeyboardUtil;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.service.GenericService;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.others.CropPictureActivity;
import ws.cysano.im.ui.user.AddPortraitActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ContactsDetailsEditActivity1 extends BaseActivity implements View.OnClickListener {
	/**
	 * Every worker thread in this class (MoveContactThread, SaveContactThread) and saveContact
	 * sends its outcome here as a Message instead of touching views. The codes used here are 819,
	 * -2 and messageSaveDone.
	 */
	public Handler handler = new ContactsDetailsEditHandler(this);// 处理线程消息

	/**
	 * When a child opened with this code returns result 2, onActivityResult passes 2 on to this
	 * screen's caller. The photo flow also uses the literal codes 4 (camera), 5 (album) and 6
	 * (crop) in onActivityResult, so new codes must not reuse those values.
	 */
	public final int requestCodeEdit = 1;

	public final int requestCodeAddPortrait = 2;

	public final int requestCodeDefault = 3;

	public final int requestCodeMisc = 99;

	/**
	 * The single ContactDetails being edited. It is loaded in readIntentExtras and mutated in
	 * place by clearContactLists and copyFormToContact during a save, so its lists hold the form's
	 * values only after a save has started.
	 */
	public ContactDetails contact;

	/**
	 * Iterated in copyFormToContact to find the first friend whose number matches one of the typed
	 * phone numbers.
	 */
	public FriendManager friendManager;

	/**
	 * The app's own contact list. onResume uses it to check that an in-app contact still exists.
	 */
	public ContactList contactStore;

	/**
	 * Assigned in onCreate and again in readIntentExtras. It supplies the contact list, the
	 * friends and, through AppState.getInstance(), the user id used by the worker threads.
	 */
	public AppState sessionManager;

	/** 编辑按钮 */
	public Button editButton;

	/** 头像框 */
	public ImageView headImage;

	/** 联系人的照片 */
	public Bitmap headBitmap;

	/** 联系人名字 */
	public EditText nicknameEdit;

	/** 是否为内部联系人 */
	public boolean fromContacts;

	/** 是否加密 */
	public CheckBox encryptedBox;

	/** 联系人的手机号码 */
	public List<ContactItem> phoneItems = null;

	/** 联系人的邮件 */
	public List<ContactItem> emailItems = null;

	/** 联系人的地址 */
	public List<ContactItem> addressItems = null;

	/** 联系人的IM */
	public List<ContactItem> imItems = null;

	/** 联系人的生日 */
	public List<ContactItem> dayItems = null;

	/** 联系人的备注 */
	public List<ContactItem> otherItems = null;

	/** 联系人的昵称 */
	public EditText nicknameInput;

	/** 联系人项的类型 */
	public static final class ContactItemType {
		/**
		 * These codes serve three purposes: the ContactItem.type of each row, the keys into
		 * fieldTypes, and the type values read from ContactPhone items in fillFields. Changing one
		 * value would break all three uses.
		 */
		public static final int PHONE = 0;

		public static final int EMAIL = 1;

		public static final int IM = 2;

		public static final int ADDRESS = 3;

		public static final int NOTE = 4;

		public static final int BIRTHDAY = 5;
	}

	/**
	 * Built by ContactLabelMaps.buildTipTexts in readIntentExtras. For each item type it gives the
	 * label ids, their names and a tag used as the input hint. nextLabelId, the type pickers and
	 * ContactItem.updateLabels all read it, so no row can be created before readIntentExtras has
	 * run.
	 */
	public Map<Integer, BiMap> fieldTypes = null;

	/**
	 * Only compared by value in showMoveDialog. requestMove passes it to get the single confirm
	 * dialog.
	 */
	public final int dialogConvertTip1 = 536870913;

	/**
	 * Selects the two-choice variant in showMoveDialog, whose buttons are save and delete.
	 */
	public final int dialogConvertTip2 = 536870914;

	/**
	 * Passed by requestMove as the moveType handed to the move dialog's listeners.
	 */
	public final int mergeType = 2;

	/**
	 * Changed only when a phone number arrives with the intent; otherwise it keeps the layout's
	 * text.
	 */
	public TextView tipText;

	/**
	 * The what code SaveContactThread sends once the contact and its records have been removed.
	 */
	public final int messageSaveDone = 1365;

	/**
	 * The "number" intent extra. When it is non-empty, fillFields appends a prefilled phone row
	 * and showAddNumberTip changes the tip text.
	 */
	public String phoneNumber;

	/** LinearLayout-添加电话项目的容器 */
	public LinearLayout phoneLayout;

	/** LinearLayout-添加邮件的项目的容器 */
	public LinearLayout emailLayout;

	/** LinearLayout-添加地址项目的容器 */
	public LinearLayout addressLayout;

	/** LinearLayout-添加IM项目的容器 */
	public LinearLayout imLayout;

	/** LinearLayout-添加生日项目的容器 */
	public LinearLayout dayLayout;

	/** LinearLayout-添加备注项目的容器 */
	public LinearLayout otherLayout;

	/** RelativeLayout-昵称整个布局 */
	public RelativeLayout nicknameLayout;

	/** RelativeLayout-添加电话项目的按钮 */
	public RelativeLayout phoneAddButton;

	/** RelativeLayout-添加电子邮件项目的按钮 */
	public RelativeLayout emailAddButton;

	/** RelativeLayout-添加地址项目的按钮 */
	public RelativeLayout addressAddButton;

	/** RelativeLayout-添加IM项目的按钮 */
	public RelativeLayout imAddButton;

	/** RelativeLayout-添加生日项目的按钮 */
	public RelativeLayout dayAddButton;

	/** RelativeLayout-添加备注项目的按钮 */
	public RelativeLayout otherAddButton;

	public int actionType;

	/** 头像选择画面返回的结果 */
	public String pickResult;

	/** 联系人ID */
	public long contactsId;

	/**
	 * Holds the camera output path, or the album file's real path, until the crop result replaces
	 * it with a png path named after contactsId. getHeadBytes later passes it to storePhoto.
	 */
	public String photoPath;

	public boolean photoChanged = false;

	public boolean loaded = true;

	/**
	 * One shared watcher instance is attached to both name fields and to every row's value field,
	 * so any text change anywhere in the form reaches the same DoneButtonTextWatcher.
	 */
	public TextWatcher nicknameWatcher = new DoneButtonTextWatcher(this);

	/**
	 * pickedYear, pickedMonth and pickedDay seed the birthday DatePickerDialog. pickedMonth is
	 * zero-based, like Calendar.MONTH, and all three are also exposed through static setters.
	 */
	public int pickedYear;

	public int pickedMonth;

	public int pickedDay;

	/**
	 * Created lazily by deleteContact, made non-cancelable, and reused for any later delete.
	 */
	public LoadingDialog loadingDialog;

	public boolean saving = false;

	public boolean moving = false;

	public boolean deleting = false;

	/**
	 * Replaced on every submit. showDialogCancelable enables cancel, and submitChanges then turns
	 * cancel off again so the user cannot dismiss the save in progress.
	 */
	public LoadingDialog saveDialog;

	/** 跳转的intent */
	public Intent pendingIntent;

	/**
	 * The row most recently created. onClick and fillFields assign it before addItem, and
	 * fillFields then writes the loaded value into it.
	 */
	public ContactItem currentItem = null;

	public Button moveButton;

	public Button deleteButton;

	/** 头像是否被删除 */
	public boolean headRemoved;

	/**
	 * Finishes at once when KexinApp.clientReady is false, before any view is set up. None of the
	 * fields are initialised in that case, so later lifecycle callbacks must not assume they are.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KexinApp application = (KexinApp) this.getApplication();
		if (!KexinApp.clientReady) {
			Logger.info("MainActivity", "app not initialized, skip");
			this.finish();
			return;
		}
		// Android requires requestWindowFeature to be called before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_details_edit);
		sessionManager = AppState.getInstance(this);
		contactStore = sessionManager.getPhoneNumbers();
		friendManager = sessionManager.getFriends();
		// The order of these calls matters. readIntentExtras touches nicknameLayout, nicknameInput
		// and encryptedBox, which bindViews looks up. fillFields needs the contact and fieldTypes,
		// which readIntentExtras sets.
		bindViews();// 绑定控件id
		readIntentExtras();// 读取传入的数据
		showAddNumberTip();
		fillFields();// 填充该联系人的资料
	}

	@Override
	public void onStart() {
		super.onStart();
		GenericService.helper.startHolder();
	}

	@Override
	public void onStop() {
		super.onStop();
		GenericService.helper.initNotificationManager();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Runs on every return to the screen, for example after the photo picker or a move dialog. It
	 * looks the contact up again in the store it came from and closes the screen when the contact
	 * is gone.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Contact c = null;
		if (this.fromContacts) {
			c = contactStore.getById(contact.contactId);
		} else {
			c = SystemContactsAccess.getSimpleContactByContactId(this, contact.contactId);
		}
		if (c == null) {
			this.finish();
		}
	}

	@Override
	public void onDestroy() {
		// The head bitmap is recycled before super.onDestroy, because only this activity
		// references it.
		BitmapUtils2.recycleBitmap(headBitmap);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Taps that ClickGuard flags as too fast are dropped, so a double tap cannot add two rows
		// or start two saves.
		if (ClickGuard.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		// 电话增加布局
		case R.id.contacts_details_edit_add_contact_phone_add_RelativeLayout:
			currentItem = new ContactItem(ContactItemType.PHONE, nextLabelId(ContactItemType.PHONE));
			addItem(currentItem);
			break;
		// 邮件增加布局
		case R.id.contacts_details_edit_add_contact_email_add_RelativeLayout:
			currentItem = new ContactItem(ContactItemType.EMAIL, nextLabelId(ContactItemType.EMAIL));
			addItem(currentItem);
			break;
		// 地址增加布局
		case R.id.contacts_details_edit_add_contact_address_add_RelativeLayout:
			currentItem = new ContactItem(ContactItemType.ADDRESS, nextLabelId(ContactItemType.ADDRESS));
			addItem(currentItem);
			break;
		// IM增加布局
		case R.id.contacts_details_edit_add_contact_im_add_RelativeLayout:
			currentItem = new ContactItem(ContactItemType.IM, nextLabelId(ContactItemType.IM));
			addItem(currentItem);
			break;
		// 生日增加布局
		case R.id.contacts_details_edit_add_contact_day_add_RelativeLayout:
			currentItem = new ContactItem(ContactItemType.BIRTHDAY, nextLabelId(ContactItemType.BIRTHDAY));
			addItem(currentItem);
			break;
		// 备注增加布局
		case R.id.contacts_details_edit_add_contact_other_add_RelativeLayout:
			// Note rows always use label 0 and skip nextLabelId, since updateLabels shows fixed
			// texts for notes. addItem then hides the note add button, so this button can create
			// only one note row.
			currentItem = new ContactItem(ContactItemType.NOTE, 0);
			addItem(currentItem);
			break;
		// 返回
		case R.id.contacts_details_edit_top_back_button:
			SoftKeyboardUtil.hideSoftKeyboard(ContactsDetailsEditActivity1.this);
			this.finish();
			break;
		// 完成
		case R.id.contacts_details_edit_top_edit_button:
			requestSubmit();
			break;
		// 头像
		case R.id.contacts_details_edit_head_image:
			changeHeadImage();
			break;
		// 删除按钮
		case R.id.delete_button:
			requestDelete();
			break;
		// 转移按钮
		case R.id.move_button:
			requestMove();
			break;
		default:
			break;
		}
	}

	/**
	 * 委托删除
	 */
	public final void requestDelete() {
		this.showDeleteDialog(2);
	}

	/**
	 * 委托提交
	 */
	public final void requestSubmit() {
		submitChanges();
	}

	/**
	 * 委托更新头像
	 */
	public final void changeHeadImage() {
		// Both camera and storage permission are requested. When requestPermission returns false,
		// the method returns and no picker is opened.
		String[] neededPermissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE };
		boolean isHasCameraPermission = requestPermission("ContactsDetailEditActivityClickHeadImg", "camera", true,
				neededPermissions, new EditActivityDialogListener(ContactsDetailsEditActivity1.this));
		if (!isHasCameraPermission)
			return;
		Intent intent = new Intent(ContactsDetailsEditActivity1.this, AddPortraitActivity.class);
		// The "getDrawable" extra is set only while an image is shown and has not been removed,
		// which tells AddPortraitActivity that a current photo exists.
		if (null != headImage && null != headImage.getDrawable() && !headRemoved) {
			intent.putExtra("getDrawable", "getDrawable");
		}
		intent.putExtra("from", "ContactsDetailsEditActivity");
		// AddPortraitActivity answers under requestCodeAddPortrait with a "result" string that
		// onActivityResult dispatches on.
		startActivityForResult(intent, requestCodeAddPortrait);
		if (Build.VERSION.SDK_INT > 4)
			new ActivityTransitionHelper(this).overrideTransition(this, R.anim.zoomin, R.anim.zoomout);
	}

	/**
	 * 委托移动
	 */
	public final void requestMove() {
		// The confirm button of this dialog runs ContactsDetailsEditSaveClickListener with
		// isFinish false and mergeType.
		showMoveDialog(dialogConvertTip1, false, mergeType);
	}

	/**
	 * 删除确认对话框
	 */
	public void showDeleteDialog(int aRequestCode) {
		// Only request code 2 shows anything; other codes are ignored. OK hands off to
		// EditDeleteClickListener, and cancel has no listener, so it just closes the dialog.
		if (aRequestCode == 2) {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(R.string.contacts_context_menu_delete);
			dialog.showMessageResource(R.string.contacts_delete_context);
			dialog.setPositiveButton(R.string.ok, new EditDeleteClickListener(this, dialog));
			dialog.setNegativeButton(R.string.cancel, null);
			dialog.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The photo flow is chained through these cases. The picker result leads to camera (4) or
		// album (5); either one, on success, copies the file with PhotoSaver and opens
		// CropPictureActivity (6). The crop returns the "bitmap" bytes, which become headBitmap.
		switch (requestCode) {
		// 后退
		case requestCodeEdit:
			if (resultCode == 2) {
				setResult(2);
			}
			break;
		// 更新头像
		case requestCodeAddPortrait:
			if (resultCode == RESULT_OK) {
				// With RESULT_OK, data is expected to be non-null here.
				pickResult = data.getStringExtra("result");
				if ("takePhoto".equals(pickResult)) {
					// A fresh path is created before the camera starts and kept in the field, so
					// case 4 knows where the photo was written when its result arrives.
					photoPath = PhotoPickerUtil.newZipFilePath();
					PhotoPickerUtil.takePhoto(this, photoPath, 4);
				} else if ("choosePhoto".equals(pickResult)) {
					PhotoPickerUtil.pickPhotoFromAlbum(this, 5);
				} else if ("deletePhoto".equals(pickResult)) {
					// Removing the photo sets headRemoved, so getHeadBytesOrNull returns null. In
					// saveContact's plain update path, null bytes delete the stored photo and its
					// png file.
					photoPath = null;
					if (headBitmap != null && !headBitmap.isRecycled()) {
						headBitmap.recycle();
						headBitmap = null;
					}
					headImage.setImageBitmap(null);
					headRemoved = true;
				}
			}
			break;
		// 拍照结束，保存照片
		case 4:
			if (resultCode == RESULT_OK) {
				PhotoSaver.save(ContactsDetailsEditActivity1.this, photoPath);
				Intent intent = new Intent(ContactsDetailsEditActivity1.this, CropPictureActivity.class);
				intent.putExtra("headPath", photoPath);
				intent.putExtra("come", "ContactsDetailsEditActivity");
				startActivityForResult(intent, 6);
			}
			break;
		// 选择照片，保存照片
		case 5:
			if (resultCode == RESULT_OK && data.getData() != null) {
				Uri uri = data.getData();
				// Turns the album's content Uri into a file path, so the same PhotoSaver and crop
				// steps as the camera branch can be used.
				photoPath = PhotoPickerUtil.getRealPath(ContactsDetailsEditActivity1.this, uri);
				PhotoSaver.save(ContactsDetailsEditActivity1.this, photoPath);
				Intent intent = new Intent(ContactsDetailsEditActivity1.this, CropPictureActivity.class);
				intent.putExtra("headPath", photoPath);
				intent.putExtra("come", "ContactsDetailsEditActivity");
				startActivityForResult(intent, 6);
			}
			break;
		// 剪辑照片，更新头像
		case 6:
			if (resultCode == RESULT_OK) {
				byte[] photoBytes = data.getByteArrayExtra("bitmap");
				// The png path is named after contactsId. For example, id 42 gives
				// getPngPath("42"), and that path is what storePhoto later receives.
				photoPath = PhotoPickerUtil.getPngPath("" + contactsId);

				if (photoBytes == null) {
					return;
				}

				// 回收内存
				if (headBitmap != null && !headBitmap.isRecycled()) {
					headBitmap.recycle();
					headBitmap = null;
				}

				headBitmap = null;
				// Decoding is wrapped in a catch of Throwable, so a failure such as running out of
				// memory is only logged. headBitmap then stays null and the shown image is left
				// unchanged.
				try {
					headBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
					headRemoved = false;
				} catch (Throwable t) {
					Logger.logThrowable(t);
				}

				// 回收内存
				Bitmap oldbitmap = headImage.getDrawingCache();
				if (oldbitmap != null && !oldbitmap.isRecycled()) {
					oldbitmap.recycle();
				}
				if (headBitmap != null) {
					// Only a rounded copy is displayed. headBitmap keeps the unrounded crop, and
					// getHeadBytes encodes that when saving.
					headImage.setImageBitmap(BitmapUtils.toRoundedCorners(headBitmap, 2000));
				}
			}
			break;
		}
	}

	/**
	 * 绑定控件ID
	 */
	public final void bindViews() {
		// 后退按钮
		((Button) this.findViewById(R.id.contacts_details_edit_top_back_button)).setOnClickListener(this);
		// 完成按钮
		editButton = (Button) this.findViewById(R.id.contacts_details_edit_top_edit_button);
		// Click handling for the back, done, head, add, move and delete views all goes through
		// this activity's onClick switch.
		editButton.setOnClickListener(this);
		// 头像
		headImage = (ImageView) this.findViewById(R.id.contacts_details_edit_head_image);
		headImage.setOnClickListener(this);
		// 名字
		nicknameEdit = (EditText) this.findViewById(R.id.contacts_details_edit_nickname_textview);
		// Both the main name field and the nickname field feed the same watcher as the row value
		// fields.
		nicknameEdit.addTextChangedListener(nicknameWatcher);// 输入框变化监听器
		// 是否加密联系人
		encryptedBox = (CheckBox) this.findViewById(R.id.contacts_details_edit_encrypted_checkbox);
		// ----------实现：添加联系人项--start---------------
		// 添加电话的项目容器
		phoneLayout = (LinearLayout) this.findViewById(R.id.contacts_details_edit_add_contact_phone_linearlayout);
		// 添加邮件的项目容器
		emailLayout = (LinearLayout) this.findViewById(R.id.contacts_details_edit_add_contact_email_linearlayout);
		// 添加地址的项目容器
		addressLayout = (LinearLayout) this.findViewById(R.id.contacts_details_edit_add_contact_address_linearlayout);
		// 添加IM的项目容器
		imLayout = (LinearLayout) this.findViewById(R.id.contacts_details_edit_add_contact_im_linearlayout);
		// 添加生日的项目容器
		dayLayout = (LinearLayout) this.findViewById(R.id.contacts_details_edit_add_contact_day_linearlayout);
		// 添加备注的项目容器
		otherLayout = (LinearLayout) this.findViewById(R.id.contacts_details_edit_add_contact_other_linearlayout);
		// 昵称的项目
		nicknameLayout = (RelativeLayout) findViewById(R.id.add_contact_item_nickname_relativelayout);
		nicknameInput = (EditText) findViewById(R.id.add_contact_item_nickname_edittext);
		nicknameInput.addTextChangedListener(nicknameWatcher); // 输入框变化监听器
		// 提示文字
		tipText = (TextView) findViewById(R.id.contacts_details_edit_text);
		// 添加电话的按钮
		phoneAddButton = (RelativeLayout) findViewById(R.id.contacts_details_edit_add_contact_phone_add_RelativeLayout);
		phoneAddButton.setOnClickListener(this);
		// 添加邮件的按钮
		emailAddButton = (RelativeLayout) findViewById(R.id.contacts_details_edit_add_contact_email_add_RelativeLayout);
		emailAddButton.setOnClickListener(this);
		// 添加地址的按钮
		addressAddButton = (RelativeLayout) findViewById(R.id.contacts_details_edit_add_contact_address_add_RelativeLayout);
		addressAddButton.setOnClickListener(this);
		// 添加IM的按钮
		imAddButton = (RelativeLayout) findViewById(R.id.contacts_details_edit_add_contact_im_add_RelativeLayout);
		imAddButton.setOnClickListener(this);
		// 添加生日的按钮
		dayAddButton = (RelativeLayout) findViewById(R.id.contacts_details_edit_add_contact_day_add_RelativeLayout);
		dayAddButton.setOnClickListener(this);
		// 添加备注的按钮
		otherAddButton = (RelativeLayout) findViewById(R.id.contacts_details_edit_add_contact_other_add_RelativeLayout);
		otherAddButton.setOnClickListener(this);

		// 存放联系人项目容器
		phoneItems = new ArrayList<ContactItem>();
		// These lists must exist before the first addItem call. Each list mirrors the children of
		// its layout in the same order, as long as rows are added and removed only through addItem
		// and removeItem.
		emailItems = new ArrayList<ContactItem>();
		addressItems = new ArrayList<ContactItem>();
		imItems = new ArrayList<ContactItem>();
		dayItems = new ArrayList<ContactItem>();
		otherItems = new ArrayList<ContactItem>();

		// 转移按钮
		moveButton = (Button) this.findViewById(R.id.move_button);
		moveButton.setOnClickListener(this);
		// 删除按钮
		deleteButton = (Button) this.findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(this);
	}

	/**
	 * 读取传入的数据
	 */
	public final void readIntentExtras() {
		// The extras and their defaults are "contacts_id" (-1), "contacts_from" (true) and
		// "isChecked" (the value of fromContacts). With no extras at all, the screen therefore
		// treats the contact as an encrypted in-app contact with id -1.
		sessionManager = AppState.getInstance(this);
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("number");
		contactsId = intent.getLongExtra("contacts_id", -1);
		fromContacts = getIntent().getBooleanExtra("contacts_from", true);
		// The default ties the checkbox to the source store. A caller that omits "isChecked" gets
		// the box checked exactly when the contact comes from the app's own list.
		boolean isEncrypted = intent.getBooleanExtra("isChecked", fromContacts);

		if (fromContacts) {
			contact = new ContactDetails(contactsId, true, this);
		} else {
			contact = SystemContactsAccess.getFullContactByContactId(this, contactsId);
		}

		// The nickname row is shown only for a checked contact. hasInput and copyFormToContact
		// read the nickname only when fromContacts is true.
		if (isEncrypted) {
			nicknameLayout.setVisibility(View.VISIBLE);
			nicknameInput.setText(contact.nickname);
			encryptedBox.setChecked(true);
		} else {
			nicknameLayout.setVisibility(View.GONE);
			encryptedBox.setChecked(false);
		}

		// This must be built before fillFields, because creating any ContactItem calls
		// updateLabels, which reads fieldTypes.
		fieldTypes = ContactLabelMaps.buildTipTexts(this);
	}

	public final void showAddNumberTip() {
		// With no incoming number, the tip keeps the layout's default text.
		if (!StringUtil.isEmpty(phoneNumber)) {
			tipText.setText(R.string.pn_add_number_to_contact);
		}
	}

	/**
	 * 画面填充（联系人的资料）
	 */
	public final void fillFields() {
		// 显示头像
		loadHeadImage();
		// The head image is loaded first, then the name is filled in and one row is created per
		// stored value.
		nicknameEdit.setText(contact.displayName);

		// 添加各种类型
		for (ContactPhone item : contact.items) {
			// Stored values that are empty produce no row, so blanks saved earlier do not come
			// back as empty rows.
			if (!StringUtil.isEmpty(item.number)) {
				int itemType = item.type;
				currentItem = new ContactItem(itemType, item.subType);
				addItem(currentItem);
				if (itemType == ContactItemType.BIRTHDAY) {
					// Birthday rows hide valueEdit and show dateText (see updateLabels), so the
					// stored date must be written to dateText.
					currentItem.dateText.setText(item.number);
				} else {
					currentItem.valueEdit.setText(item.number);
				}
			}
		}
		// 有传入号码时，自动填充新号码到电话
		if (!StringUtil.isEmpty(phoneNumber)) {
			// The incoming number is added as an extra phone row after the stored ones. Its label
			// comes from nextLabelId, which depends on how many phone rows already exist.
			currentItem = new ContactItem(ContactItemType.PHONE, nextLabelId(ContactItemType.PHONE));
			addItem(currentItem);
			currentItem.valueEdit.setText(phoneNumber);
		}
		// 如果没有，强制显示
		if (phoneItems.isEmpty()) {
			// This guarantees at least one phone row, so phoneItems.get(0) below cannot fail. An
			// email row is ensured the same way.
			currentItem = new ContactItem(ContactItemType.PHONE, nextLabelId(ContactItemType.PHONE));
			addItem(currentItem);
		}
		if (emailItems.isEmpty()) {
			currentItem = new ContactItem(ContactItemType.EMAIL, nextLabelId(ContactItemType.EMAIL));
			addItem(currentItem);
		}
		phoneItems.get(0).itemView.requestFocus();
	}

	/**
	 * Linear scan that returns the first friend whose contactsId equals the given id. It returns
	 * null for an empty list or when nothing matches.
	 */
	public final Friend findFriend(ArrayList<Friend> friends, long contactId) {
		Friend friend = null;
		for (Friend f : friends) {
			if (f.contactsId == contactId) {
				friend = f;
				break;
			}
		}
		return friend;
	}

	/**
	 * 加载联系人头像
	 */
	public final void loadHeadImage() {
		Bitmap headDrawable = null;
		// In-app contacts load their image by the contactId string. System contacts decode raw
		// photo bytes, and an empty or missing byte array counts as no photo, which shows the
		// default drawable.
		if (contact.isLocal) {
			headDrawable = contact.loadBitmap("" + contact.contactId);
		} else {
			byte[] bytes = contact.loadPhoto(this);
			if (bytes != null && bytes.length > 0) {
				headDrawable = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
			}
		}
		if (headDrawable == null) {
			headImage.setImageResource(R.drawable.contact_friend_bg);
		} else {
			try {
				// Queued on the view through ContactAvatarRunnable instead of being set directly.
				// A failure to queue is only logged.
				headImage.post(new ContactAvatarRunnable(this, headDrawable));
			} catch (Throwable t) {
				Logger.logThrowable(t);
			}
		}
	}

	/**
	 * 有输入内容时提交修改
	 */
	public final void submitChanges() {
		SoftKeyboardUtil.hideSoftKeyboard(ContactsDetailsEditActivity1.this);
		// When every field is blank, submitting does nothing and gives no feedback. Otherwise the
		// save dialog is shown before ContactsDetailsEditThread starts.
		if (hasInput()) {
			saveDialog = new LoadingDialog(this);
			showDialogCancelable(saveDialog, this);
			saveDialog.setCancelable(false);
			new ContactsDetailsEditThread(this).start();
		}
	}

	/**
	 * 判断是否有输入内容
	 */
	public final boolean hasInput() {
		// Returns true on the first field whose trimmed text is non-empty. The order is name,
		// nickname (in-app contacts only), phone, email, address, IM, birthday dates and notes.
		// For example, a form whose only text is "  " in an email row yields false.
		if (!"".equals(nicknameEdit.getText().toString().trim())) {
			return true;
		}
		if (this.fromContacts) {
			if (!"".equals(nicknameInput.getText().toString().trim())) {
				return true;
			}
		}
		if (null != phoneItems && !phoneItems.isEmpty()) {
			for (ContactItem item : phoneItems) {
				if (!"".equals(item.valueEdit.getText().toString().trim())) {
					return true;
				}
			}
		}
		if (null != emailItems && !emailItems.isEmpty()) {
			for (ContactItem item : emailItems) {
				if (!"".equals(item.valueEdit.getText().toString().trim())) {
					return true;
				}
			}
		}
		if (null != addressItems && !addressItems.isEmpty()) {
			for (ContactItem item : addressItems) {
				if (!"".equals(item.valueEdit.getText().toString().trim())) {
					return true;
				}
			}
		}
		if (null != imItems && !imItems.isEmpty()) {
			for (ContactItem item : imItems) {
				if (!"".equals(item.valueEdit.getText().toString().trim())) {
					return true;
				}
			}
		}
		if (null != dayItems && !dayItems.isEmpty()) {
			for (ContactItem item : dayItems) {
				if (!"".equals(item.dateText.getText().toString().trim())) {
					return true;
				}
			}
		}
		if (null != otherItems && !otherItems.isEmpty()) {
			for (ContactItem item : otherItems) {
				if (!"".equals(item.valueEdit.getText().toString().trim())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Rebuilds the contact from the form and writes it to the right store. clearContactLists must
	 * run before copyFormToContact, or the rows would be appended to the old values. The photo
	 * bytes are read after the copy.
	 */
	public final boolean saveContact() {
		byte[] bytes = null;
		// 清除所有联系人详情
		clearContactLists(contact);
		copyFormToContact(contact);
		// 获取照片字节
		bytes = getHeadBytesOrNull(contact);

		// isLocal says where the contact is stored now, and the checkbox says where it should be.
		// When they differ, the contact is moved between the app list and the system contacts
		// instead of being updated in place.
		if (contact.isLocal != encryptedBox.isChecked()) {
			// The matched friend is looked up by the current contactId before the move, because
			// the contact gets a new id in its new store.
			ArrayList<Friend> friends = MatchedFriendDao.getFriendsByAuthorityId(AppState.getInstance().getUserId(), this);
			long friendId = contact.contactId;
			Friend friend = findFriend(friends, friendId);
			if (!encryptedBox.isChecked()) {
				// 转为系统联系人
				ContactNumberSaver contactNumberSaver = new ContactNumberSaver();
				CallLogDeleter logDeleter = new CallLogDeleter();
				contact.isLocal = false;
				long contactId = contact.contactId;
				// The system contact is inserted only when removal from the app list succeeded.
				boolean deleted = sessionManager.getPhoneNumbers().deleteContact(contact, this);
				if (deleted) {
					// A new id above 0 means the insert worked. Only then is the matched friend
					// record repointed to the new id, and message 819 sent.
					long newId = SystemContactsAccess.insertContact(this, contact);// 用于保存系统新建联系人成功后生成的新id
					if ((friend != null) && (newId > 0)) {
						MatchedFriendDao.updateMatchedFriend(friend.id, newId, true, this);
						Message message = handler.obtainMessage();
						message.what = 819;
						handler.sendMessage(message);
					}

					if (contact.numbers != null) {
						for (int i = 0; i < contact.numbers.size(); i++) {
							String n = contact.numbers.get(i).number;
						}
					}
					// The photo is saved for the converted contact. The bytes are null when the
					// head image was removed.
					contact.savePhoto(bytes, this);
				}
			} else {
				// 转为加密联系人
				ContactNumberSaver contactNumberSaver = new ContactNumberSaver();
				CallLogDeleter logDeleter = new CallLogDeleter();
				// Going the other way, the system raw contacts are deleted first. Only when at
				// least one row was deleted is the contact added to the app list and marked local.
				int sysDeleted = SystemContactsAccess.deleteRawContactsByContactId(this, contact.contactId);
				if (sysDeleted > 0) {
					contact.isLocal = true;
					long newId = sessionManager.getPhoneNumbers().addContact(contact.displayName, "", "", "", contact, contact, this);
					if ((friend != null) && (newId > 0)) {
						MatchedFriendDao.updateMatchedFriend(friend.id, newId, false, this);
						Message message = handler.obtainMessage();
						message.what = 819;
						handler.sendMessage(message);
					}
					// The old photo is deleted before the current bytes are saved under the
					// contact's new store.
					contact.deletePhoto(this);
					contact.savePhoto(bytes, this);
				}
			}
		} else {
			// 更新联系人的资料
			contact.update(this);
			// 删除或保存该联系人照片
			if (bytes != null) {
				// Bytes are null when the head was removed or no photo could be loaded. In that
				// case both the stored photo and the png file for contactsId are deleted.
				contact.savePhoto(bytes, this);
			} else {
				contact.deletePhoto(this);
				PhotoPickerUtil.deletePhotoFile(this, contactsId);
			}
			// 更新并排序内部联系人
			if (contact.isLocal) {
				// 编辑内部联系人昵称
				String displayName = nicknameEdit.getText().toString().trim();
				// For in-app contacts, the cached Contact in the app list is patched directly, and
				// its updatedTime is reset to 0. When the display name changed, the sortKey is
				// recomputed and the whole list is resorted, so its order follows the new name.
				ContactList phoneNumbers = sessionManager.getPhoneNumbers();
				Contact changingContact = null;
				changingContact = phoneNumbers.getById(contact.contactId);
				changingContact.nickname = contact.nickname;
				changingContact.numbers = contact.numbers;
				changingContact.friendId = contact.friendId;
				changingContact.updatedTime = 0;
				if (!displayName.equals(changingContact.displayName)) {
					changingContact.displayName = displayName;
					changingContact.sortKey = CompatStringUtil.convertTextAlt(displayName);
					if (phoneNumbers != null) {
						Collections.sort(phoneNumbers);
					}
				}
			}
		}
		return true;
	}

	public final void clearContactLists(ContactDetails contact) {
		// 清除所有联系人详情
		if (contact.numbers != null) {
			// Lists that exist are emptied in place, so every holder of the same list object sees
			// them empty. Missing lists are created, so copyFormToContact can add to them without
			// null checks.
			contact.numbers.clear();
		} else {
			contact.numbers = new ArrayList<ContactPhone>();
		}

		if (contact.emails != null) {
			contact.emails.clear();
		} else {
			contact.emails = new ArrayList<ContactPhone>();
		}

		if (contact.ims != null) {
			contact.ims.clear();
		} else {
			contact.ims = new ArrayList<ContactPhone>();
		}

		if (contact.addresses != null) {
			contact.addresses.clear();
		} else {
			contact.addresses = new ArrayList<NumberRecord>();
		}

		if (contact.events != null) {
			contact.events.clear();
		} else {
			contact.events = new ArrayList<ContactPhone>();
		}

		if (contact.note != null) {
			// The note ends up "" in both branches. A form with no note rows therefore saves an
			// empty note.
			contact.note = "";
		} else {
			contact.note = new String();
		}
	}

	public final byte[] getHeadBytesOrNull(Contact c) {
		// After a removal, null is returned even if a stored photo exists, which makes saveContact
		// delete or clear the photo.
		if (headRemoved) {
			return null;
		} else {
			return getHeadBytes(c);
		}
	}

	public final byte[] getHeadBytes(Contact c) {
		byte[] bytes = null;
		// A newly cropped bitmap is encoded to bytes and also passed to storePhoto with photoPath
		// and the contact's photoState. Without a new bitmap, the photo already stored for the
		// contact is loaded, so an unchanged image is saved again as is.
		if (headBitmap != null) {
			bytes = BitmapUtils2.bitmapToBytes(headBitmap);
			contact.storePhoto(bytes, photoPath, this, c.photoState);
		} else {
			// 获取联系人照片
			bytes = contact.loadPhoto(this);
		}
		return bytes;
	}

	/** 从输入框拷贝值到联系人中 */
	public final boolean copyFormToContact(ContactDetails contact) {
		// 获取名字
		String s = nicknameEdit.getText().toString().trim();
		// The trimmed name goes into both contactName.displayName and displayName, and the sortKey
		// is derived from it below. A nickname is kept only for in-app contacts and is cleared
		// otherwise.
		contact.contactName.displayName = s;
		contact.displayName = s;
		if (this.fromContacts) {
			contact.nickname = nicknameInput.getText().toString().trim();
		} else {
			contact.nickname = "";
		}

		contact.sortKey = CompatStringUtil.convertTextAlt(contact.contactName.displayName);

		// 获取所有电话
		boolean foundFriend = false;
		// Each phone row keeps its trimmed text in number. If digitsOnly leaves anything, two
		// encodings are joined with a single space into encryptedValue: one of the full digits and
		// one with the country code stripped. Only rows with such a value are added to numbers, so
		// a row without digits is dropped.
		AesEncryptor encryptor = new AesEncryptor();
		for (ContactItem i : phoneItems) {
			ContactPhone item = new ContactPhone();
			item.subType = i.labelId;
			item.type = i.type;
			item.number = i.valueEdit.getText().toString().trim();
			String number = PhoneNumberFormatter.digitsOnly(item.number);
			if (!StringUtil.isEmpty(number)) {
				String encodedNumber = encryptor.encode(number.getBytes());
				String encodedLocalNumber = encryptor.encode(PhoneNumberFormatter.stripCountryCode(number, Jucore.getInstance().getPhoneNumberParser().GetCountryCode(number)).getBytes());
				encodedNumber = encodedNumber + " " + encodedLocalNumber;
				item.encryptedValue = encodedNumber;
				contact.numbers.add(item);
			}
			// Friend matching stops at the first row, in row order, whose number matches any
			// friend. If rows A and B match different friends, friendId is A's friend's kID. With
			// no match at all, friendId becomes 0.
			if (!foundFriend) {
				for (Friend f : friendManager) {
					if (f == null) {
						continue;
					}
					if (PhoneNumberFormatter.isSamePhoneNumber(f.number, item.number, this)) {
						contact.friendId = f.kID;
						foundFriend = true;
						break;
					}
				}
			}
		}
		if (!foundFriend) {
			contact.friendId = 0;
		}

		// 获取所有邮箱
		for (ContactItem i : emailItems) {
			ContactPhone item = new ContactPhone();
			item.subType = i.labelId;
			item.type = i.type;
			item.number = i.valueEdit.getText().toString().trim();
			contact.emails.add(item);
		}

		// 获取所有地址
		for (ContactItem i : addressItems) {
			NumberRecord item = new NumberRecord();
			item.labelId = i.labelId;
			item.value = i.valueEdit.getText().toString().trim();
			contact.addresses.add(item);
		}

		// 获取所有IM
		for (ContactItem i : imItems) {
			ContactPhone item = new ContactPhone();
			item.subType = i.labelId;
			item.type = i.type;
			item.number = i.valueEdit.getText().toString().trim();
			contact.ims.add(item);
		}

		// 获取所有生日
		for (ContactItem i : dayItems) {
			ContactPhone item = new ContactPhone();
			item.subType = i.labelId;
			item.type = i.type;
			item.number = i.dateText.getText().toString().trim();
			contact.events.add(item);
		}

		// 获取所有备注
		for (ContactItem i : otherItems) {
			// Each note row overwrites contact.note, so the last note row wins.
			contact.note = i.valueEdit.getText().toString().trim();
		}
		return true;
	}

	/** 显示可取消的进度条 */
	public final void showDialogCancelable(LoadingDialog dialog, Context context) {
		dialog.setCancelEnabled(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	/** 显示Item类型选择对话框 */
	public final void showTypePicker(int itemType, PickCallback lisitener, String alreadyDate) {
		// Birthday rows get a DatePickerDialog, and every other type gets a list of label names
		// handled by DialogChoiceListener. Both pass the choice to the given PickCallback.
		if (itemType == ContactItemType.BIRTHDAY) {
			// 生日的日期选择器提取默认日期并显示
			if (StringUtil.isEmpty(alreadyDate)) {
				Calendar c = Calendar.getInstance();
				pickedYear = c.get(Calendar.YEAR);
				pickedMonth = c.get(Calendar.MONTH);
				pickedDay = c.get(Calendar.DAY_OF_MONTH);
			} else {
				// An existing date is split on "-" and the month is reduced by 1 for the
				// zero-based picker. For example, "1990-05-17" gives 1990, 4 and 17. A value not
				// made of three numeric parts makes parseInt or the array index throw.
				String[] dateString = alreadyDate.split("-");
				pickedYear = Integer.parseInt(dateString[0]);
				pickedMonth = Integer.parseInt(dateString[1]) - 1;
				pickedDay = Integer.parseInt(dateString[2]);
			}
			DatePickerDialog picker = new DatePickerDialog(this, new BirthdaySetListener(this, lisitener), pickedYear, pickedMonth, pickedDay);
			picker.show();
		} else {
			// 其他类型是显示类型选择对话框
			new AlertDialog.Builder(this).setTitle(R.string.please_choose).setItems(getTypeNames(itemType), new DialogChoiceListener(this, itemType, lisitener)).show();
		}

	}

	/** 根据item类型返回该item类型对应的类型描述集合 */
	public final String[] getTypeNames(int itemType) {
		// The names come in the BiMap's list order, so the position a user taps in the dialog is a
		// position in this list.
		return fieldTypes.get(itemType).getNames().toArray(new String[0]);
	}

	/** 根据item类型和id返回该ID对应的描述 */
	public final String getTypeName(int itemType, int id) {
		// The id is used as a position in the names list. A null entry falls back to the generic
		// "other" string.
		String s = fieldTypes.get(itemType).getNames().get(id);
		if (s == null) {
			return getResources().getString(R.string.im_tip_other);
		}
		return s;
	}

	/** 根据类型生成标签ID */
	public final int nextLabelId(int itemType) {
		// The label for a new row depends on how many rows of that type exist and on the label of
		// the last one. Note rows never set lastId, so for them only the count matters.
		List<Integer> idSet = fieldTypes.get(itemType).getIds();
		int count = 0;
		int lastId = -1;
		switch (itemType) {
		case ContactItemType.PHONE:
			count = phoneItems.size();
			if (count > 0) {
				lastId = phoneItems.get(count - 1).labelId;
			}
			break;
		case ContactItemType.EMAIL:
			count = emailItems.size();
			if (count > 0) {
				lastId = emailItems.get(count - 1).labelId;
			}
			break;
		case ContactItemType.IM:
			count = imItems.size();
			if (count > 0) {
				lastId = imItems.get(count - 1).labelId;
			}
			break;
		case ContactItemType.ADDRESS:
			count = addressItems.size();
			if (count > 0) {
				lastId = addressItems.get(count - 1).labelId;
			}
			break;
		case ContactItemType.NOTE:
			count = otherItems.size();
			break;
		case ContactItemType.BIRTHDAY:
			count = dayItems.size();
			if (count > 0) {
				lastId = dayItems.get(count - 1).labelId;
			}
			break;
		}
		// For example, with ids [1,2,3]: no rows gives offset 0, so id 1. One row labelled 2 gives
		// offset 1, so id 2. Three or more rows give the last position, so id 3. If the last row's
		// label is 0, a random position is chosen instead.
		int offset = count % idSet.size(); // 获取应该找到的id在id集合中的索引
		if (count >= idSet.size()) {
			offset = idSet.size() - 1;
		} else {
			if (lastId != -1) {
				if (lastId == 0) {
					Random random = new Random();
					offset = random.nextInt(idSet.size());
				}
			}
		}
		return idSet.get(offset);
	}

	/** 从该类型集合中移除item并刷新画面 **/
	public final void removeItem(ContactItem item) {
		// The row is removed from both its list and its layout, so the two stay in step. Add
		// buttons that addItem hid come back once the count drops below the limit.
		switch (item.type) {
		case ContactItemType.PHONE:
			phoneItems.remove(item);
			phoneLayout.removeView(item.itemView);
			break;
		case ContactItemType.EMAIL:
			emailItems.remove(item);
			emailLayout.removeView(item.itemView);
			break;
		case ContactItemType.IM:
			imItems.remove(item);
			imLayout.removeView(item.itemView);
			break;
		case ContactItemType.ADDRESS:
			addressItems.remove(item);
			addressLayout.removeView(item.itemView);
			break;
		case ContactItemType.NOTE:
			otherItems.remove(item);
			otherLayout.removeView(item.itemView);
			if (otherItems.size() < 1) {
				otherAddButton.setVisibility(View.VISIBLE);
			}
			break;
		case ContactItemType.BIRTHDAY:
			dayItems.remove(item);
			dayLayout.removeView(item.itemView);
			// Birthday rows are limited to the number of birthday label ids, so removing one makes
			// the add button visible again.
			int birthdayCount = fieldTypes.get(ContactItemType.BIRTHDAY).getIds().size();
			if (dayItems.size() < birthdayCount) {
				dayAddButton.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/** 在该类型集合中增加item并刷新画面 **/
	public final void addItem(ContactItem item) {
		// The row is appended to its list and layout and given focus. A note add button hides
		// after one note. The birthday add button hides when the rows reach the number of birthday
		// label ids; with 2 ids, the second row hides it.
		switch (item.type) {
		case ContactItemType.PHONE:
			phoneItems.add(item);
			phoneLayout.addView(item.itemView);
			item.itemView.requestFocus();
			break;
		case ContactItemType.EMAIL:
			emailItems.add(item);
			emailLayout.addView(item.itemView);
			item.itemView.requestFocus();
			break;
		case ContactItemType.IM:
			imItems.add(item);
			imLayout.addView(item.itemView);
			item.itemView.requestFocus();
			break;
		case ContactItemType.ADDRESS:
			addressItems.add(item);
			addressLayout.addView(item.itemView);
			item.itemView.requestFocus();
			break;
		case ContactItemType.NOTE:
			otherItems.add(item);
			otherLayout.addView(item.itemView);
			item.itemView.requestFocus();
			if (otherItems.size() >= 1) {
				otherAddButton.setVisibility(View.GONE);
			}
			break;
		case ContactItemType.BIRTHDAY:
			dayItems.add(item);
			dayLayout.addView(item.itemView);
			item.itemView.requestFocus();
			int birthdayCount = fieldTypes.get(ContactItemType.BIRTHDAY).getIds().size();
			if (dayItems.size() >= birthdayCount) {
				dayAddButton.setVisibility(View.GONE);
			}
			break;
		}
	}

	/** 显示转移提示对话框 */
	public final void showMoveDialog(int dialogId, boolean isFinish, int moveType) {
		// tip1 shows one confirm button, while tip2 offers save or delete, each through its own
		// listener carrying isFinish and moveType. Any other id shows nothing.
		switch (dialogId) {
		case dialogConvertTip1:
			// 转移按钮保存文案
			CustomDialog convertDialog1 = new CustomDialog(this);
			convertDialog1.setTitle(R.string.info);
			convertDialog1.showMessageResource(R.string.pull_in_convert_tip1);
			convertDialog1.setNegativeButton(R.string.cancel, null);
			convertDialog1.setPositiveButton(R.string.ok, new ContactsDetailsEditSaveClickListener(this, isFinish, moveType));
			convertDialog1.show();
			break;
		case dialogConvertTip2:
			// 转移按钮并删除文案
			CustomDialog convertDialog2 = new CustomDialog(this);
			convertDialog2.setTitle(R.string.info);
			convertDialog2.showMessageResource(R.string.pull_in_convert_tip2);
			convertDialog2.setPositiveButton(R.string.pull_in_convert_save, new ContactsDetailsEditStartClickListener(this, isFinish, moveType));
			convertDialog2.setNegativeButton(R.string.pull_in_convert_delete, new ContactsDetailsEditSubmitClickListener(this, isFinish, moveType));
			convertDialog2.show();
			break;
		default:
			break;
		}
	}

	/** 类型选择回调 */
	public interface PickCallback {
		/**
		 * Receives the text chosen in a label list or produced by the date picker's listener.
		 */
		public void onPicked(String picked);
	}

	/**
	 * Static bridge so the worker threads and the handler classes can call findFriend.
	 */
	public static Friend findFriendFor(ContactsDetailsEditActivity1 activity, ArrayList<Friend> friends, long contactId) {
		return activity.findFriend(friends, contactId);
	}

	/** 联系人项 **/
	public class ContactItem {
		/** View-代表整个布局 */
		public View itemView;

		/** TextView-代表item类型（如主页/手机/工作/Google等） */
		public TextView labelText;

		/** TextView-代表生日item的值 */
		public TextView dateText;

		/** EditText-代表item值（如手机号码/邮箱地址等） */
		public EditText valueEdit;

		/** Button-代表item后面的删除按钮 */
		public Button removeButton;

		/** 类型ID：用于区分phone，email，address，IM，other */
		public int type;

		/** 标签ID：item在其类型下的具体标签 */
		public int labelId;

		/** The screen this row belongs to (its listeners reach it through the row). */
		public final ContactsDetailsEditActivity1 activity = ContactsDetailsEditActivity1.this;

		/**
		 * One listener instance serves the remove button, the label text and the birthday date
		 * text of this row.
		 */
		public View.OnClickListener clickListener = new PhoneFieldClickListener(this);

		/**
		 * The type and labelId must be set before updateLabels runs, because the labels and hints
		 * are looked up from them.
		 */
		public ContactItem(int itemType, int uniqueId) {
			this.type = itemType;
			this.labelId = uniqueId;
			// The row is inflated without a parent, so it is attached to a container only when
			// addItem adds it.
			itemView = getLayoutInflater().inflate(R.layout.add_contact_item, null);
			labelText = (TextView) itemView.findViewById(R.id.add_contact_item_mobile_textview);
			dateText = (TextView) itemView.findViewById(R.id.add_contact_item_mobile_textview2);
			valueEdit = (EditText) itemView.findViewById(R.id.add_contact_item_mobile_edittext);
			valueEdit.addTextChangedListener(nicknameWatcher); // 输入框变化监听器
			removeButton = (Button) itemView.findViewById(R.id.add_contact_item_mobile_Button);
			removeButton.setOnClickListener(clickListener);
			updateLabels();
		}

		/**
		 * Lets outside listeners re-render a row after they change its type or labelId.
		 */
		public static void refreshItem(ContactItem item) {
			item.updateLabels();
		}

		public final void updateLabels() {
			if (type != ContactItemType.NOTE) {
				// The label name comes from labelId and falls back to the "other" string, and the
				// BiMap's tag becomes the input hint.
				String s = fieldTypes.get(type).getName(labelId);
				String defalutTip = fieldTypes.get(type).tag;
				if (s == null) {
					s = getResources().getString(R.string.im_tip_other);
				}
				labelText.setText(s);
				valueEdit.setHint(defalutTip);
				labelText.setOnClickListener(clickListener);

				if (type == ContactItemType.BIRTHDAY) {
					// On birthday rows the label is not clickable; tapping the date text opens the
					// picker instead, since valueEdit is hidden.
					labelText.setOnClickListener(null);
					dateText.setOnClickListener(clickListener);
					valueEdit.setVisibility(View.GONE);
					dateText.setVisibility(View.VISIBLE);
					dateText.setHint(defalutTip);
				} else if (type == ContactItemType.PHONE) {
					valueEdit.setInputType(InputType.TYPE_CLASS_PHONE);
				} else if (type == ContactItemType.EMAIL) {
					valueEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				}
			} else {
				// Notes show fixed texts, and their label gets no click listener, so a note's
				// label cannot be changed.
				String note = getResources().getString(R.string.note_tip_signin);
				String tip = getResources().getString(R.string.add_contact_other);
				valueEdit.setHint(tip);
				labelText.setText(note);
			}
		}
	}

	/**
	 * Moves the contact between stores on a worker thread and reports the outcome to the handler.
	 * It always sends message -2, with arg1 set to 1 when notifyUser is set, and a bundle holding
	 * fromType and whether the move succeeded.
	 */
	public class MoveContactThread extends Thread {
		public boolean notifyUser = false;

		public boolean toContacts;

		public int fromType;

		public MoveContactThread(boolean toContacts, int fromType, boolean notifyUser) {
			this.toContacts = toContacts;
			this.fromType = fromType;
			this.notifyUser = notifyUser;
		}

		@Override
		public void run() {
			ArrayList<Friend> friends = MatchedFriendDao.getFriendsByAuthorityId(AppState.getInstance().getUserId(), ContactsDetailsEditActivity1.this);
			ContactNumberSaver contactNumberSaver = new ContactNumberSaver();

			Friend friend = findFriendFor(ContactsDetailsEditActivity1.this, friends, contact.contactId);

			// The pre-move id is kept so that, after moving out of the app list, the record index
			// entry under that id can be removed.
			long oldId = contact.contactId;
			long newId = ContactImporter.moveContact(contact, toContacts, ContactsDetailsEditActivity1.this);
			if (!toContacts && newId > 0 && AppState.getInstance().getRecordIndex() != null) {
				AppState.getInstance().getRecordIndex().remove(oldId);
			}
			// The matched friend is repointed, and 819 sent, only when the move produced a new id
			// above 0.
			if ((friend != null) && (newId > 0)) {
				MatchedFriendDao.updateMatchedFriend(friend.id, newId, toContacts, ContactsDetailsEditActivity1.this);
				Message message = handler.obtainMessage();
				message.what = 819;
				handler.sendMessage(message);
			}
			if ((newId > 0) && (!toContacts) && (contact.numbers != null)) {
				for (int i = 0; i < contact.numbers.size(); i++) {
					String n = contact.numbers.get(i).number;
				}
			}

			// This message is sent whether or not the move succeeded; hasMove tells the handler
			// which case occurred.
			Message message = handler.obtainMessage();
			message.what = -2;
			message.arg1 = notifyUser ? 1 : 0;
			Bundle bundle = new Bundle();
			bundle.putInt("fromType", fromType);
			bundle.putBoolean("hasMove", newId > 0); // 根据新的id是否大于0来判断是否转移成功
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	private class SaveContactThread extends Thread {
		@Override
		public void run() {
			// Removes the current contact on a worker thread: from the app list, then each of its
			// number records, then its matched friend row. It sends 819 when a friend row existed
			// and always sends messageSaveDone at the end.
			Contact con = contact;
			int userId = AppState.getInstance().getUserId();

			ContactNumberSaver contactNumberSaver = new ContactNumberSaver();
			CallLogDeleter logDeleter = new CallLogDeleter();

			ArrayList<Friend> friends = MatchedFriendDao.getFriendsByAuthorityId(userId, ContactsDetailsEditActivity1.this);
			boolean isFriend = false;

			// The numbers removed below come from the contact object held in memory, so they are
			// still available after the list deletion.
			AppState.getInstance().getPhoneNumbers().deleteContact(con, ContactsDetailsEditActivity1.this);
			// 删除该联系人的号码记录
			if (con.numbers != null) {
				for (int i = 0; i < con.numbers.size(); i++) {
					String n = con.numbers.get(i).number;
					contactNumberSaver.removeNumber(ContactsDetailsEditActivity1.this, n, userId, con.contactId);
				}
			}
			Friend lf = findFriendFor(ContactsDetailsEditActivity1.this, friends, con.contactId);
			if ((lf != null)) {
				MatchedFriendDao.deleteByLocalId(con.contactId, ContactsDetailsEditActivity1.this);
				isFriend = true;
			}
			if (isFriend) {
				Message message = handler.obtainMessage();
				message.what = 819;
				handler.sendMessage(message);
			}
			Message message = handler.obtainMessage();
			message.what = messageSaveDone;
			handler.sendMessage(message);
		}
	}

	/**
	 * The static accessors from here on give the handler, listener and thread classes access to
	 * this activity's fields and methods. Each one only reads, writes or calls.
	 */
	public static Intent setPendingIntent(ContactsDetailsEditActivity1 activity, Intent intent) {
		return activity.pendingIntent = intent;
	}

	public static String getTypeNameFor(ContactsDetailsEditActivity1 activity, int itemType, int id) {
		return activity.getTypeName(itemType, id);
	}

	public static void removeItemFor(ContactsDetailsEditActivity1 activity, ContactItem item) {
		activity.removeItem(item);
	}

	public static void showTypePickerFor(ContactsDetailsEditActivity1 activity, int itemType, PickCallback callback, String date) {
		activity.showTypePicker(itemType, callback, date);
	}

	public static int setPickedYear(ContactsDetailsEditActivity1 activity, int value) {
		return activity.pickedYear = value;
	}

	public static int setPickedMonth(ContactsDetailsEditActivity1 activity, int value) {
		return activity.pickedMonth = value;
	}

	public static int setPickedDay(ContactsDetailsEditActivity1 activity, int value) {
		return activity.pickedDay = value;
	}

	public static LoadingDialog getSaveDialog(ContactsDetailsEditActivity1 activity) {
		return activity.saveDialog;
	}

	public static LoadingDialog setSaveDialog(ContactsDetailsEditActivity1 activity, LoadingDialog dialog) {
		return activity.saveDialog = dialog;
	}

	public static Intent getPendingIntent(ContactsDetailsEditActivity1 activity) {
		return activity.pendingIntent;
	}

	public static ImageView getHeadImage(ContactsDetailsEditActivity1 activity) {
		return activity.headImage;
	}

	public static boolean runSave(ContactsDetailsEditActivity1 activity) {
		return activity.saveContact();
	}

	public static Handler getHandler(ContactsDetailsEditActivity1 activity) {
		return activity.handler;
	}

	public static void runChangeHeadImage(ContactsDetailsEditActivity1 activity) {
		activity.changeHeadImage();
	}

	public static TextWatcher getTextWatcher(ContactsDetailsEditActivity1 activity) {
		return activity.nicknameWatcher;
	}

	public static Map<Integer, BiMap> getFieldTypes(ContactsDetailsEditActivity1 activity) {
		return activity.fieldTypes;
	}

	public static int getPickedYear(ContactsDetailsEditActivity1 activity) {
		return activity.pickedYear;
	}

	public static ContactDetails getContact(ContactsDetailsEditActivity1 activity) {
		return activity.contact;
	}

	public static int getPickedMonth(ContactsDetailsEditActivity1 activity) {
		return activity.pickedMonth;
	}

	public static int getPickedDay(ContactsDetailsEditActivity1 activity) {
		return activity.pickedDay;
	}

	public static void runDelete(ContactsDetailsEditActivity1 activity) {
		activity.deleteContact();
	}

	public static LoadingDialog getLoadingDialog(ContactsDetailsEditActivity1 activity) {
		return activity.loadingDialog;
	}

	public static boolean isFromContacts(ContactsDetailsEditActivity1 activity) {
		return activity.fromContacts;
	}

	public static int getActionType(ContactsDetailsEditActivity1 activity) {
		return activity.actionType;
	}

	public static boolean isPhotoChanged(ContactsDetailsEditActivity1 activity) {
		return activity.photoChanged;
	}

	public static boolean runHasInput(ContactsDetailsEditActivity1 activity) {
		return activity.hasInput();
	}

	public static Button getEditButton(ContactsDetailsEditActivity1 activity) {
		return activity.editButton;
	}

	public static boolean setLoaded(ContactsDetailsEditActivity1 activity, boolean value) {
		return activity.loaded = value;
	}

	public static LoadingDialog setLoadingDialog(ContactsDetailsEditActivity1 activity, LoadingDialog dialog) {
		return activity.loadingDialog = dialog;
	}

	public static long setContactsId(ContactsDetailsEditActivity1 activity, long value) {
		return activity.contactsId = value;
	}

	public final void deleteContact() {
		// The loading dialog is created once and reused. It stays open until the handler receives
		// messageSaveDone from SaveContactThread.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
		new SaveContactThread().start();
	}
}
