/*
 * An ImageButton that maps a vertical touch to one of 27 index entries, scrolls a list to the
 * position the indexer gives for that entry, and shows the entry in a text view. It posts show and
 * hide tasks on touch down and up. Before the first touch, setListView and setAlphaIndexer must be
 * called, and init must be called, which finds the text view and creates the Handler. onTouchEvent
 * uses listView without a check.
 */
package ws.cysano.im.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import app.contacts.handler.AlphabeticBarHideTask;
import app.contacts.handler.AlphabeticBarShowTask;

import ws.cysano.sentry.R;

public class QuickAlphabeticBar extends ImageButton {
    public float height;
    public ListView listView;
    public Handler handler;
    public TextView positionText;
    /**
     * The order of these 27 entries defines the touch bands from top to bottom.
     */
    public String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Maps an entry to an adapter position that excludes header rows; entries missing from the map
     * leave the list where it is.
     */
    public HashMap<String, Integer> alphaIndexer;


    public QuickAlphabeticBar(Context context) {
        super(context);
    }


    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public static TextView getPositionText(QuickAlphabeticBar bar) {
        return bar.positionText;
    }


    public HashMap<String, Integer> getAlphaIndexer() {
        return alphaIndexer;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Read again on every touch, which overrides any value set through setHight.
        height = getHeight();
        int action = event.getAction();
        float y = event.getY();
        // Each entry gets height / 27 pixels. With a height of 540 the band is 20, so y = 45 gives
        // index 2, "C". A y of -5 truncates to 0, "A", while -25 gives -1 and a y past the bottom
        // gives 27; the range check rejects both.
        int index = (int) (y / (height / letters.length));
        if (index < letters.length && index >= 0) {
            String letter = letters[index];
            HashMap<String, Integer> indexer = alphaIndexer;
            if (indexer != null && indexer.containsKey(letter)) {
                int position = indexer.get(letter);
                // With one header row, indexer position 10 becomes list position 11;
                // setSelectionFromTop with 0 places that row at the top edge.
                if (listView.getHeaderViewsCount() > 0) {
                    listView.setSelectionFromTop(position + listView.getHeaderViewsCount(), 0);
                } else {
                    listView.setSelectionFromTop(position, 0);
                }
            }
            if (positionText != null) {
                positionText.setText(letter);
            }
        }
        // Only down and up post tasks; move events just scroll and update the letter.
        if (action == MotionEvent.ACTION_DOWN) {
            if (handler != null) {
                handler.post(new AlphabeticBarShowTask(this));
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (handler != null) {
                handler.post(new AlphabeticBarHideTask(this));
            }
        }
        return super.onTouchEvent(event);
    }

    public void setAlphaIndexer(HashMap<String, Integer> indexer) {
        alphaIndexer = indexer;
    }

    
    public void setHight(float height) {
        this.height = height;
    }

    
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    
    /**
     * Creates a Handler bound to the calling thread's looper. The position text view is looked up
     * in the activity, not in this view, and starts invisible.
     */
    public void init(Activity context) {
        positionText = (TextView) context.findViewById(R.id.contacts_detailsfast_position);
        if (positionText != null) {
            positionText.setVisibility(INVISIBLE);
        }
        handler = new Handler();
    }
}
