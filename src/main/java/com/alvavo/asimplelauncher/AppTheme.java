/*
 * Immutable holder for one theme: three colour ints and a description, all fixed by the
 * constructor and exposed read-only through getters.
 */
package com.alvavo.asimplelauncher;

/**
 * One theme's colours and name, as read from its style.
 */
public class AppTheme {

    private int primaryColor;
    private int secondaryColor;
    private int backgroundColor;
    private String description;

    /**
     * Values are stored as passed, with no range check or copy, so a null description stays null.
     */
    public AppTheme(int primaryColor, int secondaryColor, int backgroundColor, String description) {
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.backgroundColor = backgroundColor;
        this.description = description;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public String getDescription() {
        return description;
    }
}
