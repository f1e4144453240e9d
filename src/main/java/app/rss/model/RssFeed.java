package app.rss.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every field is public, so the getters and setters add no checks and are bypassed by direct field
 * access.
 */
public class RssFeed implements Serializable {

    public String name;
    public String url;
    public String systemProvide;
    public String used;
    public String countryCode;
    // 本地变量
    public boolean enabled = false;
    /**
     * favorite has no accessor; it is read and written only through the field.
     */
    public boolean favorite = false;
    // 分类
    public ArrayList<String> categories = new ArrayList<String>();


    /**
     * @param categories the categories to set
     */
    public void setCategories(ArrayList<String> categories) {
        // Keeps the caller's list itself, not a copy, so later changes show here; null is stored
        // as given.
        this.categories = categories;
    }

    /**
     * @return the countryCode
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * @return the systemProvide
     */
    public String getSystemProvide() {
        return systemProvide;
    }

    /**
     * @return the used
     */
    public String getUsed() {
        return used;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @param countryCode the countryCode to set
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * @param systemProvide the systemProvide to set
     */
    public void setSystemProvide(String systemProvide) {
        this.systemProvide = systemProvide;
    }

    /**
     * @param used the used to set
     */
    public void setUsed(String used) {
        this.used = used;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }


}
