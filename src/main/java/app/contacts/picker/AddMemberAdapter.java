package app.contacts.picker;

public class AddMemberAdapter extends android.widget.BaseAdapter {
}
