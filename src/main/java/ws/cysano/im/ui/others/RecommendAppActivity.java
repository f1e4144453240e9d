/*
 * Shows a screen of recommended apps. onCreate hides the title bar and inflates the layout, then
 * initViews wires the back button and fills a ListView through RecommendAppAdapter with AppInfo
 * records built in code. The list always gets two entries in a fixed order, plus a third only when
 * the channel reported by FileUtils matches one value. The back button just finishes the activity.
 */
package ws.cysano.im.ui.others;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.lock.listeners.AppInfo;
import app.lock.listeners.RecommendAppAdapter;
import app.util.FileUtils;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Static recommendation list; nothing is fetched or saved, so the entries are rebuilt each time
 * the activity is created.
 */
public class RecommendAppActivity extends BaseActivity implements View.OnClickListener {

	public Button backButton;
	public ListView appListView;

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any other id falls through and does
		// nothing.
		int id = v.getId();
		switch (id) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView; the platform rejects the
		// request once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.recommendapp);

		initViews();
	}

	/**
	 * Must run after setContentView, because every findViewById here looks in that layout and
	 * would return null before it.
	 */
	public final void initViews() {
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);

		appListView = (ListView) findViewById(R.id.lv);

		// Each AppInfo carries display text, a download link, a drawable for the icon and a short
		// package label that the adapter receives with the entry.
		List<AppInfo> appList = new ArrayList<AppInfo>();
		AppInfo bandianApp=new AppInfo();
		bandianApp.name = "百度手机助手";
		bandianApp.summary = "百度手机助手，酷炫你的手机";
		bandianApp.downloadUrl = "http://dl.ops.baidu.com/appsearch_AndroidPhone_1426l.apk";
		bandianApp.iconResId = R.drawable.recommendapp_anzhi;
		bandianApp.packageName = "baiduzhushou";
		
		AppInfo appInfo6 = new AppInfo();
		appInfo6.name = "91手机助手";
		appInfo6.summary = "智能手机领域最著名，资源最全的市场";
		appInfo6.downloadUrl = "http://dl.sj.91.com/msoft/91assistant_3.9.1_295_1227.apk";
		appInfo6.iconResId = R.drawable.recommendapp_anzhi;
		appInfo6.packageName = "91zhushou";
		
		AppInfo appInfo5 = new AppInfo();
		appInfo5.name = "安卓市场";
		appInfo5.summary = "好软件不再错过，软件游戏应有尽有";
		appInfo5.downloadUrl = "http://cdn.market.hiapk.com/data/upload/marketClient/HiMarket4.2_1231145057_50.apk";
		appInfo5.iconResId = R.drawable.recommendapp_anzhi;
		appInfo5.packageName = "anzhuo";

		
		AppInfo appInfo1=new AppInfo();
		appInfo1.name = "安智市场";
		appInfo1.summary = "安卓手机必备的软件游戏下载和管理利器！";
		appInfo1.downloadUrl = "http://apk.goapk.com/apk/201310/09/AnZhi_ShouFaTongYongBao_V4.4.1_20131008_1381285971.apk";
		appInfo1.iconResId = R.drawable.recommendapp_anzhi;
		appInfo1.packageName = "anzhi";
		
		AppInfo appInfo2=new AppInfo();
		appInfo2.name = "智慧云";
		appInfo2.summary = "贴心应用 随手可得！";
		appInfo2.downloadUrl = "http://bb.vmall.com/Hispace.apk";
		appInfo2.iconResId = R.drawable.recommendapp_anzhi;
		appInfo2.packageName = "zhihuiyun";
		
		AppInfo appInfo3=new AppInfo();
		appInfo3.name = "移动MM应用商城";
		appInfo3.summary = "移动MM应用商城，提供丰富的Android应用推荐、下载和评测";
		appInfo3.downloadUrl = "http://apk.mmarket.com/rs/publish1/prepublish6/21/2014/05/14/a201/209/35209201/MM4.1.0_online_hd_nolog_5410007927.apk";
		appInfo3.iconResId = R.drawable.recommendapp_anzhi;
		appInfo3.packageName = "ydmm";
		
		AppInfo appInfo4=new AppInfo();
		appInfo4.name = "天涯社区－微论";
		appInfo4.summary = "天涯社区-微论，全球移动兴趣社交平台";
		appInfo4.downloadUrl = "http://www.tianya.cn/mobile/client/tianya-android.apk";
		appInfo4.iconResId = R.drawable.recommendapp_tianya;
		appInfo4.packageName = "tianya";
		
		AppInfo appInfo7=new AppInfo();
		appInfo7.name = "晒书房";
		appInfo7.summary = "晒书房：整理藏书，与附近书友分享";
		appInfo7.downloadUrl = "http://shaishufang.com/assets/shaishufang3_3.apk";
		appInfo7.iconResId = R.drawable.recommendapp_shaishufang;
		appInfo7.packageName = "shaishufang";
		
		// The order of add calls is the order of rows in the list, so these two always come first
		// and the channel-dependent entry last.
		appList.add(appInfo4);
		appList.add(appInfo7);
		
		// the store entry is only shown for this channel
		if(FileUtils.getChannel(this).equals("zhihuiyun")){
			appList.add(appInfo2);
		}

		// The adapter gets the finished list, so entries added after this line would not show.
		RecommendAppAdapter adapter = new RecommendAppAdapter(this, appList);
		appListView.setAdapter(adapter);
	}
}
