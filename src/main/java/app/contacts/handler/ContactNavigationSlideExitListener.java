/*
 * Closes the contact navigation screen when its horizontal pager reports a slide-out exit, by
 * finishing the activity and then running the activity's own exit step.
 */
package app.contacts.handler;

import ws.cysano.im.ui.contacts.ContactNavigationActivity;
import ws.cysano.im.ui.view.HorizontalPager;

public class ContactNavigationSlideExitListener implements HorizontalPager.SlideExitListener {
    public final ContactNavigationActivity activity;

    public ContactNavigationSlideExitListener(ContactNavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void exit() {
        activity.finish();
        ContactNavigationActivity.exitActivity(activity);
    }
}
