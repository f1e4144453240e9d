/*
 * One-shot layout listener that sets the grid's vertical spacing so the dial pad rows spread
 * evenly over its measured height.
 */
package app.telvivex.ui;

import android.view.ViewTreeObserver;

import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.sentry.R;

public class GridSpacingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

	public final PrivateCallActivity activity;

	public GridSpacingLayoutListener(PrivateCallActivity activity){
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		// Removes itself first so the spacing is computed only once, after the first layout gives
		// the grid a height.
		PrivateCallActivity.getDialpadGrid(activity).getViewTreeObserver().removeGlobalOnLayoutListener(this);
		// Rows are count / 3, and spacing is (height - rowHeight * rows) / (rows - 1). For
		// example, 600px with 100px rows and 12 items gives (600 - 400) / 3 = 66.
		int verticalSpacing = (int)((PrivateCallActivity.getDialpadGrid(activity).getHeight() - 
				activity.getResources().getDimension(R.dimen.space_dial_67) * (PrivateCallActivity.getDialpadAdapter(activity).getCount() / 3))
				/ ((PrivateCallActivity.getDialpadAdapter(activity).getCount() / 3) - 1));
		PrivateCallActivity.getDialpadGrid(activity).setVerticalSpacing(verticalSpacing);
	}	
}
