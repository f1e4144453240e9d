/*
 * Keeps the gender list's highlighted row in step with the tapped row by storing the tapped
 * position and redrawing the list.
 */
package app.ui.profile;

import android.view.View;
import android.widget.AdapterView;

import ws.cysano.im.ui.user.MyProfileEditItemActivity;

/**
 * Handles a click event for edit profile item list.
 */
public class ProfileEditItemClickListener implements AdapterView.OnItemClickListener {

    public final MyProfileEditItemActivity activity;

    public ProfileEditItemClickListener(MyProfileEditItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // selectedGender is a static field, so the chosen position is shared by every instance of
        // the activity, not kept per screen.
        MyProfileEditItemActivity.selectedGender = position;
        MyProfileEditItemActivity.getGenderAdapter(activity).setSelectedIndex(MyProfileEditItemActivity.selectedGender);
        MyProfileEditItemActivity.getGenderAdapter(activity).notifyDataSetChanged();
    }
}
