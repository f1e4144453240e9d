package app.im.base.ui.view.adapter;

public class PhotoAdapter extends android.widget.BaseAdapter {
}
