/*
 * When the search field gains focus, sets its search hint, hides the hint layout and shows the
 * search icon; losing focus changes nothing.
 */
package app.contacts.listener;

import android.view.View;
import android.view.View.OnFocusChangeListener;

import ws.cysano.im.ui.contacts.private_number.DialChooseContactActivity;
import ws.cysano.sentry.R;

public class DialChooseFocusListener implements OnFocusChangeListener {

    public final DialChooseContactActivity activity;

    public DialChooseFocusListener(DialChooseContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus is handled, so the hint layout stays hidden after focus leaves.
        if (hasFocus) {
            activity.searchHolder.searchEditText.setHint(activity.getResources().getString(
                    R.string.friends_search_hint));
            DialChooseContactActivity.getHintLayout(activity).setVisibility(View.GONE);
            DialChooseContactActivity.getSearchIcon(activity).setVisibility(View.VISIBLE);
        }
    }

}
