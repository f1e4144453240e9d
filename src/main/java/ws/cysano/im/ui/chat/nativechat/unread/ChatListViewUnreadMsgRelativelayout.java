/*
 * Sets this layout's own chat background whenever its height changes, and recycles that background
 * bitmap when the view leaves the window. onSizeChanged reads and fills static state shared
 * through ChatBackgroundLoader: bgOffsetY holds the screen orientation, bgOffsetX holds the screen
 * length not covered by this view, and bgTargetWidth and bgTargetHeight hold the expected view
 * height in landscape and portrait. It loads a bitmap sized for an unexpected height, and
 * otherwise uses the saved backgroundPath. setBackgroundResource is overridden so that resource
 * backgrounds also become BitmapDrawables that onDetachedFromWindow can recycle.
 */
package ws.cysano.im.ui.chat.nativechat.unread;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import app.chat.emoticon.ChatBackgroundLoader;
import app.util.BitmapUtils2;
import app.util.Logger;

import ws.cysano.sentry.R;

public class ChatListViewUnreadMsgRelativelayout extends RelativeLayout {

	public Context context;
	public RelativeLayout topBarRelativeLayout;
	public ChatListViewActivityUnreadMsg chatListViewActivity;

	public ChatListViewUnreadMsgRelativelayout(Context context) {
		super(context);
		this.context = context;
	}

	public ChatListViewUnreadMsgRelativelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ChatListViewUnreadMsgRelativelayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The drawable is read before the background is cleared, so the view no longer draws this
		// bitmap when it gets recycled below.
		BitmapDrawable bd = (BitmapDrawable) this.getBackground();
		this.setBackgroundResource(0);
		if (bd != null) {
			// Clearing the callback stops the drawable from keeping a reference back to this
			// detached view.
			bd.setCallback(null);
			Bitmap map = bd.getBitmap();
			if (map != null && !map.isRecycled()) {
				map.recycle();
			}
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.i("MyRelativeLayout", w + " " + h + " " + oldw + " " + oldh);
		// A zero height is skipped, because updateBackgroundOffsets would otherwise record the
		// full screen length as the offset.
		if (h == 0) {
			return;
		}

		// The offsets are computed only while bgOffsetX is still 0, and they are then shared by
		// every instance. Example in portrait: long side 1280, short side 720, height 1100 gives
		// offset 180, target width 540 and target height 1100.
		if (ChatBackgroundLoader.bgOffsetX == 0) {
			updateBackgroundOffsets();
		}

		// bgOffsetY is compared with the orientation constant, so this branch handles landscape
		// and the else branch handles portrait.
		if (ChatBackgroundLoader.bgOffsetY == Configuration.ORIENTATION_LANDSCAPE) {
			// A height that differs from the expected landscape height gets a bitmap loaded for
			// exactly h. The built-in landscape image is the fallback when that load returns null.
			if (h != ChatBackgroundLoader.bgTargetWidth && h > 0) {
				Bitmap bm = ChatBackgroundLoader.loadLandscapeBackground(context, h, this);
				if (bm != null) {
					this.setBackgroundDrawable(new BitmapDrawable(bm));
				} else {
					this.setBackgroundResource(R.drawable.chat_background_01_land);
				}
			} else if (ChatBackgroundLoader.backgroundPath != null && !"".equals(ChatBackgroundLoader.backgroundPath)) {
				if (ChatBackgroundLoader.backgroundPath.equalsIgnoreCase("R.drawable.chat_background_01")) {
					this.setBackgroundResource(R.drawable.chat_background_01_land);
				} else if (ChatBackgroundLoader.backgroundPath.equalsIgnoreCase("R.drawable.chat_background_07")) {
					this.setBackgroundResource(R.drawable.chat_background_07_land);
				} else {
					// The loop ends with i below 6 only if the path names chat_background_02
					// through _06. For example, "R.drawable.chat_background_04" matches at i = 3.
					// Any other path leaves i at 6.
					int i;
					for (i = 1; i < 6; i++) {
						if (ChatBackgroundLoader.backgroundPath.equalsIgnoreCase("R.drawable.chat_background_0" + (i + 1))) {
							break;
						}
					}

					if (i < 6) {
						// A built-in name has "_land" appended to select its landscape image, with
						// background 01 as the fallback.
						BitmapUtils2.setBackgroundFromFile(this, ChatBackgroundLoader.backgroundPath + "_land", R.drawable.chat_background_01_land);
					} else {
						// Any other path is decoded as a cropped landscape image, and the built-in
						// image is the fallback on null.
						Bitmap bitmap = ChatBackgroundLoader.decodeCroppedLand(this, ChatBackgroundLoader.backgroundPath);
						if (bitmap != null) {
							this.setBackgroundDrawable(new BitmapDrawable(bitmap));
						} else {
							this.setBackgroundResource(R.drawable.chat_background_01_land);
						}
					}
				}
			}
		} else {
			// The portrait branch follows the landscape steps, but compares h with bgTargetHeight
			// and uses the names without the "_land" suffix.
			if (h != ChatBackgroundLoader.bgTargetHeight && h > 0) {
				Bitmap bm = ChatBackgroundLoader.loadChatBackground(context, h, this);
				if (bm != null) {
					this.setBackgroundDrawable(new BitmapDrawable(bm));
				} else {
					this.setBackgroundResource(R.drawable.chat_background_01);
				}
			} else if (ChatBackgroundLoader.backgroundPath != null && !"".equals(ChatBackgroundLoader.backgroundPath)) {
				if (ChatBackgroundLoader.backgroundPath.equalsIgnoreCase("R.drawable.chat_background_01")) {
					this.setBackgroundResource(R.drawable.chat_background_01);
				} else if (ChatBackgroundLoader.backgroundPath.equalsIgnoreCase("R.drawable.chat_background_07")) {
					this.setBackgroundResource(R.drawable.chat_background_07);
				} else {
					int i;
					for (i = 1; i < 6; i++) {
						if (ChatBackgroundLoader.backgroundPath.equalsIgnoreCase("R.drawable.chat_background_0" + (i + 1))) {
							break;
						}
					}

					if (i < 6) {
						BitmapUtils2.setBackgroundFromFile(this, ChatBackgroundLoader.backgroundPath, R.drawable.chat_background_01);
					} else {
						Bitmap bitmap = ChatBackgroundLoader.decodeSampledBitmap(this, ChatBackgroundLoader.backgroundPath);
						if (bitmap != null) {
							this.setBackgroundDrawable(new BitmapDrawable(bitmap));
						} else {
							this.setBackgroundResource(R.drawable.chat_background_01);
						}
					}
				}
			}
		}
	}

