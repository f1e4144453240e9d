/*
 * Shows and edits the signed-in user's own profile: the head picture, the display name, the ID
 * row, the email row, and links to the premium, private number, password and decoy screens.
 * onCreate builds the views, then initData loads the profile from AppState and fills the rows.
 * onResume re-reads the fields and registers a client callback whose handler receives the server's
 * answers. A new head picture passes through request codes: picker (2), then camera (4) or album
 * (5), then the crop screen (6), then decode, show and uploadHeadImage. The static get and invoke
 * helpers give the handler and listener classes access to this instance's state, most of all
 * headBitmap, headImageBytes and the static tempPhotoPath.
 */
package ws.cysano.im.ui.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.account.AccountConstants;
import app.core.AlertHelper;
import app.analytics.GaReporter;
import app.broadcast.Lockouter;
import app.chat.emoticon.PhotoSaver;
import app.countrycode.Country;
import app.core.AppState;
import app.core.FileLog;
import app.guide.ConsentText;
import app.premium.analytics.PremiumFeatureTypes;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.telvivex.dial.GiftTrialManager;
import app.profile.UserProfile;
import app.core.session.SessionState;
import app.ui.dialog2.CustomDialog;
import app.ui.dialog2.ListAlertBuilder;
import app.ui.profile.ActivityTransitioner;
import app.ui.profile.ProfileEditBackgroundHandler;
import app.ui.profile.ProfileEditCallback;
import app.ui.profile.ProfileEditDoneListener;
import app.ui.profile.ProfileEditHandler;
import app.util.AppInstalledUtil;
import app.util.BitmapUtils;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhotoPickerUtil;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserProfileInfo;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.guide_page_new.GuidePageNewTelviVexActivity;
import ws.cysano.im.ui.my_account.bindEmail.GuidePageLinkEmailActivity;
import ws.cysano.im.ui.newfriends.FriendActivity;
import ws.cysano.im.ui.others.CropPictureActivity;
import ws.cysano.im.ui.others.NewPasswordActivity;
import ws.cysano.im.ui.others.PasswordActivity;
import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;
import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Screen for editing the user's own profile.
 */
