package dk.meltatec.appoverview.model;

import android.graphics.Color;

/**
 * One news record, read from the backend's newsinfo.json. Colours are given as "#RRGGBB" or
 * "#AARRGGBB", the show duration in milliseconds.
 */
public class NewsInfo {
    private String id;
    private String title;
    private String description;
    private String heading;
    private String image;
    private String link;
    private String appID;
    private String textColor;
    private String backgroundColor;
    private int showDuration;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getHeading() {
        return heading;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getAppID() {
        return appID;
    }

    public int getTextColor() {
        return Color.parseColor(textColor);
    }

    public int getBackgroundColor() {
        return Color.parseColor(backgroundColor);
    }

    public int getShowDuration() {
        return showDuration;
    }
}
