/*
 * Builds a phone keypad grid. initKeys creates numKeys DialKey entries once and gives each
 * position its digit and letter group. The holder then draws each key by position with its digit
 * and a background selector. Positions 0 to 8 are digits 1 to 9, 9 is *, 10 is 0 with "+", 11 is
 * #, and 12 to 14 have an empty digit. Click and long-click listeners set on the adapter are
 * attached to each row's delete view during bind.
 */
package app.telvivex.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.dialog2.InflatingAdapter;
import ws.cysano.sentry.R;

public class DialPadAdapter extends InflatingAdapter {

    /**
     * Indexed by grid position; getCount and getItem read it directly.
     */
    public ArrayList<DialKey> keys;

    /**
     * Scaled density taken from the display metrics when the keys are built.
     */
    public float density;

    public View.OnLongClickListener longClickListener;
    public View.OnClickListener clickListener;

    public DialPadAdapter(Context context, int numKeys) {
        super(context, R.layout.view_private_dial_item);
        initKeys(context, numKeys);
    }

    /**
     * Each key defaults to the digit position plus one with empty letters, so the switch lists
     * only the positions that differ. A position past 14 keeps that default, so index 15 shows
     * "16". Calling this again replaces the whole key list.
     */
    public final void initKeys(Context context, int numKeys) {
        this.density = context.getResources().getDisplayMetrics().scaledDensity;
        this.keys = new ArrayList<>();
        for (int i = 0; i < numKeys; ++i) {
            DialKey key = new DialKey();
            key.digit = String.valueOf(i + 1);
            key.letters = "";
            switch (i) {
                case 1: // 2
                    key.letters = "ABC";
                    break;
                case 2: // 3
                    key.letters = "DEF";
                    break;
                case 3: // 4
                    key.letters = "GHI";
                    break;
                case 4: // 5
                    key.letters = "JKL";
                    break;
                case 5: // 6
                    key.letters = "MNO";
                    break;
                case 6: // 7
                    key.letters = "PQRS";
                    break;
                case 7: // 8
                    key.letters = "TUV";
                    break;
                case 8: // 9
                    key.letters = "WXYZ";
                    break;
                case 9: // *
                    key.digit = "*";
                    break;
                // The 0 key carries "+" as its letter group.
                case 10: // 0
                    key.digit = "0";
                    key.letters = "+";
                    break;
                case 11: // #
                    key.digit = "#";
                    break;
                // Three trailing positions with empty digit text fill out the grid.
                case 12:
                    key.digit = "";
                    break;
                case 13:
                    key.digit = "";
                    break;
                case 14:
                    key.digit = "";
                    break;
            }
            keys.add(key);
        }
    }

    @Override
    public DialKey getItem(int i) {
        return keys.get(i);
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    private class DialKeyHolder extends ViewHolder {
        public FrameLayout background;

        public TextView closeText;

        public TextView deleteText;

        public TextView callText;

        public DialKeyHolder(View view) {
            super(view);
            callText = (TextView) view.findViewById(R.id.tv_call);
            deleteText = (TextView) view.findViewById(R.id.tv_delete);
            closeText = (TextView) view.findViewById(R.id.tv_close);
            background = (FrameLayout) view.findViewById(R.id.ll_bg);
        }

        @Override
        public void bind(int position, final View view, ViewGroup parent) {
            callText.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
            closeText.setVisibility(View.GONE);

            background.setBackgroundDrawable(null);
            ((TextView) background.findViewById(R.id.tv_digit)).setText(getItem(position).digit);

            // Listeners are read at bind time, so rows bound before a setter call keep the
            // earlier, possibly null, listener until they are bound again.
            deleteText.setOnLongClickListener(longClickListener);
            deleteText.setOnClickListener(clickListener);

            // Only keys 1 to 9 and 0 get a selector background; *, #, the blank positions and any
            // position past 14 stay without one.
            switch (position) {
                case 0: // 1
                    background.setBackgroundResource(R.drawable.bt_dial_one_selector);
                    break;
                case 1: // 2
                    background.setBackgroundResource(R.drawable.bt_dial_two_selector);
                    break;
                case 2: // 3
                    background.setBackgroundResource(R.drawable.bt_dial_three_selector);
                    break;
                case 3: // 4
                    background.setBackgroundResource(R.drawable.bt_dial_four_selector);
                    break;
                case 4: // 5
                    background.setBackgroundResource(R.drawable.bt_dial_five_selector);
                    break;
                case 5: // 6
                    background.setBackgroundResource(R.drawable.bt_dial_six_selector);
                    break;
                case 6: // 7
                    background.setBackgroundResource(R.drawable.bt_dial_seven_selector);
                    break;
                case 7: // 8
                    background.setBackgroundResource(R.drawable.bt_dial_eight_selector);
                    break;
                case 8: // 9
                    background.setBackgroundResource(R.drawable.bt_dial_nine_selector);
                    break;
                case 9: // *
                    background.setBackgroundDrawable(null);
                    break;
                case 10: // 0
                    background.setBackgroundResource(R.drawable.bt_dial_zero_selector);
                    break;
                case 11: // #
                    background.setBackgroundDrawable(null);
                    break;
                case 12:
                    background.setBackgroundDrawable(null);
                    break;
                case 13:
                    background.setBackgroundDrawable(null);
                    break;
                case 14:
                    background.setBackgroundDrawable(null);
                    break;
            }
        }
    }

    @Override
    public ViewHolder createHolder(View view) {
        return new DialKeyHolder(view);
    }

    public final class DialKey {
        public String digit;

        public String letters;
    }
}
