/*
 * Flips a row's checked state on click, using the position stored as its check image's tag, and
 * keeps the picker's checked map in step.
 */
package app.choose.list;

import android.view.View;
import android.widget.ImageView;

import ws.cysano.sentry.R;

public class ItemCheckListener implements View.OnClickListener {

    public final ChooseItem picker;

    public ItemCheckListener(final ChooseItem picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        ImageView checkView = (ImageView) v
                .findViewById(R.id.group_add_member_item_iv);
        // The check image's tag must be an Integer position; a missing tag fails when unboxed.
        int pos = (Integer) checkView.getTag();
        boolean checked = !ChooseItem.isChecked(picker, pos);
        ChooseItem.setChecked(picker, checkView, checked);
        if (checked) {
            // The map uses the position as both key and value.
            ChooseItem.getCheckedMap(picker).put(pos, pos);
        } else {
            ChooseItem.getCheckedMap(picker).remove(Integer.valueOf(pos));
        }
    }
}
