package app.core.base.ui.adapter;

public class LoginSuccessAdapter extends android.widget.BaseAdapter {
}
