/*
 * Thread that stores the caller it is given and does nothing when run.
 */
package app.util;

public class EmptyWorkerThread extends Thread {
    public final AlipayResultHandler caller;

    public EmptyWorkerThread(AlipayResultHandler caller){ this.caller = caller; }

    @Override
    public void run(){ }
}
