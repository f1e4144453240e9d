/*
 * Handles the "ACTION_SECRETARY" broadcast for an activated, non-vault install. It turns an
 * integer type and its extras into a stored secretary message, tells listeners through
 * "action_update_secretary" that the list changed, may play a sound, and may post a system
 * notification. Storing happens first, through SecretaryReminder or ChatStore. The sound and
 * notification steps then reuse the phone number, days, gift and name extras read while storing. A
 * notification needs a qualifying type, the Lockouter lockPending flag set, and non-empty text;
 * the type is also the notification id, so only one is kept per type.
 */
package ws.cysano.im.ui.chat.secretary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import app.telvivex.db.ChatStore;
import k.a.a.h.push.AppNotifier;
import app.broadcast.BroadcastActions;
import app.broadcast.Lockouter;
import app.chat.secretary.ui.SecretaryReminder;
import app.chat.emoticon.NotificationSoundPlayer;
import app.ui.country.PhoneNumbers;
import app.util.ActivityStateUtil;
import app.util.DateTextUtil;
import app.util.AppInstalledUtil;
import app.util.ActivationUtil;
import app.util.Logger;
import app.util.NotificationBuilderFactory;
import app.settings.SecuritySettings;

import ws.cysano.sentry.R;

/**
 * Holds no state of its own; every value lives in locals of a single onReceive call.
 */
