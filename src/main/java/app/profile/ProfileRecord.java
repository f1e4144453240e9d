/*
 * Plain data holder with public fields for one record's ids, sort order, path, metadata, flags and
 * payload bytes.
 */
package app.profile;

public class ProfileRecord {
    public int recordId;
    public int sortOrder;
    public String path;
    public int kind;
    public String label;
    public String mimeType;
    public String checksum;
    public int flags;
    public byte[] payload;
    public String url;
}
