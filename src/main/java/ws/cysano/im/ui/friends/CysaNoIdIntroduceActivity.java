/*
 * Shows the user's own public ID under a localized label. Copying goes through a confirmation
 * dialog whose confirm button runs CopyIdListener.
 */
package ws.cysano.im.ui.friends;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import core.app.common.data.KexinData;
import app.trial.model.AccountInfo;
import app.lock.listeners.MessageDialog;
import core.app.common.ui.listener.CopyIdListener;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class CysaNoIdIntroduceActivity extends BaseActivity implements View.OnClickListener {

    public AccountInfo idInfo;
    public TextView idTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cysano_id_introduce);

        bindViews();
        showMyId();
    }

    /**
     * If either the app state or the account is null, the text view keeps its layout default.
     */
    public final void showMyId() {
        KexinData appState = KexinData.getInstance();
        if (appState != null) {
            idInfo = appState.getMyAccount();
            if (idInfo != null) {
                // The shown text is the localized prefix followed directly by publicId, with no
                // separator added.
                idTextView.setText(getString(R.string.Key_6527_urid) + idInfo.publicId);
            }
        }
    }

    public final void bindViews() {
        idTextView = (TextView) findViewById(R.id.cysano_id_introduce_me_id_textview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cysano_id_introduce_top_left_btn:
            finish();
            break;
        case R.id.cysano_id_introduce_copy_btn:
            MessageDialog messageDialog = new MessageDialog(
                    CysaNoIdIntroduceActivity.this);
            messageDialog.setTitle(R.string.Key_6523_copy_id1);
            messageDialog.setMessage(R.string.Key_6525_copy_id2);
            // Confirming runs CopyIdListener with this activity as its context. Dismissing copies
            // nothing.
            messageDialog.setPositiveButton(R.string.password_confirm, new CopyIdListener(
                    CysaNoIdIntroduceActivity.this));
            messageDialog.show();
            break;
        }

    }
}
