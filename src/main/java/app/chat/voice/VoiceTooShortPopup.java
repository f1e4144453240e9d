/*
 * Shows the voice-too-short popup centred over the activity's R.id.layout view. show rebuilds the
 * popup each time through createPopup, first dismissing one that is still showing. It then
 * schedules a one-shot Timer that sends message 32 to the activity's uiHandler after 3000 ms, so
 * the popup itself is never touched from the Timer thread.
 */
package app.chat.voice;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import java.util.Timer;
import java.util.TimerTask;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.sentry.R;

public class VoiceTooShortPopup {
    public View popupView;
    public PopupWindow popupWindow;
    public ChatListViewActivity activity;

    public VoiceTooShortPopup(ChatListViewActivity activity) {
        this.activity = activity;
    }

    public static ChatListViewActivity getActivity(VoiceTooShortPopup popup) {
        return popup.activity;
    }

    public final void createPopup() {
        // A popup still on screen is dismissed before its reference is replaced.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        popupView = inflater.inflate(R.layout.chat_talk_voice_too_short, null);
        popupWindow = new PopupWindow(popupView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);
    }

    public void show() {
        createPopup();
        Activity activity = this.activity;
        // A null or finishing activity skips both showing and scheduling. An exception thrown
        // during show or scheduling is swallowed, and it skips any scheduling not yet done.
        if (activity != null && !activity.isFinishing()) {
            try {
                popupWindow.showAtLocation((View) this.activity.findViewById(R.id.layout), Gravity.CENTER, 0, 0);
                scheduleDismiss();
            } catch (Exception e) {
            }
        }
    }

    public final void scheduleDismiss() {
        final Timer timer = new Timer();
        final DismissTask task = new DismissTask();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
                // Cancelling after the task runs ends the Timer's background thread, which would
                // otherwise stay alive.
                timer.cancel();
            }
        }, 3000L);
    }

    class DismissTask extends TimerTask {
        public DismissTask() {
        }

        @Override
        public void run() {
            getActivity(VoiceTooShortPopup.this).uiHandler
                    .sendEmptyMessage(32);
        }
    }
}
