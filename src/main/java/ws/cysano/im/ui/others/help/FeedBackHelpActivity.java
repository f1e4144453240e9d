/*
 * Shows help text for one feedback issue, chosen by an integer ID from the launching intent, and
 * turns certain phrases inside that text into tappable links. onCreate binds the two text views.
 * loadIssueInfo then reads the ID, sets the title through IssueTextResolver and asks
 * showHelpContent for the body. showHelpContent builds a SpannableString for the ID and marks link
 * phrases with LinkSpan through addLinkSpan. Tapping a LinkSpan compares its stored phrase with
 * the same string resources to pick a Navigator target, while the continue-feedback button
 * forwards every incoming extra to FeedbackActivity.
 */
package ws.cysano.im.ui.others.help;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.session.SessionState;
import app.countrycode.Navigator;
import app.guide.ConsentText;
import app.treeview.tips.IssueTextResolver;
import app.util.ClickGuard;

import ws.cysano.im.ui.others.FeedbackActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class FeedBackHelpActivity extends BaseActivity implements View.OnClickListener {
    public int issueId;
    public TextView helpContentTextView;
    public TextView titleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_feedback_help_content);

        // bindViews must run first, because loadIssueInfo writes into both text views and the
        // fields would still be null otherwise.
        bindViews();
        loadIssueInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void loadIssueInfo() {
        Intent intent = getIntent();
        // A missing extra gives 0, which has no case in showHelpContent, so the body keeps
        // whatever the layout defines while the title is whatever IssueTextResolver returns for 0.
        issueId = intent.getIntExtra("feedback_issue_id", 0);
        String issueText = new IssueTextResolver().getIssueText(FeedBackHelpActivity.this, issueId);
        titleTextView.setText(issueText);
        showHelpContent(issueId);
    }

    public final void bindViews() {
        helpContentTextView = (TextView) findViewById(R.id.help_content_textview);
        titleTextView = (TextView) findViewById(R.id.feedback_help_title_textview);
    }

    public final void showHelpContent(int issueId) {
        String path;
        SpannableString spanString = null;
        // Each case builds its text from string resources. IDs without a case, for example 0 or
        // 14, leave spanString null, so the final block sets nothing.
        switch (issueId) {
            case 5:
                path = getString(R.string.feedback_help_no_notification_alert);
                spanString = new SpannableString(path);
                String link1 = getString(R.string.feedback_help_goto_notification_alert);
                String link2 = getString(R.string.feedback_help_goto_personal_notification);
                // The link phrases are looked up inside the help text itself. addLinkSpan silently
                // skips a phrase it cannot find, so a translation that rewords a phrase shows
                // plain text with no link.
                addLinkSpan(link1, spanString);
                addLinkSpan(link2, spanString);
                break;
            case 6:
                path = getString(R.string.feedback_help_personalized_notification);
                spanString = new SpannableString(path);
                String link3 = getString(R.string.feedback_help_goto_personalized_notification);
                addLinkSpan(link3, spanString);
                break;

            case 12:
                path = getString(R.string.feedback_help_calling_plan);
                spanString = new SpannableString(path);
                break;
             case 7:
                 //photo, video
                path = getString(R.string.feedback_help_save_message_photo_video);
                spanString = new SpannableString(path);
                break;
            case 8:
                path = getString(R.string.feedback_help_export_conversation_history);
                spanString = new SpannableString(path);
                break;
            case 4:
                String messageSetDestructTimer = getString(R.string.Key_5058_feedback_self_destruct_message);
                String messageSetDesrtructTips = getString(R.string.Key_5059_tips_SMS_pic_content_1);
                // Two resources are joined by a blank line: "A" and "B" become "A\n\nB".
                path = messageSetDestructTimer + "\n\n" + messageSetDesrtructTips;
                spanString = new SpannableString(path);
                break;
            case 9:
                path = getString(R.string.feedback_help_info_gone);
                spanString = new SpannableString(path);
                break;
            case 10:
                // The rewrite variant swaps in a differently keyed restore text, and both versions
                // get the same login-account link below.
                if (SessionState.isRewriteVariant()) {
                    path = getString(R.string.rewrite_Key_5064_feedback_help_restore);
                } else {
                    path = getString(R.string.Key_5064_feedback_help_restore);
                }
                spanString = new SpannableString(path);
                String link5 = getString(R.string.feedback_help_goto_login_account);
                addLinkSpan(link5, spanString);
                break;
            case 11:
                // Text from ConsentText is concatenated directly with the phone-number resource,
                // with no separator added here.
                String text = ConsentText.feedbackHelpPhoneNumber(this);
                String text1 = getString(R.string.feedback_help_cysano_phone_number);
                path = text + text1;
                spanString = new SpannableString(path);
                break;
            case 13:
                path = getString(R.string.feedback_help_payment);
                spanString = new SpannableString(path);
                break;

            default:
                break;
        }
        if (spanString != null) {
            helpContentTextView.setText(spanString);
            // LinkMovementMethod is what routes taps to ClickableSpan.onClick; without it the
            // spans render but do nothing. It is set only when a case built text.
            helpContentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    public final void addLinkSpan(String link, Spannable s) {
        // Pattern.quote makes the phrase match literally, so characters such as '.' or '(' in a
        // translation are not read as regex syntax. Only the first occurrence found gets a span.
        Pattern pattern = Pattern.compile(Pattern.quote(link));
        Matcher matcher = pattern.matcher(s.toString());

        // Check if the target text could be found
        if (matcher.find()) {
            String linkText = matcher.group();
            LinkSpan linkSpan = new LinkSpan(linkText);
            // Set the link span
            s.setSpan(linkSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * A clickable span that remembers its own matched text and decides where to go by comparing
     * that text with the link resources at click time.
     */
    public class LinkSpan extends ClickableSpan implements View.OnClickListener {
        public String text;

        public LinkSpan(String linkText) {
            this.text = linkText;
        }

        @Override
        public void onClick(View v) {
            // Matching is by string equality, so two link resources with identical text would
            // always take the earlier branch. The personal and personalized notification links
            // both pass target 2, and text matching no branch does nothing.
            if (text.equals(getString(R.string.feedback_help_goto_notification_alert))) {
                Navigator navigator = new Navigator();
                navigator.navigateTo(FeedBackHelpActivity.this, 1, "");
            } else if (text.equals(getString(R.string.feedback_help_goto_personal_notification))) {
                Navigator navigator = new Navigator();
                navigator.navigateTo(FeedBackHelpActivity.this, 2, "");
            } else if (text.equals(getString(R.string.feedback_help_goto_personalized_notification))) {
                Navigator navigator = new Navigator();
                navigator.navigateTo(FeedBackHelpActivity.this, 2, "");
            } else if (text.equals(getString(R.string.feedback_help_goto_login_account))) {
                Navigator navigator = new Navigator();
                navigator.navigateTo(FeedBackHelpActivity.this, 3, "");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickGuard reports as a fast double click are dropped before any action runs.
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.btn_goon_feedback:
                Intent feedbackIntent = new Intent();
                // putExtras(Intent) copies all extras of the launching intent, including
                // feedback_issue_id, so FeedbackActivity gets the same issue. It is started with
                // request code 101.
                feedbackIntent.putExtras(getIntent());
                feedbackIntent.setClass(FeedBackHelpActivity.this, FeedbackActivity.class);
                startActivityForResult(feedbackIntent, 101);
                break;
            default:
                break;
        }

    }
}
