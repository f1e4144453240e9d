/*
 * Exports the message as a named record when the dialog's save button is pressed, reading the name
 * from the field at click time and showing a success toast only when the export reports success.
 */
package chat.save;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.client.main.core.record.ChatRecordRepository;
import app.client.main.core.record.RecordExporter;

import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.sentry.R;

/**
 * Click listener for the save button of the name dialog.
 */
public final class SaveNameClickListener implements View.OnClickListener {
    public final EditText nameField;
    public final Activity activity;
    public final ChatGroupMessage message;

    public SaveNameClickListener(EditText nameField, Activity activity, ChatGroupMessage message) {
        this.nameField = nameField;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        String name = nameField.getText().toString();
        ChatRecordRepository repository = new ChatRecordRepository();
        repository.init();

        // The name is appended to the repository directory with no separator added and given a
        // .dat suffix, so a typed name "memo" yields the directory followed by "memo.dat".
        String dest = repository.getDirectory() + name + ".dat";
        RecordExporter exporter = new RecordExporter(activity, dest);
        if (exporter.export(activity, message.message, name, message.fileTimeDuration, message.id)) {
            Toast.makeText(activity, R.string.save_success, Toast.LENGTH_SHORT).show();
        }
    }
}
