package app.image.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's own background task, as the platform's AsyncTask: doInBackground on a pool thread
 * (TaskCallable inside a TaskFuture), then onPostExecute, or onCancelled, and onProgressUpdate on
 * the main thread. A task runs once.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	/** Callable that carries the parameters the task was started with. */
	public abstract static class ParamsCallable<Params, Result> implements Callable<Result> {
		public Params[] params;
	}

	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(2, 128, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(10), new AsyncTaskThreadFactory());

	private static final int MESSAGE_POST_RESULT = 1;
	private static final int MESSAGE_POST_PROGRESS = 2;
	private static Handler handler;

	private final TaskCallable worker;
	private final TaskFuture future;
	private volatile Status status = Status.PENDING;
	private final AtomicBoolean cancelled = new AtomicBoolean();
	private final AtomicBoolean taskInvoked = new AtomicBoolean();

	public AsyncTaskBase() {
		worker = new TaskCallable(this);
		future = new TaskFuture(this, worker);
	}

	public abstract Result doInBackground(Params... params);

	public void onPreExecute() {
	}

	public void onPostExecute(Result result) {
	}

	public void onProgressUpdate(Progress... values) {
	}

	public void onCancelled(Result result) {
		onCancelled();
	}

	public void onCancelled() {
	}

	public final Status getStatus() {
		return status;
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled.set(true);
		return future.cancel(mayInterruptIfRunning);
	}

	public final AsyncTaskBase<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}

	@SuppressWarnings("unchecked")
	public final AsyncTaskBase<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
		if (status != Status.PENDING) {
			switch (StatusSwitchMap.STATUS_CASES[status.ordinal()]) {
				case 1:
					throw new IllegalStateException("Cannot execute task: the task is already running.");
				case 2:
					throw new IllegalStateException("Cannot execute task: the task has already been executed "
							+ "(a task can be executed only once)");
				default:
					break;
			}
		}
		status = Status.RUNNING;
		onPreExecute();
		worker.params = params;
		executor.execute(future);
		return this;
	}

	/** From doInBackground: hands the values to onProgressUpdate on the main thread. */
	public final void publishProgress(Progress... values) {
		if (!isCancelled()) {
			handler().obtainMessage(MESSAGE_POST_PROGRESS, new Object[] {this, values}).sendToTarget();
		}
	}

	/** Whether doInBackground was started (TaskCallable sets it). */
	public static AtomicBoolean getTaskInvoked(AsyncTaskBase<?, ?, ?> task) {
		return task.taskInvoked;
	}

	/** Hands doInBackground's result to the main thread. */
	public static Object postResult(AsyncTaskBase<?, ?, ?> task, Object result) {
		handler().obtainMessage(MESSAGE_POST_RESULT, new Object[] {task, result}).sendToTarget();
		return result;
	}

	/** The task's future is done: the result goes out unless doInBackground already sent it. */
	public static void finish(AsyncTaskBase<?, ?, ?> task, Object result) {
		if (!task.taskInvoked.get()) {
			postResult(task, result);
		}
	}

	@SuppressWarnings("unchecked")
	private void complete(Object result) {
		if (isCancelled()) {
			onCancelled((Result) result);
		} else {
			onPostExecute((Result) result);
		}
		status = Status.FINISHED;
	}

	private static synchronized Handler handler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@SuppressWarnings({"unchecked", "rawtypes"})
				@Override
				public void handleMessage(Message msg) {
					Object[] data = (Object[]) msg.obj;
					AsyncTaskBase task = (AsyncTaskBase) data[0];
					if (msg.what == MESSAGE_POST_RESULT) {
						task.complete(data[1]);
					} else if (msg.what == MESSAGE_POST_PROGRESS) {
						task.onProgressUpdate((Object[]) data[1]);
					}
				}
			};
		}
		return handler;
	}
}
