/*
 * Reads the SecretaryItem stored as the clicked view's tag and hands it to
 * SecretaryListViewActivity.triggerItemAction. SecretaryAdapter sets that tag on each row's action
 * button and content text.
 */
package app.chat.secretary.ui;

import android.view.View;

import ws.cysano.im.ui.chat.secretary.SecretaryListViewActivity;

public class ItemTagClickListener implements View.OnClickListener {
    public final SecretaryListViewActivity activity;

    public ItemTagClickListener(SecretaryListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A tag of any other type makes this cast throw ClassCastException.
        SecretaryItem secretaryItem = (SecretaryItem) v.getTag();
        SecretaryListViewActivity.triggerItemAction(activity, secretaryItem);
    }
}
