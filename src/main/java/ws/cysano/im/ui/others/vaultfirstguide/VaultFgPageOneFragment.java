/*
 * Builds one page of the vault first-run guide. A page index from the fragment arguments picks one
 * of six layouts. onCreateView then scales the title, content and image frames from a 720x1280
 * design grid to the real screen size and shows that page's guide image. The screen size is read
 * in onCreate, before onCreateView needs it. The sixth page only has a start button, which
 * finishes the activities held by ActivityStack. It then opens sign-in when accounts exist,
 * telling sign-in whether the stored running time mark is over four minutes old, or otherwise
 * opens password setup.
 */
package ws.cysano.im.ui.others.vaultfirstguide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import app.telvivex.db.AccountApi;
import app.telvivex.db.SettingPrefs;
import app.core.ActivityStack;
import app.core.AppState;
import app.util.AppLogger;
import app.util.StringUtil;

import ws.cysano.im.ui.login_registe.SignInActivity;
import ws.cysano.im.ui.login_registe.vault.VaultSetupPasswordActivity;
import ws.cysano.sentry.R;

public class VaultFgPageOneFragment extends Fragment implements View.OnClickListener {
    /**
     * Layout resource that onCreateView inflates, and it also picks which sizing branch runs
     * there; it stays 0 unless selectLayoutForMode receives a mode from 0 to 5.
     */
    public int layoutId;

    public ImageView midImageView;

    public FrameLayout imageBgLayout;
    public FrameLayout titleLayout;
    public FrameLayout contentLayout;

    public Button startButton;

