/*
 * Lets the user choose a security question and type its answer for the password setup. initData
 * restores a previously saved question by matching the stored double MD5 digest against each
 * candidate index, and disables the answer field while no question is shown. The question picker
 * returns an index and its text through onActivityResult. On next, a long enough answer with
 * network available is stored with the index in AppState, and the index's double digest is saved
 * as the "question" setting. The geo-fence choice screen then opens; its OK result is passed up
 * and this screen finishes.
 */
package ws.cysano.im.ui.my_account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppState;
import app.telvivex.db.SettingDatabase;
import app.ui.dialog2.CustomDialog;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.graphical_psw.SelectSecurityQuestionActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SuperPasswordSecurityQuestionActivity extends BaseActivity implements View.OnClickListener {
    public Button backButton;
    public RelativeLayout chooseLayout;
    public EditText answerEditText;
    public TextView nextStepView;
    public TextView questionLabel;
    public String[] questions;
    public String from;

    public final int requestQuestion = 1;
    public final int requestGeoFence = 2;
    /**
     * Index of the chosen question, kept as a decimal string; null or empty means none has been
     * chosen.
     */
    public String questionIndex;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_super_password_security_question_layout);

        initViews();
        initData();
    }

    public void onPause() {
        super.onPause();
        SoftKeyboardUtil.hideSoftKeyboard(this);
    }

    // when select the question
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // requestQuestion (1) returns from SelectSecurityQuestionActivity. requestGeoFence (2)
        // returns from the geo-fence choice screen, and its OK result is passed straight up.
        switch (requestCode) {
            case requestQuestion:
                if (intent == null) {
                    break;
                }
                String question = null;
                if (resultCode == Activity.RESULT_OK) {
                    question = intent.getStringExtra("question");
                    // A missing "index" extra yields -1, stored as "-1"; an index of 3 becomes
                    // "3". An empty question leaves the label, the answer and the index untouched.
                    int index = intent.getIntExtra("index", -1);
                    if (!DateTextUtil.isEmpty(question)) {
                        questionLabel.setText(question);
                        answerEditText.setText("");
                        // The answer field starts disabled when initData finds no question, and is
                        // enabled here once one is picked.
                        if (!answerEditText.isEnabled()) {
                            answerEditText.setEnabled(true);
                        }
                        questionIndex = index + "";
                    }
                }
                break;
            case requestGeoFence:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    public void onClick(View v) {
        if (ClickGuard.isFastClick()) return;
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.choose_layout:
                Intent intent = new Intent(this, SelectSecurityQuestionActivity.class);
                // Sends the current index, or -1 when none is chosen.
                int index = -1;
                if (!DateTextUtil.isEmpty(questionIndex)) {
                    index = Integer.valueOf(questionIndex);
                }
                intent.putExtra("index", index);
                startActivityForResult(intent, requestQuestion);
                break;
            case R.id.set_super_pwd_qusetion_next_step_tv:
                // Trimmed and lowercased before it is checked and stored, so letter case and
                // surrounding spaces do not matter.
                String answer = answerEditText.getText().toString().trim().toLowerCase();
                int answerLength = answer.length();
                // The minimum is 4, counted in characters, but a shorter answer is measured again
                // in bytes under the platform default charset, UTF-8 on Android. "abc" is 3 chars
                // and 3 bytes, so it is rejected. A two-character answer in Chinese characters is
                // 2 chars but 6 bytes, so it passes.
                if (answerLength < 4) {
                    // Get bytes only when string len <4.
                    answerLength = answer.getBytes().length;
                }
                if (answerLength >= 4) {
                    if (FileUtils.isNetworkAvailable(this)) {
                        AppState state = AppState.getInstance();
                        // The question index and the answer are kept in the AppState singleton's
                        // countryCode and zone fields.
                        state.countryCode = questionIndex;
                        state.zone = answer;
                        Jucore jucore = Jucore.getInstance();
                        IClientInstance iClientInstance = jucore.getClientInstance();
                        // Save the double-hashed question index
                        String encity = iClientInstance.MD5Digest(questionIndex);
                        encity = iClientInstance.MD5Digest(encity);
                        SettingDatabase.saveSetting("question", encity, this);
                        Intent i = new Intent(this, SuperPasswordSetupGeoFenceChooseActivity.class);
                        if ("modifypwd".equals(from)) {
                            i.putExtra("from", "modifypwd");
                        }
                        startActivityForResult(i, requestGeoFence);
                        break;
                    }
                    // Reached only when the network check fails, because the break inside the
                    // success branch skips this dialog.
                    CustomDialog dialog = new CustomDialog(this);
                    dialog.setTitle(R.string.net_error_title);
                    dialog.showMessageResource(R.string.net_error2);
                    dialog.showSingleButton(R.string.ok, null);
                    dialog.show();
                } else {

                    Toast.makeText(this, R.string.shape_psw_answer_too_short, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Reverses the stored setting by brute force. Each index from 0 to 19 is turned into its
     * decimal string, digested twice with MD5Digest and compared with question. If the stored
     * value equals the double digest of "7", the result is 7. No match, including a null question,
     * returns -1, and indices above 19 can never be found.
     */
    public int findQuestionIndex(String question) {
        String currentQuestion = null;
        String enctity = null;
        Jucore jucore = Jucore.getInstance();
        IClientInstance iClientInstance = jucore.getClientInstance();
        for (int i = 0; i < 20; i++) {
            currentQuestion = i + "";
            enctity = iClientInstance.MD5Digest(currentQuestion);
            enctity = iClientInstance.MD5Digest(enctity);
            if (enctity.equals(question)) {
                return i;
            }
        }
        return -1;
    }

    public final void initData() {
        Intent intent = this.getIntent();
        from = intent.getStringExtra("from");

        // Get question's list.
        questions = getResources().getStringArray(R.array.security_question_array);
        String settingValue = SettingDatabase.getSetting("question", this);
        // Restores the earlier choice. An index outside the resource array leaves the label as the
        // layout sets it.
        int questionIndex = findQuestionIndex(settingValue);
        if (questions != null && questionIndex >= 0 && questionIndex < questions.length) {
            this.questionIndex = questionIndex + "";
            questionLabel.setText(questions[questionIndex]);
        }
        // With no question shown, the answer field is disabled until one is chosen.
        if ((DateTextUtil.isEmpty(questionLabel.getText().toString().trim()))) {
            answerEditText.setEnabled(false);
        }
    }

    public final void initViews() {
        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        chooseLayout = (RelativeLayout) findViewById(R.id.choose_layout);
        chooseLayout.setOnClickListener(this);
        answerEditText = (EditText) findViewById(R.id.set_super_password_answer_edit_text);
        nextStepView = (TextView) findViewById(R.id.set_super_pwd_qusetion_next_step_tv);
        nextStepView.setOnClickListener(this);
        questionLabel = (TextView) findViewById(R.id.label);
    }
}
