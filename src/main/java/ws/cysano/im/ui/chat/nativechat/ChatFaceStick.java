/*
 * Shows a scrollable sticker screen without a title bar and scrolls it back to the top each time
 * the activity resumes.
 */
package ws.cysano.im.ui.chat.nativechat;

import android.os.Bundle;
import android.view.Window;
import android.widget.ScrollView;

import java.util.ArrayList;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChatFaceStick extends BaseActivity {

	public ScrollView stickScrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_face_stick_gridview);

		bindViews();

		ArrayList<String> sticks = new ArrayList<String>();
		// Builds 40 names in which the prefix pads i to four digits: i = 7 gives Aa1007s.png and i
		// = 12 gives Aa1012s.png.
		for (int i = 1; i < 41; i++) {
			StringBuffer sb = new StringBuffer("Aa");
			if (i < 10) {
				sb.append("100");
			} else {
				sb.append("10");
			}
			sb.append(i);
			sb.append("s.png");
			sticks.add(sb.toString());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		stickScrollView.smoothScrollTo(0, 0);
	}

	public final void bindViews() {
		stickScrollView = (ScrollView) findViewById(R.id.stick_introduce_scrollview);
	}
}
