/*
 * Works out cloud storage figures for the account. Used space is summed from local records of
 * backup tasks and cloud message items, then subtracted from a fixed quota per plan name and
 * formatted. Expiry is read as seconds from AccountHelper and turned into a rounded-up day count.
 * The expiry helpers build on that count: getExpiryInfo adds a year, and getExpiryAfterUpgrade
 * adds a year plus day credits for moving to a larger plan. SpaceExpiry carries each result as a
 * flag plus a day count.
 */
package app.backup.info;

import android.content.Context;

import java.util.ArrayList;

import app.aeskey.AccountHelper;
import app.aeskey.BackupTaskDao;
import app.aeskey.MsgCloudDbTableOperation;
import app.cloud.transfer.BackupTask;
import app.cloud.transfer.item.msg.CloudMsgItem;
import app.core.AppState;
import app.util.Logger;

/**
 * Collects information about cloud account and storage usage, calculates expiration and free space.
 */
public class CloudSpaceInfo {
    public final long getUsedSpace(Context context) {
        long usedBytes = 0L;
        ArrayList<BackupTask> tasks = BackupTaskDao.getActiveTasks(context);
        // A null task list or message list is skipped, so with no records the total is 0.
        if (tasks != null) {
            for (BackupTask t : tasks) {
                usedBytes += t.totalSize;
            }
        }

        ArrayList<CloudMsgItem> cloudMessages = MsgCloudDbTableOperation.getBCLList();
        if (cloudMessages != null) {
            for (CloudMsgItem item : cloudMessages) {
                usedBytes += item.size;
            }
        }
        return usedBytes;
    }

    public String getFreeSpaceTextForPlan(Context context, String planName) {
        long usedBytes = getUsedSpace(context);
        long freeBytes = 0L;

        // Standard and premium share the 4 GiB quota. An unknown plan name leaves freeBytes at 0,
        // and formatSize shows both that and any overuse as "0KB".
        if ("ST_AND_IAP_BASIC_VAULT".equals(planName)) {
            freeBytes = 1073741824L - usedBytes; // 1GB
        }
        else if ("ST_AND_IAP_STANDARD_VAULT".equals(planName)
            || "ST_AND_IAP_PREMIUM_VAULT".equals(planName)
        ) {
            freeBytes = 4294967296L - usedBytes; // 4GB
        }
        else if ("ST_AND_IAP_SUPER_VAULT".equals(planName)) {
            freeBytes = 17179869184L - usedBytes; // 16GB
        }
        return formatSize(context, freeBytes);
    }

    public String getFreeSpaceText(Context context) {
        String planName = AccountHelper.getPlanName(context);
        return getFreeSpaceTextForPlan(context, planName);
    }

    public SpaceExpiry getExpiryInfo() {
        SpaceExpiry months = getAccountExpiry();
        SpaceExpiry rt = new SpaceExpiry();
        if(months.expired){
            // months.days is the signed day count: 10 days past expiry gives 354 remaining, 400
            // days past gives expired by 36, and 30 days left gives 394.
            long days = 364 + (-1l) * months.days;
            if(days<=0){
                rt.expired = true;
                rt.days = (-1l)*days;
            }else{
                rt.expired=false;
                rt.days = days;
            }
        }else{
            long days = 364 + months.days;
            rt.days = days;
            rt.expired=false;
        }
        return rt ;
    }
    public SpaceExpiry getAccountExpiry() {
        SpaceExpiry rt = new SpaceExpiry();
        AppState appState = AppState.getInstance();
        // Without an AppState the result keeps its defaults: not expired, 0 days.
        if(appState==null){
            return rt;
        }

        long expiry = AccountHelper.getExpiryTime(appState.getContext());
        long now = System.currentTimeMillis() / 1000;
        long seconds = expiry - now;
        if(seconds<=0){
            rt.expired=true;
            // Days round up by adding 1: 1 s left or 1 s past counts as 1 day, 86400 s counts as
            // 2, and exactly 0 s is treated as expired by 1 day.
            rt.days = (-1l)*seconds/60/60/24 +1 ;
        }else{
            rt.days = seconds / 60/ 60/ 24+1;
            rt.expired=false;
        }
        return rt;
    }

