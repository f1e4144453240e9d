package app.ui.dialog;

import app.ui.dialog2.CustomDialog;
import app.group.session.GroupCreator;

import ws.cysano.im.ui.TempMainUI;
import ws.cysano.sentry.R;

/**
 * Only onDone acts; the user-added and name-set callbacks are ignored.
 */
public class TimeoutDialogCallback implements GroupCreator.GroupCreatorListener {
    public final TempMainUI ui;

    public TimeoutDialogCallback(TempMainUI ui) {
        this.ui = ui;
    }

    @Override
    public void onUserAdded(long kexinId) {
    }

    @Override
    public void onDone() {
        // Builds and shows a timeout dialog with a single OK button whose listener is null.
        CustomDialog dialog = new CustomDialog(ui);
        dialog.setTitle(R.string.timeout_title);
        dialog.showMessageResource(R.string.timeout_content);
        dialog.showSingleButton(R.string.ok, null);
        dialog.show();
    }

    @Override
    public void onNameSet(String secretaryNickName) {
    }
}
