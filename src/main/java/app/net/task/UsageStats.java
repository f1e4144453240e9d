/*
 * Per-login usage counters. Each add method raises the in-memory field and asks SuccessLoginTable
 * to raise the column of the same name by the same amount, so the object and the table move
 * together. save writes the whole object through updateSuccessLogin and always reports true.
 */
package app.net.task;

import android.content.Context;

import app.telvivex.db.SuccessLoginTable;
import app.geo.GeoPoint;

public class UsageStats {
    public String userName;
    public String deviceToken;
    public GeoPoint location;
    public int loginCount;
    public long lastSyncTime;
    public long sessionStart;
    public long lastOnlineTime;

    public int photoSendNum = 0;
    public int photoReceiveNum = 0;
    public int messageSendNum = 0;
    public int callCount = 0;
    public double phoneCallTime = 0;

    /** The row of this login in successloginlogs (SuccessLoginTable). */
    public long id;
    public long dataSend;
    public long dataReceive;

    public boolean save(Context context) {
        SuccessLoginTable.updateSuccessLogin(this, context);
        return true;
    }

    public void addMessageSendNum(int num) {
        messageSendNum += num;
        SuccessLoginTable.incrementCounter(num, "messageSendNum", null);
    }

    public void addPhotoSendNum(int num) {
        photoSendNum += num;
        SuccessLoginTable.incrementCounter(num, "photoSendNum", null);
    }

    /**
     * This is the only counter update that passes its Context on to incrementCounter; the others
     * pass null.
     */
    public void addPhoneCallTime(Context context, int num) {
        phoneCallTime += num;
        SuccessLoginTable.incrementCounter(num, "phoneCallTime", context);
    }

    public void addPhotoReceiveNum(int num) {
        photoReceiveNum += num;
        SuccessLoginTable.incrementCounter(num, "photoReceiveNum", null);
    }

}