public class SecretaryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both guards run before the action is read, so an unactivated or vault install ignores
        // every broadcast this receiver gets.
        if (!ActivationUtil.isActivated(context)) {
            return;
        }
        if (AppInstalledUtil.isVaultPackage(context)) {
            return;
        }
        String action = intent.getAction();
        if (action.equals("ACTION_SECRETARY")) {
            Logger.error("slm", "SecretaryReceiver 000");
            // A missing type extra reads as 0, which ends handling before anything is stored,
            // sounded or posted.
            int type = intent.getIntExtra("type", 0);
            if (type == 0) {
                return;
            }
            Logger.error("slm", "SecretaryReceiver type=" + type);
            // These locals start empty and are filled only by the branch for their type. The
            // ticker text below reads them again, so a type whose ticker needs one of them must
            // also set it in its branch here.
            String phoneNumberStr = "";
            String lastDays = "";
            String friendsName = "";
            String giftName = "";
            String nameParams = "";
            if (105 == type || 106 == type) {
                phoneNumberStr = intent.getStringExtra("phoneNumber");
                lastDays = intent.getStringExtra("lastDays");
                // The helper returns -1 when it stores nothing, and only a real id triggers the
                // refresh broadcast. The sound and notification steps below run either way.
                long secretaryId = SecretaryReminder.getBriveToMessage(context, type, phoneNumberStr, lastDays);
                if (-1 != secretaryId) {
                    BroadcastActions.sendBroadcast("action_update_secretary", context);
                }
            } else if (109 == type) {
                phoneNumberStr = intent.getStringExtra("phoneNumber");
                // Types 109, 111, 112 and 113 write straight to ChatStore with the fixed arguments
                // 3 and 0. They broadcast the refresh without checking any result.
                String message = context.getResources().getString(
                        R.string.secretary_call_plan_phone_no_remain);
                ChatStore.insertSecretaryMessage(context, message, 3, 0, type,
                        phoneNumberStr);
                BroadcastActions.sendBroadcast("action_update_secretary", context);
            } else if (111 == type || 112 == type) {
                phoneNumberStr = intent.getStringExtra("phoneNumber");
                // 111 and 112 differ only in which string they store.
                if (111 == type) {
                    String message = context.getResources().getString(
                            R.string.secretary_msg_not_open_voice_mail_and_in_contacts);
                    ChatStore.insertSecretaryMessage(context, message, 3,
                            0,
                            type, phoneNumberStr);

                } else {
                    String message = context.getResources().getString(
                            R.string.secretary_msg_not_open_voice_mail_and_not_in_contacts);
                    ChatStore.insertSecretaryMessage(context, message, 3,
                            0,
                            type, phoneNumberStr);
                }
                BroadcastActions
                        .sendBroadcast("action_update_secretary", context);
            } else if (113 == type) {
                phoneNumberStr = intent.getStringExtra("phoneNumber");
                // The stored message shows the formatted number, while the raw extra is kept as
                // the last argument. The ticker below uses the raw, unformatted number.
                String phone = PhoneNumbers.formatNumber(phoneNumberStr);
                String message = context.getResources().getString(
                        R.string.secretary_virtual_phone_out_date, phone);
                ChatStore.insertSecretaryMessage(context, message, 3, 0, type,
                        phoneNumberStr);
                BroadcastActions
                        .sendBroadcast("action_update_secretary", context);
            } else if (120 == type
                    || 119 == type) {
                giftName = intent.getStringExtra("giftName");
                friendsName = intent.getStringExtra("friendName");
                long secretaryId = SecretaryReminder.sendGiftResult(context, type, giftName, friendsName);
                if (-1 != secretaryId) {
                    BroadcastActions.sendBroadcast("action_update_secretary", context);
                }
            } else if (123 == type) {
                nameParams = intent.getStringExtra("nameParams");
                long secretaryId = SecretaryReminder.getNumberFailedMessage(context, type, nameParams);
                if (-1 != secretaryId) {
                    BroadcastActions.sendBroadcast("action_update_secretary", context);
                }
            } else {
                // Any type without its own branch, including those that never notify, gets its
                // text from SecretaryReminder by type alone.
                long secretaryId = SecretaryReminder.sendSecretaryMessage(context, type);
                if (secretaryId != -1) {
                    BroadcastActions.sendBroadcast("action_update_secretary", context);
                }
            }

            // The sound depends only on the switch, not on the notification rules below, so a type
            // that never notifies can still play it. A failure to play is printed and ignored, so
            // the notification step still runs.
            if (SecretaryReminder.isSwitchOn(context)) {
                NotificationSoundPlayer soundPlayer = new NotificationSoundPlayer();
                try {
                    soundPlayer.play(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // These types never raise a system notification
            if (type != 104 && type != 1 && type != 2 && type != 3 && type != 4 && type != 6
                    && type != 7 && type != 8 && type != 102) {
                // Types in neither list below keep false and post nothing; 107 and 118 are
                // examples. Types 5, 119, 120 and 123 notify whatever the switch says, while 110
                // notifies only with the switch on.
                boolean isNotification = false;
                if (type == 5
                        || type == 101
                        || type == 120
                        || type == 119
                        || type == 121
                        || type == 122
                        || type == 123
                        || type == 124
                        || type == 126
                        || type == 125
                        || type == 127
                        || type == 128
                        || type == 129
                        ) {
                    isNotification = true;
                }
                // These types follow the notification setting
                if (type == 103
                        || type == 105
                        || type == 106
                        || type == 109
                        || type == 110
                        || 111 == type
                        || 112 == type
                        || 113 == type
                        || 114 == type
                        || 115 == type
                        || 117 == type
                        ) {
                    isNotification = SecretaryReminder.isSwitchOn(context);
                }

                Logger.error("slm", "isInBackground " + (ActivityStateUtil.isAppProcessRunning(context, "slm") ? 1 : 0) + " isNotification = " + isNotification
                        + " Lockouter.isInBackground = " + Lockouter.lockPending);
                // Both the type rule and the Lockouter lockPending flag must hold. With the flag
                // cleared nothing is posted, though the message is already stored and the sound
                // may have played.
                if (isNotification && Lockouter.lockPending) {

                    Logger.error("slm", "SecretaryReceiver 222");
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);

                    Notification.Builder mBuilder = null;
                    mBuilder = new NotificationBuilderFactory(context).createBuilder();
                    // Hide mode swaps in a blank icon, a generic ticker and, further down, a null
                    // title, so the app label does not appear.
                    boolean hideMode = SecuritySettings.isHideMode(context);
                    String label = context.getString(R.string.cysano);
                    if (hideMode) {
                        mBuilder.setSmallIcon(R.drawable.welcome_blank_icon32);
                        mBuilder.setTicker(context.getString(R.string.kexin_pushmsg_message_receivemsg));
                    } else {
                        mBuilder.setSmallIcon(R.drawable.msg_notification_icon);
                        mBuilder.setTicker(context
                                .getString(R.string.kexin_pushmsg_secretary, label));
                    }
                    mBuilder.setWhen(System.currentTimeMillis());
                    // Green light, on for 1000 ms and off for 500 ms in each blink.
                    mBuilder.setLights(Color.GREEN, 1000, 500);


                    // Tapping opens SecretaryStartActivity with the type, and that activity picks
                    // the welcome, sign-in, main or empty screen.
                    Intent notificationIntent = new Intent(context,
                            SecretaryStartActivity.class);
                    notificationIntent.putExtra("type", type);
                    Log.e("slm", "receive type=" + type);
                    // The request code is the type, so each notification type has its own
                    // PendingIntent. With FLAG_UPDATE_CURRENT only a newer notification of the
                    // same type replaces its extras.
                    PendingIntent contentIntent = PendingIntent.getActivity(context,
                            type, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    String tickerText = "";

                    // 105 and 106 format the number and days read from the extras. 119 and 120
                    // pass the gift name, then the friend name. Types without a branch here take
                    // their text from SecretaryReminder.
                    if (105 == type) {
                        tickerText = context
                                .getResources()
                                .getString(
                                        R.string.secretary_msg11_virtual_number_trial_last_7_days,
                                        phoneNumberStr, lastDays);
                    } else if (106 == type) {
                        tickerText = context
                                .getResources()
                                .getString(
                                        R.string.secretary_msg11_virtual_number_calling_plan_last_days,
                                        phoneNumberStr, lastDays);
                    } else if (113 == type) {
                        tickerText = context.getResources().getString(
                                R.string.secretary_virtual_phone_out_date, phoneNumberStr);
                    } else if (117 == type) {
                        tickerText = context.getResources()
                                .getString(R.string.secretary_msg13_applock_root_push);
                    } else if (115 == type) {
                        tickerText = context.getResources()
                                .getString(R.string.secretary_msg13_applock_unroot_push);
                    } else if (120 == type
                            || 119 == type) {
                        if (120 == type) {
                            tickerText = context.getResources().
                                    getString(R.string.secretary_send_gift_failed, giftName,
                                            friendsName);
                        } else {
                            tickerText = context.getResources().
                                    getString(R.string.secretary_send_gift_success, giftName,
                                            friendsName);
                        }
                    } else if (type == 123) {
                        tickerText = context.getResources
                                ().getString(R.string.Key_5514_number_failed, nameParams);
                    } else {
                        tickerText = SecretaryReminder.getMessageText(context, type);
                    }

                    // Empty text cancels only the notification; the stored message, the refresh
                    // broadcast and the sound have already happened.
                    if (DateTextUtil.isEmpty(tickerText)) {
                        return;
                    }

                    // Formatting runs after the empty check, so its result is not checked for
                    // emptiness again.
                    tickerText = AppNotifier.formatText(context, tickerText);

                    mBuilder.setContentTitle(hideMode ? null : label).setContentText(tickerText)
                            .setContentIntent(contentIntent);
                    Notification note = mBuilder.getNotification();
                    // Assigning flags replaces whatever the builder set, leaving only lights and
                    // auto-cancel, so a tap also removes the notification.
                    note.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
                    // Because the id is the type, a new notification of the same type replaces the
                    // earlier one in the tray instead of stacking.
                    notificationManager.notify(type, note);

                }
            }
        }
    }
}