	/**
	 * Must run after layout, because it uses getHeight. The offset is measured against the screen
	 * side that runs along the view's height: the short side in landscape and the long side in
	 * portrait. Both target heights subtract that same offset.
	 */
	public final void updateBackgroundOffsets() {
		if (ChatBackgroundLoader.bgOffsetY == Configuration.ORIENTATION_LANDSCAPE) {
			ChatBackgroundLoader.bgOffsetX = ChatListViewActivityUnreadMsg.screenShortSide - this.getHeight();
		} else {
			ChatBackgroundLoader.bgOffsetX = ChatListViewActivityUnreadMsg.screenLongSide - this.getHeight();
		}
		ChatBackgroundLoader.bgTargetWidth = ChatListViewActivityUnreadMsg.screenShortSide - ChatBackgroundLoader.bgOffsetX;
		ChatBackgroundLoader.bgTargetHeight = ChatListViewActivityUnreadMsg.screenLongSide - ChatBackgroundLoader.bgOffsetX;
	}

	/**
	 * Id 0 passes through and clears the background. Any other id is decoded into a bitmap and
	 * wrapped, so that onDetachedFromWindow finds a BitmapDrawable to recycle. Any Throwable from
	 * decoding, including OutOfMemoryError, is logged and leaves the current background in place.
	 */
	@Override
	public void setBackgroundResource(int resid) {
		if (resid == 0) {
			super.setBackgroundResource(resid);
		} else {
			try {
				Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), resid);
				BitmapDrawable draw = new BitmapDrawable(this.getResources(), bitmap);
				this.setBackgroundDrawable(draw);
			} catch (Throwable t) {
				Logger.logThrowable(t);
			}
		}
	}

	public void setChatListViewActivity(ChatListViewActivityUnreadMsg activity) {
		this.chatListViewActivity = activity;
	}

	public void setTopBarRelativeLayout(RelativeLayout layout) {
		this.topBarRelativeLayout = layout;
	}
}
