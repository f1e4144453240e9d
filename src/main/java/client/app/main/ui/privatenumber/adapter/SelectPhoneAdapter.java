package client.app.main.ui.privatenumber.adapter;

public class SelectPhoneAdapter extends android.widget.BaseAdapter {
}
