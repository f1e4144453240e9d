/*
 * Routes clicks on the password setup page to SetupPasswordActivity by view id. The page buttons
 * cover moving to the previous or next step, input validation, choosing a head portrait, opening
 * the birthday picker and selecting a gender. Gender is passed as a code: 1 for man, 2 for woman
 * and 3 for other. Ids that are not listed are ignored.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.SetupPasswordActivity;
import ws.cysano.sentry.R;

/**
 * Click listener for password setup page buttons (back, continue, profile fields).
 */
public class PasswordPageClickListener implements View.OnClickListener {

    public final SetupPasswordActivity activity;

    public PasswordPageClickListener(SetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_back_btn:
                SetupPasswordActivity.callGoToPreviousStep(activity);
                break;

            // Both views share the validation path, so they behave the same.
            case R.id.password_continue_btn:
            case R.id.password_recover_account_done_textview:
                SetupPasswordActivity.callValidateInput(activity);
                break;

            case R.id.pwd_profile_done_btn:
                SetupPasswordActivity.callGoToNextStep(activity);
                break;

            case R.id.pwd_myprofile_choose_head_ll:
                SetupPasswordActivity.callChooseHeadPortrait(activity);
                break;

            case R.id.pwd_myprofile_choose_gender_woman:
                SetupPasswordActivity.callSelectGender(activity, 2);
                break;

            case R.id.pwd_myprofile_choose_gender_man:
                SetupPasswordActivity.callSelectGender(activity, 1);
                break;

            case R.id.pwd_myprofile_choose_gender_other:
                SetupPasswordActivity.callSelectGender(activity, 3);
                break;

            case R.id.pwd_myprofile_choose_birthday_ll:
                SetupPasswordActivity.callShowBirthday(activity);
                break;
        }
    }
}
