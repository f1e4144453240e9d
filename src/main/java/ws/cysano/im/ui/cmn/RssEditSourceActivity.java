package ws.cysano.im.ui.cmn;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.rss.adapter.RssEditSourceAdapter;
import app.rss.callback.RssEditMenuCreator;
import app.rss.model.RssSource;
import app.telvivex.db.DatabaseUtil;
import app.telvivex.db.RssSourceManager;
import app.util.Logger;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.swipeListView.SwipeMenu;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuListView;
import ws.cysano.sentry.R;

/**
 * The news sources: each can be switched on or off (RssEditSourceAdapter) or deleted, with its
 * delete button or by swiping it. The screen returns RESULT_OK so the news list reloads.
 */
public class RssEditSourceActivity extends BaseActivity implements SwipeMenuListView.OnMenuItemClickListener {
	private static final String TAG = "RssEditSourceActivity";

	public List<RssSource> sources;
	public RssEditSourceAdapter adapter;
	public SwipeMenuListView listView;

	/** Deletes the source of the row whose position the delete button carries. */
	public class DeleteClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Object position = v.getTag(R.id.cmn_rss_edit_source_item_delete);
			if (position instanceof Integer) {
				deleteSource((Integer) position);
			}
		}
	}

	public static int dpToPx(RssEditSourceActivity activity, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				activity.getResources().getDisplayMetrics());
	}

	/** The stored sources (only those in use when usedOnly), in the order they were added. */
	public static List<RssSource> loadSources(Context context, boolean usedOnly) {
		List<RssSource> list = new ArrayList<RssSource>();
		Cursor c = null;
		try {
			c = DatabaseUtil.getHelper(context).getWritableDatabase().query(RssSourceManager.TABLE,
					new String[]{"name", "url", "systemProvide", "used", "countryCode"},
					usedOnly ? "used = ?" : null, usedOnly ? new String[]{"1"} : null, null, null, null);
			while (c.moveToNext()) {
				RssSource source = new RssSource();
				source.name = c.getString(0);
				source.url = c.getString(1);
				source.systemProvide = c.getString(2);
				source.used = c.getString(3);
				source.countryCode = c.getString(4);
				list.add(source);
			}
		} catch (Exception e) {
			Logger.error(TAG, "loadSources: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmn_rss_edit_source);
		listView = (SwipeMenuListView) findViewById(R.id.cmn_rss_edit_source_listview);
		listView.setMenuCreator(new RssEditMenuCreator(this));
		listView.setOnMenuItemClickListener(this);
		sources = loadSources(this, false);
		adapter = new RssEditSourceAdapter(this, sources, new DeleteClickListener(), sources.size());
		listView.setAdapter(adapter);
		setResult(RESULT_OK);
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		deleteSource(position);
	}

	public final void deleteSource(int position) {
		if (position < 0 || position >= sources.size()) {
			return;
		}
		if (RssSourceManager.removeSource(sources.get(position), this)) {
			sources.remove(position);
			adapter.itemCount = sources.size();
			adapter.notifyDataSetChanged();
		}
	}
}
