/*
 * Works out a display name for the country of the current history entry on a background thread and
 * hands it to the activity's handler. It parses the bundled country code resource, then picks a
 * country. Code 1 is split between Canada and the US by the number's area code, and every other
 * code is matched by its string form. The name is chosen by locale and posted as message 101, left
 * empty when no country was found, for CountryNameHandler to show.
 */
package app.telvivex.ui;

import android.os.Message;

import java.util.List;

import app.countrycode.Country;
import app.telvivex.db.CountryCodeDb;
import app.util.CountryCodeParser;
import app.util.FileUtils;
import ws.cysano.im.ui.telvivex.PrivateHistoryActivity;
import ws.cysano.sentry.R;

import static ws.cysano.im.ui.telvivex.PrivateHistoryActivity.lookupPhoneByName;
import static ws.cysano.im.ui.telvivex.PrivateHistoryActivity.getHandler;
import static ws.cysano.im.ui.telvivex.PrivateHistoryActivity.getHistory;

public class CountryNameLoader extends Thread {

    public final PrivateHistoryActivity activity;

    public CountryNameLoader(PrivateHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Message msg = null;
        // The resource is parsed again on every run, here on the worker thread rather than the UI
        // thread.
        List<Country> countries = CountryCodeParser
                .parse(activity.getResources()
                        .openRawResource(R.raw.country_code));
        String countryName = "";
        Country country = null;
        int countryCode = getHistory(
                activity).countryCode;
        if (countryCode == 1) {
            String number = String
                    .valueOf(getHistory(
                            activity).alias);
            // Numbers of five characters or fewer skip the area lookup and leave country null, so
            // an empty name is posted. For 16135550100, substring(1, 4) gives 613, which is
            // checked against the Canada records.
            if (number.length() > 5) {
                // area code of a North American number decides between Canada and the US
                String area = number
                        .substring(1, 4);
                if (CountryCodeDb
                        .getInstance()
                        .hasCanadaRecord(
                                Integer.parseInt(area))) {
                    country = activity
                            .findPhoneByUpperKey(
                                    countries,
                                    "CA");
                } else {
                    country = activity
                            .findPhoneByUpperKey(
                                    countries,
                                    "US");
                }
            }
        } else {
            // Any other countryCode is looked up by its decimal string, so 44 becomes "44".
            String code = ""
                    + getHistory(
                    activity).countryCode;
            country = lookupPhoneByName(
                    activity,
                    countries,
                    code);
        }
        // Locale decides between the Chinese and English name; when no country matched, the name
        // stays the empty string set above.
        if (country != null) {
            if (FileUtils
                    .isChineseLocale(activity)) {
                countryName = country.chineseName;
            } else {
                countryName = country.englishName;
            }
        }
        // The message is obtained from and sent to the activity's handler, so it is delivered on
        // that handler's thread, where the view can be updated.
        msg = getHandler(activity)
                .obtainMessage();
        msg.what = 101;
        msg.obj = countryName;
        getHandler(activity)
                .sendMessage(msg);
    }

}
