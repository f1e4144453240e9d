package app.profile;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import k.a.a.h.crypto.CipherWrapper;
import app.countrycode.Country;
import app.telvivex.db.SettingPrefs;
import app.telvivex.db.UserProfileDao;
import app.util.ActivityStateUtil;
import app.util.DateTextUtil;

import ws.cysano.im.JucoreAdp.Types.DataStructs.UserProfileInfo;

/**
 * Stores a saved user's profile.
 */
public class UserProfile {
    /**
     * The user id this profile belongs to.
     */
    public long userId;

    /**
     * The public user id associated with the user id.
     */
    public long publicUserId;

    /**
     * The file path where this user's photo is stored.
     */
    public String photoPath;

    /**
     * The full name of the user.
     */
    public String fullName;

    /**
     * The gender of the user.
     */
    public String gender;

    /**
     * His/her birthday.
     */
    public String birthday;

    /**
     * The mobile phone number.
     */
    public String phone;

    /**
     * The e-mail address.
     */
    public String email;

    /**
     * The country this user lives in.
     */
    public Country addressLocale;

    /**
     * The city this user lives in.
     */
    public String addressCity;

    /**
     * The state this user lives in.
     */
    public String addressState;

    /**
     * The company name.
     */
    public String company;

    /**
     * The about-me text of this user.
     */
    public String aboutMe;

    public boolean hidden;

    /**
     * Set when account deactivation has been initiated.
     */
    public boolean launchDeactivated;

    /**
     * Set when the account has been deactivated.
     */
    public boolean deactivated;

    /**
     * The user id saved for deactivation.
     */
    public long deactivateUserId;

    /**
     * The profile version code.
     */
    public int profileVersionCode;

    public int flags;

    /**
     * Set the flag indicating this account has been deactivated.
     */
    public void setDeactivated(boolean isDeactivate,Context context){
        deactivated = isDeactivate;
        SettingPrefs.putString2("hasDeactivate", deactivated + "", context);
    }

    /**
     * Set the flag indicating that account deactivation has been initiated.
     */
    public void setLaunchDeactivated(boolean launchDeactivated,Context context){
        this.launchDeactivated = launchDeactivated;
        SettingPrefs.putString2("hadLaunchDeactivate", this.launchDeactivated + "",context);
    }

    /**
     * Get the saved user id of the deactivated account.
     */
    public long getDeactivateUserId(Context context) {
        String useridStr = SettingPrefs.getString2("deactivateUserId",context);
        if (!DateTextUtil.isEmpty(useridStr)) {
            deactivateUserId = Long.parseLong(useridStr);
        }
        return deactivateUserId;
    }

    /**
     * Return whether this account has been deactivated.
     */
    public boolean getDeactivated(Context context) {
        boolean res = false;
        String mDeactivated = SettingPrefs.getString2("hasDeactivate", context);
        if (!DateTextUtil.isEmpty(mDeactivated)) {
            res = Boolean.parseBoolean(mDeactivated);
            deactivated = res;
        }else{
            res = false;
            deactivated = res;
        }
        return res;
    }

    /**
     * Save this profile to the local database.
     */
    public void save(Context ctx) {
        UserProfileDao.save(this, ctx);
    }

    /**
     * Update this profile in the database.
     */
    public void update(Context ctx) {
        UserProfileDao.update(this, ctx);
    }

    /**
     * Insert if it does not exist yet.
     */
    public void insertIfNew(Context ctx) {
        if (UserProfileDao.count(ctx) == 0) {
            UserProfileDao.insert(this, ctx);
        }
    }

    /**
     * Return whether the profile has been saved or not.
     */
    public boolean isStored(Context ctx) {
        return UserProfileDao.isStored(this, ctx);
    }

    /**
     * Create a simple string encoding of this user profile.
     */
    @Override
    public String toString() {
        String base = "appUserId=" + publicUserId + "," + "photoId=" + photoPath + "," + "nickName=" + fullName + "," + "gender=" + gender + "," + "birthday=" + birthday + ",mobile=" + phone + ",email="
                + email;

        return base;
    }

    /**
     * Persist the user-id of the profile's user so we can still reference it when this profile has been deactivated.
     */
    public void setDeactivateUserId(long helper, Context context) {
        deactivateUserId = helper;
        SettingPrefs.putString2("deactivateUserId", deactivateUserId + "",context);
    }

    /**
     * Return the user-provided address locale.
     */
    public Country getAddressLocale(Context context) {
        return addressLocale;
    }

    /**
     * Return the photo as a byte array.
     * @return The bytes that make up the photo.
     */
    public byte[] getPhotoBytes() {
        if (!DateTextUtil.isEmpty(photoPath)) {
            CipherWrapper cryptoBitmap = new CipherWrapper();
            return cryptoBitmap.decodeToBytes(photoPath, 0, 0);
        }
        else {
            return null;
        }
    }