public class MyProfileEditActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
	// Key for INTENT
	private static final String PHOTO_PATH = "headPath";
	/**
	 * Sent to the add-portrait screen only when a picture is shown and was not deleted during this
	 * visit; the value is the key itself.
	 */
	private static final String GET_DRAWABLE = "getDrawable";
	private static final String COME_FROM = "come";
	private static final String FROM = "from";
	private static final String HEAD = "head";
	
	private final static String TAG = "MyProfileEditActivity";
	/**
	 * onResume registers this handler with clientCallback, so answers to UpdateMyHeadImg,
	 * DeleteMyHeadImg and UpdateMyProfile reach it.
	 */
	public Handler callbackHandler = new ProfileEditHandler(this);
	public Handler updateHandler = new ProfileEditBackgroundHandler(this);

	public TextView titleText;
	/**
	 * Holds the camera's target file between startTakePhoto and request 4, then the album file's
	 * real path, then a fresh path once cropping succeeds; being static, getTempPhotoPath can read
	 * it without an instance.
	 */
	public static String tempPhotoPath;
	public UserProfile profile;
	public Button backButton;// Back to last page
	public Button rightButton;// hidden
	public TextView mobileTip;
	public ImageView headImage;// Head image

	public RelativeLayout userNameLayout;
	public TextView privateTip;//私密
	public TextView privateLabel;
	public TextView userNameText;
	public TextView userNameHint;

	public RelativeLayout kexinIdLayout;
	public TextView kexinIdText;
	public RelativeLayout addPhotoLayout;
	public TextView headTitle;
	public AppState userManager;
	/**
	 * Set true when the picture is deleted and false after a successful crop; while true,
	 * showAddPhotoOptions leaves out GET_DRAWABLE.
	 */
	public boolean headChanged = false;

	public RelativeLayout advancedLayout;
	public TextView advancedTitle;//Premium(Advanced)

	/**
	 * Encoded bytes of the cropped picture from request 6; while non-null, uploadHeadImage sends
	 * them, and they are cleared on delete and in onDestroy.
	 */
	public byte[] headImageBytes;
	public LoadingDialog loadingDialog;

	public RelativeLayout emailLayout;
	public ImageView emailArrow;
	public TextView emailValueText;
    public ImageView emailUnbindIcon;

	/**
	 * Read from the account in initData; applyProfileChanges writes it back into the profile when
	 * its phoneCode differs from the stored one.
	 */
	public Country emailBinding;
	/**
	 * Read from the hasSuperPasswordKey setting; it chooses the branch in updateEmailState and
	 * gates the email row's tap in onClick.
	 */
	public boolean emailFeatureEnabled;

	public String email;
	public RelativeLayout changePwdLayout;
	public RelativeLayout decoyLayout;

    public IClientInstance clientInstance;
    public Jucore jucore;
    public MyClientInstCallback clientCallback;
    public String[] genderOptions;

	public Bitmap headBitmap;

	/**
	 * onLongClick reads an entry by the integer stored in the pressed view's tag, so every tag
	 * must be a valid index into this list.
	 */
	public List<PhoneBean> phoneBeans = new ArrayList<PhoneBean>();
	
	public ListAlertBuilder deleteDialog;
	
	/**
	 * Set just before the delete dialog shows and read by DeleteConfirmListener, because the
	 * dialog and its listener are built once and reused.
	 */
	public String pendingPhoneNumber;

	public String pickerResult;
	
	// Accessors used by the handlers and listeners of this screen
	public static AppState getUserManager(MyProfileEditActivity context){
		return context.userManager;
	}
	
	public static UserProfile getProfile(MyProfileEditActivity context){
		return context.profile;
	}

    public static String getTempPhotoPath(){
        return tempPhotoPath;
    }
    
    public static void callStartTakePhoto(MyProfileEditActivity context){
    	context.startTakePhoto();
    }

	public static LoadingDialog getLoadingDialog(MyProfileEditActivity context){
		return context.loadingDialog;
	}

    public static void invokeReturnToFriend(MyProfileEditActivity context){
    	context.returnToFriendActivity();
    }

	public static void invokeSaveProfile(MyProfileEditActivity context){
		context.saveProfileAndExit();
	}

	public static void invokeUpdateProfile(MyProfileEditActivity context){
		context.updateProfileToServer();
	}

	public static byte[] getHeadImageBytes(MyProfileEditActivity context){
		return context.headImageBytes;
	}

	public static Button getBackButton(MyProfileEditActivity context){
		return context.backButton;
	}

	/**
	 * A null gender is stored as "0"; a non-null gender must parse as a decimal integer, or
	 * Integer.valueOf throws NumberFormatException.
	 */
	public void refreshProfileFields(){
		userNameText.setText(profile.fullName);
		if (profile.gender == null) {
			profile.gender = String.valueOf(0);
		}else{
			int gender = Integer.valueOf(profile.gender).intValue();
		}
	}

	/**
	 * Passes the head image and user name back to FriendActivity
	 */
    public final void returnToFriendActivity(){
		// Only sets the result, under the keys "head" and "name"; the caller still has to finish
		// the screen for FriendActivity to receive it.
		Intent friendIntent = new Intent(this, FriendActivity.class);
		friendIntent.putExtra(HEAD, profile.photoPath);
		friendIntent.putExtra("name", profile.fullName);//user name
		this.setResult(RESULT_OK, friendIntent);
    }
    
    
    /**
	 * Hides the rows that do not apply when opened from My Account
	 */
	public final void hideFieldsForMyAccount(){

		// Runs on every onResume; it only hides rows and never shows them again, so they stay gone
		// for the rest of the visit.
		boolean fromMyAccountFlag = getIntent().getBooleanExtra("fromMyAccount", false);


		if (fromMyAccountFlag) {
			advancedLayout.setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.rl_private_number_main)).setVisibility(View.GONE);//private number
			emailLayout.setVisibility(View.GONE);//email layout(hidden)
			changePwdLayout.setVisibility(View.GONE);
			decoyLayout.setVisibility(View.GONE);
			
			((ImageView)findViewById(R.id.line1)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.line2)).setVisibility(View.GONE);
			((RelativeLayout)findViewById(R.id.line3)).setVisibility(View.GONE);
		}
	}
    /**
     * Shows the profile head image, or the default picture
     */
    public final void loadHeadImage() {
    	headBitmap = profile.getPhotoBitmap();
    	if (headBitmap != null) {
			headImage.setImageBitmap(BitmapUtils.toRoundedCorners(headBitmap, 2000));
		}else{
			headImage.setImageResource(R.drawable.contact_friend_bg);
		}
    	
   }
    
    /**
     * Needs camera and storage permission; when requestPermission returns false the method stops,
     * and ProfileEditCallback is handed over for that case.
     */
    public final void startTakePhoto() {
    	if(!requestPermission(TAG+"TakePhoto", "camera", true, new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE},
    			new ProfileEditCallback(MyProfileEditActivity.this))) {
    		return;
    	}
		// The lock flag is cleared while the camera app is in front, then set back when the camera
		// can't be started or when request 4 returns.
		Lockouter.needLockInBackground=false;
		// Each capture gets a new path; request code 4 sends the photo straight to case 4, which
		// saves it and opens the crop screen.
		tempPhotoPath = PhotoPickerUtil.newZipFilePath();
		try {
			PhotoPickerUtil.takePhoto(this,tempPhotoPath, 4);
		} catch (ActivityNotFoundException e) {
			Lockouter.needLockInBackground=true;
			e.printStackTrace();
		}
	}
    
    /**
     * Uploads the new head image, deletes it, or only updates the profile
     */
    public final void uploadHeadImage() {
		// Three outcomes: a picture with new bytes sends the bytes, a picture without new bytes
		// only updates the profile, and no picture deletes the head image on the server.
		if (headBitmap != null) {
			if (headImageBytes != null) {
					// update and change profile data then update
					// Kxchat server.
					Logger.debug(TAG, " clientInstance.UpdateMyHeadImg(0, 0, base64_imgStr);");
					// NO_WRAP keeps the Base64 text on one line, with no line breaks inside it.
					String base64_imgStr = Base64.encodeToString(headImageBytes,Base64.NO_WRAP);
					clientInstance.UpdateMyHeadImg(0, 0, base64_imgStr);
			} else { // if headImageBytes is null, Does not change
						Logger.debug(TAG, " updateMyProfileToServer");
						FileLog.log("need not to update MyHeadImg");
						updateProfileToServer();
			}
		} else {// delete profile
			Logger.debug(TAG, " clientInstance.DeleteMyHeadImg(0, 0);");
            clientInstance.DeleteMyHeadImg(0, 0);
		}
	}
    
    /**
     * Update UserProfile  to server side
     */
    public final void updateProfileToServer() {
    	Logger.debug(TAG, "updateMyProfileToServer");
		// Sends the whole profile, converted to UserProfileInfo, not just the changed fields.
		UserProfileInfo myInfo=profile.toProfileInfo();
        clientInstance.UpdateMyProfile(0, 0, myInfo);
	}
    
	public final void saveProfileAndExit() {
		// Puts the profile into AppState, calls isStored on it, then clears the profile cache; it
		// does not finish the screen itself.
		userManager.setAccount(profile);
		profile.isStored(this);
		FileUtils.clearProfileCache(this);
	}
    
    /**
	 * Handles the results of the started activities
	 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Request codes: 2 picker, 3 crop through PhotoPickerUtil, 4 camera or crop output, 5
    	// album, 6 crop screen, 7 private number, 8 email linking.
    	switch (requestCode) {
		case 2://Select photo result
			if(resultCode == RESULT_OK){
				// With RESULT_OK the picker is expected to return data carrying a "result" string;
				// a null data here would throw.
				pickerResult = data.getStringExtra("result");
				if("takePhoto".equals(pickerResult)){
					startTakePhoto();
				}else if("choosePhoto".equals(pickerResult)){
					Lockouter.needLockInBackground=false;
					PhotoPickerUtil.pickPhotoFromAlbum(this, 5);
				}else if("deletePhoto".equals(pickerResult)){
					// Clearing the bytes, path and bitmap leaves headBitmap null, so
					// applyProfileChanges drops profile.photoPath and uploadHeadImage takes its
					// delete branch.
					headImageBytes = null;
					tempPhotoPath = null;
					
					if (headBitmap != null && !headBitmap.isRecycled()) {
						headBitmap.recycle();
						headBitmap = null;
					}
					headImage.setImageResource(R.drawable.contact_friend_bg);
					headChanged = true;
					// Example: the profile had a photoPath, so applyProfileChanges returns true
					// and DeleteMyHeadImg is sent; if there was no path and the name is unchanged,
					// nothing is sent.
					if(applyProfileChanges()||headImageBytes!=null){
						loadingDialog.show();
						uploadHeadImage();
						return;
					}
				}
			}
			break;
			case 3:
				if(resultCode==RESULT_OK){
					// Crops the file at tempPhotoPath with request code 4, so the cropped file
					// then takes the camera path through the crop screen.
					PhotoPickerUtil.cropPhoto(this, Uri.fromFile(new File(tempPhotoPath)),  4);
				}
				break;
			case 4: {// Photos captured by the camera
				// Restores the lock flag whatever the result, since startTakePhoto cleared it
				// before leaving.
				Lockouter.needLockInBackground=true;
				if (resultCode == RESULT_OK) {
					Intent intent = new Intent(this, CropPictureActivity.class);
					intent.putExtra(PHOTO_PATH, tempPhotoPath);
					intent.putExtra(COME_FROM, "MyProfileEditActivity");

					// The raw photo is saved before the crop screen opens, so it is kept even if
					// cropping is cancelled.
					PhotoSaver.savePhoto(this, tempPhotoPath);
					startActivityForResult(intent, 6);
				}
				break;
			}
			case 5:{
				Lockouter.needLockInBackground=true;
				if (resultCode == RESULT_OK && data != null && data.getData() != null){
					// The album returns a content Uri; the crop screen takes a file path, so the
					// Uri is turned into a real path first.
					tempPhotoPath = PhotoPickerUtil.getRealPath(this, data.getData());
					
					Intent intent = new Intent(this, CropPictureActivity.class);
					intent.putExtra(PHOTO_PATH, tempPhotoPath);
					intent.putExtra(COME_FROM, "MyProfileEditActivity");
					startActivityForResult(intent, 6);
				}										
				break;
			}
							
			case 6:
			    if(resultCode == RESULT_OK){
			    	// A new picture now exists, so the add-portrait screen may be given
			    	// GET_DRAWABLE again; the fresh path keeps the next capture from writing over
			    	// the file that was just cropped.
			    	headChanged = false;
			    	tempPhotoPath = PhotoPickerUtil.newZipFilePath();
			    	// A missing "bitmap" extra leaves the screen as it was: nothing is shown and
			    	// nothing is sent.
			    	headImageBytes = data.getByteArrayExtra("bitmap");
			    	
			    	if (headImageBytes == null) {
						break;
					}
			    	
						// Throwable also covers OutOfMemoryError from decoding; if decoding
						// returns null, the old picture stays and uploadHeadImage takes its delete
						// branch.
						try {
							   headBitmap = BitmapFactory.decodeByteArray(
									   headImageBytes,0, headImageBytes.length);

								if (headBitmap != null) {
										// Get rounded corners bitmap
									headImage.setImageBitmap(BitmapUtils.toRoundedCorners(headBitmap, 2000));
								}
								loadingDialog.show();
								uploadHeadImage();

							} catch (Throwable e) {
								Logger.logThrowable(e);
						 }	    	
			    }
								
			    break;
			     
			case 7:// Private Phone Number
				if (resultCode == RESULT_OK) {
					Intent callIntent = new Intent(MyProfileEditActivity.this,PrivatePhoneNumberManagerActivity.class);
					startActivity(callIntent);
				}
				break;
				
			case 8:
				// After the email is linked, the linking result is passed on to this screen's
				// caller and the screen closes.
				if (resultCode == RESULT_OK) {
					this.setResult(RESULT_OK, data);//RESULT_OK
					finish();
				}
				
				break;
			default:
				break;
		}
    }
    
    @Override
    @SuppressLint("NewApi")
    public void onClick(View view) {
    	// Taps within 1000 ms of the previous one are ignored, so a double tap can't open two
    	// screens.
    	if(ClickGuard.isFastClick(1000))
    		return;
		
	    switch (view.getId()) {
		case R.id.top_back_btn://back
			finish();
			break;
		case R.id.top_back_rl:
			finish();
			break;
		case R.id.my_profile_advanced_relativelayout:
			Intent intent;

			Intent advanceIntent = new Intent(this, AdvancedVersionActivity.class);
			Intent vaultAdvanceIntent = new Intent(this, VaultAdvancedVersionActivity.class);
			intent = advanceIntent;// AdvancedVersionActivity
			// Builds both intents but starts the vault variant when the vault package check
			// passes.
			if (AppInstalledUtil.isVaultPackage(this)) {// Vault App package
				intent = vaultAdvanceIntent;// VaultAdvancedVersionActivity
			}

			startActivity(intent);
			break;
		case R.id.my_profile_edit_add_photo_img:
		case R.id.my_profile_edit_add_photo_relativelayout:
			showAddPhotoOptions();
			break;
		case R.id.rl_uer_name_main:
			Intent userNameIntent = new Intent(this,MyProfileEditItemActivity.class);
			userNameIntent.putExtra(FROM, 1);
			startActivity(userNameIntent);
			break;
		case R.id.my_profile_edit_kexin_id_RelativeLayout:
			Intent shareIntent = new Intent(this,ShareCysaNoActivity.class);
			shareIntent.putExtra("kexinID", profile.publicUserId);
			startActivity(shareIntent);
			break;
		case R.id.rl_private_number_main:
			// Checks run in order: trial state, then the one-time guide, then whether a number or
			// the feature is available, then analytics and the manager screen.
			if (!GiftTrialManager.getInstance().checkState()) {
				Logger.info(TAG, "can not enter TelviVex");
				//here can not enter Private Number,just return
				Toast.makeText(this,getString(R.string.Key_7000),Toast.LENGTH_SHORT).show();
				return;
			}
			if (ConsentText.canShowConsentText()&& !AlertHelper.isShown()) {
				// While the guide-shown setting is false, the guide opens instead of the manager
				// and the method returns.
				boolean flag = SettingDatabase.getBooleanSetting(AccountConstants.guideShownKey, this);
				//show the guide page if it was not shown yet
				if(!flag){
					Intent guideIntent = new Intent(this, GuidePageNewTelviVexActivity.class);
					startActivity(guideIntent);
					return;	
				}
			}
			// With no active number for the current user and the feature disabled, the tap quietly
			// does nothing.
			if (!TelviVexTableOperation.hasActivePhoneNumber(String.valueOf(AppState.getInstance().getUserId())) && 
					TelviVexUtils.isFeatureDisabled(this)) {
					return;
			}
			GaReporter.logEventIfNotNull(this, "Private Number", "\u70b9\u51fb\u79c1\u5bc6\u53f7\u7801\u884c\u4e8b\u4ef6(profile)", null, 0);
			// Marks the profile screen as the entry source before the manager screen opens.
			AccountConstants.entrySource = AccountConstants.profileSource;
			Intent callIntent = new Intent(MyProfileEditActivity.this,PrivatePhoneNumberManagerActivity.class);
			startActivity(callIntent);

			break;
			
		case R.id.my_profile_email_relativelayout:
			// Linking starts only if the feature is on, the session's email flag is set and no
			// email is stored; its result comes back as request 8.
			if (emailFeatureEnabled && SessionState.isEmailBound() && DateTextUtil.isEmpty(email)) {
				startActivityForResult(new Intent(this,GuidePageLinkEmailActivity.class),8);
			}
			break;
			
		case R.id.my_profile_change_pwd_relativelayout://PasswordActivity
			Intent changePwdIntent = new Intent();
			changePwdIntent.setClass(this, PasswordActivity.class);
			startActivity(changePwdIntent);
			break;
		case R.id.my_profile_create_decoy_relativelayout:
			Intent intentDecoy = new Intent();
			intentDecoy.setClass(this, NewPasswordActivity.class);
			startActivity(intentDecoy);
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_profile_edit1);
		// The views must exist first, because initData writes straight into them.
		initViews();
		initData();
	}
	
    public final void initData() {
    	jucore = Jucore.getInstance();
    	clientInstance = jucore.getClientInstance();

    	// Created here but registered with jucore only in onResume, and unregistered in onDestroy.
    	clientCallback = new MyClientInstCallback(this);

    	userManager = AppState.getInstance(this);
    	profile = userManager.getAccount();
    	
    	genderOptions = getResources().getStringArray(R.array.gender);
    	
    	loadHeadImage();//load Image
    	
    	refreshProfileFields();
    	
		// A zero publicUserId falls back to the internal userId as plain text; any other value
		// goes through the formatted ID string resource.
		if (0 != profile.publicUserId) {
			kexinIdText.setText(getResources().getString(R.string.cysano_id, String.valueOf(profile.publicUserId)));
		} else {
			kexinIdText.setText(profile.userId + "");
		}

    	emailBinding = userManager.getAccount().getAddressLocale(this);
		refreshAdvancedTitle();
		
		// Both settings must be loaded before updateEmailState, which reads them to choose what
		// the email row shows.
		emailFeatureEnabled = SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, MyProfileEditActivity.this);
		email = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);
		updateEmailState();//hidden/show bind email option
	}

    public final void initViews() {
		headTitle = (TextView) findViewById(R.id.tv_head);
		
		backButton = (Button) findViewById(R.id.top_back_btn);
		rightButton = (Button) findViewById(R.id.top_right_btn);
		rightButton.setVisibility(View.GONE);
		
		titleText = (TextView) findViewById(R.id.top_title);
		mobileTip = (TextView) findViewById(R.id.my_profile_edit_mobile_edittext_tip);
		privateTip = (TextView) findViewById(R.id.tv_private);
		headImage = (ImageView) findViewById(R.id.my_profile_edit_add_photo_img);
		userNameHint = (TextView) findViewById(R.id.tv_user_name_hint);
		userNameText = (TextView) findViewById(R.id.tv_user_name);
		privateLabel = (TextView) findViewById(R.id.tv_private);
		userNameLayout = (RelativeLayout) findViewById(R.id.rl_uer_name_main);
		userNameLayout.setOnClickListener(this);
		
		titleText.setText(getString(R.string.Key_5264_my_profile));

		kexinIdText = (TextView)findViewById(R.id.my_profile_edit_kexin_id_textview);
		addPhotoLayout = (RelativeLayout)findViewById(R.id.my_profile_edit_add_photo_relativelayout);
		addPhotoLayout.setOnClickListener(this);
		
		kexinIdLayout = (RelativeLayout) findViewById(R.id.my_profile_edit_kexin_id_RelativeLayout);
		kexinIdLayout.setOnClickListener(this);
       	backButton.setOnClickListener(this);
       	headImage.setOnClickListener(this);
       	backButton.setOnClickListener(this);
       	
       	loadingDialog = new LoadingDialog(this);
       	
       	advancedTitle = (TextView) findViewById(R.id.my_profile_advanced_textview);
		advancedLayout = (RelativeLayout) findViewById(R.id.my_profile_advanced_relativelayout);
		advancedLayout.setOnClickListener(this);
		
		emailLayout = (RelativeLayout) findViewById(R.id.my_profile_email_relativelayout);
		emailLayout.setOnClickListener(this);
		emailArrow = (ImageView) findViewById(R.id.my_profile_email_imageview);
		emailValueText = (TextView) findViewById(R.id.my_profile_email_value_textview);
		emailUnbindIcon = (ImageView) findViewById(R.id.my_profile_email_unbind_imageview);

		changePwdLayout = (RelativeLayout) findViewById(R.id.my_profile_change_pwd_relativelayout);
		changePwdLayout.setOnClickListener(this);
		
		decoyLayout = (RelativeLayout) findViewById(R.id.my_profile_create_decoy_relativelayout);
		decoyLayout.setOnClickListener(this);

	}
	@Override
	public boolean onLongClick(View v) {
		// The tag's text must parse as an int; only entries with sortOrder 3 offer deletion, and
		// returning true consumes the long press for all of them.
		PhoneBean phoneBean = phoneBeans.get(Integer.parseInt(v.getTag().toString()));
		if (phoneBean.sortOrder == 3) {
			showDeletePhoneDialog(phoneBean.phoneNumber);
		}
		return true;
	}
	
	
    @Override
	public void onResume() {
		super.onResume();
		refreshProfileFields();//here refresh username and gender
		hideFieldsForMyAccount();//hide dispensable fields
		
		// Registered on every resume so this screen receives the answers to the requests it sends.
		clientCallback.registHandler(callbackHandler);
		jucore.registInstCallback(clientCallback);
	}
    
    @Override
	public void onDestroy() {
		// The bitmap is recycled only if it is still live, because the delete path in
		// onActivityResult may already have recycled it.
		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
			headBitmap = null;
		}
		headImageBytes = null;
		// Released here, not on pause, so answers to requests sent from onActivityResult still
		// reach this screen; a screen that registered its own since is left as it is.
		if (jucore.getInstCallback() == clientCallback) {
			jucore.unRegistInstCallback();
		}
		// An explicit collection request after the large bitmap and byte array are released.
		System.gc();
		super.onDestroy();
	}
    
    @Override
    public void onStart() {
		super.onStart();
	}
    
    /**
	 * Shows the premium or the advanced version title
	 */
	public final void refreshAdvancedTitle() {
		// isPremium chooses between the advanced title and the premium title.
		if (!PremiumFeatureTypes.isPremium()) {
			advancedTitle.setText(R.string.advan_ver_title);
		} else {
			advancedTitle.setText(R.string.gift_premium_advance);
		}
	}
	/**
	 * Update the profile head image
	 */
	public final void showAddPhotoOptions() {
		Intent addIntent = new Intent(this, AddPortraitActivity.class);
		// GET_DRAWABLE tells the picker a picture exists; the result comes back as request 2.
		if(headBitmap!=null&&!headChanged){
			addIntent.putExtra(GET_DRAWABLE, GET_DRAWABLE);
		}

		addIntent.putExtra(FROM, "MyProfileEditActivity");
		this.startActivityForResult(addIntent, 2);
		//enable animation from API 5 (Eclair v2.0) and up
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (currentapiVersion > 4){
			new ActivityTransitioner(this).overrideTransition(this, R.anim.zoomin, R.anim.zoomout);
		}
	}

	public final void updateEmailRow() {
		// The row shows only when an email is stored, with masked text such as "abc***@x.com".
		if (!DateTextUtil.isEmpty(email)) {// bind success
			emailLayout.setVisibility(View.VISIBLE);
			emailValueText.setText(maskEmail(email));
		}else{// not bind succcess
			emailLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows or hides the email row according to the binding state
	 */
	public final void updateEmailState() {
		// Feature off: the row follows updateEmailRow. Logged in and not bound: same, after
		// setting the text. Bound with an email: read-only, the tap removed and both icons hidden.
		// Bound without one: "not set" with the icons shown. Logged out: hidden.
		if (!emailFeatureEnabled) {
			updateEmailRow();
		} else {
			if (SessionState.isLoggedIn()) {
				if (!SessionState.isEmailBound()) {
					emailValueText.setText(maskEmail(email));
					updateEmailRow();
				} else {// binded with email
					if (!DateTextUtil.isEmpty(email)) {
						emailLayout.setOnClickListener(null);
						emailValueText.setText(maskEmail(email));
						emailUnbindIcon.setVisibility(View.GONE);// hidden relieve
						emailArrow.setVisibility(View.INVISIBLE);//->hiden
					}else{// bind fail
						emailArrow.setVisibility(View.VISIBLE);//show
						emailValueText.setText(getResources().getString(R.string.Key_6542_not_set));
						emailUnbindIcon.setVisibility(View.VISIBLE);//bind fail
					}
				}
			} else {
				Logger.info(TAG, "eppp or");
				emailLayout.setVisibility(View.GONE);
			}
		}
	}
	
    /**
	 * Copies the edited values into the profile; returns whether anything changed
	 */
	public final boolean applyProfileChanges() {
		// Changes the profile in memory only; the caller decides whether to upload. True means at
		// least one of the name, the locale or the cleared photo path changed.
		boolean saveRequired = false;
		
		if (isDifferent(profile.fullName, userNameText.getText().toString().trim())) {
			profile.fullName = userNameText.getText().toString().trim();
			saveRequired = true;
		}
		if (emailBinding != null) {
			// Only phoneCode is compared; if it matches, the stored locale is kept even when other
			// fields differ.
			if (isDifferent(profile.getAddressLocale(this).phoneCode, emailBinding.phoneCode)) {
				profile.setAddressLocale(emailBinding);
				saveRequired = true;
			}
		}
		if (headBitmap == null && profile.photoPath!= null){
			profile.photoPath = null;
			saveRequired = true;
		}
		return saveRequired;
	}
    public final boolean isDifferent(String original, String changed) {
		// A null original counts as changed only for non-empty text: (null, "") is false, (null,
		// "Ann") is true, and ("Ann", null) is true.
		if (original == null) {
			return changed != null && changed.length() != 0;
		} else {
			return !original.equals(changed);
		}
	}
    
	public static void invokeShowResultDialog(MyProfileEditActivity context, int type) {
		context.showResultDialog(type);
	}

	/**
	 * Type 4 is success, and its OK button runs ProfileEditDoneListener; 5 is failure, 6 is the
	 * name-length warning, and other values show nothing.
	 */
	public final void showResultDialog(int type) {
		CustomDialog cust;
		switch (type) {
		case 4://The information is modified successfully
			cust = new CustomDialog(this);
			cust.setTitle(R.string.myprofileedit_activity_save_personal);
			cust.showMessageResource(R.string.myprofileedit_activity_save_change_success);
			cust.setPositiveButton(R.string.myprofileedit_activity_save_confim, new ProfileEditDoneListener(this));
			cust.show();
			break;
		case 5://Information for Change Failure
			cust = new CustomDialog(this);
			cust.setTitle(R.string.tip);
			cust.showMessageResource(R.string.myprofileedit_activity_update_fail);
			cust.setPositiveButton(R.string.myprofileedit_activity_save_confim, null);
			cust.show();
			break;
		case 6:
			cust = new CustomDialog(this);
			cust.setTitle(R.string.tip);
			cust.showMessageResource(R.string.profile_name_length);
			cust.setPositiveButton(R.string.myprofileedit_activity_save_confim, null);
			cust.show();
			break;

		default:
			break;
		}
	}
	
	private class DeleteConfirmListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Index 0 is the first entry of the password_delete array; other items close the
			// dialog without deleting anything.
			case 0:
				// Delete
				Logger.info(TAG, " DeleteListener == callee:" + pendingPhoneNumber);
				TelviVexTableOperation.deletePhoneNumber(String.valueOf(AppState.getInstance().getUserId()), pendingPhoneNumber);
				break;
			}
		}
	}
	/**
	 * Asks whether to delete the given phone number
	 */
	public final void showDeletePhoneDialog(String phoneNumber) {
		pendingPhoneNumber = phoneNumber;
		// The dialog is built once and reused; only pendingPhoneNumber changes between shows.
		if (deleteDialog == null) {
			DeleteConfirmListener myListener = new DeleteConfirmListener();
			deleteDialog = new ListAlertBuilder(this, myListener);
			String[] strings = getResources().getStringArray(R.array.password_delete);
			deleteDialog.showItems(strings);
			deleteDialog.setTitle(R.string.private_dialog_title_delete_order);
		}
		deleteDialog.show();

	}

	/**
	 * Masks the second half of the part before '@' with stars
	 */
	public String maskEmail(String address) {
		// Example "abcde@x": atIndex 5, half 2.5, ceil 3 gives three stars, floor 2 keeps "ab", so
		// the result is "ab***@x". "abcdef@x" gives "abc***@x". An address starting with '@' still
		// gets one star.
		if (!DateTextUtil.isEmpty(address) && address.contains("@")) {
			int atIndex = address.indexOf("@");
			double half = atIndex / 2.0;
			String stars = "*";
			for (int i = 0; i < (int) Math.ceil(half) - 1; i++) {
				stars = stars + "*";
			}
			int start = (int) Math.floor(half);
			// only the part before '@' is masked
			return address.substring(0, start) + stars + address.substring(atIndex);
		}
		// Returns null for empty input or input without '@', so setText shows an empty row.
		return null;
	}
	
}
