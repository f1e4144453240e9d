/*
 * Shows a searchable, alphabetically sorted list of countries read from a raw resource and hands
 * the chosen country back to the calling screen. onCreate builds the views, then initData reads
 * the caller's "tag" and "country" extras, loads and sorts the list, and scrolls to the previously
 * chosen country. The item-click listener and text watcher are built with this activity and read
 * its state through the static getters. CountrySearchTask filters the list off the UI thread and
 * swaps the result into the adapter. Pressing back returns the adapter's selected country with
 * RESULT_OK.
 */
package ws.cysano.im.ui.others;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import app.countrycode.Country;
import app.core.common.ui.adapter.CountryListAdapter;
import app.lock.listeners.CountryNameComparator;
import app.lock.listeners.CountryItemClickListener;
import app.lock.listeners.CountrySearchTextWatcher;
import app.util.StringUtil;
import app.util.CountryCodeParser;

import ws.cysano.im.ui.login_registe.SetupActivity;
import ws.cysano.im.ui.purchase.BrainTreePurchaseActivity;
import ws.cysano.im.ui.user.MyProfileEditActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * 国家列表显示
 * 选择国家后跳转到下一个页面显示国家
 *
 */
public class CountryListActivity extends BaseActivity implements View.OnClickListener {
	public ListView countryListView;
	public EditText searchEditText;
	public List<Country> countries;
	public CountryListAdapter adapter;
	/**
	 * Holds the device locale's country code, set in initData; the search task switches to
	 * Chinese-name and pinyin-initial matching when it is "CN".
	 */
	public String countryCode = null;
	/**
	 * Taken from the "tag" extra; onBackPressed calls equals on it, so the caller is expected to
	 * supply it.
	 */
	public String tag = null;
	public ImageView searchCancelButton;
	
	/**
	 * Item点击事件
	 */
	public AdapterView.OnItemClickListener itemClickListener = new CountryItemClickListener(this);
	
	public TextWatcher searchWatcher = new CountrySearchTextWatcher(this);
	
	public static String getCountryCode(CountryListActivity activity) {
		return activity.countryCode;
	}
	
	public static CountryListAdapter getAdapter(CountryListActivity activity) {
		return activity.adapter;
	}
	
	public static String getTag(CountryListActivity activity) {
		return activity.tag;
	}
	
	public static ImageView getSearchCancelButton(CountryListActivity activity) {
		return activity.searchCancelButton;
	}
	
	public static List<Country> getCountries(CountryListActivity activity) {
		return activity.countries;
	}
	
