/*
 * Shows the security questions from security_question_array in a list and marks as selected the
 * one passed in the "index" extra. Item clicks go to SecurityQuestionItemClickListener. The back
 * button returns RESULT_OK with an empty Intent.
 */
package ws.cysano.im.ui.graphical_psw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.ui.graphicalpsw.SecurityQuestionItemClickListener;
import app.ui.lock.adapter.SecurityQuestionAdapter;
import app.util.ClickGuard;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

public class SelectSecurityQuestionActivity extends BaseActivity implements
        View.OnClickListener {
    public StretchListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_security_question_layout);

        bindViews();

        setupAdapter();
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        int id = v.getId();
        switch (id) {
        case R.id.back_button:
            // The result carries no "question" extra, so SecurityQuestionActivity keeps its
            // current selection.
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
            break;
        default:
            break;
        }
    }

    public final void setupAdapter() {
        SecurityQuestionAdapter adapter = new SecurityQuestionAdapter(
                R.array.security_question_array, this);

        // Defaults to -1 when the caller sent no index extra.
        int currentQuestion = getIntent().getIntExtra("index", -1);
        adapter.setSelectedPosition(currentQuestion);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SecurityQuestionItemClickListener(
                this));
    }

    public final void bindViews() {
        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        listView = (StretchListView) findViewById(R.id.listview);
        // A null divider removes the lines between list rows.
        listView.setDivider(null);
    }
}
