package app.core;

import android.app.Activity;

import java.util.Stack;

public class ActivityCollector extends Stack<Activity> {

    public static final long serialVersionUID = 1;
    public static ActivityCollector instance;

    public ActivityCollector() {
        super();
    }

    public static synchronized ActivityCollector getInstance() {
        if (instance == null)
            instance = new ActivityCollector();

        return instance;
    }

    /**
     * Pops the top first, so activities finish from newest to oldest and the stack ends empty.
     */
    public void finishAll() {
        while (!isEmpty())
            pop().finish();
    }
}
