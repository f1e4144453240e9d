/*
 * Keeps a PasswordItem in step with one field on the details screen. In editing mode the field
 * holds the item's name, which is checked against the column names. Otherwise it holds the value,
 * and restricted fields roll invalid input back to the text saved in beforeTextChanged. For
 * password fields it then sets the eye icon beside the field.
 */
package app.passwordui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ws.cysano.im.ui.passwordmanager.PasswordDetalisActivity;
import ws.cysano.im.ui.passwordmanager.bean.PasswordItem;
import ws.cysano.sentry.R;

public class PasswordTextWatcher implements TextWatcher {
    public final PasswordDetalisActivity activity;
    /**
     * True when the field edits the item's name rather than its value.
     */
    public final boolean isEditing;
    public final PasswordItem item;
    /**
     * Uses the activity's column names instead of the built-in password_columns array.
     */
    public final boolean useSavedColumns;
    public final boolean isPasswordField;
    public final EditText editText;
    public String previousText;

    public PasswordTextWatcher(PasswordDetalisActivity activity,
                               boolean isEditing,
                               PasswordItem item,
                               boolean useSavedColumns,
                               boolean isPasswordField,
                               EditText editText) {
        this.activity = activity;
        this.isEditing = isEditing;
        this.item = item;
        this.useSavedColumns = useSavedColumns;
        this.isPasswordField = isPasswordField;
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // 判断名称是否为系统默认 password column
        if (isEditing) {
            item.name = editable.toString();

            try {
                String[] columns;
                if (useSavedColumns) {
                    columns = PasswordDetalisActivity.getColumnNames(activity);
                } else {
                    columns = activity.getResources().getStringArray(R.array.password_columns);
                }

                // E.g. with columnIndex 2, matchedColumn becomes 2 only when the trimmed name
                // equals columns[2]; any other name gives -1.
                if (item.name.trim().equals(columns[item.columnIndex])) {
                    item.matchedColumn = item.columnIndex;
                } else {
                    item.matchedColumn = -1;
                }

            } catch (Exception e) {
                // Any failure here, such as a columnIndex outside the array, counts as no match.
                e.printStackTrace();
                item.matchedColumn = -1;
            }
        } else {
            if (item.restrictInput == 1
                    || isPasswordField
                    || item.restrictValue == 1) {
                // Unchanged text skips the check, the value update and the icon update below.
                if (editable.toString().equals(previousText))
                    return;

                if (PasswordDetalisActivity.isInvalidInput(activity, editable.toString())) {
                    // Puts back the text from before the edit; this replace runs the watcher again
                    // on the restored text.
                    editable.replace(0, editable.length(), previousText);
                }
            }

            item.value = editable.toString();
        }


        // 根据是否为密码，选择是否显示密码小眼睛
        View passwordView = ((ViewGroup) editText.getParent()).findViewById(R.id.iv_password);

        // The icon is found in the field's parent, which must be a ViewGroup; for non-password
        // fields the icon is left alone.
        if (isPasswordField) {
            if (PasswordDetalisActivity.shouldShowPasswordIcon(activity, editable.toString())) {
                passwordView.setVisibility(View.VISIBLE);
                passwordView.setBackgroundResource(R.drawable.icon_password);
            } else {
                passwordView.setVisibility(View.GONE);

                // The icon stays hidden here; input type 144 gets mima_buxianshi as its background
                // and any other type gets mima_xianshi.
                if (editText.getInputType() == 144) {
                    passwordView.setBackgroundResource(R.drawable.mima_buxianshi);
                } else {
                    passwordView.setBackgroundResource(R.drawable.mima_xianshi);
                }
            }
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Saved for the rollback and the unchanged-text check in afterTextChanged.
        previousText = s.toString();
    }
}
