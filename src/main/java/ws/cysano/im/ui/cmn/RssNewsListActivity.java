package ws.cysano.im.ui.cmn;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import app.rss.adapter.RssNewsListAdapter;
import app.rss.callback.RssNewsListHandler;
import app.rss.callback.RssNewsRefreshTask;
import app.rss.launcher.RssState;
import app.rss.model.RssFeed;
import app.rss.model.RssSource;
import app.util.Logger;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * The news of the sources in use: each source's RSS or Atom feed is fetched and its items listed
 * (RssNewsListAdapter: title, date, summary, picture), newest sources first, and fetched again
 * every REFRESH_PERIOD_MS. A tap opens the article (RssNewsDetailActivity); "Edit" manages the
 * sources. An item is held in an RssFeed: name the title, used the date, url the summary,
 * countryCode the picture's address and systemProvide the article's link.
 */
public class RssNewsListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = "RssNewsListActivity";
	private static final int REQUEST_EDIT = 1;
	private static final long REFRESH_PERIOD_MS = 30 * 60 * 1000L;
	private static final int MSG_NEWS_LOADED = 16;

	public Handler handler = new RssNewsListHandler(this);
	public final ArrayList<RssFeed> items = new ArrayList<RssFeed>();
	public ArrayList<RssFeed> loadedItems = new ArrayList<RssFeed>();
	public RssNewsListAdapter adapter;
	public ListView listView;
	public View progressView;
	public Timer refreshTimer;
	public volatile List<RssSource> sources = new ArrayList<RssSource>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmn_rss_news_list);
		RssState.enabled = true;
		progressView = findViewById(R.id.cmn_rss_news_list_progress);
		findViewById(R.id.cmn_rss_news_list_edit_btn).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.cmn_rss_news_listview);
		adapter = new RssNewsListAdapter(this, items, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		refreshSources();
	}

	@Override
	public void onDestroy() {
		RssState.enabled = false;
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		adapter.stopLoading();
		super.onDestroy();
	}

	/** Reads the sources in use again and fetches their news now and then periodically. */
	public void refreshSources() {
		sources = RssEditSourceActivity.loadSources(this, true);
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		progressView.setVisibility(View.VISIBLE);
		refreshTimer = new Timer("rss-refresh");
		refreshTimer.schedule(new RssNewsRefreshTask(this), 0, REFRESH_PERIOD_MS);
	}

	/** On the timer's thread: fetches every source and hands the items to the list. */
	public static void onRefreshTimer(RssNewsListActivity activity) {
		ArrayList<RssFeed> fetched = new ArrayList<RssFeed>();
		for (RssSource source : activity.sources) {
			fetched.addAll(0, fetchFeed(source.url));
		}
		synchronized (activity) {
			activity.loadedItems = fetched;
		}
		activity.handler.sendEmptyMessage(MSG_NEWS_LOADED);
	}

	/** On the main thread: shows the items last fetched. */
	public static void updateNewsList(RssNewsListActivity activity) {
		synchronized (activity) {
			activity.items.clear();
			activity.items.addAll(activity.loadedItems);
		}
		activity.progressView.setVisibility(View.GONE);
		activity.adapter.notifyDataSetChanged();
	}

	/** The items of an RSS (item) or Atom (entry) feed; none when it cannot be read. */
	public static List<RssFeed> fetchFeed(String address) {
		List<RssFeed> list = new ArrayList<RssFeed>();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream in = connection.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			RssFeed item = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("item".equals(tag) || "entry".equals(tag)) {
						item = new RssFeed();
						item.setEnabled(true);
					} else if (item != null) {
						readField(parser, tag, item);
					}
				} else if (event == XmlPullParser.END_TAG && item != null
						&& ("item".equals(parser.getName()) || "entry".equals(parser.getName()))) {
					list.add(item);
					item = null;
				}
			}
			in.close();
		} catch (Exception e) {
			Logger.error(TAG, "fetchFeed " + address + ": " + e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return list;
	}

	private static void readField(XmlPullParser parser, String tag, RssFeed item) throws Exception {
		if ("link".equals(tag)) {
			String href = parser.getAttributeValue(null, "href");
			item.setSystemProvide(href != null ? href : parser.nextText().trim());
		} else if ("title".equals(tag)) {
			item.setName(parser.nextText().trim());
		} else if ("pubDate".equals(tag) || "updated".equals(tag) || "published".equals(tag)) {
			item.setUsed(parser.nextText().trim());
		} else if ("description".equals(tag) || "summary".equals(tag)) {
			item.setUrl(android.text.Html.fromHtml(parser.nextText()).toString().trim());
		} else if (("enclosure".equals(tag) || "thumbnail".equals(tag) || "content".equals(tag))
				&& parser.getAttributeValue(null, "url") != null && item.getCountryCode() == null) {
			item.setCountryCode(parser.getAttributeValue(null, "url"));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RssFeed item = adapter.getItem(position);
		if (item.getSystemProvide() != null) {
			RssState.currentUrl = item.getSystemProvide();
			Intent intent = new Intent(this, RssNewsDetailActivity.class);
			intent.putExtra("url", item.getSystemProvide());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		startActivityForResult(new Intent(this, RssEditSourceActivity.class), REQUEST_EDIT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EDIT) {
			refreshSources();
		}
	}
}
