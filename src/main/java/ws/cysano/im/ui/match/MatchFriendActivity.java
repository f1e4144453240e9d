/*
 * A friend-matching screen with a limited number of match attempts. It registers on EventBus,
 * builds views and asks for the match count; replies arrive in onMessageEvent as a count bean, a
 * match result bean or an ad status string. Tapping the tab runs tryRequestMatch, which checks the
 * quota, sends the match request and shows an ad loading dialog, then startMatching runs an
 * animation until a result fills the grid. matchState (1 idle, 2 matching, 3 matched) decides what
 * back does. The quota combines the server counts in countBean with two SettingPrefs values: an ad
 * match counter and a daily figure.
 */
package ws.cysano.im.ui.match;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Random;

import app.ads.video.WatchVideoManager;
import app.analytics.AnalyticsTracker;
import app.group.session.AutoInviteSender;
import app.match.MatchAnimationResetListener;
import app.match.MatchCancelClickListener;
import app.match.MatchContinueClickListener;
import app.match.MatchFriendAdapter;
import app.match.MatchFriendDialog;
import app.match.MatchJitterAnimListener;
import app.match.MatchKeepSearchingListener;
import app.match.MatchLoadingDialog;
import app.match.MatchRequestCancelListener;
import app.match.MatchUsedUpCancelListener;
import app.match.MatchUsedUpGotItListener;
import app.match.MatchUsedUpMoreTimeListener;
import app.match.MatchUserItemClickListener;
import app.telvivex.db.SettingPrefs;

import me.dt.nativeadlibary.view.NativeAdBannerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import thirdparty.sdk.core.base.util.network.NetworkUtil;

