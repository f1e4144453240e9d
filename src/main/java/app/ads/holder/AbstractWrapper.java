/*
 * Abstract generic base whose only state is one public ProviderHandle field.
 */
package app.ads.holder;

public abstract class AbstractWrapper<T> {

    public ProviderHandle handle;

}
