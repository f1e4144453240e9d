package app.friends.listeners;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ContactSyncThread extends Thread {

    public Activity activity;

    public List<String> names = new ArrayList<>();

    /**
     * Items are copied into names, so later changes to list do not reach it. A null or empty list
     * leaves names empty.
     */
    public ContactSyncThread(final Activity activity, ArrayList<String> list) {
        super();
        this.activity = activity;
        if (list != null && !list.isEmpty()) {
            names.addAll(list);
        }
    }

    public void run() {
    }
}