    /**
     * Credit is remaining days divided by a per-pair factor, using integer division: basic to
     * standard with 100 days gives 50. Any pair not listed, including a downgrade or the same
     * plan, gives 0.
     */
    public final long getPlanCredit(String fromPlan, String toPlan, long remainingDays){
        long credits = 0L;
        if("ST_AND_IAP_BASIC_VAULT".equals(fromPlan)){
            if("ST_AND_IAP_STANDARD_VAULT".equals(toPlan)){
                credits = remainingDays/2;
            }
            else if("ST_AND_IAP_PREMIUM_VAULT".equals(toPlan)){
                credits = remainingDays/10;
            }
            else if("ST_AND_IAP_SUPER_VAULT".equals(toPlan)){
                credits = remainingDays/20;
            }
        }
        else if("ST_AND_IAP_STANDARD_VAULT".equals(fromPlan)){
            if("ST_AND_IAP_PREMIUM_VAULT".equals(toPlan)){
                credits = remainingDays/5;
            }
            else if("ST_AND_IAP_SUPER_VAULT".equals(toPlan)){
                credits = remainingDays/10;
            }
        }
        else if("ST_AND_IAP_PREMIUM_VAULT".equals(fromPlan)){
            if("ST_AND_IAP_SUPER_VAULT".equals(toPlan)){
                credits = remainingDays/2;
            }
        }
        return credits;
    }

    /**
     * @param planName the name of next plan after upgrade
     */
    public SpaceExpiry getExpiryAfterUpgrade(String planName,Context context) {
        String from = AccountHelper.getPlanName(context);
        SpaceExpiry expiry = getAccountExpiry();
        // When the account has expired, expiry.days counts days past expiry rather than days left,
        // and the credit is taken from that.
        long credits = getPlanCredit(from, planName, expiry.days);

        SpaceExpiry rt = new SpaceExpiry();
        if(expiry.expired){
            // An expired account gets a year minus the credit, and is still expired only if the
            // credit reaches 365 or more.
            long days = 365 + (-1l) * credits;
            if(days<=0){
                rt.expired = true;
                rt.days = (-1l)*days;
            }else{
                rt.expired=false;
                rt.days = days;
            }
        }else{
            // An active account gets a full year plus the credit: 100 days on basic moving to
            // standard gives 365 + 50 = 415.
            rt.days = 365 + credits;
            rt.expired=false;
        }
        return rt;
    }

    public static String formatSize(Context context, long spaceLeft) {
        String sizeLeft;
        // Thresholds are inclusive powers of 1024, so 1024 bytes is "1.00KB" and anything from 1
        // to 1023 is "<1KB".
        if (spaceLeft <= 0) {
            Logger.info("cloud space size", "spaceLeft = " + spaceLeft);
            return "0KB";
        } else if (spaceLeft >= 1024L * 1024 * 1024) {
            sizeLeft = formatTwoDecimals(((double) spaceLeft) / 1024 / 1024 / 1024) + "GB";
        } else if (spaceLeft >= 1024L * 1024) {
            sizeLeft = formatTwoDecimals(((double) spaceLeft) / 1024 / 1024) + "MB";
        } else if (spaceLeft >= 1024){
            sizeLeft = formatTwoDecimals(((double) spaceLeft) / 1024) + "KB";
        } else {
            sizeLeft = "<1KB";
        }
        return sizeLeft;
    }

    /**
     * Cuts to two decimals instead of rounding: 2.999 gives "2.99", and 1.5 is padded to "1.500"
     * and cut to "1.50".
     */
    public static String formatTwoDecimals(double d) {
        String s = String.valueOf(d);
        int dotIndex = s.indexOf(".");
        if (-1 != dotIndex) {
            // pad with "00" so that two decimals can be cut off
            s += "00";
            int end = dotIndex + 3;

            try {
                s = s.substring(0, end);
            }catch (Exception e){

            }

        }
        return s;
    }

    /**
     * Not static, so an instance needs an enclosing CloudSpaceInfo; this is why it is only built
     * inside the methods above. days holds days left when expired is false and days past when it
     * is true.
     */
    public class SpaceExpiry {
        public boolean expired;
        public long days;
    }
}
