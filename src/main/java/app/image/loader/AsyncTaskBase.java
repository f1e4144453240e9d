package app.image.loader;

public class AsyncTaskBase {

	/** The background work of a task, run on a worker thread with the params given to execute. */
	public abstract static class ParamsCallable<Params, Result> implements java.util.concurrent.Callable<Result> {
		public Params[] params;
	}
}
