/*
 * Thread that runs initializeAll on the answer screen's call state, off the thread that starts it.
 */
package app.call.listeners;

import ws.cysano.im.ui.call.RemoteAnswerCallActivity;

public class ResumeCallThread extends Thread {
    public final RemoteAnswerCallActivity activity;
    public ResumeCallThread(RemoteAnswerCallActivity activity) { this.activity = activity; }
    /**
     * Any Exception is printed and swallowed, so the thread simply ends and nothing is reported
     * back to the activity.
     */
    @Override public void run() { try { RemoteAnswerCallActivity.getCallState(activity).initializeAll(); } catch (Exception e) { e.printStackTrace(); } }
}
