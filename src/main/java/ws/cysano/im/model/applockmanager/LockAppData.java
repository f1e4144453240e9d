package ws.cysano.im.model.applockmanager;

import android.os.Parcel;
import android.os.Parcelable;

import app.applock.parcel.LockAppDataParcelCreator;

/**
 * An app under the app lock, as a row of the appLock table (LockAppTable). The lock screen's
 * settings are kept in the row's columns: the background type as text in imgPath, "background
 * saved" in imageType, the password lock in showPwdInput; the type of a record is the account
 * (authorityId) it belongs to.
 */
public class LockAppData implements Parcelable {

	private int id;
	private String packageName;
	private String appName;
	private String imgPath;
	private int resId;
	private int imageType;
	private int isLockOn;
	private int showPwdInput;
	private int authorityId;

	public static final Parcelable.Creator<LockAppData> CREATOR = new LockAppDataParcelCreator();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public int getIsLockOn() {
		return isLockOn;
	}

	public void setIsLockOn(int isLockOn) {
		this.isLockOn = isLockOn;
	}

	public int getShowPwdInput() {
		return showPwdInput;
	}

	public void setShowPwdInput(int showPwdInput) {
		this.showPwdInput = showPwdInput;
	}

	public int getAuthorityId() {
		return authorityId;
	}

	public void setAuthorityId(int authorityId) {
		this.authorityId = authorityId;
	}

	/** The account the record belongs to. */
	public int getType() {
		return authorityId;
	}

	/** 1 while the app is locked. */
	public int getLockState() {
		return isLockOn;
	}

	public void setLockState(int lockState) {
		this.isLockOn = lockState;
	}

	/** The lock screen's background type, as text. */
	public String getLockBackground() {
		return imgPath;
	}

	public void setLockBackground(String lockBackground) {
		this.imgPath = lockBackground;
	}

	/** The picture password screen's theme, as text (the same column as the background). */
	public String getPassword() {
		return imgPath;
	}

	/** 1 once a background was saved for the app. */
	public int getBackgroundSaved() {
		return imageType;
	}

	public void setBackgroundSaved(int backgroundSaved) {
		this.imageType = backgroundSaved;
	}

	public int getLockType() {
		return imageType;
	}

	public int getPasswordLock() {
		return showPwdInput;
	}

	public void setPasswordLock(int passwordLock) {
		this.showPwdInput = passwordLock;
	}

	/** 1 shows the picture password screen without its password field. */
	public int getDisplayMode() {
		return resId;
	}

	// Setters in the order the parcel holds the fields (LockAppDataParcelCreator).
	public static void setFirstInt(LockAppData data, int value) {
		data.id = value;
	}

	public static void setFirstString(LockAppData data, String value) {
		data.packageName = value;
	}

	public static void setSecondString(LockAppData data, String value) {
		data.appName = value;
	}

	public static void setThirdString(LockAppData data, String value) {
		data.imgPath = value;
	}

	public static void setSecondInt(LockAppData data, int value) {
		data.resId = value;
	}

	public static void setThirdInt(LockAppData data, int value) {
		data.imageType = value;
	}

	public static void setFourthInt(LockAppData data, int value) {
		data.isLockOn = value;
	}

	public static void setFifthInt(LockAppData data, int value) {
		data.showPwdInput = value;
	}

	public static void setSixthInt(LockAppData data, int value) {
		data.authorityId = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(packageName);
		dest.writeString(appName);
		dest.writeString(imgPath);
		dest.writeInt(resId);
		dest.writeInt(imageType);
		dest.writeInt(isLockOn);
		dest.writeInt(showPwdInput);
		dest.writeInt(authorityId);
	}
}
