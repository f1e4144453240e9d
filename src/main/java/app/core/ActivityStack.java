package app.core;

import android.app.Activity;

import java.util.Stack;

import app.util.Logger;

public class ActivityStack extends Stack<Activity> {

    public static final long serialVersionUID = 1;
    public static ActivityStack instance;

    public ActivityStack() {
        super();
    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }

        return instance;
    }

    /**
     * Pops from the top, so the most recently pushed activity finishes first. The stack is empty
     * afterwards.
     */
    public void finishAll() {
        while (!isEmpty()) {
            Activity activity = pop();
            activity.finish();
        }
    }

    /**
     * Matches the fully qualified class name, ignoring case. Only the first match from index 0,
     * the bottom of the stack, is removed and finished.
     */
    public synchronized boolean popActivity(String activityName) {
        boolean popped = false;
        for (int i = 0; i < size(); i++) {
            Activity tmp = get(i);
            if (tmp.getClass().getName()
                    .equalsIgnoreCase(activityName)) {

                remove(i);
                tmp.finish();
                popped = true;
                Logger.info("ActivityStack",
                        "pop the " + i + " activity:" + activityName + " success!");
                break;
            }
        }
        if (!popped) {
            Logger.info("ActivityStack", "pop activity:" + activityName + " failed!");
        }
        return popped;
    }
}
