/*
 * Shows a one-screen explainer for a premium feature. Its content and buttons depend on two intent
 * extras: a guide type that picks one of three flows (a four-step or single-page tour, a single
 * upsell page, or a feature detail page opened from a list) and a child type that picks the
 * feature. onCreate binds the views before it reads the extras, because every page method writes
 * to those views. Clicks go through onClick to goBack, finish or onSetUpClicked. The tour and
 * upsell flows end by opening AdvancedVersionActivity, and the detail flow can open the feature's
 * settings screen.
 */
package ws.cysano.im.ui.others.advancedversion;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.PurchaseTracker;
import app.telvivex.db.SettingDatabase;
import app.premium.analytics.PremiumFeatureTypes;

import ws.cysano.im.ui.notification_set.NotifyPersonalizeActivity;
import ws.cysano.im.ui.others.AppearanceActivity;
import ws.cysano.im.ui.others.ChangeLogoSetActivity;
import ws.cysano.im.ui.others.NewPasswordActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class PremiumFeaturesChlidActivity extends BaseActivity implements View.OnClickListener {

    public Button backButton;

    public TextView titleTextView;
    public TextView topCloseTextView;
    public Button setUpButton;

    public ImageView featureImageView;
    public TextView featureDescriptionTextView;

    public String guideType;//A,B,ClickItem
    public String guideChildType;//A1,A2,B1,B2,B3,B4,B5 or a PremiumFeatureTypes.featureTypes entry
    /**
     * Current page of the A1 tour. onSetUpClicked and goBack keep it between 1 and 4, and
     * showStepPage maps 1 to the lock screen page, 2 to notification, 3 to the cmn page and 4 to
     * decoy password. It is read only for child type A1.
     */
    public int step = 1;

    /**
     * Read once in loadIntentExtras and never refreshed, so for the life of this screen it decides
     * whether the ClickItem flow offers the set-up button.
     */
    public boolean premiumActive;
    /**
     * Set from the data a started screen returns. finish checks it and passes the flag on to this
     * activity's caller.
     */
    public boolean hasLogout = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.advanced_version_child_layout);
        // Must run before loadIntentExtras, since the page and button methods that
        // loadIntentExtras calls write to these fields.
        bindViews();
        loadIntentExtras();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // For every guide type except ClickItem, including a null type, the back key is
                // swallowed by returning true. The A and B flows can then be left only through the
                // on-screen controls. In the ClickItem flow the key falls through to the default
                // handling.
                if (!"ClickItem".equals(guideType))
                    return true;
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the on-screen back button. In the A1 tour it steps back one page, never below 1, and
     * redraws; from step 3 it shows step 2, the notification page. In the ClickItem flow it closes
     * the screen, and for A2 and B it does nothing.
     */
    public void goBack() {
        if ("A".equals(guideType)) {
            if ("A1".equals(guideChildType)) {
                if (step > 1) {
                    step--;
                }
                showStepPage();
            } else if ("A2".equals(guideChildType)) {

            }
        } else if ("B".equals(guideType)) {

        } else if ("ClickItem".equals(guideType)) {
            finish();
        }
    }

    /**
     * In the A1 tour the button moves forward one page until step 4. At step 4 it records that the
     * tour was seen, tags the purchase source and replaces this screen with
     * AdvancedVersionActivity. A2 does the same from its single page with its own setting key and
     * source. B tags the source for its child type through trackBuyFromB, then opens the same
     * screen.
     */
    public void onSetUpClicked() {

        if ("A".equals(guideType)) {
            if ("A1".equals(guideChildType)) {
                if (4 == step) {
                    SettingDatabase.saveSetting("GuidePagePremiumFeaturesAOnce", true, PremiumFeaturesChlidActivity.this);
                    PurchaseTracker.setSourcePrefix("pfBuy_from_A1");
                    // Every route into AdvancedVersionActivity from here passes needCloseTextView
                    // as true. Each is followed by finish, so this guide is removed from the back
                    // stack.
                    Intent i = new Intent(PremiumFeaturesChlidActivity.this, AdvancedVersionActivity.class);
                    i.putExtra("needCloseTextView", true);
                    startActivity(i);
                    finish();
                } else {
                    if (step < 4) {
                        step++;
                    }
                    showStepPage();
                }
            } else if ("A2".equals(guideChildType)) {
                SettingDatabase.saveSetting("GuidePagePremiumFeaturesACallOnce", true, PremiumFeaturesChlidActivity.this);
                PurchaseTracker.setSourcePrefix("pfBuy_from_A2");
                Intent i = new Intent(PremiumFeaturesChlidActivity.this, AdvancedVersionActivity.class);
                i.putExtra("needCloseTextView", true);
                startActivity(i);
                finish();
            }
        } else if ("B".equals(guideType)) {
            trackBuyFromB();
            Intent i = new Intent(PremiumFeaturesChlidActivity.this, AdvancedVersionActivity.class);
            i.putExtra("needCloseTextView", true);
            startActivity(i);
            finish();
        } else if ("ClickItem".equals(guideType)) {
            // In the ClickItem flow the button acts only when a premium feature was active at load
            // time. This matches updateButtons, which hides the button otherwise.
            if (premiumActive)
                openFeatureSettings();
        }
    }

    /**
     * Picks a settings screen by the child type's position in PremiumFeatureTypes.featureTypes.
     * Index 0 opens ChangeLogoSetActivity for a result, indexes 1 to 4 open their screens plainly,
     * and index 5 or any unmatched value opens nothing.
     */
    public final void openFeatureSettings() {
        if (PremiumFeatureTypes.featureTypes[0].equals(guideChildType)) {
            Intent intent = new Intent(this, ChangeLogoSetActivity.class);
            // This is the only launch that waits for a result; onActivityResult reads the logout
            // flag from what it returns.
            startActivityForResult(intent, 65283);
        } else if (PremiumFeatureTypes.featureTypes[1].equals(guideChildType)) {
            startActivity(new Intent(this, AppearanceActivity.class));
        } else if (PremiumFeatureTypes.featureTypes[2].equals(guideChildType)) {
            startActivity(new Intent(this, NotifyPersonalizeActivity.class));
        } else if (PremiumFeatureTypes.featureTypes[3].equals(guideChildType)) {
            startActivity(new Intent(this, NewPasswordActivity.class));
        } else if (PremiumFeatureTypes.featureTypes[4].equals(guideChildType)) {
            startActivity(new Intent(this, PrivatePhoneNumberManagerActivity.class));
        } else if (PremiumFeatureTypes.featureTypes[5].equals(guideChildType)) {
            // no settings for vault
        }
    }

    /**
     * Sets a purchase source prefix that names the B child feature. An unknown or null child type
     * leaves the prefix as it was.
     */
    public final void trackBuyFromB() {
        if ("B1".equals(guideChildType)) {
            PurchaseTracker.setSourcePrefix("pfBuy_from_B_Notif");
        } else if ("B2".equals(guideChildType)) {
            PurchaseTracker.setSourcePrefix("pfBuy_from_B_Decoy_Pass");

        } else if ("B3".equals(guideChildType)) {
            PurchaseTracker.setSourcePrefix("pfBuy_from_B_Lock_Screen");

        } else if ("B4".equals(guideChildType)) {
            PurchaseTracker.setSourcePrefix("pfBuy_from_B_Private_Call");

        } else if ("B5".equals(guideChildType)) {
            PurchaseTracker.setSourcePrefix("pfBuy_from_B_Storage");

        }
    }

    /**
     * A missing or unknown guide type draws no page and changes no buttons, so the layout's
     * defaults stay in place.
     */
    public final void loadIntentExtras() {
        Intent intent = this.getIntent();
        guideType = intent.getStringExtra("Premium_feature_guide_type");
        guideChildType = intent.getStringExtra("Premium_feature_guide_child_type");

        premiumActive = PremiumFeatureTypes.hasAnyPremiumFeature();

        if ("A".equals(guideType)) {
            showStepPage();
        } else if ("B".equals(guideType)) {
            showBPage();
        } else if ("ClickItem".equals(guideType)) {
            showClickItemPage();
        }
        // Runs after the page method, so for B and ClickItem its visibility settings fix the final
        // button state. For A its branch is empty because showStepPage has already set the buttons
        // for the current step.
        updateButtons();

    }

    public final void updateButtons() {
        if ("A".equals(guideType)) {
        } else if ("B".equals(guideType)) {
            backButton.setVisibility(View.GONE);
            topCloseTextView.setVisibility(View.VISIBLE);
            setUpButton.setVisibility(View.VISIBLE);
            setUpButton.setText(R.string.Key_6501_more_pf);
        } else if ("ClickItem".equals(guideType)) {
            // The set-up button appears only when a premium feature is active and the item is not
            // featureTypes[5], which has no settings screen in openFeatureSettings.
            if (premiumActive && !PremiumFeatureTypes.featureTypes[5].equals(guideChildType))
                setUpButton.setVisibility(View.VISIBLE);
            else
                setUpButton.setVisibility(View.GONE);
            topCloseTextView.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the current A page and its buttons. In A1 the back button is hidden only on step 1.
     * The set-up button shows the next label on steps 1 to 3 and the more-features label on step
     * 4, where pressing it leaves the tour. A2 is a single call protection page with no back
     * button. The top close view stays hidden throughout the A flow.
     */
    public final void showStepPage() {
        if ("A1".equals(guideChildType)) {
            if (1 == step) {
                backButton.setVisibility(View.GONE);
                topCloseTextView.setVisibility(View.GONE);
                setUpButton.setVisibility(View.VISIBLE);
                setUpButton.setText(R.string.Key_5159_next);

                showLockScreenPage();
            } else if (2 == step) {
                backButton.setVisibility(View.VISIBLE);
                topCloseTextView.setVisibility(View.GONE);
                setUpButton.setVisibility(View.VISIBLE);
                setUpButton.setText(R.string.Key_5159_next);

                showNotificationPage();
            } else if (3 == step) {
                backButton.setVisibility(View.VISIBLE);
                topCloseTextView.setVisibility(View.GONE);
                setUpButton.setVisibility(View.VISIBLE);
                setUpButton.setText(R.string.Key_5159_next);

                showCmnPage();
            } else if (4 == step) {
                backButton.setVisibility(View.VISIBLE);
                topCloseTextView.setVisibility(View.GONE);
                setUpButton.setVisibility(View.VISIBLE);
                setUpButton.setText(R.string.Key_6501_more_pf);

                showDecoyPasswordPage();
            }
        } else if ("A2".equals(guideChildType)) {
            backButton.setVisibility(View.GONE);
            topCloseTextView.setVisibility(View.GONE);
            setUpButton.setVisibility(View.VISIBLE);
            setUpButton.setText(R.string.Key_6501_more_pf);

            showCallProtectionPage();
        }
    }

    /**
     * Child types B1 to B5 map to the notification, decoy password, lock screen, call protection
     * and vault pages. Any other value leaves the page unchanged.
     */
    public final void showBPage() {
        if ("B1".equals(guideChildType)) {
            showNotificationPage();
        } else if ("B2".equals(guideChildType)) {
            showDecoyPasswordPage();
        } else if ("B3".equals(guideChildType)) {
            showLockScreenPage();
        } else if ("B4".equals(guideChildType)) {
            showCallProtectionPage();
        } else if ("B5".equals(guideChildType)) {
            showVaultPage();
        }
    }

    /**
     * The featureTypes indices used here must stay aligned with openFeatureSettings and with the
     * featureTypes[5] check in updateButtons, since all three rely on the same positions.
     */
    public final void showClickItemPage() {
        if (PremiumFeatureTypes.featureTypes[0].equals(guideChildType)) {
            showCmnPage();
        } else if (PremiumFeatureTypes.featureTypes[1].equals(guideChildType)) {
            showLockScreenPage();
        } else if (PremiumFeatureTypes.featureTypes[2].equals(guideChildType)) {
            showNotificationPage();
        } else if (PremiumFeatureTypes.featureTypes[3].equals(guideChildType)) {
            showDecoyPasswordPage();
        } else if (PremiumFeatureTypes.featureTypes[4].equals(guideChildType)) {
            showCallProtectionPage();
        } else if (PremiumFeatureTypes.featureTypes[5].equals(guideChildType)) {
            showVaultPage();
        }
    }

    /**
     * Each show method sets the image, description and title of the one shared page, so calling
     * another simply replaces the content.
     */
    public final void showNotificationPage() {
        featureImageView.setBackgroundResource(R.drawable.premium_feature_magic_notification);
        featureDescriptionTextView.setText(R.string.Key_6495_personalized_notification_premium_detail);
        titleTextView.setText(R.string.Key_6447_personalized_notification_premium);
    }

    public final void showLockScreenPage() {
        featureImageView.setBackgroundResource(R.drawable.premium_feature_lock_screen);
        featureDescriptionTextView.setText(R.string.Key_6493_discreet_lock_premium_detail);
        titleTextView.setText(R.string.Key_6445_discreet_lock_premium);
    }

    public final void showDecoyPasswordPage() {
        featureImageView.setBackgroundResource(R.drawable.premium_feature_decoy_password);
        featureDescriptionTextView.setText(R.string.Key_6494_decoy_password_premium_detail);
        titleTextView.setText(R.string.Key_6449_decoy_password_premium);
    }

    public final void showCmnPage() {
        featureImageView.setBackgroundResource(R.drawable.premium_feature_cmn);
        featureDescriptionTextView.setText(R.string.Key_6517_cmn_ifo_new);
        titleTextView.setText(R.string.Key_6443_cmn_premium);
    }

    public final void showVaultPage() {
        featureImageView.setBackgroundResource(R.drawable.premium_feature_storage);
        featureDescriptionTextView.setText(R.string.Key_6492_vault_premium_detail);
        titleTextView.setText(R.string.Key_6453_vault_premium);
    }

    public final void showCallProtectionPage() {
        featureImageView.setBackgroundResource(R.drawable.premium_feature_private_call);
        featureDescriptionTextView.setText(R.string.Key_6496_call_protection_premium_detail);
        titleTextView.setText(R.string.Key_6451_call_protection_premium);
    }

    public final void bindViews() {
        this.backButton = (Button) findViewById(R.id.back_button);

        titleTextView = (TextView) findViewById(R.id.title_textview);
        topCloseTextView = (TextView) findViewById(R.id.top_close_textview);
        setUpButton = (Button) findViewById(R.id.premium_feature_set_up_button);

        featureImageView = (ImageView) findViewById(R.id.premium_feature_child_imageview);
        featureDescriptionTextView = (TextView) findViewById(R.id.premium_feature_child_description_textview);

        backButton.setOnClickListener(this);
        topCloseTextView.setOnClickListener(this);
        setUpButton.setOnClickListener(this);
    }

    /**
     * Dispatches clicks from the three views registered in bindViews. The top close view always
     * finishes directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                goBack();
                break;
            case R.id.top_close_textview:
                finish();
                break;
            case R.id.premium_feature_set_up_button:
                onSetUpClicked();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is taken from any returned data, whatever the request or result code. A result
        // without data keeps the earlier value.
        if (data != null) {
            hasLogout = data.getBooleanExtra("hasLogout", false);
        }
    }

    @Override
    public void finish() {
        // setResult has to come before super.finish to reach the caller. Every exit that goes
        // through finish, including the close view, goBack and the set-up paths, passes the logout
        // flag on when it is set.
        if (hasLogout) {
            Intent intent = new Intent();
            intent.putExtra("hasLogout", hasLogout);
            setResult(65284, intent);
        }
        super.finish();
    }
}
