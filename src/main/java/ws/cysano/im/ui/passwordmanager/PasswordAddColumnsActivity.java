/*
 * Lets the user pick one field type from a column of buttons and returns it to the caller as a
 * PasswordItem. initColumnsView must run before bindColumnButtons, which needs columnsLayout.
 * bindColumnButtons labels each Button from the password_columns array and tags it with its type
 * and position. onClick parses that tag into flags, and returnPasswordItem sends them back
 * together with the caller's own extras.
 */
package ws.cysano.im.ui.passwordmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ws.cysano.im.ui.passwordmanager.bean.PasswordItem;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class PasswordAddColumnsActivity extends BaseActivity implements View.OnClickListener {
    public LinearLayout columnsLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_password_add_columns);
        initColumnsView();
        bindColumnButtons();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            default:
                Object objTagVal = view.getTag();
                // The type is the tag text before ':'. For example, tag "p:3" gives "p", and tag
                // "0:1" gives "0".
                String strType = objTagVal == null ? "" : objTagVal.toString().split(":")[0];
                String strName = ((Button) view).getText().toString();

                // At most one flag becomes 1. Tag "w:2" gives hasWebsite=1 and cellIndex=2, while
                // a "0" type leaves all four flags at 0.
                returnPasswordItem(strName,
                    "d".equalsIgnoreCase(strType) ? 1 : 0,
                    "p".equalsIgnoreCase(strType) ? 1 : 0,
                    "h".equalsIgnoreCase(strType) ? 1 : 0,
                    "w".equalsIgnoreCase(strType) ? 1 : 0,
                    Integer.parseInt(objTagVal.toString().split(":")[1]));
                break;
        }
    }

    public final void initColumnsView() {
        columnsLayout = (LinearLayout) findViewById(R.id.ll_columns);
    }

    public final void bindColumnButtons() {
        String[] strColumns = getResources().getStringArray(R.array.password_columns);
        int childCount = columnsLayout.getChildCount();

        // j counts only Button children, so array entries map to buttons in order and other child
        // views are skipped; the array needs at least one entry per button.
        for (int i = 0, j = 0; i < childCount; ++i) {
            View view = columnsLayout.getChildAt(i);
            if (view instanceof Button) {
                Button btn = (Button) view;
                // An entry such as "Email_w" labels the button "Email" and yields tag "w:<j>"; an
                // entry with no '_' gets type "0".
                String strText[] = strColumns[j].split("_");
                btn.setText(strText[0]);
                // tag format is "<type>:<column index>"
                if (strText.length > 1) {
                    btn.setTag(strText[1] + ":" + j);
                }
                else {
                    btn.setTag("0:"+ j);
                }

                ++j;
            }
        }
    }

    public final void returnPasswordItem(String title, int hasDetail, int hasPhoto, int hasHidden, int hasWebsite, int cellIndx) {
        PasswordItem passwordItem = new PasswordItem();
        passwordItem.title = title;
        passwordItem.hasDetail = hasDetail;
        passwordItem.hasPhoto = hasPhoto;
        passwordItem.hasHidden = hasHidden;
        passwordItem.hasWebsite = hasWebsite;
        passwordItem.cellIndex = cellIndx;

        Intent intent = new Intent();
        // Copying the launching intent's extras lets the caller read back whatever it passed in,
        // alongside the new "item".
        intent.putExtras(getIntent());
        intent.putExtra("item", passwordItem);
        this.setResult(Activity.RESULT_OK, intent);

        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0,0 turns off the closing animation for every exit path, including the back
        // button.
        overridePendingTransition(0, 0);
    }
}
