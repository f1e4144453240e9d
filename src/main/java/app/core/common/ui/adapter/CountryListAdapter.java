package app.core.common.ui.adapter;

public class CountryListAdapter extends android.widget.BaseAdapter {
}
