package app.core.base.ui.adapter;

public class LoginFailedAdapter extends android.widget.BaseAdapter {
}
