/*
 * Lets the user draw a new dot-lock pattern and hands it back to the caller. onCreate binds the
 * nine dot views into the touch view in creation mode and posts message 1 to CreateDotLockHandler
 * after 200 ms. playDotAnimations reveals the dots and attaches CreateDotLockAnimationListener to
 * the last animation. The touch view reports back through onInputRight and onInputWrong. A final
 * call of onInputRight finishes with the pattern in the "dot_lock_value" extra.
 */
package ws.cysano.im.ui.graphical_psw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppState;
import app.telvivex.db.AccountApi;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ui.graphicalpsw.CreateDotLockAnimationListener;
import app.ui.graphicalpsw.CreateDotLockHandler;
import app.util.AppInstalledUtil;
import app.util.ClickGuard;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class CreateDotLockActivity extends BaseActivity implements
		View.OnClickListener, GrapicalTouchView.InputOverListen {

	public GrapicalTouchView touchView;
	public TextView midTextView;
	public TextView bottomTextView;
	public Button backButton;
	public RelativeLayout dotPanel;
	public ImageView[] dots = new ImageView[9];
	/**
	 * Constructed with this activity, so code run for its messages can reach the activity's views.
	 */
	public Handler handler = new CreateDotLockHandler(this);

	/**
	 * Static bridge so code outside this class that holds an activity reference can start the dot
	 * reveal.
	 */
	public static void startDotAnimations(CreateDotLockActivity activity) {
		activity.playDotAnimations();
	}

	public static GrapicalTouchView getTouchView(CreateDotLockActivity activity) {
		return activity.touchView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.graphic_password_layout);
		initViews();
		// Message 1 is delivered about 200 ms after creation, after initViews has bound all nine
		// dots.
		handler.sendEmptyMessageDelayed(1, 200);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onInputRight(int arg0, int arg1, String arg2) {
		// arg0 of 1 marks an intermediate step. In that case arg1 is a string resource id shown in
		// the neutral colour and the activity stays open. Any other value means arg2 is the
		// finished pattern.
		if (arg0 == 1) {
			midTextView.setTextColor(this.getResources().getColor(
					R.color.micro_black));
			midTextView.setText(arg1);
		} else {
			final Intent intent = new Intent();
			intent.putExtra("dot_lock_value", arg2);
			// Outside the vault package, the pattern is stored for the current user only when the
			// hasSuperPasswordKey setting is true, and the confirmation toast is shown either way.
			// Inside the vault package neither happens, and the caller gets the pattern only
			// through the result.
			if (!AppInstalledUtil.isVaultPackage(this)) {
				boolean hasMasterPass = SettingDatabase
						.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, this);
				if (hasMasterPass) {
					AccountApi.saveDotLockValue(AppState.getInstance().getUserId(), this, arg2);
				}
				Toast.makeText(this, R.string.shape_psw_lock_set_ok, Toast.LENGTH_SHORT).show();
			}
			// RESULT_OK is returned for every finished pattern, whether or not it was saved here.
			setResult(Activity.RESULT_OK, intent);
			this.finish();
		}
	}

	public final void playDotAnimations() {
		// There are only eight animations because only the eight outer dots animate. dots[8], the
		// centre dot5, is simply made visible.
		Animation[] animations = new Animation[8];
		animations[0] = AnimationUtils.loadAnimation(this,
				R.anim.dot1_anim);
		animations[1] = AnimationUtils.loadAnimation(this,
				R.anim.dot2_anim);
		animations[2] = AnimationUtils.loadAnimation(this,
				R.anim.dot3_anim);
		animations[3] = AnimationUtils.loadAnimation(this,
				R.anim.dot4_anim);
		animations[4] = AnimationUtils.loadAnimation(this,
				R.anim.dot6_anim);
		animations[5] = AnimationUtils.loadAnimation(this,
				R.anim.dot7_anim);
		animations[6] = AnimationUtils.loadAnimation(this,
				R.anim.dot8_anim);
		animations[7] = AnimationUtils.loadAnimation(this,
				R.anim.dot9_anim);
		dots[8].setVisibility(View.VISIBLE);
		// The listener goes on the dot9 animation, which is the last one the loop starts.
		animations[7].setAnimationListener(new CreateDotLockAnimationListener(
				this));
		for (int i = 0; i < 8; i++) {
			dots[i].setVisibility(View.VISIBLE);
			dots[i].startAnimation(animations[i]);
		}
	}

	@Override
	public void onInputWrong(int remainChances, int arg1) {
		// remainChances is ignored on this screen. arg1 is shown as a string resource in red.
		midTextView.setTextColor(Color.RED);
		midTextView.setText(arg1);
	}

	@Override
	public void onClick(View v) {
		if (ClickGuard.isBlocked()) {
			return;
		}

		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.bottom_textview:
			Intent intent = new Intent(this,
					ForgetGraphicalPasswordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public final void initViews() {
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		View topLayout = findViewById(R.id.top_layout);
		topLayout.setVisibility(View.VISIBLE);

		touchView = (GrapicalTouchView) findViewById(R.id.touch_view);
		touchView.setInputOverListener(this);
		touchView.setUsedForCreateDotLock(true);
		dotPanel = (RelativeLayout) findViewById(R.id.dot_panel);
		midTextView = (TextView) findViewById(R.id.mid_textview);
		bottomTextView = (TextView) findViewById(R.id.bottom_textview);
		// The bottom link is hidden while a new pattern is being created.
		bottomTextView.setVisibility(View.GONE);
		// The array order is dot1 to dot4, then dot6 to dot9, with dot5 last. playDotAnimations
		// relies on the centre dot sitting at index 8, and the touch view receives the dots in
		// this same order.
		dots[0] = (ImageView) findViewById(R.id.dot1);
		dots[1] = (ImageView) findViewById(R.id.dot2);
		dots[2] = (ImageView) findViewById(R.id.dot3);
		dots[3] = (ImageView) findViewById(R.id.dot4);
		dots[4] = (ImageView) findViewById(R.id.dot6);
		dots[5] = (ImageView) findViewById(R.id.dot7);
		dots[6] = (ImageView) findViewById(R.id.dot8);
		dots[7] = (ImageView) findViewById(R.id.dot9);
		dots[8] = (ImageView) findViewById(R.id.dot5);

		for (int i = 0; i < 9; i++) {
			touchView.addDotView(dots[i]);
		}
	}
}
