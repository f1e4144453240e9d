package app.chat.adapter;

public class ChatListAdapter extends android.widget.BaseAdapter {
}
