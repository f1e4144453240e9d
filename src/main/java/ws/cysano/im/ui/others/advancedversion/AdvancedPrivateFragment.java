/*
 * Shows the filter or voicemail intro for private numbers, chosen by mode 2 or 3, as an image with
 * a title and a tip. The mode comes from the arguments first and from saved state otherwise, and
 * is saved back as 2 or 3. The title opens the private number manager only after two checks.
 * First, onCreateView attaches the listener only when all features are available and the user has
 * at least one active number. Second, onClick checks again for an active phone number or that the
 * feature is not disabled.
 */
package ws.cysano.im.ui.others.advancedversion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.TelviVexUtils;

import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.sentry.R;

public class AdvancedPrivateFragment extends Fragment implements View.OnClickListener {
    //预览图
    public ImageView imageViewShow;
    //预览图的资源id
    public int modeImage = R.drawable.advan_filter_intruduct;
    public int screenWidth;
    public TextView textView1;
    public TextView textView2;

    /**
     * 2 selects the filter image and 3 the voicemail image; any other value, including a missing
     * key read as 0, keeps the filter default.
     */
    public final void setModeImage(int param) {
        switch (param) {
            case 2:
                modeImage = R.drawable.advan_filter_intruduct;
                break;
            case 3:
                modeImage = R.drawable.advan_vm_intruduct;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view1:

                Context context = getActivity().getApplicationContext();
                // Either condition is enough to open the manager; when both fail the click does
                // nothing.
                if (TelviVexTableOperation.hasActivePhoneNumber(String.valueOf(AppState.getInstance().getUserId()))
                        || !TelviVexUtils.isFeatureDisabled(context)) {
                    //跳转到“设置界面”
                    Intent intent = new Intent(context, PrivatePhoneNumberManagerActivity.class);
                    startActivity(intent);
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenHeight = display.getHeight();
        int screenWidth = display.getWidth();

        if (screenHeight > screenWidth) {
            this.screenWidth = screenWidth;
        } else {
            this.screenWidth = screenHeight;
        }

        // Arguments take precedence, so saved state is read only when no arguments exist.
        if (bundle != null) {
            int i = bundle.getInt("Mode");
            setModeImage(i);
        } else if (savedInstanceState != null) {
            int i = savedInstanceState.getInt("Mode");
            setModeImage(i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 装载布局
        View rootView = inflater.inflate(R.layout.privatenum_fragment_layout, null);

        // 获取控件实例
        imageViewShow = (ImageView) rootView.findViewById(R.id.image_view);
        textView1 = (TextView) rootView.findViewById(R.id.text_view1);
        textView2 = (TextView) rootView.findViewById(R.id.text_view2);

        // The image keeps the layout params it was inflated with; only its resource is set.
        imageViewShow.setImageResource(modeImage);

        // The texts follow the chosen image, so title and tip always match it.
        switch (modeImage) {
            case R.drawable.advan_filter_intruduct:
                textView1.setText(R.string.advan_ver_filter);
                textView2.setText(R.string.advan_ver_filter_tip);
                break;
            case R.drawable.advan_vm_intruduct:
                textView1.setText(R.string.advan_ver_voicemail);
                textView2.setText(R.string.advan_ver_voicemail_tip);
                break;
        }

        // The listener goes on only with all features and a nonzero active-number count; in every
        // other case the title's drawables are cleared and it stays inert.
        if (PremiumFeatureTypes.isAllFeaturesAvailable()) {
            if (isTelviVexMissing()) {
                textView1.setCompoundDrawables(null, null, null, null);
            } else {
                textView1.setOnClickListener(this);
            }
        } else {
            textView1.setCompoundDrawables(null, null, null, null);
        }

        return rootView;
    }

    /**
     * Returns true when AppState is null or the active-number count for the current user id is 0.
     * Example: a count of 2 returns false.
     */
    public final boolean isTelviVexMissing() {
        AppState appState = AppState.getInstance();
        if (appState == null) {
            return true;
        } else {
            String userId = appState.getUserId() + "";
            int telviVexCount = TelviVexTableOperation.countActiveNumbers(userId);
            boolean ret = true;

            if (telviVexCount != 0) {
                ret = false;
            }

            return ret;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Anything other than the voicemail image saves 2.
        outState.putInt("Mode", modeImage == R.drawable.advan_vm_intruduct ? 3 : 2);
    }
}
