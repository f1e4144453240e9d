/*
 * Builds a paged sticker picker inside an already inflated layout. loadStickers reads the sticker
 * groups from StickerManager and finds the child views. It then makes one grid page per group
 * between two blank pages, adds a row of indicator points with one point per page, and attaches
 * the pages to a ViewPager with a StickerPageListener for page changes. Tapping a sticker passes
 * its file path to the chat activity's sendSticker. setIsShowDownloadView switches between the
 * picker and a no-purchase panel.
 */
package ws.cysano.im.ui.chat.sticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import app.chat.emoticon.ChatBackgroundLoader;
import app.photo.FileUtil;
import app.util.ImageLoader;
import app.lib.core.ui.chat.sticker.StickerGridAdapter;
import app.lib.core.ui.chat.sticker.StickerManager;
import app.lib.core.ui.chat.sticker.StickerPageListener;
import app.premium.analytics.PremiumFeatureTypes;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.sentry.R;

public class StickerRelativeLayout extends RelativeLayout implements AdapterView.OnItemClickListener {
	/**
	 * Pages in ViewPager order: a blank view, one GridView per sticker group, then another blank
	 * view. lightPoints holds one point per page at the same index.
	 */
	public ArrayList<View> pageViews;
	public ImageLoader stickerDataSource;

	public ArrayList<ImageView> lightPoints;
	public List<StickerGridAdapter> gridAdapters;

	public LinearLayout lightPointLayout;
	public RelativeLayout viewPagerLayout;
	public RelativeLayout noPurchaseLayout;
	public RelativeLayout noPurchaseLine;
	public Button downloadButton;
	public Context context;
	public ViewPager viewPager;
	/**
	 * Index into gridAdapters, counting grids from 0. ViewPager positions are one higher because
	 * of the leading blank page.
	 */
	public int currentPage;
	/**
	 * Receives tapped stickers. While it is null, taps are ignored and bindViews skips the
	 * no-purchase layout adjustment.
	 */
	public ChatListViewActivity chatListActivity;
	public List<List<String>> stickerGroups;

