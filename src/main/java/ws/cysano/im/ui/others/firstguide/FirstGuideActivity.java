/*
 * Runs a four-page first-run guide in a ViewPager backed by FirstGuideAdapter, with four dot
 * images marking the current page. initPager opens at the page index given in the intent and posts
 * message 1 to a GuideHandler after 1000 ms. Whenever the pager stops being dragged, the message
 * is posted again 500 ms later, and scheduleAutoScroll keeps at most one such message pending.
 * Pressing back also launches the home screen before the normal key handling runs.
 */
package ws.cysano.im.ui.others.firstguide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.guide3.GuideHandler;

import ws.cysano.im.ui.view.BaseFragmentActivity;
import ws.cysano.sentry.R;

public class FirstGuideActivity extends BaseFragmentActivity implements  ViewPager.OnPageChangeListener{
	public ViewPager viewPager;
	public FirstGuideAdapter pagerAdapter;
	public LinearLayout navigationIndicatorLayout;
	/**
	 * Four slots, one per adapter page; updateDots relies on indexes 0 to 3.
	 */
	public ImageView[] dotImages = new ImageView[4];
	public Handler mHandler = new GuideHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_guide);
		bindViews();
		initPager();
	}

	public final void bindViews(){
		viewPager = (ViewPager) findViewById(R.id.firstguide_viewpager);
		navigationIndicatorLayout = (LinearLayout) findViewById(R.id.firstguide_navigation_indicator_layout);

		dotImages[0] = (ImageView)findViewById(R.id.firstguide_dot0);
		dotImages[1] = (ImageView)findViewById(R.id.firstguide_dot1);
		dotImages[2] = (ImageView)findViewById(R.id.firstguide_dot2);
		dotImages[3] = (ImageView)findViewById(R.id.firstguide_dot3);
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                        try {
                                Intent i = new Intent(Intent.ACTION_MAIN, null);
                                i.addCategory(Intent.CATEGORY_HOME);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                startActivity(i);
                        } catch (Throwable e) {
                        }
                }
                break;
        }
        return super.dispatchKeyEvent(event);
	}
	
	public final void initPager(){
		FragmentManager fManager = this.getSupportFragmentManager();
		pagerAdapter = new FirstGuideAdapter(fManager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(FirstGuideActivity.this);
		
		Intent intent = getIntent();
		if(intent != null){
			// A missing extra starts the guide at page 0.
			int pageIndex = intent.getIntExtra("PageIndex", 0);
			viewPager.setCurrentItem(pageIndex);
			updateDots(pageIndex);
			scheduleAutoScroll(1000);
		}
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		updateDots(arg0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// State 1 is ViewPager.SCROLL_STATE_DRAGGING, and while the user drags, the indicator is
		// shown. Idle and settling (0 and 2) post message 1 again 500 ms later, replacing any
		// pending one.
		if(arg0 == 1){
			navigationIndicatorLayout.setVisibility(View.VISIBLE);
		}
		else{
			scheduleAutoScroll(500);
		}
	}

	public final void updateDots(int pageIndex) {
		// Indexes outside 0 to 3 are ignored and leave the dots as they were, since there is no
		// dot to mark.
		if(pageIndex > 3 || pageIndex < 0)
			return;
		for(int i = 0; i< dotImages.length; i++){
			if(i == pageIndex){
				dotImages[i].setImageResource(R.drawable.welcome_navigation_dot_on);
			}else{
				dotImages[i].setImageResource(R.drawable.welcome_navigation_dot_no);
			}
		}
	}
	
	public final void scheduleAutoScroll(int millis){
		// Removing the pending message first means repeated calls restart the delay rather than
		// queue several messages.
		mHandler.removeMessages(1);
		Message msg = mHandler.obtainMessage(1);
		mHandler.sendMessageDelayed(msg, millis);
	}
}
