/*
 * Base adapter that inflates one layout per row and reuses rows through a view holder kept in the
 * row's tag. Subclasses supply getCount, getItem and createHolder. For a new row, getView inflates
 * the layout and builds a holder; for a recycled row it takes the holder back from the tag. In
 * both cases it then calls bind.
 */
package app.ui.dialog2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class InflatingAdapter extends BaseAdapter {

	public LayoutInflater inflater;
	public int layoutResId;
    public Context context;

	public InflatingAdapter(Context context, int layoutResId) {
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
        this.context = context;
	}

	@Override
	public final View getView(int pos, View view, ViewGroup parent) {
		ViewHolder holder;

		if (view == null) {
			view = inflater.inflate(layoutResId, null);
			holder = createHolder(view);
		} else {
			// This works because the ViewHolder constructor stores itself as the view's tag.
			holder = (ViewHolder) view.getTag();
		}

		holder.bind(pos, view, parent);
		return view;
	}

	public abstract InflatingAdapter.ViewHolder createHolder(View view);

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public abstract class ViewHolder {

		public abstract void bind(int pos, View view, ViewGroup parent);

		public ViewHolder(View view) {
			view.setTag(this);
		}

	}
}
