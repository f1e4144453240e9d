/*
 * Adds nothing to TimedRecord and only gives those fields a separate type.
 */
package app.trial.model;

public class PendingRecord extends TimedRecord {
}
