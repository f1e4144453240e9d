/*
 * Turns an issue type code into the localized text for reporting that issue.
 */
package app.treeview.tips;

import android.content.Context;

import ws.cysano.sentry.R;

/**
 * Holds no state, so one instance can serve any number of lookups.
 */
public class IssueTextResolver {

    public IssueTextResolver() {

    }

    // get the report issue text from resources
    public String getIssueText(Context context, int type) {

        // The result stays empty for any type outside 0 to 14, negatives included, so callers get
        // an empty string rather than null.
        String result = "";
        // Each case breaks after one lookup, so a code reads exactly one resource and never falls
        // through to the next case.
        switch (type) {
            case 0:
                result = context.getString(R.string.Key_6125_cannot_login);
                break;
            case 1:
                result = context.getString(R.string.issue_product_feedback);
                break;
            case 2:
                result = context.getString(R.string.issue_connection_problem);
                break;
            case 3:
                result = context.getString(R.string.issue_message_not_received);
                break;
            case 4:
                result = context.getString(R.string.issue_self_destruct);
                break;
            case 5:
                result = context.getString(R.string.issue_no_notification);
                break;
            case 6:
                result = context.getString(R.string.issue_personal_notification);
                break;
            case 7:
                result = context.getString(R.string.issue_message_photo_video);
                break;
            case 8:
                result = context.getString(R.string.issue_export_conversation);
                break;
            case 9:
                result = context.getString(R.string.issue_my_info_is_gone);
                break;
            case 10:
                result = context.getString(R.string.issue_login_another_device);
                break;
            case 11:
                result = context.getString(R.string.issue_phone_number);
                break;
            case 12:
                result = context.getString(R.string.issue_call_plan);
                break;
            case 13:
                result = context.getString(R.string.issue_payment);
                break;
            // 14 is the highest code mapped here; anything above it falls past every case.
            case 14:
                result = context.getString(R.string.issue_other_issue);
                break;
        }

        return result;
    }

}
