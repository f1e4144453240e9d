/*
 * Input filter that stops existing text from being deleted and turns any typed or pasted text into
 * the item's value.
 */
package app.passwordui.listeners;

import android.text.InputFilter;
import android.text.Spanned;

import ws.cysano.im.ui.passwordmanager.PasswordDetalisActivity;
import ws.cysano.im.ui.passwordmanager.bean.PasswordItem;

/**
 * 输入过滤：删除时保留原有文字，输入时替换为条目内容
 *
 */
public class PasswordNameFilter implements InputFilter {
    public final PasswordDetalisActivity activity;
    public final PasswordItem item;

    public PasswordNameFilter(PasswordDetalisActivity activity, PasswordItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        // Deleting "c" from "abc" gives an empty source, so the removed "c" is returned and the
        // text stays "abc"; typing inserts item.value instead.
        return (source.length() >= 1) ? item.value : dest.subSequence(dstart, dend);
    }

}
