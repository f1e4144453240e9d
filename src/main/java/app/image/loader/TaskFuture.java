/*
 * When the wrapped callable completes, done passes its outcome to AsyncTaskBase.finish: the normal
 * result, or null after cancellation, while an interrupt is only logged.
 */
package app.image.loader;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import app.util.Logger;

/**
 * A {@link FutureTask} for {@link AsyncTaskBase}.
 */
public class TaskFuture extends FutureTask {
    public final AsyncTaskBase task;

    public TaskFuture( final AsyncTaskBase task, final Callable callable ) {
        super( callable );
        this.task = task;
    }

    @Override
    public void done() {
        try {
            AsyncTaskBase.finish( task, get() );
        }
        catch ( final InterruptedException e ) {
            Logger.warn( "AsyncTask", e.getMessage() );
        }
        catch ( final ExecutionException e ) {
            // A failure inside doInBackground is rethrown unchecked with its original cause rather
            // than swallowed.
            throw new RuntimeException( "An error occured while executing doInBackground()", e.getCause() );
        }
        catch ( final CancellationException e ) {
            AsyncTaskBase.finish( task, null );
        }
    }
}
