package app.ui.adapters;

public class FriendAdapter extends android.widget.BaseAdapter {
}
