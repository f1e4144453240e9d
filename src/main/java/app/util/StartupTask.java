/*
 * Runs FileUtils.prepare and then FileUtils.cleanUp with the given Context on a background thread;
 * the result is always null.
 */
package app.util;

import android.content.Context;
import android.os.AsyncTask;

public class StartupTask extends AsyncTask<String, Void, Integer> {

    public Context context;

    public StartupTask(Context context) {
        this.context = context;
    }

    @Override
    public Integer doInBackground(String... params) {
        FileUtils.prepare(context);
        FileUtils.cleanUp();
        return null;
    }
}
