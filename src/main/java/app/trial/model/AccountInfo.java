/*
 * Plain data holder with public fields and no logic. It adds account values to the id, time, flag
 * and code inherited from BaseRecord. photoWidth and photoHeight are boxed Short values, so they
 * may be null.
 */
package app.trial.model;

public class AccountInfo extends BaseRecord {

    public long userId;

    public int regionCode;

    public int quota;

    public long created;

    public long expires;

    public int version;

    public String name;

    public int region;

    public String token;

    public int level;

    public int plan;

    public String email;

    public int status;

    public String phone;

    public byte gender;

    public Short photoWidth;

    public Short photoHeight;

    public int ranking;

    /** The account's public id, as shown to the user. */
    public long cysaNoId;

    public long publicId;
}
