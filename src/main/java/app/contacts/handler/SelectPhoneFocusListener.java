/*
 * On any focus change of SelectPhoneActivity's search field, sets the hint to friends_search_hint,
 * hides the hint layout and shows the search image.
 */
package app.contacts.handler;

import static ws.cysano.im.ui.contacts.SelectPhoneActivity.getHintLayout;
import static ws.cysano.im.ui.contacts.SelectPhoneActivity.getSearchImage;

import android.view.View;

import ws.cysano.im.ui.contacts.SelectPhoneActivity;
import ws.cysano.sentry.R;

public class SelectPhoneFocusListener implements View.OnFocusChangeListener {
    public final SelectPhoneActivity activity;

    public SelectPhoneFocusListener(SelectPhoneActivity selectPhoneActivity) {
        this.activity = selectPhoneActivity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // hasFocus is not checked, so losing focus applies the same changes as gaining it.
        activity.searchHolder.editText.setHint(
                activity.getResources().getString(R.string.friends_search_hint));
        getHintLayout(activity).setVisibility(View.GONE);
        getSearchImage(activity).setVisibility(View.VISIBLE);
    }
}
