/*
 * Plain serializable record for one recommended app, with display text, icon resource and download
 * details.
 */
package app.lock.listeners;

import java.io.Serializable;

public class AppInfo implements Serializable {
    public String name;

    /**
     * Recommend Reason
     */
    public String summary;
    public int iconResId;

    public String packageName;
    public String downloadUrl;
}
