/*
 * Checks a drawn dot-lock pattern before letting the user through. It falls back to the
 * forgot-password flow or a master-password dialog. onCreate binds the views, reads account and
 * settings state in loadState, and posts message 1 to DrawDotLockHandler after 200 ms. The touch
 * view then reports each attempt to onInputRight or onInputWrong. A right pattern either finishes
 * at once with "input_correct" true or, when needOpenDoor is set, posts message 2 for the door
 * animation. Running out of chances opens LockoutActivity. The static
 * GrapicalTouchView.chancesLeft counter is reset to 5 after a right pattern, a successful forgot
 * flow and a lockout.
 */
package ws.cysano.im.ui.graphical_psw;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AppState;
import app.core.state.RewriteState;
import app.telvivex.db.AccountApi;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ui.dialog2.CustomDialog;
import app.ui.graphicalpsw.DismissDialogListener;
import app.ui.graphicalpsw.DrawDotLockFadeOutListener;
import app.ui.graphicalpsw.DrawDotLockHandler;
import app.ui.graphicalpsw.DrawDotLockReceiver;
import app.ui.graphicalpsw.DrawDotLockResultListener;
import app.ui.graphicalpsw.DrawDotLockTouchEnabler;
import app.ui.graphicalpsw.ResetPasswordClickListener;
import app.ui.graphicalpsw.SuperPasswordConfirmListener;
import app.util.ClickGuard;
import app.util.LoadingDialog;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.others.LockoutActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class DrawDotLockActivity extends BaseActivity implements
		View.OnClickListener, GrapicalTouchView.InputOverListen {

	public GrapicalTouchView touchView;
	public TextView midTextView;
	public TextView bottomTextView;
	public Button backButton;
	public RelativeLayout dotPanel;
	public ImageView[] dots = new ImageView[9];
	// indicating if show animation when it get the right password
	public boolean needOpenDoor = true;

	public RelativeLayout leftPanel;
	public ImageView leftEdge;
	public ImageView leftLock;
	public RelativeLayout rightPanel;
	public ImageView rightEdge;
	public ImageView rightLock;

	public String lockValue;
	/**
	 * Loaded from the hasSuperPasswordKey setting in loadState. onClick uses it to choose between
	 * the password dialog and the forgot flow.
	 */
	public boolean masterPasswordSet;
	/**
	 * Index 4 of the account record. It is loaded in loadState and reloaded on each onResume, and
	 * a missing record keeps the previous value.
	 */
	public String superPassword = null;
	/**
	 * The bound email setting, which verifyPassword hashes and sends with the password hash.
	 */
	public String emailAccount;

	/**
	 * Created in initViews; code outside this class reaches it through getLockHelper.
	 */
	public LoadingDialog lockHelper;
	/** clientInstance of jucore. */
	public IClientInstance clientInstance;
	/** jucore. */
	public Jucore jucore;
	/**
	 * Stored through setDrawnPattern and read back through getDrawnPattern.
	 */
	public String drawnPattern;
	public final int mode = 1;
	public boolean locked = false;
	/**
	 * Constructed with this activity, so code run for messages 1 and 2 can reach its views.
	 */
	public Handler handler = new DrawDotLockHandler(this);
	/**
	 * Registered in onResume and unregistered in onPause, so it receives VERIFY.SUPER_PASSWORD
	 * broadcasts only while the screen is in the foreground.
	 */
	public BroadcastReceiver superPasswordReceiver = new DrawDotLockReceiver(this);

	/**
	 * These static accessors give code that holds an activity reference access to the activity's
	 * views and state.
	 */
	public static void startDotAnimations(DrawDotLockActivity activity) {
		activity.playDotAnimations();
	}

	public static void startDoorAnimations(DrawDotLockActivity activity) {
		activity.playDoorAnimations();
	}

	public static TextView getBottomTextView(DrawDotLockActivity activity) {
		return activity.bottomTextView;
	}

	public static RelativeLayout getDotPanel(DrawDotLockActivity activity) {
		return activity.dotPanel;
	}

	public static ImageView getLeftEdge(DrawDotLockActivity activity) {
		return activity.leftEdge;
	}

	public static ImageView getLeftLock(DrawDotLockActivity activity) {
		return activity.leftLock;
	}

	public static RelativeLayout getLeftPanel(DrawDotLockActivity activity) {
		return activity.leftPanel;
	}

	public static ImageView getRightEdge(DrawDotLockActivity activity) {
		return activity.rightEdge;
	}

	public static ImageView getRightLock(DrawDotLockActivity activity) {
		return activity.rightLock;
	}

	public static RelativeLayout getRightPanel(DrawDotLockActivity activity) {
		return activity.rightPanel;
	}

	public static LoadingDialog getLockHelper(DrawDotLockActivity activity) {
		return activity.lockHelper;
	}

	public static boolean isNeedOpenDoor(DrawDotLockActivity activity) {
		return activity.needOpenDoor;
	}

	public static String getDrawnPattern(DrawDotLockActivity activity) {
		return activity.drawnPattern;
	}

	public static String getLockValue(DrawDotLockActivity activity) {
		return activity.lockValue;
	}

	public static GrapicalTouchView getTouchView(DrawDotLockActivity activity) {
		return activity.touchView;
	}

	public static Button getBackButton(DrawDotLockActivity activity) {
		return activity.backButton;
	}

	public static TextView getMidTextView(DrawDotLockActivity activity) {
		return activity.midTextView;
	}

	/**
	 * Returns the value it stores, so a caller can assign the pattern and use it in one
	 * expression.
	 */
	public static String setDrawnPattern(DrawDotLockActivity activity, String pattern) {
		activity.drawnPattern = pattern;
		return pattern;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.graphic_password_layout);
		initViews();
		// loadState runs after initViews, and both finish before message 1 is posted 200 ms later.
		loadState();
		handler.sendEmptyMessageDelayed(1, 200);
	}

	@Override
	public void onResume() {
		super.onResume();
		final IntentFilter intentFilter = new IntentFilter(
				"ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD");
		// From API 33 the overload with RECEIVER_NOT_EXPORTED is used, which keeps broadcasts from
		// other apps out of this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(superPasswordReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(superPasswordReceiver, intentFilter);
		}
		
		String userId = String.valueOf(AppState.getInstance().getUserId());
		String[] accountInfos = AccountApi.getAccountInfo(userId, this);
		if (accountInfos != null) {
			superPassword = accountInfos[4];			
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// This call must stay paired with the registration in onResume. Unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		unregisterReceiver(superPasswordReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one onClick uses to start ForgetGraphicalPasswordActivity. Only an
		// "off" extra of true counts, and anything else leaves this screen open.
		if (requestCode == 1) {
			if (Activity.RESULT_OK == resultCode && data != null) {
				boolean forgetOff = data.getBooleanExtra("off", false);
				if (forgetOff) {
					final Intent intent = new Intent();
					intent.putExtra("input_correct", true);
					intent.putExtra("forget", true);
					setResult(Activity.RESULT_OK, intent);
					// chancesLeft is static and shared by every GrapicalTouchView, so the reset
					// carries over to the next lock screen.
					GrapicalTouchView.chancesLeft = 5;
					this.finish();
				}
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is handled. The broadcast and RESULT_CANCELED are set before
		// super processes the key, so the result is already in place when the activity finishes.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			final Intent broadcastIntent = new Intent("ws.cysano.im.model.constant.ACTION_PIN");
			broadcastIntent.setPackage(AppState.getInstance().getContext().getPackageName());
			sendBroadcast(broadcastIntent);
			setResult(Activity.RESULT_CANCELED);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (ClickGuard.isBlocked()) {
			return;
		}

		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			final Intent broadcastIntent = new Intent("ws.cysano.im.model.constant.ACTION_PIN");
			broadcastIntent.setPackage(AppState.getInstance().getContext().getPackageName());
			sendBroadcast(broadcastIntent);
			setResult(Activity.RESULT_CANCELED);
			this.finish();
			break;
		case R.id.bottom_textview:
			// With a master password configured, the dialog is shown. Otherwise the forgot flow
			// starts with request code 1, and onActivityResult handles what it returns.
			if (masterPasswordSet) {
				showPasswordDialog(5);
			} else {
				Intent intent = new Intent(this,
						ForgetGraphicalPasswordActivity.class);
				startActivityForResult(intent, 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onInputRight(int arg0, int arg1, String arg2) {

		GrapicalTouchView.chancesLeft = 5;
		// In this branch message 2 reaches DrawDotLockHandler after 200 ms. This method then sets
		// no result and does not finish.
		if (needOpenDoor) {
			handler.sendEmptyMessageDelayed(2, 200);
		} else {
			final Intent intent = new Intent();
			intent.putExtra("input_correct", true);
			setResult(Activity.RESULT_OK, intent);
			this.finish();
		}
	}

	@Override
	public void onInputWrong(int remainChances, int arg1) {
		// While chances remain, the string resource is used as a format string and remainChances
		// fills its placeholder. The screen stays open for another try.
		if (remainChances != 0) {
			midTextView.setTextColor(Color.RED);
			String str = getString(arg1);
			str = String.format(str, remainChances);
			midTextView.setText(str);
		} else {
			// Out of chances, the caller gets RESULT_OK with "input_correct" false. The counter is
			// reset for the next session, and LockoutActivity starts before this one finishes.
			final Intent broadcastIntent = new Intent("ws.cysano.im.model.constant.ACTION_PIN");
			broadcastIntent.setPackage(AppState.getInstance().getContext().getPackageName());
			sendBroadcast(broadcastIntent);
			midTextView.setText(arg1);
			final Intent intent = new Intent();
			intent.putExtra("input_correct", false);
			setResult(Activity.RESULT_OK, intent);
			GrapicalTouchView.chancesLeft = 5;
			final Intent lockIntent = new Intent(DrawDotLockActivity.this,
					LockoutActivity.class);
			startActivity(lockIntent);
			Logger.error("DrawDotLock", "onInputWrong");
			finish();
		}
	}

	public String getSuperPassword() {
		return superPassword;
	}

	public final void loadState() {
		final Intent intent = getIntent();
		String userId = String.valueOf(AppState.getInstance().getUserId());
		String[] accountInfos = AccountApi.getAccountInfo(userId, this);
		masterPasswordSet = SettingDatabase
				.getBooleanSetting(
						SettingPrefs.hasSuperPasswordKey,
						this);
		jucore = Jucore.getInstance();
		clientInstance = jucore.getClientInstance();
		emailAccount = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);

		if (accountInfos != null) {
			superPassword = accountInfos[4];
		}
		// A missing "need_open_door" extra defaults to true, so the door animation plays unless
		// the caller turns it off.
		needOpenDoor = intent.getBooleanExtra("need_open_door", true);
	}

	public final void initViews() {
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);		

		lockHelper = new LoadingDialog(this);
		
		touchView = (GrapicalTouchView) findViewById(R.id.touch_view);
		touchView.setInputOverListener(this);
		touchView.setContext(this);
		dotPanel = (RelativeLayout) findViewById(R.id.dot_panel);
		midTextView = (TextView) findViewById(R.id.mid_textview);
		bottomTextView = (TextView) findViewById(R.id.bottom_textview);
		// Unlike the create screen, the bottom link is clickable here. It leads to the
		// master-password dialog or the forgot flow.
		bottomTextView.setOnClickListener(this);
		// Same order as the create screen, with the centre dot5 last at index 8, where
		// playDotAnimations expects it.
		dots[0] = (ImageView) findViewById(R.id.dot1);
		dots[1] = (ImageView) findViewById(R.id.dot2);
		dots[2] = (ImageView) findViewById(R.id.dot3);
		dots[3] = (ImageView) findViewById(R.id.dot4);
		dots[4] = (ImageView) findViewById(R.id.dot6);
		dots[5] = (ImageView) findViewById(R.id.dot7);
		dots[6] = (ImageView) findViewById(R.id.dot8);
		dots[7] = (ImageView) findViewById(R.id.dot9);
		dots[8] = (ImageView) findViewById(R.id.dot5);

		// These door panels and their edge and lock images are what playDoorAnimations moves.
		leftPanel = (RelativeLayout) findViewById(R.id.left_panel);
		leftEdge = (ImageView) findViewById(R.id.panel_left_edge);
		leftLock = (ImageView) findViewById(R.id.panel_left_lock);
		rightPanel = (RelativeLayout) findViewById(R.id.right_panel);
		rightEdge = (ImageView) findViewById(R.id.panel_right_edge);
		rightLock = (ImageView) findViewById(R.id.panel_right_lock);

		for (int i = 0; i < 9; i++) {
			touchView.addDotView(dots[i]);
		}
	}

	/**
	 * delegate to play for starting up ui.
	 */
	public final void playDotAnimations() {
		// The eight outer dots animate and the centre dot is just shown. DrawDotLockTouchEnabler
		// is attached to the last animation, the one for dot9.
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
		animations[7]
				.setAnimationListener(new DrawDotLockTouchEnabler(this));
		for (int i = 0; i < 8; i++) {
			dots[i].setVisibility(View.VISIBLE);
			dots[i].startAnimation(animations[i]);
		}
	}

	/**
	 * delegate to play for starting up ui
	 */
	public final void playDoorAnimations() {
		// initAnimations loading resource and set animation listener for the
		// animations
		final Animation leftAnim = AnimationUtils.loadAnimation(this,
				R.anim.open_left_door);
		// The two doors start together but get different listeners: DrawDotLockFadeOutListener on
		// the left door and DrawDotLockResultListener on the right.
		leftAnim.setAnimationListener(new DrawDotLockFadeOutListener(this));

		final Animation rightAnim = AnimationUtils.loadAnimation(this,
				R.anim.open_right_door);
		rightAnim.setAnimationListener(new DrawDotLockResultListener(this));
		leftPanel.startAnimation(leftAnim);
		rightPanel.startAnimation(rightAnim);
	}

	/**
	 * call up dialog when the draw lock cannot be opened.
	 * 
	 * @param type
	 *            The type of dialog,only use by 5.
	 */
	public void showPasswordDialog(int type) {
		// Showing a dialog for an activity that is finishing can fail with a bad window token, so
		// the call is dropped.
		if (isFinishing()) {
			return;
		}

		// Only type 5 builds a dialog; any other value does nothing.
		if (type == 5) {
			final CustomDialog dialog = new CustomDialog(
					DrawDotLockActivity.this);
			// RewriteState.isActive picks the alternate string set for both the title and the
			// link. The title passes through Html.fromHtml, so markup in the resource is rendered.
			if(RewriteState.isActive()){
				dialog.setSpannedTitle(Html.fromHtml(getString(R.string.rewrite_Key_5107_master_password_login_box_title)));	
				dialog.showLinkMessage(getString(R.string.rewrite_Key_5216_forget_master_password));
			}else{
				dialog.setSpannedTitle(Html.fromHtml(getString(R.string.Key_5107_master_password_login_box_title)));
				dialog.showLinkMessage(getString(R.string.Key_5216_forget_master_password));
			}
			final EditText passwordEditText = dialog.showPasswordEdit();
			dialog.messageLayout
					.setOnClickListener(new ResetPasswordClickListener(this,dialog));
			// The dialog is not cancelable, so Back and outside taps do not dismiss it.
			dialog.setCancelable(false);
			dialog.setPositiveButton(R.string.ok,
					new SuperPasswordConfirmListener(this,passwordEditText,dialog));
			dialog.setNegativeButton(R.string.cancel,
					new DismissDialogListener(this, dialog));			
			dialog.show();			
		}
	}

	/** verify the password with jucore. */
	public void verifyPassword(String pass) {
		// The email is hashed once. The password is hashed twice for userTitle, which is stored on
		// AppState, and three times for mainPass, which is sent with the email hash. No outcome is
		// returned from this method.
		final String emailAccountEncode = clientInstance
				.MD5Digest(emailAccount);
		final String userTitle = clientInstance.MD5Digest(clientInstance
				.MD5Digest(pass));
		final String mainPass = clientInstance.MD5Digest(clientInstance
				.MD5Digest(clientInstance.MD5Digest(pass)));
		AppState.getInstance().userTitle = userTitle;
		clientInstance.VeryfyEmailAccount(0, 10, emailAccountEncode, mainPass,
				0);
	}

	/**
	 * no operate Animation Listener.
	 */
	public class NoOpAnimationListener implements
			Animation.AnimationListener {

		/**
		 * Every callback is empty. As a non-static inner class, each instance keeps a reference to
		 * the enclosing activity.
		 */
		public NoOpAnimationListener() {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {

		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

		@Override
		public void onAnimationStart(Animation arg0) {

		}

	}
}