	public StickerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public StickerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public StickerRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}

	// Static accessors for code outside this class.
	public static int setCurrentPage(StickerRelativeLayout layout, int page) {
		layout.currentPage = page;
		return page;
	}

	public static void updateLightPoints(StickerRelativeLayout layout, int position) {
		layout.highlightLightPoint(position);
	}

	public static ViewPager getViewPager(StickerRelativeLayout layout) {
		return layout.viewPager;
	}

	public static ArrayList getLightPoints(StickerRelativeLayout layout) {
		return layout.lightPoints;
	}

	/**
	 * Order matters. bindViews must find lightPointLayout and viewPager before the points and the
	 * pager are built, and buildLightPoints sizes itself from the pages that buildPages made.
	 * Calling this again rebuilds everything and replaces the pager adapter.
	 */
	public void loadStickers() {
		stickerGroups = StickerManager.getInstance().groups;
		bindViews();
		buildPages();
		buildLightPoints();
		setupViewPager();
	}

	// An empty page is placed before and after the sticker grids.
	public final void buildPages() {
		pageViews = new ArrayList<View>();
		View v = new View(context);
		v.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(v);
		gridAdapters = new ArrayList<StickerGridAdapter>();
		int columnWidth = 8;
		int verticalSpacing = 18;
		// Grids get 8 columns with a vertical spacing of 18, or 5 columns with 15 when
		// ChatBackgroundLoader.bgOffsetY is 1.
		if (1 == ChatBackgroundLoader.bgOffsetY) {
			columnWidth = 5;
			verticalSpacing = 15;
		}

		for (int i = 0; i < stickerGroups.size(); i++) {
			GridView gridView = new GridView(context);
			gridView.setNumColumns(columnWidth);
			gridView.setBackgroundColor(Color.TRANSPARENT);
			gridView.setHorizontalSpacing(1);
			gridView.setVerticalSpacing(verticalSpacing);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(0);
			gridView.setPadding(0, 15, 0, 15);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setGravity(Gravity.CENTER);

			// Each grid gets its own ImageLoader, and the field keeps only the last one created.
			// With no sticker groups the loop is skipped and the pager holds just the two blank
			// pages.
			stickerDataSource = new ImageLoader(context, 0);
			StickerGridAdapter adapter = new StickerGridAdapter(stickerGroups.get(i), stickerDataSource, context);
			gridView.setAdapter(adapter);
			gridAdapters.add(adapter);
			// One listener serves every grid, so onItemClick tells the grids apart only through
			// currentPage.
			gridView.setOnItemClickListener(this);
			pageViews.add(gridView);

		}
		v = new View(context);
		v.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(v);
	}
	

	// One point per page; the points of the two empty pages are hidden.
	public final void buildLightPoints() {
		lightPoints = new ArrayList<ImageView>();
		// Clearing the layout first keeps repeated loads from stacking old points.
		lightPointLayout.removeAllViews();
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView light = new ImageView(context);
			light.setBackgroundResource(R.drawable.light_on);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			params.leftMargin = 10;
			params.rightMargin = 10;
			lightPointLayout.addView(light, params);
			// With 3 sticker groups there are 5 pages. Points 0 and 4 are GONE, and point 1 starts
			// as light_off, matching the pager opening on page 1.
			if (0 == i || (pageViews.size() - 1) == i) {
				light.setVisibility(GONE);
			}
			if (1 == i) {
				light.setBackgroundResource(R.drawable.light_off);
			}
			lightPoints.add(light);
		}
	}
	
	public final void bindViews() {
		// These ids must exist among this layout's inflated children. Otherwise the fields stay
		// null and later calls fail.
		viewPager = (ViewPager) findViewById(R.id.sticker_contains);
		lightPointLayout = (LinearLayout) findViewById(R.id.sticker_light_point_linearlayout);
		noPurchaseLayout = (RelativeLayout) findViewById(R.id.chat_sticker_no_purchase_relativelayout);
		viewPagerLayout = (RelativeLayout) findViewById(R.id.chat_sticker_viewpage_relativelayout);
		noPurchaseLine = (RelativeLayout) findViewById(R.id.chat_sticker_no_purchase_line_1);
		downloadButton = (Button) findViewById(R.id.chat_sticker_no_purchase_download_btn);

		// The adjustment reads dimensions through chatListActivity, so setmChatListViewActivity
		// must run before loadStickers for it to happen.
		if (null != chatListActivity) {
			adjustNoPurchaseLayout();
		}
	}
	
	public final void adjustNoPurchaseLayout() {
		// Both branches rebuild the panel and button params. Only the branch for bgOffsetY 1 adds
		// top margins: space_15 on the panel and space_10 on the button.
		if (ChatBackgroundLoader.bgOffsetY == 1) {
			LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lineParams.topMargin = chatListActivity.getResources().getDimensionPixelSize(R.dimen.space_15);
			noPurchaseLayout.setLayoutParams(lineParams);
			LayoutParams buttonParams = new LayoutParams(chatListActivity.getResources().getDimensionPixelSize(R.dimen.space_126), LayoutParams.WRAP_CONTENT);
			buttonParams.addRule(RelativeLayout.BELOW, R.id.chat_sticker_no_purchase_line_1);
			buttonParams.topMargin = chatListActivity.getResources().getDimensionPixelSize(R.dimen.space_10);
			buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			downloadButton.setLayoutParams(buttonParams);
		} else {
			LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			noPurchaseLayout.setLayoutParams(lineParams);
			LayoutParams buttonParams = new LayoutParams(chatListActivity.getResources().getDimensionPixelSize(R.dimen.space_126), LayoutParams.WRAP_CONTENT);
			buttonParams.addRule(RelativeLayout.BELOW, R.id.chat_sticker_no_purchase_line_1);
			buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			downloadButton.setLayoutParams(buttonParams);
		}
	}

	public final void setupViewPager() {
		// Page 1 is the first sticker grid, which pairs with gridAdapters index 0.
		viewPager.setAdapter(new StickerViewPagerAdapter(pageViews));
		viewPager.setCurrentItem(1);
		currentPage = 0;
		viewPager.setOnPageChangeListener(new StickerPageListener(this));
	}

	public final void highlightLightPoint(int position) {
		// Starting at 1 leaves the first blank page's point alone. The selected page's point gets
		// light_off and every other point gets light_on, so position 2 marks the second grid.
		for (int i = 1; i < lightPoints.size(); i++) {
			if (position == i) {
				lightPoints.get(i).setBackgroundResource(R.drawable.light_off);
			} else {
				lightPoints.get(i).setBackgroundResource(R.drawable.light_on);
			}
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		Log.i("cysano", "relativelayout finished");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap on the grid at pager position p needs currentPage to be p - 1. The adapter item is
		// read as the sticker's file path.
		String filePath = (String) gridAdapters.get(currentPage).getItem(position);
		if (null != chatListActivity) {
			chatListActivity.sendSticker(filePath);
		}
	}

	public void setIsShowDownloadView() {
		// Exactly one of the two panels ends up visible. The pager shows only when both
		// isUnlocked() and isReady() hold. bindViews must have run first.
		if (PremiumFeatureTypes.isUnlocked() && FileUtil.isReady()) {
			noPurchaseLayout.setVisibility(GONE);
			viewPagerLayout.setVisibility(VISIBLE);
		} else {
			noPurchaseLayout.setVisibility(VISIBLE);
			viewPagerLayout.setVisibility(GONE);
		}
	}

	public void setmChatListViewActivity(ChatListViewActivity chatListViewActivity) {
		this.chatListActivity = chatListViewActivity;
	}
}
