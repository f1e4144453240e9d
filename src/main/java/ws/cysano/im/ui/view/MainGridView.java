package ws.cysano.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The main screen's tab bar: a grid that is as tall as all its cells and does not
 * scroll.
 */
public class MainGridView extends GridView {

	public MainGridView(Context context) {
		super(context);
	}

	public MainGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
