/*
 * Its toString puts "NullRssSource " before the RssSource text.
 */
package app.rss.model;

public class NullRssSource extends RssSource {
    @Override
    public String toString() {
        return "NullRssSource " + super.toString();
    }
}
