package ws.cysano.im.ui.view.swipeListView;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its title, its look and its width in pixels (0: as wide as the title).
 */
public class SwipeMenuItem {
	public final Context context;
	public String title;
	public int titleSize;
	public int titleColor;
	public boolean bold;
	public Drawable background;
	public int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
