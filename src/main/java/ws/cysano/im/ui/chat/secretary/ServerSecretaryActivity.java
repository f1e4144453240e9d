/*
 * Shows a single server push as a dialog and closes whenever there is nothing to show. The "from"
 * extra picks the source: "push" carries plain text, and "pushAfterLogin" carries a serializable
 * PushItem list. From that list only the first item after sorting is shown and deleted through
 * Jucore. Type 1 items become text with one clickable link whose span routes through
 * dispatchAction to handleAction; type 2 items map a push code to a fixed string. Each dialog
 * plays the notification sound first.
 */
package ws.cysano.im.ui.chat.secretary;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.Collections;

import app.chat.secretary.ui.ServerCloseClickListener;
import app.chat.secretary.ui.ServerOpenClickListener;
import app.chat.secretary.ui.ServerPushDialog;
import app.chat.secretary.ui.ServerReloadClickListener;
import app.chat.emoticon.NotificationSoundPlayer;
import app.shared.lib.core.push.model.PushItem;
import app.util.AppInstalledUtil;
import app.util.DateTextUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.applockmanager.AppLockManagerActivity;
import ws.cysano.im.ui.others.UpgradeFormalVersionActivity;
import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;
import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ServerSecretaryActivity extends BaseActivity {

    public String pushContent;
    public String from;
    public ArrayList<PushItem> items;
    /**
     * Holds the last link parsed by buildLinkText, exposed through getLinkUrl; it stays null until
     * a complete tag pair is found.
     */
    public String linkUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.server_secretary);

        handleIntent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void closeActivity() {
        finish();
    }

    public final void handleIntent() {
        Intent intent = getIntent();
        // A "from" value of neither kind, or none, matches no branch, so the activity stays open
        // showing only its layout.
        from = intent.getStringExtra("from");
        if ("push".equals(from)) {
            pushContent = intent.getStringExtra("pushContent");
        } else if ("pushAfterLogin".equals(from)) {
            items = (ArrayList<PushItem>) intent.getSerializableExtra("list");
            // Sorting uses PushItem's own ordering; the first element after it is the only one
            // shown, and the rest are dropped.
            Collections.sort(items);
        }
        if ("push".equals(from)) {
            if (!DateTextUtil.isEmpty(pushContent)) {
                showPushDialog();
            } else {
                finish();
            }
        } else if ("pushAfterLogin".equals(from)) {
            if (items != null && !items.isEmpty()) {
                PushItem item = items.get(0);
                // The shown item is deleted from the offline messages before its type is checked,
                // so it is removed even when its type just closes the activity.
                Jucore.getInstance().getMessageInstance().DelWebOfflineMessageByID(0, 0, item.getMessageId(), true);
                if (item.getType() == 1) {
                    // The item's action becomes the link type and its content becomes the text
                    // that holds the tag.
                    showLinkDialog(item.getAction(), item.getContent());
                } else if (item.getType() == 2) {
                    showItemDialog(item);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    public final void showLinkDialog(String type, String url) {
        SpannableStringBuilder linkSpan = buildLinkText(url, type);
        // An empty result means the content had no complete <inapplink> pair, no dialog opens and
        // the activity closes.
        if (linkSpan.length() == 0) {
            finish();
            return;
        }
        showProgress();
        ServerPushDialog pushDialog = new ServerPushDialog(this);
        pushDialog.setMessage(false, linkSpan);
        pushDialog.setConfirmListener(new ServerReloadClickListener(this, type));
        pushDialog.show();
    }


    public final SpannableStringBuilder buildLinkText(String text, String type) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

        // Only the first opening tag and the first closing tag count. Example: "Go
        // <inapplink>abc</inapplink> now" yields "Go abc now", with the span on characters 3 to 6
        // and linkUrl set to "abc". Without either tag the builder stays empty.
        if (!DateTextUtil.isEmpty(text)) {
            int startIdx = text.indexOf("<inapplink>");
            int endIdx = text.indexOf("</inapplink>");

            if (-1 != startIdx && -1 != endIdx) {
                spanBuilder.append(text.substring(0, startIdx));

                linkUrl = text.substring(startIdx + "<inapplink>".length(), endIdx);
                SpannableString span = new SpannableString(linkUrl);
                int spanLength = span.length();
                LinkSpan nullSpan = new LinkSpan(type, linkUrl);
                span.setSpan(nullSpan, 0, spanLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanBuilder.append(span);

                spanBuilder.append(text.substring(endIdx + "</inapplink>".length()));
            }
        }

        return spanBuilder;
    }

    /**
     * Plays the notification sound before each dialog. A failure is printed and ignored, so the
     * dialog still opens.
     */
    public final void showProgress() {
        // play sound
        NotificationSoundPlayer player = new NotificationSoundPlayer();
        try {
            player.play(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showPushDialog() {
        showProgress();
        // show dialog
        ServerPushDialog pushDialog = new ServerPushDialog(this);
        pushDialog.setMessage(false, pushContent);
        pushDialog.setConfirmListener(new ServerCloseClickListener(this));
        pushDialog.show();
    }

    public final void showItemDialog(PushItem item) {
        String type = item.getPushCode();
        String url = item.getAction();
        String content = "";
        // Only the push codes p2, p3 and p4 have text; any other code leaves content empty, and
        // the activity closes.
        if ("p2".equals(type)) {
            content = getResources().getString(R.string.push_181_p2);
        } else if ("p3".equals(type)) {
            content = getResources().getString(R.string.push_181_p3);
        } else if ("p4".equals(type)) {
            content = getResources().getString(R.string.push_181_p4);
        }
        if (!DateTextUtil.isEmpty(content)) {
            showProgress();
            // show dialog
            ServerPushDialog pushDialog = new ServerPushDialog(this);
            pushDialog.setMessage(false, content);
            // Confirming hands the item's action to ServerOpenClickListener.
            pushDialog.setConfirmListener(new ServerOpenClickListener(this, url));
            pushDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Clickable span over the link text; a tap passes the stored type and url to handleAction.
     */
    class LinkSpan extends ClickableSpan implements View.OnClickListener {
        public String type;
        public String url;

        public LinkSpan(String type, String url) {
            this.type = type;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            dispatchAction(ServerSecretaryActivity.this, type, url);
        }
    }

    public final void handleAction(String type, String url) {
        // Every branch finishes the activity, including unknown types. "20" opens the url in the
        // browser activity named by class. If that start throws, any app that views the url opens
        // it instead, and the activity still closes.
        if ("20".equals(type)) {
            if (!DateTextUtil.isEmpty(url)) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    startActivity(intent);
                } catch (Exception e) {
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception ignored) {
                    }
                }
            }
            finish();
        } else if ("21".equals(type)) {
            Intent intent = new Intent(this, UpgradeFormalVersionActivity.class);
            startActivity(intent);
            finish();
        } else if ("22".equals(type)) {
            Intent intent = new Intent(this, AdvancedVersionActivity.class);
            // Vault installs get their own advanced version screen instead.
            if (AppInstalledUtil.isVaultPackage(this)) {
                intent = new Intent(this, VaultAdvancedVersionActivity.class);
            }
            startActivity(intent);
            finish();
        } else if ("23".equals(type)) {
            Intent intent = new Intent(this, AppLockManagerActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Static entry point that LinkSpan uses to reach handleAction on the given activity.
     */
    public static void dispatchAction(ServerSecretaryActivity secretaryActivity, String type, String url) {
        secretaryActivity.handleAction(type, url);
    }

    /**
     * Returns null until buildLinkText has parsed a link on that activity.
     */
    public static String getLinkUrl(ServerSecretaryActivity secretaryActivity) {
        return secretaryActivity.linkUrl;
    }
}
