package app.profile;

import android.content.Context;

import app.telvivex.db.SettingDatabase;

import ws.cysano.im.JucoreAdp.CbImplement.CommonRestCall;

/**
 * Profile calls made to the backend and the locally saved target gender.
 */
public class ProfileRequests {
    /**
     * Update the remotely saved profile.
     * @param targetGender The profile target gender this user has configured.
     */
    public static void updateProfileRemote(long userId, String targetGender) {
        StringBuffer sbArgs = new StringBuffer();
        sbArgs.append("&userId=").append(userId).append("&genderPreference=").append(targetGender);
        CommonRestCall.updateProfile(sbArgs.toString());
    }

    /**
     * Queries the remote backend to provide profile info of the passed-in user id.
     */
    public static void fetchProfile(long userId) {
        if (userId > 0) {
            StringBuffer sbArgs = new StringBuffer();
            sbArgs.append("&userId=").append(userId);
            CommonRestCall.getProfile(sbArgs.toString());
        }
    }

    /**
     * Save the given target gender to the local settings.
     */
    public static void saveTargetGender(String targetGender, Context context) {
        SettingDatabase.saveSetting("myProfileTargetGender", targetGender, context);
    }

    /**
     * Return the target gender this user has configured.
     */
    public static String loadTargetGender(Context context) {
        return SettingDatabase.getSetting("myProfileTargetGender", context);
    }
}
