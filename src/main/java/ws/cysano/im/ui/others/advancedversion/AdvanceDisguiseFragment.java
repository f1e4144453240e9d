/*
 * Shows a preview image sized to the screen's shorter side, with a blinking icon over it and a
 * bottom button that opens the password screen for hidden mode. onCreate records the shorter
 * display side. onCreateView reads that value to size the preview, so onCreate must run first.
 * onCreateView also starts an endless fade on the icon, which onPause cancels and onResume
 * restarts. updateBottomButton runs at view creation and on every resume, and hides or disables
 * the button from the premium feature flags and the hidden-mode state.
 */
package ws.cysano.im.ui.others.advancedversion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import app.shared.lib.core.hidden.HiddenModeHelper;
import app.premium.analytics.PremiumFeatureTypes;

import ws.cysano.im.ui.hidemode.HideSetPasswordActivity;
import ws.cysano.sentry.R;

public class AdvanceDisguiseFragment extends Fragment implements View.OnClickListener {
    //预览图
    public ImageView imageViewShow;
    //预览图闪烁的图标
    public ImageView imageViewIcon;
    //底部按钮
    public Button btnSet;
    //闪烁动画
    public Animation animAlpha;
    /**
     * Shorter of display height and width, so the preview gets the same size in portrait and
     * landscape.
     */
    public int screenWidth;

    /**
     * All features: the button is hidden only once hidden mode is on. Basic premium: it is hidden
     * past the cutoff date or when hidden mode is on. Otherwise it gets the grey background and
     * stops taking clicks. The method only ever hides or disables the button and never restores
     * it, so a hidden button stays hidden for the life of this view.
     */
    public void updateBottomButton() {
        if (PremiumFeatureTypes.isAllFeaturesAvailable()) {
            if (HiddenModeHelper.isEnabled()) {
                btnSet.setVisibility(View.GONE);
            }
        } else if (PremiumFeatureTypes.hasBasicPremiumFeature()) {
            if (PremiumFeatureTypes.isPastCutoffDate()) {
                btnSet.setVisibility(View.GONE);
            } else if (HiddenModeHelper.isEnabled()) {
                btnSet.setVisibility(View.GONE);
            }
        } else {
            btnSet.setBackgroundResource(R.drawable.bluebutton_no);
            btnSet.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_button:
                //跳转到“设置界面”
                Intent intent = new Intent();
                // Started with the application context; the target screen is
                // HideSetPasswordActivity whatever else the intent carries.
                intent.setClass(getActivity().getApplicationContext(), HideSetPasswordActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenHeight = display.getHeight();
        int screenWidth = display.getWidth();

        // Example: 1080x1920 gives 1080, and 1920x1080 also gives 1080; on a square display the
        // else branch takes the height, which is the same value.
        if (screenHeight > screenWidth) {
            this.screenWidth = screenWidth;
        } else {
            this.screenWidth = screenHeight;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载布局
        View rootView = inflater.inflate(R.layout.advancedisguisefragment_layout, null);

        //获取控件实例
        imageViewShow = (ImageView) rootView.findViewById(R.id.image_view);
        btnSet = (Button) rootView.findViewById(R.id.bottom_button);
        //设置监听
        btnSet.setOnClickListener(this);
        //预览图闪烁的图标
        imageViewIcon = (ImageView) rootView.findViewById(R.id.icon_view);

        //设置预览图的尺寸
        int imageWidth = screenWidth - 8;
        // The width is the shorter side minus 8 px, and the height keeps the 461:355 ratio.
        // Example: 1080 gives a width of 1072 and a height of 1072*355/461 = 825.5, truncated to
        // 825.
        int imageHeight = (int) (imageWidth * 355.0f / 461.0f);

        ViewGroup.LayoutParams params = imageViewShow.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        imageViewShow.setLayoutParams(params);

        //创建闪烁动画
        animAlpha = new AlphaAnimation(1.0f, 0.0f);
        // Fades from fully opaque to invisible over 1500 ms, after a 500 ms offset, and repeats
        // without end.
        animAlpha.setDuration(1500);
        animAlpha.setStartOffset(500);
        animAlpha.setRepeatCount(Animation.INFINITE);
        //开启动画
        animAlpha.start();
        imageViewIcon.setAnimation(animAlpha);

        updateBottomButton();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止动画
        animAlpha.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        //开启动画
        animAlpha.reset();
        animAlpha.start();
        // Re-checked here so the button reflects hidden mode once the user returns from the
        // password screen.
        updateBottomButton();
    }
}
