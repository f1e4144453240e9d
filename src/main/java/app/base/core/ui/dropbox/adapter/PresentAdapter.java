package app.base.core.ui.dropbox.adapter;

public class PresentAdapter extends android.widget.BaseAdapter {
}
