/*
 * Shows a list of strings in a full-width dialog anchored to the bottom and passes the tapped
 * position to a DialogInterface.OnClickListener after dismissing. Construction runs initViews,
 * initAdapter and bindListeners in that order, because the adapter and click listener need the
 * ListView found first. setItems replaces the items array that the inner adapter reads and
 * installs ListDialogKeyListener, which counts key events in clickCount through the static
 * helpers; onDismiss sets the count back to 0. Dismissing leaves the host untouched, and touches
 * outside the dialog do not cancel it.
 */
package app.ui.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import ws.cysano.sentry.R;

public class ListDialog extends Dialog implements AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

    /**
     * Counts key events since the last dismiss; ListDialogKeyListener raises it.
     */
    public int clickCount;
    public Context context;
    public ListItemAdapter adapter;
    public OnClickListener itemClickListener;
    public String title;

    @SuppressWarnings("unused")
    public int lastPosition, lastOffset;
    public String[] items;
    public ListView listView;

    public TableLayout newestTable;
    public ImageView newestImage;
    public String newestTitle;
    public String newestSummary;
    public String newestDate;
    public String newestAuthor;

    public ListDialog(Context context, OnClickListener listener) {
        super(context, R.style.dialog_nobackground);

        this.setContentView(R.layout.dialog_menu_list);
        // Touches outside are ignored; the dialog closes through an item tap, a key event or a
        // call from code.
        setCanceledOnTouchOutside(false);

        itemClickListener = listener;
        // context is assigned before initViews, because setupWindowWidth uses it.
        this.context = context;
        initViews();
        initAdapter();
        bindListeners();
    }

    public static int getClickCount(ListDialog dialog) {
        return dialog.clickCount;
    }

    public static int incrementClickCount(ListDialog dialog) {
        // Returns the value before the increment.
        return dialog.clickCount++;
    }

    public static String[] getItems(ListDialog dialog) {
        return dialog.items;
    }

    public final void initViews() {
        setupWindowWidth();

        this.newestTitle = "";
        this.newestSummary = "";
        this.newestDate = "";
        this.newestAuthor = "";

        listView = (ListView) findViewById(R.id.lv_dialog);
        newestTable = (TableLayout) findViewById(R.id.newest_table);
        newestImage = (ImageView) findViewById(R.id.newest1_img);

        lastPosition = 0;
        lastOffset = 0;
    }

    public void setupWindowWidth() {
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        layoutParams.width = display.getWidth();
        window.setAttributes(layoutParams);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the counter is reset, so a later show starts counting keys again from 0.
        clickCount = 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.dismiss();
        if (itemClickListener != null) {
            itemClickListener.onClick(this, position);
        }

    }

    /**
     * Closes the dialog when it is showing and opens it otherwise.
     */
    public void toggleVisibility() {
        if (isShowing()) {
            dismiss();
        } else {
            show();
        }
    }

    public final void initAdapter() {
        // The array is empty until setItems, so getCount returns 0 at first.
        items = new String[]{};
        adapter = new ListItemAdapter(context);
        listView.setAdapter(adapter);
    }

    public final void bindListeners() {
        listView.setOnItemClickListener(this);
        this.setOnDismissListener(this);
    }

    /**
     * items must not be null. The key listener is attached here, so before the first call key
     * events get only the default dialog handling.
     */
    public void setItems(String[] items) {
        this.items = items;
        adapter.notifyDataSetChanged();
        setOnKeyListener(new ListDialogKeyListener(this));
    }

    public String getTitleText() {
        // title is only stored here; showHeaderTitle is what puts text into the view.
        return title;
    }

    public void setTitleText(String text) {
        this.title = text;
    }

    public void showHeaderTitle(String headerTitle) {
        TextView view = (TextView) this.findViewById(R.id.tv_title);
        view.setVisibility(View.VISIBLE);
        view.setText(headerTitle);
    }


    private class ListItemAdapter extends InflatingAdapter {

        public ListItemAdapter(Context context) {
            super(context, R.layout.dialog_menu_list_item);
        }

        @Override
        public InflatingAdapter.ViewHolder createHolder(View view) {
            return new ListItemHolder(view);
        }

        @Override
        public int getCount() {
            return ListDialog.getItems(ListDialog.this).length;
        }

        @Override
        public String getItem(int position) {
            // Indexes into the current array; a position past its end throws.
            return ListDialog.getItems(ListDialog.this)[position];
        }

        private class ListItemHolder extends InflatingAdapter.ViewHolder {

            public TextView label;

            public ListItemHolder(View view) {
                super(view);
                label = (TextView) view.findViewById(R.id.tv_item);
            }

            @Override
            public void bind(int pos, View view, ViewGroup parent) {
                label.setText(getItem(pos));
            }
        }
    }
}
