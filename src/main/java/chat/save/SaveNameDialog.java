/*
 * Opens a name-entry dialog for saving a message's recording, unless the record limit is reached
 * without premium access. The field is prefilled with a to or from label and the given text, and
 * the save button hands that same field to SaveNameClickListener, which reads it when clicked;
 * cancel only dismisses the dialog.
 */
package chat.save;

import android.app.Activity;
import android.widget.EditText;

import java.util.ArrayList;

import app.core.AlertHelper;
import app.client.main.core.record.ChatRecordRepository;
import app.client.main.core.repository.RecordRepository;
import app.ui.dialog2.CustomDialog;
import app.premium.analytics.PremiumFeatureTypes;

import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.sentry.R;

/**
 * Display a dialog to enter name of saved audio file.
 */
public class SaveNameDialog {

    /**
     * Display dialog.
     * @param message message
     * @param fileObjectId text shown after the to/from label in the name field
     * @param activity activity
     */
    public static void showSaveNameDialog(ChatGroupMessage message, String fileObjectId, Activity activity) {
        ArrayList recordInfos = new ArrayList<>();
        RecordRepository repository = new RecordRepository();
        recordInfos.addAll(repository.getAll());
        // The count covers every stored record plus one slot when the chat record repository is
        // enabled.
        int count = recordInfos.size();
        ChatRecordRepository chatRepository = new ChatRecordRepository();
        if (chatRepository.isEnabled()) {
            count += 1;
        }

        // With four stored records and the chat repository enabled the count reaches 5, so without
        // premium the alert is shown and no dialog opens.
        if (count >= 5 && !PremiumFeatureTypes.isAllowed()) {
            AlertHelper.showAlert("B5", activity);
            return;
        }

        CustomDialog dialog = new CustomDialog(activity);
        EditText editText = dialog.showEditText();
        dialog.setTitle(R.string.audio_rec_name);
        dialog.showMessageResource(R.string.audio_enter_name_tip);
        if (1 == message.isSelf) {
            editText.setText(activity.getString(R.string.notification_to) + ": " + fileObjectId);
        } else {
            editText.setText(activity.getString(R.string.notification_from) + ": " + fileObjectId);
        }
        // Places the cursor after the prefilled label so typing appends to it.
        editText.setSelection(editText.getText().toString().length());
        dialog.setPositiveButton(R.string.save, new SaveNameClickListener(editText, activity, message));
        dialog.setNegativeButton(R.string.cancel, new CancelDialogClickListener(dialog));
        dialog.show();
    }
}
