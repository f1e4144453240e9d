package app.lib.core.ui.adapter;

public class AppLockAdapter extends android.widget.BaseAdapter {
}
