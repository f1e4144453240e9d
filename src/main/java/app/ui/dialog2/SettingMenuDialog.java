/*
 * Shows a five-row settings menu in a dialog whose width is 90% of the screen's shorter side. The
 * constructor inflates the layout, bindViews finds the rows and attaches the shared
 * MenuItemClickListener, and setWindow sizes the window. That listener passes row taps to the
 * external listener set through setClickListener and then dismisses. Each touch on the dialog is
 * also copied to the owning activity as a down event at the origin.
 */
package app.ui.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import ws.cysano.sentry.R;

public class SettingMenuDialog extends Dialog {

	public View contentView;
	public int themeResId;
	public Context context;

	public RelativeLayout changeNameRow;
	public RelativeLayout deleteRow;
	public RelativeLayout callRow;
	public RelativeLayout messageRow;
	public RelativeLayout notificationRow;

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * bindViews attaches it.
	 */
	public View.OnClickListener internalClickListener = new MenuItemClickListener(SettingMenuDialog.this);
	public View.OnClickListener externalClickListener;

	public SettingMenuDialog(Context context) {
		super(context, R.style.DialogMenuStyle);
		this.context = context;
		this.themeResId = R.style.DialogMenuStyle;
		this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_menu_setting_item, null);
		this.getWindow().setContentView(contentView);
		bindViews();
		setWindow();
	}

	public final void setWindow() {
		WindowManager windowManager = this.getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Using the shorter side gives the same width in either orientation; for example, 1080 by
		// 1920 gives 1080, and 0.9 of that is 972.
		int screenWidth = display.getWidth() > display.getHeight() ? display.getHeight() : display.getWidth();

		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = (int) (screenWidth * 0.9);
		layoutParams.dimAmount = 0.3f;
		layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

		this.getWindow().setAttributes(layoutParams);
		// setGravity runs after setAttributes and replaces the gravity set above, so the window
		// ends up at the bottom.
		this.getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// context must be an Activity, or this cast throws.
		Activity activity = (Activity) context;
		if (activity != null) {
			// The copy is sent to the activity and then recycled; the original event still goes
			// through normal dialog dispatch.
			MotionEvent sameEvent = MotionEvent.obtain(ev);
			sameEvent.setAction(MotionEvent.ACTION_DOWN);
			sameEvent.setEdgeFlags(0x00000000);
			sameEvent.setLocation(0, 0);
			activity.dispatchTouchEvent(sameEvent);
			sameEvent.recycle();
		}
		return super.dispatchTouchEvent(ev);
	}

	public final void bindViews() {
		changeNameRow = (RelativeLayout) contentView.findViewById(R.id.dialog_changename_relativelayout);
		deleteRow = (RelativeLayout) contentView.findViewById(R.id.dialog_delete_relativelayout);
		callRow = (RelativeLayout) contentView.findViewById(R.id.dialog_call_relativelayout);
		messageRow = (RelativeLayout) contentView.findViewById(R.id.dialog_message_relativelayout);
		notificationRow = (RelativeLayout) contentView.findViewById(R.id.dialog_notification_relativelayout);

		changeNameRow.setOnClickListener(internalClickListener);
		deleteRow.setOnClickListener(internalClickListener);
		callRow.setOnClickListener(internalClickListener);
		messageRow.setOnClickListener(internalClickListener);
		notificationRow.setOnClickListener(internalClickListener);
	}


	public static View.OnClickListener getClickListener(SettingMenuDialog settingMenuDialog) {
		return settingMenuDialog.externalClickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		// This may be null, in which case a row click only dismisses the dialog.
		this.externalClickListener = clickListener;
	}

}
