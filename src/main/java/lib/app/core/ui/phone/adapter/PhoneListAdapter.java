package lib.app.core.ui.phone.adapter;

public class PhoneListAdapter extends android.widget.BaseAdapter {
}
