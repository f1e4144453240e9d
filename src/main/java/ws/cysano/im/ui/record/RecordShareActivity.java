/*
 * Hosts only a share-choice dialog for one RecordData; there is no content view. Depending on
 * AppInstalledUtil.isVaultPackage, the dialog offers friend, email and cancel, or only email and
 * cancel. The contact path starts SelectContactActivity with request code 8, and the friend path
 * starts MsgChooseFriendActivity with request code 9. A successful friend result is forwarded to
 * ChatListViewActivity together with the record's path and either its duration or its manifest
 * path.
 */
package ws.cysano.im.ui.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import app.core.AppState;
import app.ui.dialog.record.RecordShareCancelListener;
import app.ui.dialog.record.RecordShareClickListener;
import app.ui.dialog2.ListDialog;
import app.ui.dialog2.CustomDialog;
import app.util.AppInstalledUtil;

import ws.cysano.im.model.record.RecordData;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.contacts.SelectContactActivity;
import ws.cysano.im.ui.friends.MsgChooseFriendActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * show share record activity
 */
public class RecordShareActivity extends BaseActivity {

    public RecordData sharedRecord;
    public ListDialog choiceDialog;
    public boolean isMsgRecord;
    public final String tag = "RecordShareActivity";

    /**
     * Static helpers that forward to the activity's pickers, for code outside the class.
     */
    public static void showContactPicker(RecordShareActivity activity) {
        activity.openContactPicker();
    }

    public static void showFriendPicker(RecordShareActivity activity) {
        activity.openFriendPicker();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // SELECT_CONTACT_REQUESTCODE == requestCode
        if (8 == requestCode) {
            // Any result from the contact picker simply ends this activity, whatever the result
            // code.
            finish();

            // SELECT_SINGLECHAT_REQUESTCODE == requestCode
        } else if (9 == requestCode) {
            if (intent == null) {
                finish();
                return;
            }
            if (RESULT_OK != resultCode) {
                finish();
                return;
            }

            // The intent returned by the friend picker is reused and pointed at
            // ChatListViewActivity. The group extras are read back and written again, so a missing
            // groupType becomes 0.
            intent.setClass(this, ChatListViewActivity.class);

            int groupType = intent.getIntExtra("groupType", 0);
            String groupId = intent.getStringExtra("groupId");
            String groupName = intent.getStringExtra("groupName");

            intent.putExtra("groupType", groupType);
            intent.putExtra("groupId", groupId);
            intent.putExtra("groupName", groupName);

            Bundle bundle = new Bundle();
            if (isMsgRecord) {
                // A message record sends its path, its duration field k and the talk-share marker.
                bundle.putString("path", sharedRecord.filePath);
                bundle.putLong("fileTimeDuration", sharedRecord.k);
                bundle.putString("message_params_talk_share_type", "message_params_talk_share_type");
            } else {
                bundle.putString("path", sharedRecord.filePath);

                // Any other record sends its path, a manifest path made by swapping the last four
                // characters for ".manifest", and the document-share marker.
                String path_mainfest = sharedRecord.filePath.substring(0, sharedRecord.filePath.length() - 4) + ".manifest";
                bundle.putString("manifestPath", path_mainfest);
                bundle.putString("message_params_document_share_type", "message_params_document_share_type");
            }

            intent.putExtras(bundle);
            // checked in onResume, which then opens MainActivity with the "valut" extra
            BaseActivity.lockScreenEnabled = true;
            startActivity(intent);
            // RESULT_OK goes back to the caller, such as RecordMsgDetailActivity, which started
            // this screen with request code 6.
            this.setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is shown before the extras are read; this works because sharedRecord and
        // isMsgRecord are used only after the user picks an item.
        showShareDialog();
        readIntentExtras();
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        sharedRecord = (RecordData) bundle.getSerializable("data");
        isMsgRecord = bundle.getBoolean("isMsgRecord");
    }

    private class ShareChoiceListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int position) {

            // Positions depend on which list was shown. For vault packages, 0 is email, which
            // opens the contact picker, and 1 is cancel. Otherwise 0 is friend, 1 is email, which
            // opens the contact picker and then finishes this activity at once, and 2 is cancel.
            switch (position) {
                case 0:
                    if (AppInstalledUtil.isVaultPackage(RecordShareActivity.this)) { // 优先判断是否私密分享安装
                        openContactPicker();
                    } else {
                        openFriendPicker();
                    }
                    break;
                case 1:
                    if (!AppInstalledUtil.isVaultPackage(RecordShareActivity.this)) {
                        openContactPicker();
                    }
                    RecordShareActivity.this.finish();
                    break;
                case 2:
                    RecordShareActivity.this.finish();
                    break;

            }
        }
    }

    public final void showShareDialog() {

        final String items[] = {getString(R.string.share_send_to_kexin_friend), getString(R.string.share_email), getString(R.string.cancel)};
        choiceDialog = new ListDialog(RecordShareActivity.this, new ShareChoiceListener());
        // RecordShareCancelListener handles the dialog being cancelled without a choice.
        choiceDialog.setOnCancelListener(new RecordShareCancelListener(this));
        if (AppInstalledUtil.isVaultPackage(this)) {
            // Vault packages get a two-item list with no friend entry, which shifts every position
            // down by one in ShareChoiceListener.
            choiceDialog.setItems(new String[]{getString(R.string.share_email), getString(R.string.cancel)});
        } else {
            choiceDialog.setItems(items);
        }
        choiceDialog.show();
    }

    public final void openFriendPicker() {
        int _friendListSize = AppState.getInstance().getFriends().size();

        // The friend picker opens only when the friend list is non-empty; otherwise a warning with
        // one OK button is shown, and its RecordShareClickListener handles the press.
        if (_friendListSize > 0) {
            Intent intent;
            intent = new Intent(RecordShareActivity.this, MsgChooseFriendActivity.class);
            intent.putExtra("from", "SyveViaShareActivity");
            startActivityForResult(intent, 9);

        } else {			//tell user we only share with friend
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.warning);
            dialog.showMessageResource(R.string.any_cysano_friends_records);
            dialog.showSingleButton(R.string.ok, new RecordShareClickListener(this));
            dialog.show();
        }
    }

    public final void openContactPicker() {
        // pick a contact to share the record with
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The contact picker receives the whole record under "data" and an enterType of "7"; its
        // result comes back as request code 8.
        bundle.putSerializable("data", sharedRecord);
        bundle.putString("enterType", "7");
        intent.putExtras(bundle);

        intent.setClass(this, SelectContactActivity.class);
        startActivityForResult(intent, 8);
    }
}
