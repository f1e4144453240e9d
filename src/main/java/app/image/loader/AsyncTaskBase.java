package app.image.loader;

public class AsyncTaskBase {
}
