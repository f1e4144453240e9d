package core.app.base.ui.privatedoc;

public class PrivateDocListAdapter extends android.widget.BaseAdapter {
}
