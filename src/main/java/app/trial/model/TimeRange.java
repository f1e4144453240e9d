/*
 * Holds a start and an end value. Nothing enforces that start does not exceed end.
 */
package app.trial.model;

public class TimeRange {

    public long start;

    public long end;

}
