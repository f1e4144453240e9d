package app.cloud.transfer.filter;

/**
 * A restore that reads the numbered folders of a backup (NumericNameFilter picks them).
 */
public interface RestoreOwner {
}
