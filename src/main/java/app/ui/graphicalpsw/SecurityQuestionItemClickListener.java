/*
 * Returns the tapped security question to the caller. The row's text and its list position are
 * added to the screen's own launching intent, which is sent back as the RESULT_OK data before the
 * screen closes.
 */
package app.ui.graphicalpsw;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import ws.cysano.im.ui.graphical_psw.SelectSecurityQuestionActivity;
import ws.cysano.sentry.R;

public class SecurityQuestionItemClickListener implements AdapterView.OnItemClickListener {
    public final SelectSecurityQuestionActivity activity;

    public SecurityQuestionItemClickListener(SelectSecurityQuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row layout must contain R.id.text_view, or the cast result is null and reading its
        // text throws.
        TextView text = (TextView) view.findViewById(R.id.text_view);
        Intent intent = activity.getIntent();
        intent.putExtra("question", text.getText().toString());
        intent.putExtra("index", position);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
