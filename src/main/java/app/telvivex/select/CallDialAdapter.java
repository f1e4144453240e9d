/*
 * Supplies the keys of a dial keypad to an adapter view. initKeys builds one DialKey per position,
 * each with a main label and a caption, and the inner ViewHolder writes a key into an inflated
 * item view. The constructor passes the item layout to InflatingAdapter and fills the keys once.
 * getCount and getItem read that fixed list, and createHolder returns the holder whose bind draws
 * a position. The two public listeners are read at bind time, so they must be assigned before rows
 * are bound.
 */
package app.telvivex.select;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.dialog2.InflatingAdapter;

import ws.cysano.sentry.R;

public class CallDialAdapter extends InflatingAdapter {
  /**
   * Font scale taken from the display metrics in initKeys; bind uses it to turn a pixel dimension
   * back into sp.
   */
  private float scaledDensity;
  private ArrayList<DialKey> keys;
  /**
   * Attached to each row's delete button on every bind, so assigning a new listener affects only
   * rows bound afterwards.
   */
  public View.OnLongClickListener longClickListener;
  public View.OnClickListener clickListener;

  public CallDialAdapter(Context context, int nKeys) {
    super(context, R.layout.view_private_call_dial_item);
    initKeys(context, nKeys);
  }

  /**
   * Position i gets digits i+1 and a single-space caption unless the switch overrides them.
   * Positions 1 to 8 add the letter groups to digits 2 to 9, and 9 becomes "*". Position 10
   * becomes "0" with "+", 11 becomes "#", 12 becomes the back label, and 13 and 14 get no digits.
   * A count above 15 falls through to plain numbers, so position 15 shows "16".
   */
  private void initKeys(Context context, int nKeys) {
    final Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    scaledDensity = metrics.scaledDensity;
    keys = new ArrayList<DialKey>();
    for (int i = 0; i < nKeys; i++) {
      DialKey key = new DialKey();
      key.digits = String.valueOf(i + 1);
      key.letters = " ";
      switch (i) {
      case 1:
        key.letters = "ABC";
        break;
      case 2:
        key.letters = "DEF";
        break;
      case 3:
        key.letters = "GHI";
        break;
      case 4:
        key.letters = "JKL";
        break;
      case 5:
        key.letters = "MNO";
        break;
      case 6:
        key.letters = "PQRS";
        break;
      case 7:
        key.letters = "TUV";
        break;
      case 8:
        key.letters = "WXYZ";
        break;
      case 9:
        key.digits = "*";
        break;
      case 10:
        key.digits = "0";
        key.letters = "+";
        break;
      case 11:
        key.digits = "#";
        break;
      case 12:
        key.digits = context.getString(R.string.back);
        break;
      case 13:
        key.digits = null;
        break;
      case 14:
        key.digits = null;
        break;
      }
      keys.add(key);
    }
  }

  @Override
  public int getCount() {
    return keys.size();
  }

  @Override
  public DialKey getItem(int position) {
    return keys.get(position);
  }

  @Override
  public InflatingAdapter.ViewHolder createHolder(View contentView) {
    return new ViewHolder(contentView);
  }

  /**
   * Holds one key's main label and caption; digits is null for positions 13 and 14, which then
   * bind an empty number text.
   */
  public final class DialKey {
    public String digits;
    public String letters;
  }

  /**
   * Caches the children of one item view in its constructor, so bind only sets values.
   */
  private class ViewHolder extends InflatingAdapter.ViewHolder {
    private TextView numberText;
    private TextView pinyinText;
    private ImageView starIcon;
    private ImageButton callButton;
    private ImageButton deleteButton;
    private ImageView dialIcon;
    private LinearLayout keyLayout;

    public ViewHolder(View contentView) {
      super(contentView);
      numberText = (TextView) contentView.findViewById(R.id.tv_number);
      pinyinText = (TextView) contentView.findViewById(R.id.tv_pinyin);
      starIcon = (ImageView) contentView.findViewById(R.id.iv_star);
      callButton = (ImageButton) contentView.findViewById(R.id.btn_call);
      deleteButton = (ImageButton) contentView.findViewById(R.id.btn_delete);
      dialIcon = (ImageView) contentView
          .findViewById(R.id.private_call_dial_imageview);
      keyLayout = (LinearLayout) contentView.findViewById(R.id.ll_bg);
    }

    /**
     * Divides the dimension, which comes back in pixels, by scaledDensity to get the sp value that
     * setTextSize(float) expects; for example, 48 px at scaledDensity 2.0 becomes 24 sp.
     * Drawables, the star, the call button and the delete button are reset on every call, so
     * nothing set for an earlier position stays when the holder is bound again.
     */
    @Override
    public void bind(int position, View convertView, ViewGroup container) {
      DialKey key = getItem(position);
      numberText.setText(key.digits);
      pinyinText.setText(key.letters);
      float fontSize = convertView.getResources().getDimension(
          R.dimen.text_size_31)
          / scaledDensity;
      numberText.setTextSize(fontSize);

      numberText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      starIcon.setVisibility(View.GONE);
      callButton.setVisibility(View.GONE);
      deleteButton.setVisibility(View.GONE);
      deleteButton.setOnLongClickListener(longClickListener);
      deleteButton.setOnClickListener(clickListener);
      setDialIcon(position);
    }

    /**
     * Positions 0 to 8 use pc_dial_1 to pc_dial_9, 9 uses pc_dial_10, 10 uses pc_dial_0 and 11
     * uses pc_dial_12. Any other position, including 12 to 14, clears the background with resource
     * 0.
     */
    private void setDialIcon(int position) {
      switch (position) {
      case 0:
        dialIcon.setBackgroundResource(R.drawable.pc_dial_1);
        break;
      case 1:
        dialIcon.setBackgroundResource(R.drawable.pc_dial_2);
        break;
      case 2:
        dialIcon.setBackgroundResource(R.drawable.pc_dial_3);
        break;
      case 3:
        dialIcon.setBackgroundResource(R.drawable.pc_dial_4);
        break;
      case 4:
        dialIcon.setBackgroundResource(R.drawable.pc_dial_5);
        break;
      case 5:
        dialIcon.setBackgroundResource(R.drawable.pc_dial_6);
        break;
      case 6:
        dialIcon.setBackgroundResource(R.drawable.pc_dial_7);
        break;
      case 7:
        dialIcon.setBackgroundResource(R.drawable.pc_dial_8);
        break;
      case 8:
        dialIcon.setBackgroundResource(R.drawable.pc_dial_9);
        break;
      case 9:
        dialIcon.setBackgroundResource(R.drawable.pc_dial_10);
        break;
      case 10:
        dialIcon.setBackgroundResource(R.drawable.pc_dial_0);
        break;
      case 11:
        dialIcon.setBackgroundResource(R.drawable.pc_dial_12);
        break;
      default:
        dialIcon.setBackgroundResource(0);
        break;
      }
    }
  }
}
