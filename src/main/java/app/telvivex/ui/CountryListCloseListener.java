/*
 * Click listener that simply finishes the country list screen; unlike item selection, it sets no
 * result of its own before closing.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateMultiCountryListActivity;

/**
 * The close listener to close the view
 * 
 */
public class CountryListCloseListener implements View.OnClickListener {
    public final PrivateMultiCountryListActivity activity;

    public CountryListCloseListener(PrivateMultiCountryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
