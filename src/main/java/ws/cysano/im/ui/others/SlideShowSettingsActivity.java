/*
 * Edits slideshow settings: slide duration, transition effect, and the repeat and shuffle options.
 * onCreate binds the views, loadData pulls the shared SlideSettings from AppState and builds the
 * label tables, and refreshViews shows the current values. The duration and transition rows open
 * choice dialogs 2 and 3 through Activity.showDialog; their click listeners reach settings and the
 * arrays through the static accessors. saveSettings copies the checkbox states into settings,
 * stores them on AppState and writes all four values to SettingPrefs as strings. The top back
 * button always saves; the system back key saves only after a checkbox was tapped.
 */
package ws.cysano.im.ui.others;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import app.telvivex.db.SettingPrefs;
import app.settings.SlideSettings;
import app.core.AppState;
import app.lock.listeners.SlideShowEffectClickListener;
import app.lock.listeners.SlideShowSpeedClickListener;
import app.util.ActivityStateUtil;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

/**
 * 幻灯片设置
 */

public class SlideShowSettingsActivity extends BaseActivity implements View.OnClickListener {

    public Button backButton;//返回按钮
    public TextView durationTextView;//时间TextView
    public RelativeLayout durationLayout;//时间整个控件
    public TextView transitionTextView;//过渡效果TextView
    public RelativeLayout transitionLayout;//过渡效果整个控件
    public CMCheckBox repeatCheckBox;//重播复选框
    public CMCheckBox shuffleCheckBox;//随机复选框
    /**
     * durationIndex holds one of the second values in durations, such as 5, not a position in that
     * array.
     */
    public SlideSettings settings;
    /**
     * Set only by checkbox taps, so a choice made in a dialog alone does not make the system back
     * key save.
     */
    public boolean changed = false;
    public AppState appState = null;
    /**
     * Matched by position to durationLabels in the duration dialog, so both must list the same
     * options in the same order.
     */
    public int[] durations = null;
    public String[] durationLabels = null;
    public String[] transitionLabels = null;
    public String[] transitionKeys = null;
    /**
     * Maps each transition key to its display label, built in loadData from the two parallel
     * arrays.
     */
    public Map<String, String> transitionLabelMap;
    public String language;
    public String timeUnit;

    /**
     * This method and the static ones below give the dialog listeners access to this activity's
     * data and steps.
     */
    public static SlideSettings getSettings(SlideShowSettingsActivity activity) {
        return activity.settings;
    }

    public static int[] getDurations(SlideShowSettingsActivity activity) {
        return activity.durations;
    }

    public static String[] getTransitionKeys(SlideShowSettingsActivity activity) {
        return activity.transitionKeys;
    }

    public static void callSaveSettings(SlideShowSettingsActivity activity) {
        activity.saveSettings();
    }

    public static void callRefreshViews(SlideShowSettingsActivity activity) {
        activity.refreshViews();
    }

