/*
 * Process-wide call state: a lazily created singleton holding a pending intent, call number and
 * status, plus static fields for the current friend and a call tag. It also formats durations in
 * seconds as mm:ss or hh:mm:ss and builds the PendingIntent that opens one of three call screens.
 * createCallPendingIntent reads ActivityContextHolder.context, which must be set first.
 */
package app.call.listeners;

import android.app.PendingIntent;
import android.content.Intent;

import app.model.net.ActivityContextHolder;
import app.util.Logger;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.call.CallActivity;
import ws.cysano.im.ui.call.ReceiveCallActivity;
import ws.cysano.im.ui.call.RemoteAnswerCallActivity;

public class CallPlusManager {
    public static String callTag = null;

    public PendingIntent pendingIntent;
    public String callNumber;
    public String callStatus;
    public static Friend currentFriend;

    public static void setCurrentFriend(Friend friend2) {
        currentFriend = friend2;
    }

    public static CallPlusManager instance = null;

    /**
     * Synchronized, so two threads racing on the first call cannot create two instances; every
     * later call returns the same object.
     */
    public static synchronized CallPlusManager getInstance() {
        if (null == instance) {
            instance = new CallPlusManager();
        }
        return instance;
    }

    /**
     * Splits a duration in seconds into zero-padded fields. For example, 3725 gives hour 1 and
     * residual 125, so minute 2 and second 5, giving "01:02:05"; 125 takes the short path and
     * gives "02:05".
     */
    public static String formatDuration(long duration) {
        String hourString;
        String minuteString;
        String secondString;

        long residualSecond = duration % 3600;

        long hour = 0;
        long minute = 0;
        long second = 0;

        if (duration >= 3600) {
            hour = duration / 3600;

            // A residual under 60 leaves minute at 0, so 3605 gives "01:00:05"; an exact multiple
            // such as 7200 gives "02:00:00".
            if (residualSecond != 0) {
                if (residualSecond >= 60) {
                    minute = residualSecond / 60;
                    second = residualSecond % 60;

                    if (0 == second) {
                        second = 0;
                    }
                } else {
                    second = residualSecond;
                }
            } else {
                hour = duration / 3600;
                minute = 0;
                second = 0;
            }

            if (hour < 10) {
                hourString = "0" + String.valueOf(hour);
            } else {
                hourString = String.valueOf(hour);
            }

            if (minute < 10) {
                minuteString = "0" + String.valueOf(minute);
            } else {
                minuteString = String.valueOf(minute);
            }

            if (second < 10) {
                secondString = "0" + String.valueOf(second);
            } else {
                secondString = String.valueOf(second);
            }

            return hourString + ":" + minuteString + ":" + secondString;
        }

        minute = duration / 60;
        second = duration % 60;

        if (second == 0) {
            second = 0;
        }

        if (minute < 10) {
            minuteString = "0" + String.valueOf(minute);
        } else {
            minuteString = String.valueOf(minute);
        }

        if (second < 10) {
            secondString = "0" + String.valueOf(second);
        } else {
            secondString = String.valueOf(second);
        }

        return minuteString + ":" + secondString;
    }

    /**
     * Chooses the screen from the flag: "call" opens CallActivity, "receivecall" opens
     * ReceiveCallActivity, and any other value opens RemoteAnswerCallActivity. A null flag throws,
     * because equals is called on it.
     */
    public void createCallPendingIntent(String pendingFlag) {
        Intent intent = new Intent();

        Logger.info("CallPlusManager", "type="+pendingFlag);
        if (pendingFlag.equals("call")) {
            intent.setClass(ActivityContextHolder.context, CallActivity.class);
        } else if (pendingFlag.equals("receivecall")) {
            intent.setClass(ActivityContextHolder.context, ReceiveCallActivity.class);
        } else {
            intent.setClass(ActivityContextHolder.context, RemoteAnswerCallActivity.class);
        }

        // The new PendingIntent replaces whatever the field held before; FLAG_UPDATE_CURRENT
        // updates the extras of a matching existing one rather than making another.
        pendingIntent = PendingIntent.getActivity(ActivityContextHolder.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
