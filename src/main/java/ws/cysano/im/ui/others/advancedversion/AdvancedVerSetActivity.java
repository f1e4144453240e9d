/*
 * Shows the advanced-version feature pages in a ViewPager, with a title and a row of up to seven
 * dot indicators. onCreate first sets the static pageCount from the build type. bindViews then
 * looks up the views and hides unused dots, and setupViewPager reads the onlySticker and PageIndex
 * intent extras, installs the adapter and opens the requested page. Pager positions differ from a
 * fixed seven-page numbering that depends on the build: setupViewPager maps that numbering to a
 * position, and onPageSelected maps a position back to pick the title. Startup and scroll-state
 * changes post a delayed message 1 to mHandler, replacing any pending one.
 */
package ws.cysano.im.ui.others.advancedversion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.common.lock.listeners.handlers.ChooseFriendItemClickListener;
import app.util.AppInstalledUtil;

import ws.cysano.im.ui.view.BaseFragmentActivity;
import ws.cysano.sentry.R;

public class AdvancedVerSetActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public ViewPager viewPager;

    public TextView titleTextView;

    public LinearLayout indicatorLayout;

    /**
     * Filled by bindViews from dot0 to dot6, and dot i marks pager position i; it must be filled
     * before setupViewPager or updateDots run.
     */
    public ImageView[] dotViews = new ImageView[7];

    /**
     * Static, so every instance shares it. onCreate sets it for the build (six pages unless
     * Kexin or Vault), and sticker-only sets it to 1 after that.
     */
    public static int pageCount = 6;

    public AdvancedVerPagerAdapter pagerAdapter;

    /**
     * Set from the onlySticker extra in setupViewPager; when true, startup neither maps the title
     * through onPageSelected nor lights a title other than the emoji one.
     */
    public boolean stickerOnly = false;

    /**
     * Built with a reference to this activity; hideIndicatorDelayed posts message 1 to it.
     */
    public Handler mHandler = new ChooseFriendItemClickListener(this);

    /**
     * 下面提示点
     *
     * @param page 当前选中的页面
     */

    public final void updateDots(int page) {
        // When neither lock support nor disabled premium applies, all seven dots are refreshed
        // whatever pageCount is. Otherwise only the first pageCount + 1 are refreshed, so with
        // pageCount 4 dots 0 to 4 are set and page 5 changes nothing.
        if (!AppInstalledUtil.isLockSupported(this) && !AppInstalledUtil.isPremiumDisabled(this)) {
            if (page <= 6 && page >= 0) {
                for (int i = 0; i < dotViews.length; i++) {
                    dotViews[i].setImageResource(i == page ? R.drawable.navigation_dot_on : R.drawable.navigation_dot_no);
                }
            }
        } else {
            if (page <= pageCount && page >= 0) {
                for (int i = 0; i < pageCount + 1; i++) {
                    dotViews[i].setImageResource(i == page ? R.drawable.navigation_dot_on : R.drawable.navigation_dot_no);
                }
            }
        }

    }

    public final void setupViewPager() {
        Intent intent = getIntent();
        if (intent != null) {
            stickerOnly = intent.getBooleanExtra("onlySticker", false);
            if (stickerOnly) {
                // Overrides the per-build value chosen in onCreate. All seven dots are hidden and
                // the title is fixed to the emoji string.
                pageCount = 1;
                dotViews[0].setVisibility(View.GONE);
                dotViews[1].setVisibility(View.GONE);
                dotViews[2].setVisibility(View.GONE);
                dotViews[3].setVisibility(View.GONE);
                dotViews[4].setVisibility(View.GONE);
                dotViews[5].setVisibility(View.GONE);
                dotViews[6].setVisibility(View.GONE);
                titleTextView.setText(R.string.advan_ver_emoji);
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Created after the extra is read so the adapter gets the final stickerOnly value.
        // Registering this activity as listener routes page selection and scroll-state changes to
        // the methods below.
        pagerAdapter = new AdvancedVerPagerAdapter(this, fragmentManager, stickerOnly);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // 跳转至指定页面
        if (intent != null) {
            // Defaults to 0, the first page, when the extra is absent.
            int pageIndex = intent.getIntExtra("PageIndex", 0);

            // PageIndex arrives in the seven-page numbering and is shifted back to a pager
            // position, the reverse of onPageSelected. For example, Vault with premium enabled
            // turns 5 into 3, and six pages (AppLock, and any other build) turn 2 into 1.
            if (AppInstalledUtil.isKexinPackage(this) && pageIndex > 3) {
                pageIndex = pageIndex - 3;
            } else if (AppInstalledUtil.isVaultPackage(this)) {  // Vault
                // Premium disabled leaves three pages, so 4 becomes 1 and 5 becomes 2. Indexes up
                // to 3 pass unchanged.
                if (AppInstalledUtil.isPremiumDisabled(this) && pageIndex > 3) {
                    pageIndex = pageIndex - 3;
                }
                if (!AppInstalledUtil.isPremiumDisabled(this) && pageIndex > 3) {
                    pageIndex = pageIndex - 2;
                }
            } else if (pageCount == 6 && pageIndex > 0) {  // AppLock
                pageIndex = pageIndex - 1;
            }
            viewPager.setCurrentItem(pageIndex);
            updateDots(pageIndex);
            // The pager tells no change for the page it starts on, so that page is titled here.
            if (!stickerOnly) {
                onPageSelected(pageIndex);
            }
            // Startup schedules message 1 one second out, longer than the 500 ms used after a
            // scroll settles.
            hideIndicatorDelayed(1000);
        }
    }

    /**
     * Must run after setContentView and before setupViewPager, which reads viewPager,
     * titleTextView and dotViews.
     */
    public final void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        titleTextView = (TextView) findViewById(R.id.title_textview);
        findViewById(R.id.back_button).setOnClickListener(this);

        // 底下显示点
        indicatorLayout = (LinearLayout) findViewById(R.id.navigation_indicator_layout);
        dotViews[0] = (ImageView) findViewById(R.id.dot0);
        dotViews[1] = (ImageView) findViewById(R.id.dot1);
        dotViews[2] = (ImageView) findViewById(R.id.dot2);
        dotViews[3] = (ImageView) findViewById(R.id.dot3);
        dotViews[4] = (ImageView) findViewById(R.id.dot4);
        dotViews[5] = (ImageView) findViewById(R.id.dot5);
        dotViews[6] = (ImageView) findViewById(R.id.dot6);

        // The dots left visible match the pageCount set in onCreate: Kexin keeps four, Vault four
        // or three, and AppLock (and any other build) six.
        if (AppInstalledUtil.isKexinPackage(this)) {
            dotViews[4].setVisibility(View.GONE);
            dotViews[5].setVisibility(View.GONE);
            dotViews[6].setVisibility(View.GONE);
        } else if (AppInstalledUtil.isVaultPackage(this)) {
            dotViews[4].setVisibility(View.GONE);
            dotViews[5].setVisibility(View.GONE);
            dotViews[6].setVisibility(View.GONE);
            if (AppInstalledUtil.isPremiumDisabled(this)) {
                dotViews[3].setVisibility(View.GONE);
            }
        } else {
            dotViews[6].setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.back_button) {
            // Other view ids are ignored.
            finish();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects it once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.advancedverset_layout);

        // pageCount is set before bindViews and setupViewPager because both, and updateDots, read
        // it.
        if (AppInstalledUtil.isKexinPackage(this)) {
            pageCount = 4;
        } else if (AppInstalledUtil.isVaultPackage(this)) {
            if (AppInstalledUtil.isPremiumDisabled(this)) {
                pageCount = 3;
            } else {
                pageCount = 4;
            }
        } else {
            pageCount = 6;
        }

        bindViews();

        setupViewPager();

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging shows the indicator at once. Idle or settling queues message 1 after 500 ms, so
        // the delay restarts each time a drag ends.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            indicatorLayout.setVisibility(View.VISIBLE);
        } else {
            hideIndicatorDelayed(500);
        }
    }

    @Override
    public void onPageSelected(int page) {
        int titleResId = 0;
        int index;

        // Converts the pager position into the seven-page numbering used by the title switch. For
        // example, with six pages position 1 becomes 2 (filter), Vault with four pages turns 2
        // into 4, and Kexin's four pages turn 3 into 6. Sticker-only's pageCount of 1 falls to
        // default, which leaves the position as it is.
        switch (pageCount) {
            case 3:
                index = page <= 0 ? page : page + 3;
                break;
            case 4:
                if (AppInstalledUtil.isVaultPackage(this)) {
                    index = page > 1 ? page + 2 : page;
                } else {
                    index = page <= 0 ? page : page + 3;
                }
                break;
            case 6:
                index = page <= 0 ? page : page + 1;
                break;
            default:
                index = page;
                break;
        }

        switch (index) {
            case 0:
                titleResId = R.string.advan_lckscrn_title;
                break;
            case 1:
                titleResId = R.string.advan_ver_hide;
                break;
            case 2:
                titleResId = R.string.advan_ver_filter;
                break;
            case 3:
                titleResId = R.string.advan_ver_voicemail;
                break;
            case 4:
                titleResId = R.string.advan_set_vault_title;
                break;
            case 5:
                titleResId = R.string.advan_ver_psw;
                break;
            case 6:
                titleResId = R.string.advan_ver_emoji;
                break;
        }

        // An index outside 0 to 6 leaves titleResId at 0, and then neither the title nor the dots
        // change.
        if (titleResId != 0) {
            titleTextView.setText(titleResId);
            // Dots are indexed by pager position, not by the mapped index.
            updateDots(page);
        }
    }

    public final void hideIndicatorDelayed(int delay) {
        // Removing any pending message 1 first keeps at most one queued. Calls at 0 ms with 1000
        // and at 300 ms with 500 leave a single message due at 800 ms.
        mHandler.removeMessages(1);
        Message message = mHandler.obtainMessage(1);
        mHandler.sendMessageDelayed(message, delay);
    }

    /**
     * Static accessor that returns the given activity's indicator layout, for code that holds only
     * an activity reference.
     */
    public static LinearLayout getIndicatorLayout(AdvancedVerSetActivity activity) {
        return activity.indicatorLayout;
    }
}
