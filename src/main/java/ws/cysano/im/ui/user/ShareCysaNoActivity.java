/*
 * Shows a list dialog for sharing the user's id, read as a long from the "kexinID" extra, and sets
 * no layout of its own. Item 0 copies the id as decimal text to the clipboard, 1 opens
 * SelectPhoneActivity, 2 opens SelectContactActivity and 3 is Cancel. Each click on an item
 * finishes the activity; cancelling the dialog is left to ShareCysaNoCancelListener.
 */
package ws.cysano.im.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Window;

import app.ui.profile.ShareCysaNoCancelListener;
import app.ui.dialog2.ActivityListDialog;

import ws.cysano.im.ui.contacts.SelectContactActivity;
import ws.cysano.im.ui.contacts.SelectPhoneActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ShareCysaNoActivity extends BaseActivity
{
    public ActivityListDialog mShareDialog;
    /**
     * Holds -1 when the intent carries no "kexinID" extra.
     */
    public long kexinId;

    public static long getKexinId(ShareCysaNoActivity activity)
    {
        return activity.kexinId;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		readKexinId();

		mShareDialog = new ActivityListDialog(this, new DialogClickListener());
		mShareDialog.showHeaderTitle(getResources().getString(R.string.share_cysano_id));
		mShareDialog.setOnCancelListener(new ShareCysaNoCancelListener(this));
		// The order of these labels must match the positions 0 to 2 handled in
		// DialogClickListener.
		mShareDialog.setItems(new String[]{getResources().getString(R.string.share_cysano_id_copy),
				getResources().getString(R.string.share_cysano_id_sms),
				getResources().getString(R.string.share_cysano_id_email),
				getResources().getString(R.string.cancel)});

		mShareDialog.show();
	}

    /**
     * method desc:get kexinID from intent
     */
	public final void readKexinId()
	{
		Intent intent = getIntent();
		kexinId = intent.getLongExtra("kexinID", -1);
		// A missing extra asks the activity to finish; onCreate still goes on to build the dialog.
		if (-1 == kexinId)
		{
			this.finish();
		}
	}

	private class DialogClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface arg0, int arg1) 
		{
			// arg1 is the clicked item's position, so Cancel at 3 matches no case.
			switch(arg1)
			{
			case 0:	// copy to clip board
			    // The id becomes decimal text, so 12345 is copied as "12345".
			    copyToClipboard(kexinId+"", ShareCysaNoActivity.this);
				break;
			case 1:	// send sms
			    Intent intent = new Intent(ShareCysaNoActivity.this, SelectPhoneActivity.class);
			    startActivity(intent);
				break;
			case 2:	// send email
			    Intent emailIntent = new Intent(ShareCysaNoActivity.this, SelectContactActivity.class);
			    startActivity(emailIntent);
				break;
			}
			
			// Runs for every position, Cancel included.
			ShareCysaNoActivity.this.finish();
		}
		
	}

    /**
     * method desc:get clip board manager and set copy content
     */
    public static void copyToClipboard(String copyInfo, Context context)
    {
        // get clip board manager
        ClipboardManager copyTo = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Surrounding whitespace is trimmed before the text is set on the clipboard.
        String info = copyInfo.trim();
        copyTo.setText(info);
    }
}
