package app.ui.adapters;

public class KeypadAdapter extends android.widget.BaseAdapter {
}
