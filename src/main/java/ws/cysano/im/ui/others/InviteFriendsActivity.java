/*
 * Builds the invite screen and sends each tapped row to an invite channel: e-mail and SMS open
 * contact pickers, and the social rows hand off to the Facebook share dialog, a share helper or
 * background runnables. onCreate reads the circle ids and a start mode from the intent. A
 * non-empty start mode skips the layout and returns before initViews, so no view field is set on
 * that path. Otherwise initViews binds every row, picks one of two invite sections from a stored
 * or detected country code, and hides rows by circle, channel flag and package checks. ClickGuard
 * and canStartActivity together keep repeated taps from opening the same picker twice.
 */
package ws.cysano.im.ui.others;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import deeplink.DeepLinkHelper;

import com.facebook.CallbackManager;
import com.facebook.applinks.AppLinkData;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;

import app.telvivex.db.SettingPrefs;
import app.friends.registry.ObserverRegistry;
import app.util.LoadingDialog;
import app.util.PhoneCallUtil;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.AppInstalledUtil;
import app.chat.emoticon.NetworkErrorHelper;
import app.lock.listeners.InviteAppLinkCompletion;
import app.lock.listeners.InviteSmsRunnable;
import app.base.common.ui.listeners.InviteTaskRunnable;
import app.base.common.ui.listeners.InviteSinaRunnable;
import app.base.common.ui.listeners.InviteWechatRunnable;
import app.lock.listeners.InviteFriendsShareHandler;
import app.base.common.ui.channel.ChannelConfig;

