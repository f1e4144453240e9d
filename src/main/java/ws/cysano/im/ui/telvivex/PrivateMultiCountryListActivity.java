/*
 * Shows the countries a private number can be chosen from. A list adapter built with this activity
 * supplies the rows. A select listener handles taps on a row, and a close listener on the back
 * button leaves the screen. The static arrays describe each country by its position, so the
 * adapter and listeners can read the icon, name, calling code and enabled flag at the same index.
 */
package ws.cysano.im.ui.telvivex;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import app.telvivex.select.CountryCodeAdapter;
import app.telvivex.ui.CountrySelectListener;
import app.telvivex.ui.CountryListCloseListener;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * private number multi country list activity
 */
public class PrivateMultiCountryListActivity extends BaseActivity {
	public ListView listView;
	public CountryCodeAdapter adapter;
	public Button backButton;

	/**
	 * These four arrays are parallel: index i in each one describes the same country, so they must
	 * keep the same length (nine) and order. For example, index 2 gives the China icon, the China
	 * name, code 86 and true.
	 */
	public static final int[] countryIcons = {
		R.drawable.private_select_country_usa_icon,
		R.drawable.private_select_country_canada_icon,
		R.drawable.private_select_country_china_icon,
		R.drawable.private_select_country_uk_icon,
		R.drawable.private_select_country_mexico_icon,
		R.drawable.private_select_country_spain_icon,
		R.drawable.private_select_country_belgium_icon,
		R.drawable.private_select_country_netherlands_icon,
		R.drawable.private_select_country_sweden_icon
		
	};

	public static final int[] countryNameIds = {
		R.string.Key_6401_US, // USA
		R.string.Key_6402_Canada, // Canada
		R.string.Key_6409_China,
		R.string.Key_6407_UK,
		R.string.Key_6410_mexico,
		R.string.Key_6406_Spain,
		R.string.Key_6405_Belgian,
		R.string.Key_6404_Netherlands,
		R.string.Key_6408_Sweden
	};
	
	/**
	 * Calling codes of the countries above, in the same order.
	 */
	public static final int[] countryCodes = {
		1, // USA
		1, // Canada
		86,	// China
		44,	// UK
		52, // Mexico
		34,	// Spain
		32, //Belgium
		31,	//Netherlands
		46 //Sweden
	};
	
	/**
	 * True for the first five countries and false for the last four, matching the order of the
	 * arrays above.
	 */
	public static final boolean[] countryEnabled = {
		true, // USA
		true, // Canada
		true, //China
		true, // UK
		true, //Mexico
		false, // Spain
		false, // Belgium
		false, // Netherlands
		false //Sweden
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling them the
		// other way round throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_private_multi_country_list);

		initViews();
	}
	public final void initViews() {
		listView = (ListView) findViewById(R.id.country_listview);
		
		adapter = new CountryCodeAdapter(this);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new CountrySelectListener(this));

		backButton = (Button) findViewById(R.id.private_select_country_back_btn);
		backButton.setOnClickListener(new CountryListCloseListener(this));
	}

}
