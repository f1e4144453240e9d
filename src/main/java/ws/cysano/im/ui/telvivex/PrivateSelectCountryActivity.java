/*
 * Shows a country list with a check mark on the row whose index arrives in the "selectIndex"
 * extra, and returns the tapped row's index to the caller. The indexes are 0 for the USA row, 1
 * for China, 2 for Canada and 3 for Mexico. A row tap moves the check mark, puts the index under
 * the same "selectIndex" key with RESULT_OK and closes the screen. initViews must run before
 * loadSelection, which uses the four check views.
 */
package ws.cysano.im.ui.telvivex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class PrivateSelectCountryActivity extends BaseActivity implements View.OnClickListener {
    public ImageView usaCheck;
    public ImageView chinaCheck;
    public ImageView canadaCheck;
    public ImageView mexicoCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_private_select_country);
        initViews();
        loadSelection();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void loadSelection() {
        Intent it = getIntent();
        if (it != null) {
            // A missing extra defaults to 0, which checks the USA row. Only one check is made
            // visible here; the other three keep the visibility set by the layout.
            int selectIndex = it.getIntExtra("selectIndex", 0);
            if (selectIndex == 0) {
                usaCheck.setVisibility(View.VISIBLE);
            } else if (selectIndex == 1) {
                chinaCheck.setVisibility(View.VISIBLE);
            } else if (selectIndex == 3) {
                mexicoCheck.setVisibility(View.VISIBLE);
            } else {
                canadaCheck.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void initViews() {
        usaCheck = (ImageView) findViewById(R.id.private_select_country_usa_imageview);
        chinaCheck = (ImageView) findViewById(R.id.private_select_country_china_imageview);
        canadaCheck = (ImageView) findViewById(R.id.private_select_country_canada_imageview);
        mexicoCheck = (ImageView) findViewById(R.id.private_select_country_mexico_imageview);
    }

    @Override
    public void onClick(View v) {
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.private_select_country_back_btn:
                // Back closes without setResult, so the caller receives RESULT_CANCELED and no
                // index.
                finish();
                break;
            case R.id.private_select_country_usa_relativelayout:
                // The caller's answer comes only from the index put in the Intent below; the
                // visibility changes just update this screen before it closes.
                usaCheck.setVisibility(View.VISIBLE);
                chinaCheck.setVisibility(View.GONE);
                canadaCheck.setVisibility(View.GONE);
                mexicoCheck.setVisibility(View.GONE);
                it.putExtra("selectIndex", 0);
                setResult(Activity.RESULT_OK, it);
                finish();
                break;
            case R.id.private_select_country_china_relativelayout:
                usaCheck.setVisibility(View.GONE);
                chinaCheck.setVisibility(View.VISIBLE);
                canadaCheck.setVisibility(View.GONE);
                mexicoCheck.setVisibility(View.GONE);
                it.putExtra("selectIndex", 1);
                setResult(Activity.RESULT_OK, it);
                finish();
                break;
            case R.id.private_select_country_canada_relativelayout:
                usaCheck.setVisibility(View.GONE);
                chinaCheck.setVisibility(View.GONE);
                canadaCheck.setVisibility(View.VISIBLE);
                mexicoCheck.setVisibility(View.GONE);
                it.putExtra("selectIndex", 2);
                setResult(Activity.RESULT_OK, it);
                finish();
                break;
            case R.id.private_select_country_mexico_relativelayout:
                usaCheck.setVisibility(View.GONE);
                chinaCheck.setVisibility(View.GONE);
                canadaCheck.setVisibility(View.GONE);
                mexicoCheck.setVisibility(View.VISIBLE);
                it.putExtra("selectIndex", 3);
                setResult(Activity.RESULT_OK, it);
                finish();
                break;
        }
    }
}