import ws.cysano.im.ui.contacts.SelectContactActivity;
import ws.cysano.im.ui.friends.SMSInviteFriendActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Lets the user invite friends through SMS, e-mail and social apps.
 */
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shown before the whatsapp runnable starts, but only when non-null; onDestroy dismisses it if
     * it is still showing, so it does not outlive the window.
     */
    public LoadingDialog loadingDialog;

    public RelativeLayout smsLayout;
    public RelativeLayout emailLayout;
    public RelativeLayout sinaLayout;
    public RelativeLayout sinaSecondLayout;
    public RelativeLayout zhInviteLayout;
    public RelativeLayout usInviteLayout;
    public RelativeLayout wechatLayout;
    public RelativeLayout wechatShareLayout;
    public RelativeLayout cnWhatsappLayout;
    public RelativeLayout usWhatsappLayout;
    // us
    public RelativeLayout usSmsLayout;
    public RelativeLayout usEmailLayout;
    public RelativeLayout facebookLayout;
    public RelativeLayout twitterLayout;
    public RelativeLayout facebookFriendLayout;

    public RelativeLayout facebookTwitterSecondLayout;
    public ImageView firstDividerImage;
    public ImageView secondDividerImage;
    public ImageView firstDividerImageAlt;
    public ImageView secondDividerImageAlt;

    public TextView titleTextView;
    public Button backButton;
    public Button skipButton;
    /**
     * A two-letter region code; only the value CN selects the zhInviteLayout section, and every
     * other value selects usInviteLayout.
     */
    public String countryCode;// country Code
    public CallbackManager callbackManager;
    public ShareDialog shareDialog;
    public ShareButton facebookShareButton;

    /**
     * The circle being shared, where zero means a plain app invite; it is passed as the
     * share_circle extra to both pickers and, when non-zero, hides some share rows.
     */
    public long circleId;
    /**
     * When non-zero, initViews copies it into circleId and shows the skip button.
     */
    public long newCircleId;

    public ArrayList<Object> contactList = new ArrayList<Object>();

    /**
     * Reassigned from the start extra in onCreate, so it is null when the extra is absent; every
     * check tests for null first.
     */
    public String startMode = "";

    /**
     * Cleared when a picker is launched and set again in onResume, so a second tap before
     * returning to this screen starts nothing.
     */
    public boolean canStartActivity = true;

    /**
     * Both whatsapp rows start cnWhatsappRunnable on a new thread; each runnable is built with
     * this activity.
     */
    public Runnable cnWhatsappRunnable = new InviteSmsRunnable(this);
    public Runnable inviteTaskRunnable = new InviteTaskRunnable(this);
    public Runnable sinaRunnable = new InviteSinaRunnable(this);
    public Runnable wechatRunnable = new InviteWechatRunnable(this);

    public Handler inviteHandler = new InviteFriendsShareHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both circle extras default to 0 when absent, which the rest of the screen treats as no
        // circle.
        newCircleId = getIntent().getLongExtra("newCircleID", 0);
        circleId = getIntent().getLongExtra("circleID", 0);
        startMode = getIntent().getStringExtra("start");
        Uri targetUrl = DeepLinkHelper.getTargetUrl(this, getIntent());
        // When the intent carries no app link target, a deferred one is fetched asynchronously and
        // delivered to InviteAppLinkCompletion.
        if (targetUrl != null) {
            Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
        } else {
            AppLinkData.fetchDeferredAppLinkData(this, new InviteAppLinkCompletion(this));
        }
        registerEventListener();

        // In facebook mode the share dialog is shown and the screen finishes at once; in wechat
        // mode the view intent opens and onPause finishes the screen. Any non-empty mode returns
        // here without a content view, so onClick and the view fields stay unset.
        if (startMode != null && !startMode.equals("")) {
            if (startMode.equalsIgnoreCase("facebook")) {
                callbackManager = CallbackManager.Factory.create();
                shareDialog = new ShareDialog(this);
                shareFacebookLink();
                finish();
            } else if (startMode.equalsIgnoreCase("wechat")) {
                openWechat();
            }
            return;
        }

        setContentView(R.layout.invite_friends);

        initViews();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The comparison is case-sensitive, so this finishes only for the exact lowercase mode
        // wechat, closing the screen once the viewer opened in onCreate covers it.
        if (startMode != null && startMode.equals("wechat")) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the picker guard when the user comes back from SelectContactActivity or
        // SMSInviteFriendActivity.
        canStartActivity = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("****************获取到回调地址*************");
        switch (requestCode) {
        case 2:
            break;
        // Request code 3 ends the screen only in facebook start mode; code 2 and every other code
        // leave it open.
        case 3:
            if (startMode != null && startMode.equals("facebook")) {
                finish();
            }
            break;
        }
    }

    /**
     * Runs on every onCreate before the start-mode branch, so a new InviteCallback is registered
     * with ObserverRegistry in the headless modes too.
     */
    public final void registerEventListener() {
        InviteCallback inviteCallback = new InviteCallback();
        ObserverRegistry.register(inviteCallback);
    }

    public class InviteCallback implements ObserverRegistry.Observer {

    }

    public final void initViews() {
        skipButton = (Button) findViewById(R.id.invite_friends_skip);
        skipButton.setOnClickListener(this);
        // share button
        facebookShareButton = (ShareButton) findViewById(R.id.invite_facebook_share_imageview);
        // This is the content of the hidden share button that the facebook row clicks; its title
        // is a single space and its description comes from the sina_share string.
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse("http://www.share-page.example"))
                .setContentTitle(" ").setContentDescription(getResources().getString(R.string.sina_share)).build();
        facebookShareButton.setShareContent(content);

        // A new circle takes precedence over circleID, and only in that case does the skip button
        // appear.
        if (newCircleId != 0) {
            circleId = newCircleId;
            skipButton.setVisibility(View.VISIBLE);
        }

        titleTextView = (TextView) findViewById(R.id.invite_friends_title_textview);
        if (circleId != 0) {
            titleTextView.setText(R.string.circle_share_title);
            // getDimension returns pixels while setTextSize takes sp, so the value is divided by
            // density; for example, 30 px at density 2.0 gives 15.
            float density = getResources().getDisplayMetrics().density;
            float textSize = getResources().getDimension(R.dimen.text_size_15);
            float xsp = textSize / density;
            titleTextView.setTextSize(xsp);
        }

        zhInviteLayout = (RelativeLayout) findViewById(R.id.zh_invite_relativeLayout);
        smsLayout = (RelativeLayout) findViewById(R.id.sms_relativelayout);
        emailLayout = (RelativeLayout) findViewById(R.id.email_relativelayout);
        sinaLayout = (RelativeLayout) findViewById(R.id.sina_relativelayout);
        sinaSecondLayout = (RelativeLayout) findViewById(R.id.sina_second_relativelayout);
        // usa
        usInviteLayout = (RelativeLayout) findViewById(R.id.us_invite_relativeLayout);
        usSmsLayout = (RelativeLayout) findViewById(R.id.us_sms_relativelayout);
        usEmailLayout = (RelativeLayout) findViewById(R.id.us_email_relativelayout);
        facebookFriendLayout = (RelativeLayout) findViewById(R.id.facebook_friend_relativelayout);
        facebookLayout = (RelativeLayout) findViewById(R.id.facebook_relativelayout);
        twitterLayout = (RelativeLayout) findViewById(R.id.twitter_relativelayout);
        // wechat
        wechatLayout = (RelativeLayout) findViewById(R.id.wechat_relativelayout);
        wechatShareLayout = (RelativeLayout) findViewById(R.id.wechat_share_relativelayout);
        facebookTwitterSecondLayout = (RelativeLayout) findViewById(R.id.facebook_twitter_second_relativelayout);
        cnWhatsappLayout = (RelativeLayout) findViewById(R.id.cn_whatsapp_relativelayout);
        usWhatsappLayout = (RelativeLayout) findViewById(R.id.us_whatsapp_friend_relativelayout);
        firstDividerImage = (ImageView) findViewById(R.id.line_3);
        secondDividerImage = (ImageView) findViewById(R.id.line_8);
        firstDividerImageAlt = (ImageView) findViewById(R.id.line_3);
        secondDividerImageAlt = (ImageView) findViewById(R.id.line_8);

        smsLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        wechatShareLayout.setOnClickListener(this);
        cnWhatsappLayout.setOnClickListener(this);
        usWhatsappLayout.setOnClickListener(this);
        // us
        usSmsLayout.setOnClickListener(this);
        usEmailLayout.setOnClickListener(this);

        facebookFriendLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        twitterLayout.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.invite_friends_top_back_button);
        backButton.setOnClickListener(this);

        ChannelConfig.init(this);
        // A stored domainName wins, and an absent or empty value falls back to the detected
        // default country. ChannelConfig.init runs first because its whatsappEnabled flag is read
        // below.
        countryCode = SettingPrefs.getString2("domainName", this);
        if (countryCode == null || "".equals(countryCode)) {
            countryCode = PhoneCallUtil.detectDefaultCountry(this).domainName;
        }
        if (countryCode.equals("CN")) {// show invite
            zhInviteLayout.setVisibility(View.VISIBLE);
            usInviteLayout.setVisibility(View.GONE);

            // In a circle share the sina row is hidden.
            if (circleId != 0) {
                sinaLayout.setVisibility(View.GONE);
            }
            if (!ChannelConfig.whatsappEnabled) {
                cnWhatsappLayout.setVisibility(View.GONE);
            }

            // When isCmnPackage holds, the second sina row, the wechat and whatsapp rows and the
            // line_3 divider are all hidden.
            if (AppInstalledUtil.isCmnPackage(this)) {
                sinaSecondLayout.setVisibility(View.GONE);
                wechatLayout.setVisibility(View.GONE);
                cnWhatsappLayout.setVisibility(View.GONE);

                firstDividerImage.setVisibility(View.GONE);
                firstDividerImageAlt.setVisibility(View.GONE);
            }

        } else {
            zhInviteLayout.setVisibility(View.GONE);
            usInviteLayout.setVisibility(View.VISIBLE);
            // In a circle share the twitter row, the facebook row and the line_7 divider are
            // hidden.
            if (circleId != 0) {
                twitterLayout.setVisibility(View.GONE);
                ImageView imageview = (ImageView) findViewById(R.id.line_7);
                imageview.setVisibility(View.GONE);
                facebookLayout.setVisibility(View.GONE);
            }
            if (!ChannelConfig.whatsappEnabled) {
                usWhatsappLayout.setVisibility(View.GONE);
            }
            // When isCmnPackage holds, the second facebook/twitter row, the whatsapp and facebook
            // friend rows and the line_8 divider are hidden.
            if (AppInstalledUtil.isCmnPackage(this)) {
                facebookTwitterSecondLayout.setVisibility(View.GONE);
                usWhatsappLayout.setVisibility(View.GONE);
                facebookFriendLayout.setVisibility(View.GONE);

                secondDividerImage.setVisibility(View.GONE);
                secondDividerImageAlt.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // A tap that ClickGuard reports as a double click is dropped before any case runs.
        if (ClickGuard.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
        case R.id.invite_friends_skip:
            finish();
            break;
        case R.id.sina_relativelayout:
            // startShare runs only when tryShare returns false.
            if (!FileUtils.tryShare(this)) {
                FileUtils.startShare(this);
            }
            break;
        case R.id.facebook_relativelayout:
            // Delegates to the hidden ShareButton, which shares the content set in initViews.
            facebookShareButton.performClick();
            break;
        case R.id.cn_whatsapp_relativelayout:
        case R.id.us_whatsapp_friend_relativelayout:
            // The dialog is shown on the main thread before the runnable starts on a new
            // background thread.
            if (loadingDialog != null) {
                loadingDialog.show();
            }
            new Thread(cnWhatsappRunnable).start();
            break;
        case R.id.email_relativelayout:
        case R.id.us_email_relativelayout:
            if (canStartActivity) {
                canStartActivity = false;
                Intent intent = new Intent(InviteFriendsActivity.this, SelectContactActivity.class);
                intent.putExtra("share_circle", circleId);
                startActivity(intent);
            }

            break;
        case R.id.sms_relativelayout:
        case R.id.us_sms_relativelayout:
            // Without a network connection the SMS picker is not opened, and canStartActivity
            // stays set.
            if (!NetworkErrorHelper.checkNetwork(this)) {
                return;
            }

            if (canStartActivity) {
                canStartActivity = false;
                Intent intent = new Intent(InviteFriendsActivity.this, SMSInviteFriendActivity.class);
                intent.putExtra("share_circle", circleId);
                startActivity(intent);
            }

            break;

        case R.id.facebook_friend_relativelayout:
            shareFacebookLink();
            break;
        case R.id.wechat_relativelayout:
            // Sends the same view intent as openWechat.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("http://weixin.qq.com");
            intent.setData(content_url);
            startActivity(intent);
            break;
        case R.id.invite_friends_top_back_button:
            finish();
            break;
        default:
            break;
        }
    }

    public final void shareFacebookLink() {
        // Does nothing when the share dialog cannot show link content. The dialog is created
        // lazily, so a tap after initViews still works even though onCreate built no dialog on
        // that path.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://fb.me/YOUR_APP_LINK_ID")).build();
            if (shareDialog == null) {
                shareDialog = new ShareDialog(this);
            }
            shareDialog.show(content);
        }
    }

    public final void openWechat() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://weixin.qq.com");
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Static accessors that let a caller holding the activity read its loading dialog and circle
     * id.
     */
    public static LoadingDialog getLoadingDialog(InviteFriendsActivity activity){
        return activity.loadingDialog;
    }
    public static long getCircleId(InviteFriendsActivity activity){
        return activity.circleId;
    }
}
