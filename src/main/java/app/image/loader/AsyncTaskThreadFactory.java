package app.image.loader;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link ThreadFactory} that names its threads "AsyncTask #n".
 */
public final class AsyncTaskThreadFactory implements ThreadFactory {
    public final AtomicInteger threadCount = new AtomicInteger( 1 );

    @Override
    public Thread newThread( final Runnable r ) {
        // getAndIncrement is atomic, so threads created concurrently still get distinct numbers,
        // starting at 1.
        return new Thread( r, "AsyncTask #" + threadCount.getAndIncrement() );
    }
}
