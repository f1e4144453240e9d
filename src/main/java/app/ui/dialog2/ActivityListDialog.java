/*
 * Shows a list of strings in a full-width dialog anchored to the bottom, reports the tapped
 * position to a DialogInterface.OnClickListener, and finishes its host activity when dismissed.
 * The constructor sets the layout and then runs initViews, initAdapter and bindListeners in that
 * order, because the adapter and listeners need the ListView that initViews finds. setItems
 * replaces the items array that the inner adapter reads and installs ActivityDialogKeyListener.
 * That listener updates clickCount through the static helpers, and onDismiss resets the count.
 */
package app.ui.dialog2;

import android.app.Activity;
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

public class ActivityListDialog extends Dialog implements AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

    /**
     * Counts key events since the last dismiss; ActivityDialogKeyListener raises it and onDismiss
     * sets it back to 0.
     */
    public int clickCount;
    public Activity activity;
    public Context context;
    public ActivityListItemAdapter adapter;
    public OnClickListener itemClickListener;
    /**
     * When true, dismissing the dialog also finishes the host activity.
     */
    public boolean finishOnDismiss = true;

    @SuppressWarnings("unused")
    public int selectedIndex, lastOffset;
    public String[] items;
    public ListView listView;

    public TableLayout newestTable;
    public ImageView newestImage;
    public String newestTitle;
    public String newestSummary;
    public String newestDate;
    public String newestAuthor;

    public ActivityListDialog(Activity context, OnClickListener listener) {
        super(context, R.style.dialog_nobackground);

        this.setContentView(R.layout.dialog_menu_list);
        // A touch outside the dialog cancels it, which in turn leads to onDismiss.
        setCanceledOnTouchOutside(true);

        itemClickListener = listener;
        // context must be set before initViews, because setupWindowWidth reads it to get the
        // window service.
        this.context = context;
        activity = context;
        initViews();
        initAdapter();
        bindListeners();
    }

    public static int getClickCount(ActivityListDialog dialog) {
        return dialog.clickCount;
    }

    public static int incrementClickCount(ActivityListDialog dialog) {
        // This is a post-increment: it returns the count before the increase, so callers read the
        // new value with getClickCount.
        return dialog.clickCount++;
    }

    public static String[] getItems(ActivityListDialog dialog) {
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

        selectedIndex = 0;
        lastOffset = 0;
    }

    public void setupWindowWidth() {
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The window is anchored to the bottom and stretched to the full width of the default
        // display.
        window.setGravity(Gravity.BOTTOM);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        layoutParams.width = display.getWidth();
        window.setAttributes(layoutParams);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        clickCount = 0;
        if (activity != null) {
            // This is skipped when the activity is already finishing, so finish is not requested
            // twice.
            if (!activity.isFinishing() && finishOnDismiss){
                activity.finish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is dismissed before the listener learns which position was tapped; the
        // listener is optional.
        this.dismiss();

        if (itemClickListener != null) {
            itemClickListener.onClick(this, position);
        }

    }

    public final void initAdapter() {
        // The array starts empty, so the list shows no rows and getCount returns 0 until setItems
        // is called.
        items = new String[]{};
        adapter = new ActivityListItemAdapter(context);
        listView.setAdapter(adapter);
    }

    public final void bindListeners() {
        listView.setOnItemClickListener(this);
        this.setOnDismissListener(this);
    }

    public void showHeaderTitle(String headerTitle) {
        TextView view = (TextView) this.findViewById(R.id.tv_title);
        view.setVisibility(View.VISIBLE);
        view.setText(headerTitle);
    }

    private class ActivityListItemAdapter extends InflatingAdapter {

        public ActivityListItemAdapter(Context context) {
            super(context, R.layout.dialog_menu_list_item);
        }

        @Override
        public InflatingAdapter.ViewHolder createHolder(View view) {
            return new ActivityListItemHolder(view);
        }

        @Override
        public int getCount() {
            // This reads the dialog's current items array on every call, so setItems followed by
            // notifyDataSetChanged is enough to refresh the rows.
            return ActivityListDialog.getItems(ActivityListDialog.this).length;
        }

        @Override
        public String getItem(int position) {
            return ActivityListDialog.getItems(ActivityListDialog.this)[position];
        }

        private class ActivityListItemHolder extends InflatingAdapter.ViewHolder {

            public TextView label;

            public ActivityListItemHolder(View view) {
                super(view);
                label = (TextView) view.findViewById(R.id.tv_item);
            }

            @Override
            public void bind(int pos, View view, ViewGroup parent) {
                label.setText(getItem(pos));
            }
        }
    }

    /**
     * items must not be null, because getCount reads its length. Each call also installs a new key
     * listener, so key handling begins only after the first setItems.
     */
    public void setItems(String[] items) {
        this.items = items;
        adapter.notifyDataSetChanged();
        setOnKeyListener(new ActivityDialogKeyListener(this));
    }

    public void setFinishOnDismiss(boolean flag){
        finishOnDismiss = flag;
    }
}
