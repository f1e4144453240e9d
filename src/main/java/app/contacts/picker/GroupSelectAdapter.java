package app.contacts.picker;

public class GroupSelectAdapter extends android.widget.BaseAdapter {
}
