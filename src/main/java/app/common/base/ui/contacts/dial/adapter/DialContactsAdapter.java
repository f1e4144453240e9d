package app.common.base.ui.contacts.dial.adapter;

public class DialContactsAdapter extends android.widget.BaseAdapter {
}
