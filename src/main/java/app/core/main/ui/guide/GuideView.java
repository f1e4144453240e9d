package app.core.main.ui.guide;

import android.app.Activity;
import android.widget.RelativeLayout;

import k.a.a.l.guide.ChatGuidePager;

/**
 * The chat guide pages (ChatGuidePager) under the name ChatActivity uses for them.
 */
public class GuideView extends ChatGuidePager {

	public GuideView(Activity activity, RelativeLayout rootView, int guideType) {
		super(activity, rootView, guideType);
	}

	public void show() {
		showPages();
	}
}