    /**
     * Real screen size in pixels; a design value v becomes screen * v / design, with designWidth
     * and designHeight as the grid the layout numbers below are written in.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int designWidth = 720;
    public int designHeight = 1280;

    /**
     * Each title view is looked up only on screens at least 1080 pixels wide, to enlarge its text;
     * otherwise it stays null.
     */
    public TextView page1Title;
    public TextView page2Title;
    public TextView page3Title;
    public TextView page4Title;
    public TextView page5Title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        Display display = ((WindowManager) AppState.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // Arguments take priority over saved state; with neither, layoutId keeps its current
        // value.
        if (bundle != null) {
            int mode = bundle.getInt("Mode");
            selectLayoutForMode(mode);
            return;
        } else if (savedInstanceState != null) {
            int mode = savedInstanceState.getInt("Mode");
            selectLayoutForMode(mode);
            return;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(layoutId, null);

        // The sixth page gets no scaled frames or image; only the start button is wired to
        // onClick.
        if (layoutId == R.layout.vault_firstguide_page6_layout) {
            startButton = (Button) ret.findViewById(R.id.page6_start_btn);
            startButton.setOnClickListener(this);
        } else {
            midImageView = (ImageView) ret.findViewById(R.id.page1_mid_image_view);
            titleLayout = (FrameLayout) ret.findViewById(R.id.firstguide_info_titlelyt);
            contentLayout = (FrameLayout) ret.findViewById(R.id.firstguide_info_contentlyt);
            imageBgLayout = (FrameLayout) ret.findViewById(R.id.image_bglyt);

            // Multiplying before dividing keeps integer truncation to one step: on a 1080x1920
            // screen the image frame gets top margin 1920*190/1280 = 285, width 1080*720/720 =
            // 1080 and height 1920*900/1280 = 1350.
            int startX = screenWidth * 0 / designWidth;
            int startY = screenHeight * 190 / designHeight;
            int width = screenWidth * 720 / designWidth;
            int height = screenHeight * 900 / designHeight;

            // New params are set first so the frame holds FrameLayout params, which are then read
            // back, given margins and set again so the margins are applied.
            this.imageBgLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            FrameLayout.LayoutParams tempParams = (FrameLayout.LayoutParams) this.imageBgLayout.getLayoutParams();
            tempParams.setMargins(startX, startY, 0, 0);
            this.imageBgLayout.setLayoutParams(tempParams);

            Bitmap bitmap = null;
            switch (layoutId) {
            case R.layout.vault_firstguide_page1_layout:
                startX = screenWidth * 320 / designWidth;
                startY = screenHeight * 700 / designHeight;
                width = screenWidth * 320 / designWidth;
                height = screenHeight * 62 / designHeight;
                this.titleLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                tempParams = (FrameLayout.LayoutParams) this.titleLayout.getLayoutParams();
                tempParams.setMargins(startX, startY, 0, 0);
                this.titleLayout.setLayoutParams(tempParams);
                //page1Title
                if (screenWidth >= 1080) {
                    page1Title = (TextView) ret.findViewById(R.id.firstguide_info_title);
                    page1Title.setTextSize(21f);
                }

                startX = screenWidth * 230 / designWidth;
                startY = screenHeight * 765 / designHeight;
                width = screenWidth * 380 / designWidth;
                // Caps the content width at 600 pixels: at 1440 wide, 1440*380/720 = 760 becomes
                // 600, while at 1080 wide 570 is kept.
                width = width > 600 ? 600 : width;
                height = screenHeight * 120 / designHeight;
                this.contentLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                tempParams = (FrameLayout.LayoutParams) this.contentLayout.getLayoutParams();
                tempParams.setMargins(startX, startY, 0, 0);
                this.contentLayout.setLayoutParams(tempParams);

                bitmap = loadBitmap(R.drawable.navigation_guide0, 1);
                break;
            case R.layout.vault_firstguide_page2_layout:
                startX = screenWidth * 190 / designWidth;
                startY = screenHeight * 705 / designHeight;
                width = screenWidth * 440 / designWidth;
                height = screenHeight * 58 / designHeight;
                this.titleLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                tempParams = (FrameLayout.LayoutParams) this.titleLayout.getLayoutParams();
                tempParams.setMargins(startX, startY, 0, 0);
                this.titleLayout.setLayoutParams(tempParams);
                //page2Title
                if (screenWidth >= 1080) {
                    page2Title = (TextView) ret.findViewById(R.id.secondguide_info_title);
                    page2Title.setTextSize(20f);
                }

                startX = screenWidth * 213 / designWidth;
                startY = screenHeight * 762 / designHeight;
                width = screenWidth * 380 / designWidth;
                width = width > 600 ? 600 : width;
                height = screenHeight * 250 / designHeight;
                this.contentLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                tempParams = (FrameLayout.LayoutParams) this.contentLayout.getLayoutParams();
                tempParams.setMargins(startX, startY, 0, 0);

                this.contentLayout.setLayoutParams(tempParams);

                bitmap = loadBitmap(R.drawable.navigation_guide1, 1);
                break;
            case R.layout.vault_firstguide_page3_layout:
                // Title offsets stay in design units until the wide-screen check may replace them,
                // and are scaled to pixels only after it.
                startX = 260;
                startY = 310;
                if (screenWidth >= 1080) {
                    page3Title = (TextView) ret.findViewById(R.id.thirdguide_info_title);
                    page3Title.setTextSize(21f);
                    startX = 255;
                    startY = 330;
                }
                startX = screenWidth * startX / designWidth;
                startY = screenHeight * startY / designHeight;
                width = screenWidth * 410 / designWidth;
                height = screenHeight * 58 / designHeight;
                this.titleLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                tempParams = (FrameLayout.LayoutParams) this.titleLayout.getLayoutParams();
                tempParams.setMargins(startX, startY, 0, 0);
                this.titleLayout.setLayoutParams(tempParams);
                // The content top also depends on screen width: 385 design units on wide screens
                // instead of 365.
                startY = 365;
                if (screenWidth >= 1080) {
                    startY = 385;
                }
                startX = screenWidth * 250 / designWidth;
                startY = screenHeight * startY / designHeight;
                width = screenWidth * 390 / designWidth;
                // Widths above 580 pixels are replaced by 550; at 1440 wide, 1440*390/720 = 780
                // becomes 550.
                width = width > 580 ? 550 : width;
                height = screenHeight * 250 / designHeight;
                this.contentLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                tempParams = (FrameLayout.LayoutParams) this.contentLayout.getLayoutParams();
                tempParams.setMargins(startX, startY, 0, 0);
                this.contentLayout.setLayoutParams(tempParams);

                bitmap = loadBitmap(R.drawable.navigation_guide2, 1);
                break;
            case R.layout.vault_firstguide_page4_layout:
                startX = screenWidth * 207 / designWidth;
                startY = screenHeight * 692 / designHeight;
                width = screenWidth * 423 / designWidth;
                width = width > 600 ? 600 : width;
                height = screenHeight * 58 / designHeight;
                this.titleLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                tempParams = (FrameLayout.LayoutParams) this.titleLayout.getLayoutParams();
                tempParams.setMargins(startX, startY, 0, 0);
                this.titleLayout.setLayoutParams(tempParams);
                //page4Title
                if (screenWidth >= 1080) {
                    page4Title = (TextView) ret.findViewById(R.id.fourguide_info_title);
                    page4Title.setTextSize(21f);
                }

                startX = screenWidth * 205 / designWidth;
                startY = screenHeight * 747 / designHeight;
                width = screenWidth * 390 / designWidth;
                width = width > 580 ? 550 : width;
                height = screenHeight * 240 / designHeight;
                this.contentLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                tempParams = (FrameLayout.LayoutParams) this.contentLayout.getLayoutParams();
                tempParams.setMargins(startX, startY, 0, 0);
                this.contentLayout.setLayoutParams(tempParams);

                bitmap = loadBitmap(R.drawable.navigation_guide3, 1);
                break;
            case R.layout.vault_firstguide_page5_layout:
                startX = 300;
                startY = 275;
                if (screenWidth >= 1080) {
                    page5Title = (TextView) ret.findViewById(R.id.fiveguide_info_title);
                    page5Title.setTextSize(21f);
                    startX = 290;
                    startY = 300;
                }
                startX = screenWidth * startX / designWidth;
                startY = screenHeight * startY / designHeight;
                width = screenWidth * 327 / designWidth;
                height = screenHeight * 62 / designHeight;
                this.titleLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                tempParams = (FrameLayout.LayoutParams) this.titleLayout.getLayoutParams();
                tempParams.setMargins(startX, startY, 0, 0);
                this.titleLayout.setLayoutParams(tempParams);

                startY = 333;
                if (screenWidth >= 1080) {
                    startY = 358;
                }
                startX = screenWidth * 253 / designWidth;
                startY = screenHeight * startY / designHeight;
                width = screenWidth * 390 / designWidth;
                // When the width is capped, the left margin also moves 20 pixels right; at 1440
                // wide startX is 1440*253/720 = 506, then 526.
                if (width > 580) {
                    startX += 20;
                    width = 550;
                }
                height = screenHeight * 160 / designHeight;
                this.contentLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                tempParams = (FrameLayout.LayoutParams) this.contentLayout.getLayoutParams();
                tempParams.setMargins(startX, startY, 0, 0);
                this.contentLayout.setLayoutParams(tempParams);

                bitmap = loadBitmap(R.drawable.navigation_guide4, 1);
                break;
            // Layouts without their own case keep only the image frame sizing done above and show
            // the first guide image.
            default:
                bitmap = loadBitmap(R.drawable.navigation_guide0, 1);
                break;
            }

            // Each non-sixth page ends by placing its decoded guide image in the middle view.
            midImageView.setImageBitmap(bitmap);
        }

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the layout resource id under the same "Mode" key that onCreate reads back into
        // selectLayoutForMode.
        outState.putInt("Mode", layoutId);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Maps page index 0 to 5 onto the six page layouts in order; any other value leaves layoutId
     * unchanged.
     */
    public final void selectLayoutForMode(int mode) {
        switch (mode) {
        case 0:
            layoutId = R.layout.vault_firstguide_page1_layout;
            break;

        case 1:
            layoutId = R.layout.vault_firstguide_page2_layout;
            break;
        case 2:
            layoutId = R.layout.vault_firstguide_page3_layout;
            break;
        case 3:
            layoutId = R.layout.vault_firstguide_page4_layout;
            break;
        case 4:
            layoutId = R.layout.vault_firstguide_page5_layout;
            break;
        case 5:
            layoutId = R.layout.vault_firstguide_page6_layout;
            break;
        default:
            break;
        }
    }

    /**
     * Decodes a raw resource stream into a bitmap with 2-byte RGB_565 pixels; sampleSize 1 keeps
     * full resolution. The stream is closed in finally even when decoding throws, and a failing
     * close is ignored; decodeStream returns null when the data cannot be decoded.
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
                // nothing to do
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.page6_start_btn:
            // Finishes the activities held by ActivityStack, then passes the application context
            // on to choose and start the next screen.
            ActivityStack.getInstance().finishAll();
            startNextActivity(this.getActivity().getApplicationContext());
            break;
        default:
            break;
        }
    }

    /**
     * select activity for first use
     */
    public final void startNextActivity(Context context) {
        AppState appState = AppState.getInstance();
        // With one or more stored accounts, isVerified is cleared and sign-in opens. With none,
        // isVerified is set and password setup opens with an "activity" extra naming this
        // fragment.
        int userCount = AccountApi.getUserCount(context);

        AppLogger.debug("FgPageOneFragment", "judgeToStartNextActivity  userCount=" + userCount);
        if (userCount > 0) {
            appState.isVerified = false;
            Intent intent = new Intent(context, SignInActivity.class);
            // Tells sign-in whether to pop its dialog, as computed from the stored time mark.
            boolean isInvalidateKill = isAppKilledAbnormally(context);
            intent.putExtra("popInvalidateKillCysanoDialog", isInvalidateKill);
            startActivity(intent);
        } else {
            appState.isVerified = true;
            Intent intent = new Intent();
            intent.setClass(context, VaultSetupPasswordActivity.class);
            intent.putExtra("activity", "FgPageOneFragment");
            startActivity(intent);
        }
    }

    //check whether is killed by third part kill cysano
    public final boolean isAppKilledAbnormally(Context context) {
        //get cysano last active time from setting in cysano
        String timeMark = SettingPrefs.getString2("cysano_app_normal_running_time_mark", context);
        // A missing or empty mark returns false before any parsing.
        if (StringUtil.isEmpty(timeMark)) {
            return false;
        }

        boolean value = false;
        Date nowTime = new Date();
        // The mark is parsed as epoch milliseconds to compare with Date.getTime; a non-numeric
        // mark makes Long.parseLong throw NumberFormatException out of this method.
        long differValue = nowTime.getTime() - Long.parseLong(timeMark);
        //active TimeMark is smaller than nowTime 
        if (Long.parseLong(timeMark) < nowTime.getTime()) {
            //180000 mean 3 minutes
            if (differValue > 180000 + 60000) {
                // Reached only when the mark is in the past and more than 180000 + 60000 = 240000
                // ms (four minutes) old: a mark 300000 ms ago gives true, while one 200000 ms ago
                // or in the future gives false.
                value = true;
                AppLogger.info("FgPageOneFragment", "isInvalidateKillCysano: differValue=" + differValue
                        + " nowTime = " + nowTime.getTime() + " timeMark=" + timeMark);
            }
        }

        return value;
    }

}
