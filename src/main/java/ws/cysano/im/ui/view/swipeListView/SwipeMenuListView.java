package ws.cysano.im.ui.view.swipeListView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A list whose rows slide left under the finger to uncover the buttons that the menu creator
 * put behind them. A tap on a button reports the row's adapter position and the button's index.
 * One row is open at a time; a touch elsewhere closes it.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	public SwipeMenuCreator menuCreator;
	public OnMenuItemClickListener menuItemClickListener;
	public int touchSlop;
	public float downX;
	public float downY;
	public float startOffset;
	public boolean swiping;
	public MenuRow touchedRow;
	public MenuRow openRow;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/** Resets the swipe state: no row is open or being dragged. */
	public void init() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		if (openRow != null) {
			openRow.moveTo(0);
		}
		openRow = null;
		touchedRow = null;
		swiping = false;
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		menuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** Brings the row at this list position (header views counted) into view. */
	public void scrollToPosition(int position) {
		smoothScrollToPosition(position);
	}

	/** Opens the menu of the row at this list position (header views counted), if it is shown. */
	public void openMenu(int position) {
		View child = getChildAt(position - getFirstVisiblePosition());
		if (child instanceof MenuRow) {
			if (openRow != null && openRow != child) {
				openRow.moveTo(0);
			}
			openRow = (MenuRow) child;
			openRow.moveTo(openRow.menuWidth());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			int position = pointToPosition((int) downX, (int) downY);
			View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			touchedRow = child instanceof MenuRow && ((MenuRow) child).menuWidth() > 0 ? (MenuRow) child : null;
			if (openRow != null && openRow != touchedRow) {
				openRow.moveTo(0);
				openRow = null;
			}
			startOffset = touchedRow == null ? 0 : touchedRow.offset;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev)) {
			swiping = true;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!swiping && isHorizontalDrag(ev)) {
				swiping = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				touchedRow.setOffset(startOffset - (ev.getX() - downX));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				boolean open = touchedRow.offset > touchedRow.menuWidth() / 2f;
				touchedRow.moveTo(open ? touchedRow.menuWidth() : 0);
				openRow = open ? touchedRow : null;
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		return touchedRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
	}

	/** A row: the adapter's own view, with the menu buttons to its right, out of sight until swiped. */
	public class MenuRow extends FrameLayout implements View.OnClickListener {
		public View content;
		public final LinearLayout menuLayout;
		public final SwipeMenu menu = new SwipeMenu();
		public int position;
		public float offset;

		public MenuRow(Context context) {
			super(context);
			menuLayout = new LinearLayout(context);
			menuLayout.setOrientation(LinearLayout.HORIZONTAL);
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			float density = context.getResources().getDisplayMetrics().density;
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setText(item.title);
				if (item.titleSize > 0) {
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
				}
				button.setTextColor(item.titleColor);
				if (item.bold) {
					button.setTypeface(Typeface.DEFAULT_BOLD);
				}
				button.setBackground(item.background);
				int padding = (int) (20 * density);
				button.setPadding(padding, 0, padding, 0);
				button.setTag(i);
				button.setOnClickListener(this);
				menuLayout.addView(button, new LinearLayout.LayoutParams(item.width > 0 ? item.width
						: LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
			addView(menuLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, Gravity.END));
		}

		public void setContent(View view) {
			if (content == view) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			content = view;
			addView(view, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			setOffset(offset);
		}

		public int menuWidth() {
			return menuLayout.getWidth();
		}

		public void setOffset(float value) {
			offset = Math.max(0, Math.min(value, menuWidth()));
			if (content != null) {
				content.setTranslationX(-offset);
			}
			menuLayout.setTranslationX(menuWidth() - offset);
		}

		public void moveTo(float value) {
			offset = Math.max(0, Math.min(value, menuWidth()));
			if (content != null) {
				content.animate().translationX(-offset);
			}
			menuLayout.animate().translationX(menuWidth() - offset);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			menuLayout.setTranslationX(menuWidth() - offset);
		}

		@Override
		public void onClick(View v) {
			if (menuItemClickListener != null) {
				menuItemClickListener.onMenuItemClick(position, menu, (Integer) v.getTag());
			}
			moveTo(0);
			if (openRow == this) {
				openRow = null;
			}
		}
	}

	/** Wraps each row the list's adapter makes in a MenuRow. */
	public class MenuAdapter extends BaseAdapter implements WrapperListAdapter {
		public final ListAdapter adapter;

		public MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(android.database.DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(android.database.DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row;
			if (convertView instanceof MenuRow) {
				row = (MenuRow) convertView;
				if (row == openRow) {
					openRow = null;
				}
			} else {
				row = new MenuRow(parent.getContext());
			}
			row.position = position;
			row.setContent(adapter.getView(position, row.content, row));
			row.setOffset(0);
			return row;
		}
	}
}
