/*
 * Lets the user pick a security question, type an answer, save both for the current account, and
 * then go on to create a dot-lock pattern. The question is chosen in
 * SelectSecurityQuestionActivity and comes back through onActivityResult as text plus an index.
 * questionIndex keeps that index as a string, and this string is what gets saved. A successful
 * result from CreateDotLockActivity is passed on to this screen's caller before it finishes. The
 * answer field stays disabled until a question is known.
 */
package ws.cysano.im.ui.graphical_psw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.telvivex.db.AccountApi;
import app.core.AppState;
import app.util.SoftKeyboardUtil;
import app.util.StringUtil;
import app.util.ClickGuard;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SecurityQuestionActivity extends BaseActivity implements
        View.OnClickListener {
    public final int REQUEST_SELECT_QUESTION = 1; // jump to select security
                                                 // question activity when
                                                 // click "choose" layout
    public final int REQUEST_CREATE_DOT_LOCK = 2; // jump to create dot lock
                                                 // activity after the answer
                                                 // is saved

    public String questionIndex;
    public RelativeLayout chooseLayout;
    public TextView questionLabel;
    public EditText answerEdit;
    public Button backButton;
    public Button doneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.security_question_layout);

        bindViews();
        loadQuestion();

    }
    
    @Override
    public void onPause() {
        super.onPause();
        SoftKeyboardUtil.hideSoftKeyboard(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_SELECT_QUESTION:
            // A result without a non-empty "question" extra, such as the empty one the picker's
            // back button sends, leaves the current choice unchanged.
            if (data != null && resultCode == Activity.RESULT_OK) {
                String question = data.getStringExtra("question");
                if (!StringUtil.isEmpty(question)) {
                    questionLabel.setText(question);
                    // The old answer belonged to the previous question, so it is cleared.
                    answerEdit.setText("");
                    if (!answerEdit.isEnabled()) {
                        answerEdit.setEnabled(true);
                    }

                    // A missing index extra is stored as "-1"; index 3 becomes "3".
                    int _index = data.getIntExtra("index", -1);
                    questionIndex = "" + _index;
                }
            }
            break;
        case REQUEST_CREATE_DOT_LOCK:
            if (resultCode == Activity.RESULT_OK) {
                // Forwards the dot-lock result data unchanged; a cancelled dot lock keeps the user
                // on this screen.
                setResult(Activity.RESULT_OK, data);
                finish();
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hides the keyboard when a tap lands on empty space that no view consumed.
                if (getCurrentFocus() != null) {
                    if (getCurrentFocus().getWindowToken() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        int id = v.getId();
        switch (id) {
        case R.id.back_button:
            finish();
            break;
        case R.id.choose_layout:
            Intent intent = new Intent(this,
                    SelectSecurityQuestionActivity.class);
            // Sends the current choice so the picker can mark it; -1 means none has been chosen
            // yet.
            int questionIndexInt = -1;
            if (!StringUtil.isEmpty(questionIndex)) {
                questionIndexInt = Integer.valueOf(questionIndex);
            }
            intent.putExtra("index", questionIndexInt);
            startActivityForResult(intent, REQUEST_SELECT_QUESTION);
            break;
        case R.id.done_btn:
            String answer = answerEdit.getText().toString();
            int length = answer.length();
            // Below four characters, the byte count in the platform default charset (UTF-8 on
            // Android) is used instead. A two-character Chinese answer (6 bytes) passes, while
            // "abc" (3 bytes) is rejected.
            if (length < 4) {
                length = answer.getBytes().length;
            }
            if (length < 4) {
                Toast toast = Toast.makeText(this,
                        R.string.shape_psw_answer_too_short, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // save the question and answer, then jump to create dot lock activity
                AccountApi.saveSecurityQuestion(AppState.getInstance().getUserId(),
                        this, questionIndex, answer);
                // The dot-lock screen opens only after saving, and its result returns under
                // REQUEST_CREATE_DOT_LOCK.
                startActivityForResult(new Intent(this,
                        CreateDotLockActivity.class), REQUEST_CREATE_DOT_LOCK);
            }

            break;
        default:
            break;
        }
    }

    public final void loadQuestion() {
        String[] pins = AccountApi.getPinInfo(AppState.getInstance().getUserId(),
                this);
        // Element 2 of the stored info is the saved question index, as a string.
        questionIndex = pins != null ? pins[2] : null;
        if (StringUtil.isEmpty(questionIndex)) {
            answerEdit.setEnabled(false);
        }
        if (pins != null && !StringUtil.isEmpty(questionIndex)) {
            int questionInt = Integer.valueOf(questionIndex);
            String[] strings = this.getResources().getStringArray(
                    R.array.security_question_array);

            // The label is left unset when the stored index falls outside the question array.
            if (strings != null && questionInt > -1
                    && questionInt < strings.length) {
                questionLabel.setText(strings[questionInt]);
            }
        }
    }

    public final void bindViews() {
        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        doneButton = (Button) findViewById(R.id.done_btn);
        doneButton.setOnClickListener(this);

        chooseLayout = (RelativeLayout) findViewById(R.id.choose_layout);
        chooseLayout.setOnClickListener(this);

        answerEdit = (EditText) findViewById(R.id.edit_text);

        questionLabel = (TextView) findViewById(R.id.label);
    }
}
