/*
 * Bottom-anchored, full-width menu dialog that lists strings and reports the tapped index to a
 * listener. The constructor sets the content view, sizes the window and finds the list, attaches
 * an empty adapter, then wires the click and dismiss listeners; each step needs the one before it.
 * setItems supplies the strings and installs KeyDismissListener, which shares pressCount with this
 * dialog through the static helpers.
 */
package app.passwordui.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.dialog2.InflatingAdapter;

import ws.cysano.sentry.R;

/**
 * 从底部弹出的菜单 dialog
 *
 */
public class PasswordMenuDialog extends Dialog implements AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

    /**
     * Receives this dialog and the tapped row index after the dialog is dismissed; it may be null.
     */
    public DialogInterface.OnClickListener itemClickListener = null;
    public ListView listView;
    public String[] items;
    public MenuAdapter adapter;
    public Context context;
    /**
     * Number of key events since the last dismiss; KeyDismissListener reads and raises it.
     */
    public int pressCount;


    public PasswordMenuDialog(Context context, DialogInterface.OnClickListener itemClickListener) {
        super(context, R.style.dialog_nobackground);

        setContentView(R.layout.password_menu_list);
        setCanceledOnTouchOutside(false);

        this.itemClickListener = itemClickListener;
        this.context = context;

        initViews();
        initAdapter();
        bindListeners();
    }

    public static int getPressCount(PasswordMenuDialog menuDialog) {
        return menuDialog.pressCount;
    }

    public static int incrementPressCount(PasswordMenuDialog menuDialog) {
        // Post-increment: returns the count from before the increase, e.g. 0 while the field
        // becomes 1.
        return menuDialog.pressCount++;
    }

    public static String[] getItems(PasswordMenuDialog menuDialog) {
        return menuDialog.items;
    }

    public void configureWindow(){
        Window win = getWindow();
        WindowManager.LayoutParams winLp = win.getAttributes();
        win.setGravity(Gravity.BOTTOM);
        // The width is set to the default display's width in pixels, so the menu spans the screen.
        winLp.width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        win.setAttributes(winLp);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        pressCount = 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses first, which also resets pressCount, and then passes this dialog and the row
        // index to the listener.
        dismiss();

        if (itemClickListener != null) {
            itemClickListener.onClick(this, position);
        }
    }

    public final void initAdapter() {
        // Starts with an empty array, so the list shows no rows until setItems is called.
        items = new String[0];
        adapter = new MenuAdapter(context);
        listView.setAdapter(adapter);
    }

    public final void bindListeners() {
        listView.setOnItemClickListener(this);
        setOnDismissListener(this);
    }

    public final void initViews() {
        configureWindow();
        listView = (ListView) this.findViewById(R.id.lv_dialog);
    }


    private class MenuAdapter extends InflatingAdapter {
        public MenuAdapter(Context context) {
            super(context, R.layout.dialog_menu_list_item);
        }

        @Override
        public ViewHolder createHolder(View itemView) {
            return new MenuViewHolder(itemView);
        }

        @Override
        public int getCount() {
            // Reads the current array on every call, so null passed to setItems makes this throw.
            return getItems(PasswordMenuDialog.this).length;
        }

        @Override
        public String getItem(int position) {
            return getItems(PasswordMenuDialog.this)[position];
        }

        private class MenuViewHolder extends ViewHolder {

            public TextView titleView;

            public MenuViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_item);
            }

            @Override
            public void bind(int position, View contentView, ViewGroup parent) {
                titleView.setText(getItem(position));
            }
        }
    }

    public void setItems(String[] items) {
        this.items = items;
        // Each call installs a new key listener in place of the previous one.
        this.setOnKeyListener(new KeyDismissListener(this));
    }
}
