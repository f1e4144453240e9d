package app.im.common.ui.friends.adapter;

public class ChooseListAdapter extends android.widget.BaseAdapter {
}