	@Override
	public void onBackPressed() {
		hideKeyboard(this, searchEditText);
		Intent intent = new Intent();
		// The tag only chooses which class the result intent names; an unmatched tag leaves the
		// class unset but still returns the country extra.
		if (tag.equals(SetupActivity.TAG)) {
			intent.setClass(this, SetupActivity.class);
		} else if (tag.equals("MyProfileEditActivity")) {
			intent.setClass(this, MyProfileEditActivity.class);
		} else if (tag.equals("BrainTreePurchaseActivity")) {
			intent.setClass(this, BrainTreePurchaseActivity.class);
		}
		
		intent.putExtra("country", adapter.selectedCountry);
		setResult(Activity.RESULT_OK, intent);
		finish();
		
		super.onBackPressed();
	}
	
	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.country_list_back_button:
			// 返回
			onBackPressed();
			break;
		case R.id.country_list_search_cancel_btn:
			// Clearing the field counts as a text change, so searchWatcher sees it like any other
			// edit.
			searchEditText.setText(null);
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView or the framework rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.country_list);
		
		// initViews must come first because initData uses countryListView.
		initViews();
		initData();
	}
	
	/**
	 *
	 * 初始化页面控件
	 *
	 */
	public final void initViews() {
		// 返回按钮
		Button b = (Button) findViewById(R.id.country_list_back_button);
		b.setOnClickListener(this);
		
		// 保存按钮
		Button bb = (Button) findViewById(R.id.country_list_save_button);
		// The save button is hidden; the chosen country is returned only through back.
		bb.setVisibility(View.GONE);
		
		// 搜索国家名
		searchEditText = (EditText) findViewById(R.id.country_list_search_edittext);
		// 设置EditText内容变化监听器
		searchEditText.addTextChangedListener(searchWatcher);
		
		// 国家列表
		countryListView = (ListView) findViewById(R.id.country_list_list_listview);
		// 设置Item点击事件
		countryListView.setOnItemClickListener(itemClickListener);
		
		searchCancelButton = (ImageView) findViewById(R.id.country_list_search_cancel_btn);
		searchCancelButton.setOnClickListener(this);
	}
	
	/**
	 *
	 * Description:
	 * 初始化国家列表
	 */
	public final void loadCountries() {
		InputStream ins = getResources().openRawResource(R.raw.country_code); // 通过Resources获取
		// The sort comparator is given the activity, so the order can depend on its state.
		countries = CountryCodeParser.parse(ins);
		
		// 按名称从小到大排序
		Collections.sort(countries, new CountryNameComparator(this));
		
	}
	
	
	public final void initData() {
		int selectPosition = 0;
		Country selectCountry = null;
		String countryName = null;
		Intent i = getIntent();
		if (i != null) {
			tag = i.getStringExtra("tag");
			selectCountry = (Country) i.getSerializableExtra("country");
		}
		// For example, a Chinese locale gives "CN", which goes both to the adapter and to
		// countryCode.
		countryName = getResources().getConfiguration().locale.getCountry();
		countryCode = countryName;
		
		loadCountries();
		if (selectCountry != null) {
			// The loop does not break, so the last country whose English name matches wins; with
			// no match the position stays 0.
			for (int index = 0; index < countries.size(); index++) {
				if (countries.get(index).englishName.equals(selectCountry.englishName)) {
					selectPosition = index;
				}
			}
		}
		if (countries != null && countries.size() > 0) {
			adapter = new CountryListAdapter(countries, countryName, this);
			countryListView.setAdapter(adapter);
			
			countryListView.setOnItemClickListener(itemClickListener);
			
			countryListView.setSelectionFromTop(selectPosition, 0);
			// getChildAt counts only views already attached to the list, not adapter positions;
			// setSelected gets the position and that view.
			View v = countryListView.getChildAt(selectPosition);
			adapter.setSelected(selectPosition, v);
		}
	}
	
	/**
	 * 隐藏输入法keyboard
	 *
	 * @param editText
	 */
	public static void hideKeyboard(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Nothing happens when the input method is inactive or no field is given.
		if (imm.isActive() && editText != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 国家列表搜索异步任务
	 */
	public class CountrySearchTask extends AsyncTask<String, Void, List<Country>> {
		/**
		 * Filters countries by the first argument; onPostExecute then puts the result into the
		 * adapter on the UI thread.
		 */
		@Override
		public List<Country> doInBackground(String... contentStr) {
			String conStr = contentStr[0].toUpperCase();
			List<Country> temLists = new ArrayList<Country>();
			
			if (StringUtil.isEmpty(conStr)) {
				// An empty query gives back the full countries list itself, not a filtered copy.
				return countries;
			} else {
				if (countryCode.equals("CN")) {
					for (Country bean : countries) {
						// 搜索输入英文
						if (bean.sortKey.replace(" ", "").contains(conStr)
								|| bean.chineseName.contains(conStr)) {
							
							temLists.add(bean);
							continue;
						}
						
						// 搜索输入拼音
						StringTokenizer st = new StringTokenizer(bean.sortKey, " ", false);
						String[] items = new String[st.countTokens()];
						for (int i = 0; st.hasMoreTokens(); i++) {
							items[i] = st.nextToken();
						}
						if (items.length >= conStr.length()) {
							boolean isSelected = true;
							for (int i = 0; i < conStr.length(); i++) {
								if (conStr.charAt(i) == items[i].charAt(0)) {
								} else {
									isSelected = false;
									break;
								}
							}
							// 找到拼音的首字母进行筛选
							if (isSelected == true) {
								temLists.add(bean);
							}
						}
					}
				} else {
					// Other locales: case-insensitive substring match on the English name.
					for (Country bean : countries) {
						if (bean.englishName.toUpperCase().contains(conStr)) {
							temLists.add(bean);
						}
					}
				}
			}
			return temLists;
		}
		
		@Override
		public void onPostExecute(List<Country> result) {
			adapter.countries = result;
			adapter.notifyDataSetChanged();
		}
	}
}
