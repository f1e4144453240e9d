/*
 * Shows a share-options list dialog for the documents passed in under "datas", without setting a
 * layout of its own. In the vault package the dialog lists email and cancel; otherwise it lists
 * friend, email and cancel, and onClick maps the indices to match. The friend route starts a
 * friend chooser with request 9. On an OK result, onActivityResult redirects that same intent to
 * the chat screen with the first document's path and manifest path. The email route passes every
 * selected document to SelectContactActivity with request 8.
 */
package ws.cysano.im.ui.private_document;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;

import app.core.AppState;
import app.ui.dialog2.CustomDialog;
import app.ui.dialog2.ListDialog;
import app.syvevia.ui.ShareCancelListener;
import app.syvevia.ui.ShareCloseListener;
import app.util.AppInstalledUtil;

import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.contacts.SelectContactActivity;
import ws.cysano.im.ui.friends.MsgChooseFriendActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SyveViaShareActivity extends BaseActivity {
	public final String TAG = "SyveViaShareActivity";
	public ListDialog shareDialog;
	public ArrayList<SyveViaData> selectedDocs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog is shown before the extras are read, but taps arrive only after onCreate
		// returns, so selectedDocs is set by then.
		this.showShareDialog();
		this.readSharedDocs();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 9 from the friend chooser is handled; any other request code leaves the
		// activity open.
		if(requestCode == 9) {
			if(data != null) {
				if(resultCode == Activity.RESULT_OK) {
					// The returned intent is reused and retargeted at the chat screen; groupType
					// falls back to 0 if absent.
					data.setClass(this, ChatListViewActivity.class);
					int groupType = data.getIntExtra("groupType", 0);
					String groupId = data.getStringExtra("groupId");
					String groupName = data.getStringExtra("groupName");
					data.putExtra("groupType", groupType);
					data.putExtra("groupId", groupId);
					data.putExtra("groupName", groupName);
					Bundle bundle = new Bundle();

					bundle.putString("path", selectedDocs.get(0).filePath);
					// Only the first selected document is sent; the manifest path drops the last
					// four characters and appends ".manifest".
					bundle.putString("manifestPath", (selectedDocs.get(0).filePath).substring(0, (selectedDocs.get(0).filePath).length() - 4) + ".manifest");
					// The key is stored with its own name as the value, acting as a marker for the
					// chat screen.
					bundle.putString("message_params_document_share_type", "message_params_document_share_type");
					data.putExtras(bundle);
					this.startActivity(data);
					setResult(Activity.RESULT_OK);
				}
				// The activity closes whether the chooser returned OK or was cancelled.
				finish();
			} else {
				finish();
			}
		}
	}

	public final void readSharedDocs() {
		Intent inte = this.getIntent();
		// Requires extras on the launching intent; with none, getExtras() returns null and this
		// line throws.
		selectedDocs = inte.getExtras().getParcelableArrayList("datas");
	}

	public final void showShareDialog() {
		shareDialog = new ListDialog(this, new ShareDialogClickListener());
		shareDialog.setOnCancelListener(new ShareCancelListener(this));
		if(AppInstalledUtil.isVaultPackage(this)) {
			String[] titles = {getString(R.string.share_email), getString(R.string.cancel),};
			shareDialog.setItems(titles);
		} else {
			String[] titles = {getString(R.string.share_send_to_kexin_friend), getString(R.string.share_email), getString(R.string.cancel),};
			shareDialog.setItems(titles);
		}
		shareDialog.show();
	}

	private class ShareDialogClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Vault: 0 is email and 1 is cancel. Otherwise: 0 is friend, 1 is email and 2 is
			// cancel.
			switch (which) {
				case 0:
					if(AppInstalledUtil.isVaultPackage(SyveViaShareActivity.this)) {
						launchContactPicker(SyveViaShareActivity.this);
					} else {
						launchFriendChooser(SyveViaShareActivity.this);
					}
					break;
				case 1:
					if(!AppInstalledUtil.isVaultPackage(SyveViaShareActivity.this)) {
						launchContactPicker(SyveViaShareActivity.this);
					}
					// After the contact picker is started this activity closes at once, so no
					// result for request 8 comes back here.
					finish();
					break;
				case 2:
					finish();
					break;
				default:
					break;
			}

		}
	}

	public final void chooseFriendToShare() {
		// With at least one friend the chooser opens; with none, a warning dialog whose button is
		// handled by ShareCloseListener is shown instead.
		if(AppState.getInstance().getFriends().size() > 0) { // 如果有好友，跳到"选择好友界面"
			Intent intent = new Intent(SyveViaShareActivity.this, MsgChooseFriendActivity.class);
			intent.putExtra("from", "SyveViaShareActivity");
			startActivityForResult(intent, 9);
		} else {
			CustomDialog dialog = new CustomDialog(SyveViaShareActivity.this);
			dialog.setTitle(R.string.warning);
			dialog.showMessageResource(R.string.any_cysano_friends_docs);
			dialog.showSingleButton(R.string.ok, new ShareCloseListener(this));
			dialog.show();
		}
	}

	public final void openContactPicker() {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putParcelableArrayList("datas", this.selectedDocs);
		// The contact screen receives enterType "6" along with every selected document.
		b.putString("enterType", "6");
		intent.putExtras(b);

		intent.setClass(this, SelectContactActivity.class);
		this.startActivityForResult(intent, 8);
	}

	/**
	 * Static entry point used by the dialog listener; forwards to chooseFriendToShare.
	 */
	public static void launchFriendChooser(SyveViaShareActivity syveViaShareActivity) {
		syveViaShareActivity.chooseFriendToShare();
	}

	public static void launchContactPicker(SyveViaShareActivity syveViaShareActivity) {
		syveViaShareActivity.openContactPicker();
	}

}
