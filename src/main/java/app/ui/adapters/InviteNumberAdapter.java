package app.ui.adapters;

public class InviteNumberAdapter extends android.widget.BaseAdapter {
}
