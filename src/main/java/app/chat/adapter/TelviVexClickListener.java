/*
 * Opens PrivatePhoneNumberManagerActivity from the host adapter's activity on each click; the
 * clicked view itself is not read.
 */
package app.chat.adapter;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public class TelviVexClickListener implements View.OnClickListener {
    public final ChatListViewAdapter host;

    public TelviVexClickListener(ChatListViewAdapter host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent(ChatListViewAdapter.getActivity(host), PrivatePhoneNumberManagerActivity.class);
        ChatListViewAdapter.getActivity(host).startActivity(intent);
    }
}
