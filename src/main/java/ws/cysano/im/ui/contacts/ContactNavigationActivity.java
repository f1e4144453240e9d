/*
 * Builds a four-page swipe guide inside a HorizontalPager. Each page layout is inflated and
 * appended to the pager, and its navigation_del_btn finishes the activity. The tip texts on the
 * first three pages get drawable images through ContactSearchUtils.buildImageSpan. The pager's
 * exit listener is given the activity, and the static exitActivity lets code outside the class run
 * the exit transition.
 */
package ws.cysano.im.ui.contacts;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.contacts.handler.ContactNavigationSlideExitListener;
import app.contacts.handler.ContactNavigationTransition;
import app.contacts.search.ContactSearchUtils;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.HorizontalPager;
import ws.cysano.sentry.R;

public class ContactNavigationActivity extends BaseActivity implements
		View.OnClickListener {
	public HorizontalPager pager;

	/**
	 * Static bridge to playExitAnimation for callers that hold only the activity reference.
	 */
	public static void exitActivity(ContactNavigationActivity ae) {
		ae.playExitAnimation();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.navigaion_layout);

		pager = (HorizontalPager) findViewById(R.id.navigation_pager_layout);
		initPages();
		pager.setExitListener(new ContactNavigationSlideExitListener(this));
	}

	public final void initPages() {
		// Pages appear in array order. The tip setup below picks pages 0 to 2 by index, so the
		// fourth page and any added layout get no image spans.
		int layoutRes[] = { R.layout.navigaion1, R.layout.navigaion2,
				R.layout.navigaion3, R.layout.navigaion4 };
		View[] pages = new View[layoutRes.length];
		for (int i = 0; i < pages.length; i++) {
			// Inflated with no parent; pager.addView is what attaches the page.
			View view = LayoutInflater.from(this).inflate(layoutRes[i], null);
			// Every page layout must contain navigation_del_btn, or findViewById returns null and
			// setOnClickListener throws.
			Button delBtn = (Button) view
					.findViewById(R.id.navigation_del_btn);
			delBtn.setOnClickListener(this);
			pager.addView(view);
			pages[i] = view;
		}
		// Page 0 gets image spans on tip1 and tip2 only; pages 1 and 2 also have tip3. Each span
		// is built from the text the layout already shows.
		View view = pages[0];
		TextView tv1 = (TextView) view.findViewById(R.id.navigation_content_tip1);
		tv1.setText(ContactSearchUtils.buildImageSpan(tv1.getText().toString(),
				R.drawable.navigation_tip1, this, tv1));
		TextView tv2 = (TextView) view.findViewById(R.id.navigation_content_tip2);
		tv2.setText(ContactSearchUtils.buildImageSpan(tv2.getText().toString(),
				R.drawable.navigation_tip2, this, tv2));
		view = pages[1];
		tv1 = (TextView) view.findViewById(R.id.navigation_content_tip1);
		tv1.setText(ContactSearchUtils.buildImageSpan(tv1.getText().toString(),
				R.drawable.navigation_tip1, this, tv1));
		tv2 = (TextView) view.findViewById(R.id.navigation_content_tip2);
		tv2.setText(ContactSearchUtils.buildImageSpan(tv2.getText().toString(),
				R.drawable.navigation_tip2, this, tv2));
		TextView tv3 = (TextView) view.findViewById(R.id.navigation_content_tip3);
		tv3.setText(ContactSearchUtils.buildImageSpan(tv3.getText().toString(),
				R.drawable.navigation_tip3, this, tv3));

		view = pages[2];
		tv1 = (TextView) view.findViewById(R.id.navigation_content_tip1);
		tv1.setText(ContactSearchUtils.buildImageSpan(tv1.getText().toString(),
				R.drawable.navigation_tip1, this, tv1));
		tv2 = (TextView) view.findViewById(R.id.navigation_content_tip2);
		tv2.setText(ContactSearchUtils.buildImageSpan(tv2.getText().toString(),
				R.drawable.navigation_tip2, this, tv2));
		tv3 = (TextView) view.findViewById(R.id.navigation_content_tip3);
		tv3.setText(ContactSearchUtils.buildImageSpan(tv3.getText().toString(),
				R.drawable.navigation_tip3, this, tv3));

	}

	@Override
	public void onClick(View v) {
		// Finishes whatever the view is; only the pages' delete buttons register this listener.
		finish();
	}

	public final void playExitAnimation() {
		// Runs the transition only from API level 5 upward; on older devices the activity exits
		// with no custom animation.
		if (Build.VERSION.SDK_INT > 4) {
			ContactNavigationTransition t = new ContactNavigationTransition(
					ContactNavigationActivity.this);
			t.applyTransition(ContactNavigationActivity.this, R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
}
