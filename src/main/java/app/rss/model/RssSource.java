/*
 * Plain feed-source record with string defaults; toString lists every field and ends with Object's
 * own toString, which adds the class name and hash code.
 */
package app.rss.model;

public class RssSource {
    public String name = null;
    public String url = null;
    public String systemProvide = "0";
    public String used = "0";
    public String countryCode = "1";

    @Override
    public String toString() {
        return "RssSource [name=" + name +
                ", url=" + url +
                ", systemProvide=" + systemProvide +
                ", used=" + used +
                ", countryCode=" + countryCode +
                ", toString()=" + super.toString() +
                "]";
    }
}
