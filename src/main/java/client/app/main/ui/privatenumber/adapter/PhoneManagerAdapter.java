package client.app.main.ui.privatenumber.adapter;

public class PhoneManagerAdapter extends android.widget.BaseAdapter {
}
