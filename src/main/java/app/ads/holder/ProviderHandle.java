/*
 * Handle class whose single method, getHandler, throws NullPointerException on every call instead
 * of returning.
 */
package app.ads.holder;

import lib.common.events.NoBuyDialogOkListener;

public class ProviderHandle {

    public NoBuyDialogOkListener getHandler() {
        throw new NullPointerException();
    }

}
