/*
 * Plain data holder that adds number-related public fields to BaseRecord.
 */
package app.trial.model;

public class NumberInfo extends BaseRecord {

    public int id2;

    public String number;

    public int areaCode;

    public String label;

    public byte flag4;
}
