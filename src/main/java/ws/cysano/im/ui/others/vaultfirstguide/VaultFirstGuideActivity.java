/*
 * Hosts the first-run guide as a swipeable pager filled by VaultFirstGuideAdapter, with an
 * indicator image that follows the selected page. onCreate reads the screen size, sets the content
 * view and looks up the views before building the pager, since initPager and updateDots use them.
 * The start page comes from the "PageIndex" intent extra, and each page change swaps the indicator
 * bitmap, which the last page hides. Pressing back also launches the home screen.
 */
package ws.cysano.im.ui.others.vaultfirstguide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import app.core.AppState;

import ws.cysano.im.ui.view.BaseFragmentActivity;
import ws.cysano.sentry.R;

public class VaultFirstGuideActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    public VaultFirstGuideAdapter adapter;
    public ViewPager pager;
    public ImageView dotImageView;

    public int screenWidth = 0;
    public int screenHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = ((WindowManager) AppState.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // Requested before setContentView, because Android rejects window features requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vault_first_guide);

        findViews();
        initPager();
    }

    /**
     * Pages 0 to 4 show dot images 0 to 4; page 5 hides the indicator and loads nothing because
     * dotImg becomes 0, and indices outside 0 to 5 change nothing.
     */
    public final void updateDots(int position) {
        if ((position > 5) || (position < 0)) {
            return;
        }

        Bitmap bit = null;
        int dotImg = R.drawable.navigation_dot0;
        // Dots decode at half resolution unless the screen is wider than 560 pixels: 480 wide uses
        // sample size 2, while 720 wide uses 1.
        int sampleSize = 2;

        switch (position) {
        case 0:
            dotImg = R.drawable.navigation_dot0;
            dotImageView.setVisibility(View.VISIBLE);
            break;
        case 1:
            dotImg = R.drawable.navigation_dot1;
            dotImageView.setVisibility(View.VISIBLE);
            break;
        case 2:
            dotImg = R.drawable.navigation_dot2;
            dotImageView.setVisibility(View.VISIBLE);
            break;
        case 3:
            dotImg = R.drawable.navigation_dot3;
            dotImageView.setVisibility(View.VISIBLE);
            break;
        case 4:
            dotImg = R.drawable.navigation_dot4;
            dotImageView.setVisibility(View.VISIBLE);
            break;
        case 5:
            dotImageView.setVisibility(View.GONE);
            dotImg = 0;
            break;
        default:
            dotImageView.setVisibility(View.VISIBLE);
            break;
        }

        if (dotImg > 0) {
            if (screenWidth > 560) {
                sampleSize = 1;
            }
            bit = loadBitmap(dotImg, sampleSize);
            dotImageView.setImageBitmap(bit);
        }
    }

    public final void initPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        adapter = new VaultFirstGuideAdapter(fragmentManager);
        // The listener is registered so that each later page selection reaches updateDots.
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        int selectedIndex = 0;

        Intent intent = getIntent();
        if (intent != null) {
            // Starts on page 0 when the extra is absent; the indicator for the starting page is
            // set here directly.
            selectedIndex = intent.getIntExtra("PageIndex", 0);
            pager.setCurrentItem(selectedIndex);
            updateDots(selectedIndex);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        updateDots(index);
    }

    /**
     * Same decoding as the fragment's loadBitmap: RGB_565 pixels, a caller-chosen sample size, and
     * a stream closed in finally with close failures ignored.
     */
    public Bitmap loadBitmap(int id, int sampleSize) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inSampleSize = sampleSize;

        InputStream is = getResources().openRawResource(id);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On back key down the home screen is launched and any failure is swallowed; the event
        // still goes on to the default handling afterwards.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                this.startActivity(intent);
            } catch (Throwable e) {
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public final void findViews() {
        pager = (ViewPager) findViewById(R.id.firstguide_viewpager);
        dotImageView = (ImageView) findViewById(R.id.firstguide_dot);
    }
}