import ws.cysano.im.JucoreAdp.CbImplement.CommonRestCall;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class MatchFriendActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout changeLayout;
    public LinearLayout matchingLayout;
    public LinearLayout matchedLayout;

    public ImageView tabView;
    public ImageView backView;
    public TextView timeLeftText;
    public TextView getMoreText;
    public TextView titleText;
    public TextView numText;
    public TextView addAllText;

    /**
     * Latest match reply; add-all reads it, and so do listeners through getMatchBean.
     */
    public MatchFriendBean matchBean;
    public NativeAdBannerView adBannerView;
    public GridView gridView;
    public MatchFriendAdapter adapter;


    /**
     * Loops 0 to 1 every 500 ms while matching, until stopAnimator cancels it.
     */
    public ValueAnimator loadingAnimator;

    /**
     * Seeded from the clock once per process and shared through getRandom.
     */
    public static final Random random = new Random(System.currentTimeMillis());
    public static boolean matchRequested = false;
    /**
     * Null until the count reply arrives; while null, tryRequestMatch refuses and shows the
     * internet error toast.
     */
    public MatchFriendCountBean countBean;
    public int matchState = 1; //1:never match before  2:matching  3:matched
    /**
     * Ad loading dialog, replaced on each showAdDialog call and dismissed when an ad status string
     * arrives.
     */
    public MatchLoadingDialog dialog;
    /**
     * Set from showAdDialog's cancelable argument and cleared by showDailyLimitDialog; an ad
     * outcome adds a stored ad match only while this is true.
     */
    public boolean matchAllowed;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before setupListeners sends the count request lets the reply reach
        // onMessageEvent.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_match_friend);

        AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_unopened_view");
        initViews();
        setupListeners();
        WatchVideoManager.getInstance().playVideo(this, 0);

    }

    @Override
    public void onStop(){
        super.onStop();
        if(adBannerView !=null){
            adBannerView.setAlive(false);
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        if(adBannerView !=null){
            adBannerView.setAlive(true);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // An infinite animator runs until it is cancelled, so it is cancelled here so its
        // listeners stop touching this screen's views.
        stopAnimator();
    }

    @Override
    public void onBackPressed() {
        // Back goes through handleBack, which finishes only from the idle state.
        handleBack();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MatchFriendActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.match_friend_tab:
                // startMatching runs only when a request was actually sent; on refusal, whatever
                // dialog tryRequestMatch showed stays up.
                boolean bool=tryRequestMatch(false);
                if(bool){

                    startMatching();
                }

                break;
            case R.id.match_friend_back:
                handleBack();
                break;

            case R.id.match_friend_change:
                // No startMatching here: the current grid stays until the next result replaces it.
                // The cancelable flag only reaches the used-up dialog's get-more listener.
                tryRequestMatch(true);
                AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_change_btn");

                break;

            case R.id.match_friend_get_more:
                AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_get_more_match_times");

                // verify true first checks the daily limit, and cancelable true lets the ad
                // outcome add a stored ad match.
                showAdDialog(true,true);
                break;

            case R.id.match_friend_add_all:
                if(matchBean != null && matchBean.getUser() != null && !matchBean.getUser().isEmpty()){
                    List<MatchFriendBean.UserBean> list = matchBean.getUser();
                    StringBuilder stringBuilder = new StringBuilder("");
                    for(MatchFriendBean.UserBean bean : list){
                        // Each user is invited with its user id and DingtoneId, and its display
                        // name is collected for the success dialog.
                        AutoInviteSender.sendInvite(bean.getUserId(), this, "", bean.getDingtoneId());
                        stringBuilder.append(bean.getDisplayName()).append(",");
                    }

                    AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_add_friend_batch");

                    // Drops the trailing comma, so "A,B," becomes "A,B"; the non-empty check above
                    // guarantees there is at least one comma to drop.
                    showSuccessDialog(stringBuilder.toString().substring(0, stringBuilder.toString().length() -1));
                }

                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if (event instanceof MatchFriendBean) {
            // Stored even when its user list is empty, so add-all then does nothing.
            matchBean = (MatchFriendBean) event;

            List<MatchFriendBean.UserBean> list = matchBean.getUser();
            if(list != null && list.size() > 0) {


                AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_request_match_success_times");

                if(countBean != null)
                {
                    // Counts the match locally so the quota views update without another count
                    // request.
                    int usedCount = countBean.getUsedCount();
                    usedCount++;
                    countBean.setUsedCount(usedCount);
                }
                showMatchedResult(list);
                updateCountViews();
            }

        } else if(event instanceof MatchFriendCountBean){
            countBean = (MatchFriendCountBean) event;
            updateCountViews();
        } else if(event instanceof String){
            String action = (String) event;
            // Any of the three ad outcomes closes the loading dialog and may add one stored ad
            // match.
            if(TextUtils.equals(action, "show ad success") || TextUtils.equals(action, "show ad time out") || TextUtils.equals(action, "show ad fail") ){

                dialog.dismiss();
                if(countBean != null) {
                    // Adds a match only if the dialog was opened with cancelable true and the ad
                    // counter is below the daily figure; for example, with a daily figure of 3 a
                    // counter of 2 rises to 3, and the next outcome adds nothing.
                    if(matchAllowed && SettingPrefs.getMatchFriendAdTimes(this) < SettingPrefs.getDailyInt(this)) {
                        SettingPrefs.incrementMatchFriendAdTimes(this);
                        updateCountViews();
                    }
                }
            } else if(TextUtils.equals(action, "show ad fail")){
                Toast.makeText(this, "load ad failed!", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.equals(action, "requestFriendFail")){
                // Forcing state 3 makes handleBack return the screen to the idle layout.
                matchState = 3;
                handleBack();
            }
        }

    }

    public final void initViews(){
        matchingLayout = (LinearLayout) findViewById(R.id.match_friend_layout);
        matchedLayout= (LinearLayout) findViewById(R.id.match_friend_already_layout);

        tabView = (ImageView) findViewById(R.id.match_friend_tab);
        backView = (ImageView) findViewById(R.id.match_friend_back);
        timeLeftText = (TextView) findViewById(R.id.match_friend_time_left);
        getMoreText = (TextView) findViewById(R.id.match_friend_get_more);

        SettingPrefs.getDailyInt(this);
        int adTimes = SettingPrefs.getMatchFriendAdTimes(this);
        // Provisional until updateCountViews sets this from the count bean.
        getMoreText.setVisibility(adTimes > 0 ? View.VISIBLE : View.INVISIBLE);

        titleText = (TextView) findViewById(R.id.match_friend_title);
        numText = (TextView) findViewById(R.id.match_friend_num);
        changeLayout = (LinearLayout) findViewById(R.id.match_friend_change);
        addAllText = (TextView) findViewById(R.id.match_friend_add_all);
        addAllText.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG);
        addAllText.getPaint().setAntiAlias(true);

        gridView = (GridView) findViewById(R.id.match_friend_grid);
        // A transparent selector hides the grid's item highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setOnItemClickListener(new MatchUserItemClickListener(this));


        // The update listener runs on every frame; the other listener gets the animator's
        // lifecycle callbacks, including the cancel from stopAnimator.
        loadingAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(500);
        loadingAnimator.addUpdateListener(new MatchJitterAnimListener(this));
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
        loadingAnimator.addListener(new MatchAnimationResetListener(this));

        adBannerView = (NativeAdBannerView) findViewById(R.id.match_friend_ad_layout);
        adBannerView.setPlacement(0);
        // load native ad data
        adBannerView.loadAd();



    }

    public final void setupListeners(){

        tabView.setOnClickListener(this);
        backView.setOnClickListener(this);
        changeLayout.setOnClickListener(this);
        getMoreText.setOnClickListener(this);
        addAllText.setOnClickListener(this);

        adapter = new MatchFriendAdapter(this);
        gridView.setAdapter(adapter);

        // The reply arrives later as a MatchFriendCountBean event and fills countBean.
        CommonRestCall.requestMatchFriendCount();

    }

    /**
     * With free 3, used 1, max 10 and 2 stored ad matches, free matches remain, so get-more is
     * hidden, the label shows 2 (3 minus 1) and the daily figure becomes 7 (10 minus 3). With used
     * 5, get-more shows, the label shows the stored ad count and the daily figure becomes 5 (10
     * minus 5).
     */
    public final void updateCountViews(){

        boolean  hasFree = false;
        if(countBean!=null){
            hasFree = countBean.getFreeCount() - countBean.getUsedCount() > 0? true:false;
            getMoreText.setVisibility(hasFree? View.INVISIBLE : View.VISIBLE);
        }
        if(countBean != null){
            if(countBean.getUsedCount() < countBean.getMaxCount()){
                // Shows free matches left while any remain, otherwise the stored ad match count.
                timeLeftText.setText(String.valueOf(hasFree ? countBean.getFreeCount() - countBean.getUsedCount() : SettingPrefs.getMatchFriendAdTimes(this)));
            } else {
                timeLeftText.setText("0");
                // Once used reaches max, stored ad matches are reset to zero as well.
                SettingPrefs.resetMatchFriendAdTimes(this);
            }

        }

        if(countBean != null){
            // The daily figure caps how many ad matches onMessageEvent will store.
            SettingPrefs.putDailyInt(this, countBean.getUsedCount() > countBean.getFreeCount() ? countBean.getMaxCount() - countBean.getUsedCount() : countBean.getMaxCount() - countBean.getFreeCount());
        }
    }

    public final void startMatching(){
        matchState = 2;
        matchingLayout.setVisibility(View.VISIBLE);
        matchedLayout.setVisibility(View.GONE);
        titleText.setText(getString(R.string.match_friend_matching));
        // Get-more stays hidden until updateCountViews runs again.
        getMoreText.setVisibility(View.INVISIBLE);
        loadingAnimator.start();

        AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_opening_view");

    }

    public final void showMatchedResult(List<MatchFriendBean.UserBean> list){

        matchState = 3;
        adapter.setItems(list);
        matchingLayout.setVisibility(View.GONE);
        matchedLayout.setVisibility(View.VISIBLE);
        numText.setText(getString(R.string.match_friend_matched, list.size()));
        // The animator is cancelled only after the result layout is visible.
        stopAnimator();

        AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_after_open_view");

    }

    public final void handleBack(){
        switch (matchState) {
            case 1:
                AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_unopened_back_btn");
                finish();
                break;
            case 2:
                // Cancel and Continue are handled entirely by the dialog listeners; this branch
                // changes no state itself.
                MatchFriendDialog.MatchFriendDialogBuilder builder = new MatchFriendDialog.MatchFriendDialogBuilder(this);
                builder.setTitle(getString(R.string.match_friend_use_up_title));
                builder.setMessage(getString(R.string.match_friend_cancel_match));
                builder.setLeftButton("Cancel", new MatchCancelClickListener(this));
                builder.setRightButton("Continue",  new MatchKeepSearchingListener(this));
                builder.create().show();
                break;
            case 3:

                // Returns to the idle layout and refreshes counts so another match can start.
                matchState = 1;
                matchingLayout.setVisibility(View.VISIBLE);
                matchedLayout.setVisibility(View.GONE);
                titleText.setText(getString(R.string.match_friend_who));

                updateCountViews();

                stopAnimator();

                AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_unopened_view");

            default:
                break;
        }
    }

    /**
     * The checks run in order: daily cap, then a stored ad match, then free matches. With max 10
     * and used 10, the daily-limit dialog shows. With used 4, free 3 and 1 stored ad match, that
     * match is spent and the request goes out. With used 4, free 3 and none stored, the used-up
     * dialog offers more. With used 2 and free 3, the request goes out without touching any
     * counter.
     */
    public final boolean tryRequestMatch(boolean cancelable) {

        if(countBean == null || !NetworkUtil.isNetworkAvailable(this)){
            Toast.makeText(this, "internet error!", Toast.LENGTH_SHORT).show();
            return  false;
        }

        boolean allowed = true;
        if(countBean.getUsedCount() >= countBean.getMaxCount()){
            allowed = false;
            showDailyLimitDialog();
        } else if(SettingPrefs.getMatchFriendAdTimes(this) > 0) {
            SettingPrefs.decrementMatchFriendAdTimes(this);
        } else if(countBean.getFreeCount() <= countBean.getUsedCount()){
            allowed = false;
            MatchFriendDialog.MatchFriendDialogBuilder builder = new MatchFriendDialog.MatchFriendDialogBuilder(this);
            builder.setTitle(getString(R.string.match_friend_use_up_title));
            builder.setMessage(getString(R.string.match_friend_use_up_desc));
            builder.setTopButton(getString(R.string.match_friend_get_more), new MatchUsedUpMoreTimeListener(this, cancelable));
            builder.setBottomButton(getString(R.string.match_friend_use_up_cancel), new MatchUsedUpCancelListener(this));
            builder.create().show();
        }

        if(allowed)
        {
            AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_start_match");
            CommonRestCall.requestMatchFriend();
            // Both flags are false, so there is no limit check and an ad outcome will not add a
            // stored ad match.
            showAdDialog(false,false);
        }

        return allowed;
    }

    public final void showDailyLimitDialog(){
        MatchFriendDialog.MatchFriendDialogBuilder builder = new MatchFriendDialog.MatchFriendDialogBuilder(this);
        builder.setTitle(getString(R.string.match_friend_use_up_title));
        builder.setMessage(getString(R.string.match_friend_use_up_tomorrow));
        builder.setTopButton(getString(R.string.match_friend_use_up_got), new MatchUsedUpGotItListener(this));

        builder.create().show();
        AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_match_used_up_daily_limit");
        // Clears matchAllowed so an ad outcome still pending adds no match.
        matchAllowed = false;
    }





    // Accessors and actions the screen's dialog and animation listeners use.

    public static ImageView getTabView(MatchFriendActivity activity) {
        return activity.tabView;
    }

    public static TextView getTitleText(MatchFriendActivity activity) {
        return activity.titleText;
    }

    public static MatchFriendBean getMatchBean(MatchFriendActivity activity) {
        return activity.matchBean;
    }

    public static Random getRandom() {
        return random;
    }

    public static int setMatchState(MatchFriendActivity activity, int state) {
        // Returns the state just assigned.
        return activity.matchState = state;
    }

    public static void handleBackFor(MatchFriendActivity activity) {
        activity.handleBack();
    }

    public static void updateCountViewsFor(MatchFriendActivity activity) {
        activity.updateCountViews();
    }

    public static void stopLoadingAnimator(MatchFriendActivity activity) {
        activity.stopAnimator();
    }

    public static boolean tryRequestMatchFor(MatchFriendActivity activity, boolean cancelable) {
        return activity.tryRequestMatch(cancelable);
    }

    public static void showAdDialogFor(MatchFriendActivity activity, boolean cancelable, boolean verify) {
        activity.showAdDialog(cancelable, verify);
    }

    public static void showSuccessDialogFor(MatchFriendActivity activity, String names) {
        activity.showSuccessDialog(names);
    }

    public final void stopAnimator() {
        // Cancelling an animator that is not running is skipped; cancel also calls the listeners'
        // cancel and end callbacks.
        if(loadingAnimator != null && loadingAnimator.isRunning()){
            loadingAnimator.cancel();
        }
    }


    public final void showSuccessDialog(String names){
        MatchFriendDialog.MatchFriendDialogBuilder builder = new MatchFriendDialog.MatchFriendDialogBuilder(this);
        builder.setTitle(getString(R.string.match_friend_success_title));
        builder.setMessage(getString(R.string.match_friend_success_content,names));
        builder.setLeftButton("OK", new MatchRequestCancelListener(this));
        // OK and Continue are handled by listeners that receive this activity.
        builder.setRightButton(getString(R.string.match_friend_success_continue),  new MatchContinueClickListener(this));

        builder.create().show();
    }


    public final void showAdDialog(boolean cancelable,boolean verify) {
        if(verify){
            // Refuses when used plus stored ad matches already reach max; for example, used 8, 2
            // stored and max 10 shows the limit dialog and plays no ad.
            if(countBean != null && countBean.getUsedCount() + SettingPrefs.getMatchFriendAdTimes(this) >= countBean.getMaxCount()){
                showDailyLimitDialog();
                return;
            }
        }

        if(dialog != null){
            dialog = null;
        }
        this.matchAllowed = cancelable;
        dialog = new MatchLoadingDialog(this);
        dialog.show();
        // The dialog stays open until an ad status string arrives in onMessageEvent.
        WatchVideoManager.getInstance().startVideo(MatchFriendActivity.this, 0, null);

    }
}
