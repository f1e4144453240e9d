package app.contacts.picker;

public class GroupListAdapter extends android.widget.BaseAdapter {
}
