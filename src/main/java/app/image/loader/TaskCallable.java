/*
 * Runs an AsyncTaskBase's background work on an executor thread: marks the task invoked, lowers
 * the thread to background priority, calls doInBackground with params, then posts and returns the
 * result.
 */
package app.image.loader;

import android.os.Process;

/**
 * A {@link java.util.concurrent.Callable} that runs the background work of an {@link AsyncTaskBase}.
 */
public class TaskCallable extends AsyncTaskBase.ParamsCallable {
    public final AsyncTaskBase asyncTask;

    public TaskCallable( final AsyncTaskBase asyncTask ) {
        super();
        this.asyncTask = asyncTask;
    }

    @Override
    public Object call() {
        AsyncTaskBase.getTaskInvoked( asyncTask ).set( true );
        Process.setThreadPriority( Process.THREAD_PRIORITY_BACKGROUND );
        Object result = asyncTask.doInBackground( params );
        AsyncTaskBase.postResult( asyncTask, result );
        return result;
    }
}
