package app.contacts.adapter;

public class HiddenContactsAdapter extends android.widget.BaseAdapter {
}
