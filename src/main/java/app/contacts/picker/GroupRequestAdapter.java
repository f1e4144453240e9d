package app.contacts.picker;

public class GroupRequestAdapter extends android.widget.BaseAdapter {
}
