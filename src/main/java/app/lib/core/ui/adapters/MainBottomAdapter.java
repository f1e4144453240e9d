package app.lib.core.ui.adapters;

public class MainBottomAdapter extends android.widget.BaseAdapter {
}