    @Override
    public void onBackPressed() {
        // Without a checkbox change the default back handling runs; otherwise the settings are
        // saved before finishing.
        if (!changed) {
            super.onBackPressed();
        } else {
            saveSettings();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slideshow_settings_top_back_button:
                saveSettings();
                finish();
                break;
            case R.id.slideshow_settings_duration_relativelayout:
                // Activity.showDialog calls onCreateDialog only the first time for an id and
                // reuses that dialog afterwards, so the preselected item is computed once per
                // activity.
                showDialog(2);
                break;
            case R.id.slideshow_settings_transition_relativelayout:
                showDialog(3);
                break;
            case R.id.slideshow_settings_repeat_checkbox:
                // Repeat and shuffle are kept mutually exclusive: toggling one always unchecks the
                // other.
                repeatCheckBox.toggle();
                shuffleCheckBox.setChecked(false);
                changed = true;
                break;
            case R.id.slideshow_settings_shuffle_checkbox:
                shuffleCheckBox.toggle();
                repeatCheckBox.setChecked(false);
                changed = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.slideshow_settings);
        bindViews();
        loadData();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 2: {
                LayoutInflater layoutInflater =
                        (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View exportSettingLayout =
                        layoutInflater.inflate(R.layout.sexlist, null);
                // Falls back to the first option when durationIndex matches none of the durations.
                int showTimeDefaultChoice = 0;
                for (int i = 0; i < durations.length; i++) {
                    if (settings.durationIndex == durations[i]) {
                        showTimeDefaultChoice = i;
                        break;
                    }
                }
                AlertDialog showTimeSettingDialog = new AlertDialog.Builder(this)
                        .setTitle(this.getResources().getString(R.string.slideshow_settings_duration_tip))
                        .setSingleChoiceItems(durationLabels, showTimeDefaultChoice,
                                new SlideShowEffectClickListener(this))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                showTimeSettingDialog.setView(exportSettingLayout, 0, 0, 0, 0);
                return showTimeSettingDialog;
            }
            case 3: {
                LayoutInflater layoutInflater =
                        (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View exportSettingLayout =
                        layoutInflater.inflate(R.layout.sexlist, null);
                int switchAnimationChioce = 0;
                for (int i = 0; i < transitionKeys.length; i++) {
                    // transitionKey must be non-null here, or equals throws; with no match the
                    // first effect is preselected.
                    if (settings.transitionKey.equals(transitionKeys[i])) {
                        switchAnimationChioce = i;
                        break;
                    }
                }
                AlertDialog transitionEffectSettingDialog = new AlertDialog.Builder(this)
                        .setTitle(this.getResources().getString(R.string.slideshow_settings_transition_tip))
                        .setSingleChoiceItems(transitionLabels, switchAnimationChioce,
                                new SlideShowSpeedClickListener(this))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                transitionEffectSettingDialog.setView(exportSettingLayout, 0, 0, 0, 0);
                return transitionEffectSettingDialog;
            }
            default:
                return null;
        }
    }

    /**
     * 得到控件实例
     */
    public final void bindViews() {
        backButton = (Button) findViewById(R.id.slideshow_settings_top_back_button);
        backButton.setOnClickListener(this);
        durationTextView = (TextView) findViewById(R.id.slideshow_settings_duration_3seconds_textview);
        durationLayout = (RelativeLayout) findViewById(R.id.slideshow_settings_duration_relativelayout);
        durationLayout.setOnClickListener(this);
        transitionTextView = (TextView) findViewById(R.id.slideshow_settings_transition_blur_textview);
        transitionLayout = (RelativeLayout) findViewById(R.id.slideshow_settings_transition_relativelayout);
        transitionLayout.setOnClickListener(this);
        repeatCheckBox = (CMCheckBox) findViewById(R.id.slideshow_settings_repeat_checkbox);
        repeatCheckBox.setOnClickListener(this);
        shuffleCheckBox = (CMCheckBox) findViewById(R.id.slideshow_settings_shuffle_checkbox);
        shuffleCheckBox.setOnClickListener(this);
    }

    /**
     * Loads settings before refreshViews, which reads them. The transition keys and labels must
     * have equal length, since the map loop indexes labels by the key count.
     */
    public final void loadData() {
        appState = AppState.getInstance(this);
        settings = appState.getSlideshow();
        language = ActivityStateUtil.getLanguage();
        timeUnit = this.getResources().getString(R.string.slideshowsettings_interval_time_unit);
        transitionKeys = SlideSettings.getSlideTransitionKeys(this);
        transitionLabels = SlideSettings.getSlideTransitionValues(this);
        durations = new int[]{2, 3, 5, 10, 20};
        durationLabels = SlideSettings.getSlideDurations(this);
        transitionLabelMap = new HashMap<String, String>();
        for (int i = 0; i < transitionKeys.length; i++) {
            transitionLabelMap.put(transitionKeys[i], transitionLabels[i]);
        }
        refreshViews();
    }

    public final void saveSettings() {
        // The checkbox states are the source of truth at save time, so flagOne and flagTwo follow
        // whatever is on screen.
        settings.flagOne = repeatCheckBox.isChecked();
        settings.flagTwo = shuffleCheckBox.isChecked();
        appState.setSlideshow(settings);

        // Each value is written as a string under its own key. For example, a duration of 5 is
        // stored as "5" and a repeat flag of true as "true".
        SettingPrefs.putString2("slideshowsettings_duration",
                settings.durationIndex + "", this);
        SettingPrefs.putString2("slideshowsettings_transition",
                settings.transitionKey + "", this);
        SettingPrefs.putString2("slideshowsettings_repeat",
                settings.flagOne + "", this);
        SettingPrefs.putString2("slideshowsettings_shuffle",
                settings.flagTwo + "", this);
    }

    public final void refreshViews() {
        // Single-digit durations get a space before the unit and two-digit ones do not. For
        // example, 5 becomes "5 " plus timeUnit, and 10 becomes "10" plus timeUnit.
        String durationText = settings.durationIndex
                + (settings.durationIndex >= 10 ? "" : " ")
                + timeUnit;
        durationTextView.setText(durationText);
        String transitionText;
        // For language "zh" the label from the map is shown; in any other language the raw
        // transition key is displayed.
        if (language.equals("zh")) {
            transitionText = transitionLabelMap.get(settings.transitionKey);
        } else {
            transitionText = settings.transitionKey;
        }
        transitionTextView.setText(transitionText);
        repeatCheckBox.setChecked(settings.flagOne);
        shuffleCheckBox.setChecked(settings.flagTwo);
    }
}
