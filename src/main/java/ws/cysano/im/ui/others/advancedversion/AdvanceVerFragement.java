/*
 * Shows one of two feature intros, vault or password, as a preview image with a title and body
 * text chosen by an int mode of 4 or 5. onCreate reads the mode, from the arguments first and from
 * saved state otherwise, and records the shorter screen side. onCreateView sizes the image from
 * that side and picks both texts from the chosen drawable. onSaveInstanceState writes the mode
 * back as 4 or 5.
 */
package ws.cysano.im.ui.others.advancedversion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ws.cysano.sentry.R;

public class AdvanceVerFragement extends Fragment {
    //预览图
    public ImageView imageViewShow;
    //预览图的资源id
    public int modeImage = R.drawable.advan_vault_img;
    /**
     * Shorter of display height and width, set in onCreate and read in onCreateView.
     */
    public int screenWidth;
    public TextView textView1;
    public TextView textView2;

    /**
     * 4 selects the vault image and 5 the password image; any other value, including the 0 that
     * getInt returns for a missing key, keeps the current image, which starts as the vault one.
     */
    public final void setModeImage(int param) {
        switch (param) {

            case 4:
                modeImage = R.drawable.advan_vault_img;
                break;
            case 5:
                modeImage = R.drawable.advan_psw_img;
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

        // When arguments exist, saved state is never consulted; when neither exists, the default
        // vault image stays.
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
        View rootView = inflater.inflate(R.layout.hidefragment_layout, null);

        // 获取控件实例
        imageViewShow = (ImageView) rootView.findViewById(R.id.image_view);
        textView1 = (TextView) rootView.findViewById(R.id.text_view1);
        textView2 = (TextView) rootView.findViewById(R.id.text_view2);

        //设置预览图的尺寸
        int imageWidth = screenWidth - 8;
        // Same sizing as the preview elsewhere: for a 720 px side the width is 712 and the height
        // is 712*355/461 = 548.3, so 548.
        int imageHeight = (int) (imageWidth * 355.0f / 461.0f);

        ViewGroup.LayoutParams params = imageViewShow.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        imageViewShow.setLayoutParams(params);
        imageViewShow.setImageResource(modeImage);

        // The texts follow the image resource, so the title and body always match the picture
        // shown.
        switch (modeImage){
            case R.drawable.advan_vault_img:
                textView1.setText(R.string.advan_set_vault_title);
                textView2.setText(R.string.advan_set_vault_content);
                break;
            case R.drawable.advan_psw_img:
                textView1.setText(R.string.advan_set_psw_title);
                textView2.setText(R.string.advan_set_psw_content);
                break;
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Maps the image back to its mode number; anything other than the password image saves 4.
        outState.putInt("Mode", modeImage == R.drawable.advan_psw_img ? 5 : 4);
    }
}
