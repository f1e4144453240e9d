package app.countrycode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.util.DateTextUtil;
import app.util.LoadingDialog;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.friends.SMSInviteFriendActivity;
import ws.cysano.sentry.R;

/**
 * Builds the invite text and returns it to the Activity's caller as RESULT_OK, then finishes.
 * context must be an Activity.
 */
public class InviteResultRunnable implements Runnable {

    @Override
    public void run() {
        String inviteLink = SMSInviteFriendActivity.buildInviteLink(0L,
                context);
        if (progressDialog != null && progressDialog.isShowing()
                && !((Activity) context).isFinishing())
            progressDialog.dismiss();
        // With an empty link only the dialog is closed: the Activity stays open.
        if (!DateTextUtil.isEmpty(inviteLink)) {
            String content = context.getResources().getString(
                    R.string.invite_friend_share_text,
                    new Object[] { inviteLink });
            // The intent given to the constructor is reused as the result, carrying
            // "invite_string".
            intent.setClass(context, ChatListViewActivity.class);
            intent.putExtra("invite_string", content);
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
        }
    }

    public final Navigator navigator;
    public final Context context;
    public final LoadingDialog progressDialog;
    public final Intent intent;

    public InviteResultRunnable(Navigator navigator, Context context,
            LoadingDialog progressDialog, Intent intent) {
        this.navigator = navigator;
        this.context = context;
        this.progressDialog = progressDialog;
        this.intent = intent;
    }

}
