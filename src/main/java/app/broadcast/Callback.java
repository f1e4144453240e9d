package app.broadcast;

/*
* A common listener.
 */
public interface Callback {
    /**
     * Takes no arguments, so implementers get no event data through this call.
     */
    public void onEvent();
}
