/*
 * Runnable whose run makes the held CallHistoryManagerActivity leave edit mode, on whatever thread
 * runs it.
 */
package app.call.listeners;

import ws.cysano.im.ui.call.CallHistoryManagerActivity;

public class CallHistoryRunnable implements Runnable {
    public final CallHistoryManagerActivity activity;
    public CallHistoryRunnable(CallHistoryManagerActivity activity) { this.activity = activity; }
    @Override public void run() { activity.exitEditMode(); }
}