    /**
     * Set the user-provided address locale.
     */
    public void setAddressLocale(Country _mAddress2) {
        this.addressLocale = _mAddress2;
    }

    /**
     * Return this profile as a UserProfileInfo structure.
     */
    public UserProfileInfo toProfileInfo() {
        UserProfileInfo pbInfo = new UserProfileInfo();
        pbInfo.userID = userId;
        pbInfo.publicUserId = publicUserId;
        pbInfo.fullName = fullName;

        if (gender == null) {
            pbInfo.enum_gender_type = 0;
        }
        else {
            pbInfo.enum_gender_type = Integer.valueOf(gender);
        }

        pbInfo.birthday = birthday;
        pbInfo.phone = phone;
        pbInfo.email = email;
        pbInfo.school = "";
        pbInfo.company = company;
        pbInfo.address_country = "";

        String lan = ActivityStateUtil.getLanguage();
        if ("zh".equals(lan)) {
            if (addressLocale != null) {
                pbInfo.address_country = addressLocale.chineseName;
            }
        }
        else {
            if (addressLocale != null) {
                pbInfo.address_country = addressLocale.englishName;
            }
        }

        pbInfo.address_state = addressState;
        pbInfo.address_city = addressCity;
        pbInfo.aboutme = aboutMe;
        pbInfo.profileVersionCode = profileVersionCode;

        return pbInfo;
    }

    /**
     * Remove all profiles from the database.
     */
    public void clearStored(Context ctx) {
        UserProfileDao.clearAll(ctx);
    }

    /**
     * Save this profile for the given user id.
     */
    public boolean saveForUser(Context context, long userid) {
        return UserProfileDao.saveForUser(this, context, userid);
    }

    /**
     * Return the bitmap for this profile picture.
     */
    public Bitmap getPhotoBitmap() {
        if (!DateTextUtil.isEmpty(photoPath)) {
            CipherWrapper cryptoBitmap = new CipherWrapper();
            return cryptoBitmap.decodeBitmap(photoPath, 0, 0);
        }
        else {
            return null;
        }
    }

    /**
     * Save the passed-in profile picture into the given path. Returns false if saving fails.
     */
    public boolean savePhoto(byte[] bitData, String filePath, Context context) {
        try {
            if ((bitData != null) && (!DateTextUtil.isEmpty(filePath))) {
                CipherWrapper cryptoBitmap = new CipherWrapper();
                if (!cryptoBitmap.saveBytes(bitData, filePath)) {
                    return false;
                }
                setPhotoPath(filePath, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Delete the previous photo file and persist the new file path.
     */
    public final void setPhotoPath(String path, Context ctx) {
        if (!DateTextUtil.isEmpty(photoPath) && !photoPath.equals(path)) {
            File photo = new File(photoPath);
            if (photo.isFile() && photo.exists()) {
                photo.delete();
            }
        }
        photoPath = path;
        UserProfileDao.updatePhotoPath(path, ctx);
    }

    // The account as other screens name it.

    /** The public id under the names the screens use. */
    public long accountId;
    public long kexinId;
    public long kID;
    public long kId;
    public long b;
    public long recordId;
    public long ownerId;
    public long userNumber;
    public int accountType;
    public String nickName;
    public String displayName;
    public String phoneNumber;
    public String number;
    public String avatarPath;
    public String headImageUrl;
    public String signature;
    public String deviceModel;
    public String deviceId;
    public String accountSecret;
    public int version;
    public int versionCode;
    /** An earlier profile upload failed and has to be sent again. */
    public boolean updateProfileFailAgain;

    public boolean isDeactivated(Context context) {
        return getDeactivated(context);
    }

    /** Deactivated, or its deactivation started: the account may not be used. */
    public boolean isLockedOut(Context context) {
        return getDeactivated(context) || "true".equals(SettingPrefs.getString2("hadLaunchDeactivate", context));
    }

    public boolean isInLockState(Context context) {
        return isLockedOut(context);
    }

    /** The account is stored on this device and not deactivated. */
    public boolean isLoggedIn(Context context) {
        return isStored(context) && !getDeactivated(context);
    }

    /** The cloud account can be used: the app is not in the middle of recovering it. */
    public boolean isCloudReady(Context context) {
        return !"true".equals(app.telvivex.db.SettingDatabase.getSetting(SettingPrefs.isInRecoverCloudSuperAccountKey, context));
    }

    /** The stored profile of this device's account, or null. */
    public UserProfile loadFromDb(Context context) {
        return UserProfileDao.load(context);
    }

    public void saveProfile(Context context) {
        save(context);
    }

    public Bitmap getAvatar() {
        return getPhotoBitmap();
    }

    public UserProfileInfo toUserProfileInfo() {
        return toProfileInfo();
    }

    public void setCountry(Country country) {
        setAddressLocale(country);
    }
}
