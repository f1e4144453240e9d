/*
 * Serializable holder for a list of RssFeed; setFeeds keeps the given list itself, so later
 * changes to that list show through getFeeds.
 */
package app.rss.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RssFeedList implements Serializable {

    public static final long serialVersionUID = 1L;
    public ArrayList<RssFeed> feeds = new ArrayList<RssFeed>();

    /**
     * @return the feeds
     */
    public ArrayList<RssFeed> getFeeds() {
        return feeds;
    }

    /**
     * @param feeds the feeds to set
     */
    public void setFeeds(ArrayList<RssFeed> feeds) {
        this.feeds = feeds;
    }
}
