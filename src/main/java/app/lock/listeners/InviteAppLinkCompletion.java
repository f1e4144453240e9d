/*
 * Deferred app-link completion handler for InviteFriendsActivity. It keeps a reference to the
 * activity but takes no action when the link data arrives.
 */
package app.lock.listeners;

import com.facebook.applinks.AppLinkData;

import ws.cysano.im.ui.others.InviteFriendsActivity;

public class InviteAppLinkCompletion implements AppLinkData.CompletionHandler {
    public final InviteFriendsActivity activity;

    public InviteAppLinkCompletion(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
    }
}
