/*
 * Click handler that copies the user's own profile number to the system clipboard. It does nothing
 * when the fragment has no profile.
 */
package app.call.listeners;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import ws.cysano.im.ui.call.CallHistoryManagerFragment;

public class CopyNumberClickListener implements View.OnClickListener {
    public final CallHistoryManagerFragment fragment;

    public CopyNumberClickListener(CallHistoryManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (CallHistoryManagerFragment.getMyProfile(fragment) != null) {
            // Uses the android.text ClipboardManager, whose setText stores plain text.
            ClipboardManager cmb = (ClipboardManager) fragment.getActivity().
                    getSystemService(Context.CLIPBOARD_SERVICE);
            // String concatenation turns the number field into text, whatever its type.
            String text = "" + CallHistoryManagerFragment.getMyProfile(fragment).number;
            cmb.setText(text);
        }
    }
}
