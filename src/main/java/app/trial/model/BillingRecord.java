/*
 * Plain data holder with public fields only. Nothing here computes or checks them; they extend the
 * id, time, flag and code of BaseRecord.
 */
package app.trial.model;

public class BillingRecord extends BaseRecord {

    public byte kind;

    public long start;

    public long stop;

    public long amount;

    public long tax;

    public byte paid;

    public short currency;

    public long period;

    public byte status;

    public long due;

    public long discount;

    public int months;

    public long created;

    public long updated;

    public long total;
}
