package app.lock.listeners;

public class DecoyConfirmListener {
}
