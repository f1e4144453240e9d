/*
 * Lock-screen feature intro with three text entries that open notification personalization,
 * appearance and password settings. Only when all premium features are available do the entries
 * get click listeners. Otherwise their compound drawables are cleared and clicks do nothing. A
 * flag on AppState's helper decides whether the notification-content section is shown at all.
 */
package ws.cysano.im.ui.others.advancedversion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppState;
import app.premium.analytics.PremiumFeatureTypes;

import ws.cysano.im.ui.notification_set.NotifyPersonalizeActivity;
import ws.cysano.im.ui.others.AppearanceActivity;
import ws.cysano.im.ui.others.SetPasswordsActivity;
import ws.cysano.sentry.R;

public class AdvancedLockScrnFragment extends Fragment implements View.OnClickListener {
    //title
    public TextView tvITitle;
    //锁屏图片
    public TextView tvPic;
    //锁屏多个密码
    public TextView tvTwoPwd;
    //说明文字
    public TextView tvContentUp;
    //预览图
    public ImageView imageViewUp;
    //高级功能的线条1(分隔点和按钮)
    public ImageView imageLine1;
    //高级功能的线条2(分隔按钮和说明)
    public ImageView imageLine2;

    @Override
    public void onClick(View v) {

        // One intent serves every case; only its target class changes. An unmatched id starts
        // nothing.
        Intent intent = new Intent();

        // Application context, used only as the package context for the explicit intent.
        Context context = getActivity().getApplicationContext();
        switch (v.getId()) {
            case R.id.notify_content_title:
                // 跳转到个性化设置
                intent.setClass(context, NotifyPersonalizeActivity.class);
                startActivity(intent);

                break;
            case R.id.lockscrn_pic:
                // 跳转到外观
                intent.setClass(context, AppearanceActivity.class);
                startActivity(intent);

                break;
            case R.id.multi_pwd:
                // 跳转到设置密码
                intent.setClass(context, SetPasswordsActivity.class);
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lockscrnfragment_layout, null);
        tvITitle = (TextView) rootView.findViewById(R.id.notify_content_title);
        tvPic = (TextView) rootView.findViewById(R.id.lockscrn_pic);
        tvTwoPwd = (TextView) rootView.findViewById(R.id.multi_pwd);
        tvContentUp = (TextView) rootView.findViewById(R.id.content_up);
        imageLine1 = (ImageView) rootView.findViewById(R.id.line1);
        imageLine2 = (ImageView) rootView.findViewById(R.id.line2);
        imageViewUp = (ImageView) rootView.findViewById(R.id.image_view_up);

        // This is the only place listeners are attached, so without all features onClick is never
        // reached from these views.
        if (PremiumFeatureTypes.isAllFeaturesAvailable()) {
            tvITitle.setOnClickListener(this);
            tvPic.setOnClickListener(this);
            tvTwoPwd.setOnClickListener(this);
        } else {
            tvITitle.setCompoundDrawables(null, null, null, null);
            tvPic.setCompoundDrawables(null, null, null, null);
            tvTwoPwd.setCompoundDrawables(null, null, null, null);
        }

        // When the flag is false, both divider lines, the preview, the description and the title
        // are removed from the layout, so the personalization entry cannot be reached even with
        // all features.
        if (!AppState.getInstance().getHelper().notifyContentVisible) {
            imageLine1.setVisibility(View.GONE);
            imageLine2.setVisibility(View.GONE);
            imageViewUp.setVisibility(View.GONE);
            tvContentUp.setVisibility(View.GONE);
            tvITitle.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
