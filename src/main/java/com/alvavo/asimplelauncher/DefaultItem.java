package com.alvavo.asimplelauncher;

/**
 * A bundled tile's title and icon, used to find an icon again by the tile's label.
 */
public class DefaultItem {

    private int icon;
    private String title;

    /**
     * The title is the key the icon is found by, so it has to match the tile's label.
     */
    public DefaultItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
