/*
 * Holds the data for one entry in the launcher grid: the text shown, the package name, and an icon
 * given either as a Drawable or as a resource id. It also holds the intent action, category and
 * type that AppsListActivity uses to build a fallback intent when a tap cannot start the package's
 * launch intent. Each field is exposed through a plain getter and setter, and no method checks or
 * derives a value.
 */
package com.alvavo.asimplelauncher;

import android.graphics.drawable.Drawable;

public class AppDetail {

    CharSequence label; // This is the "label", and is the CharSequence (.toString()),
    // while labelString is the actual String.
    CharSequence name; // Package name
    Drawable icon;
    /**
     * Boxed, so it reads null until set; loadApps sets it to false for every scanned app.
     */
    Boolean isChecked;

    /**
     * AppsListActivity labels and sorts the grid by this field and calls compareToIgnoreCase on
     * it, so it must be non-null for each entry in the list.
     */
    String labelString;     // Actual String to be used for label
    String misc;        // For any miscellaneous stuff like the weather URL

    private String intentAction;
    private String intentType;
    private String intentCategory;

    /**
     * When true, the grid tints the icon with the item's foreground color.
     */
    private boolean isDefaultItem = false;

    /**
     * -1 means there is no resource icon, and the grid then falls back to the icon Drawable.
     */
    private int intIcon = -1;

    /**
     * Set true for this app's own entry; a tap on such an entry opens SettingsActivity.
     */
    private Boolean isSimpleLauncher = false;

    public CharSequence getLabel() {
        return label;
    }

    public void setLabel(CharSequence label) {
        this.label = label;
    }

    public Boolean getIsSimpleLauncher() {
        return isSimpleLauncher;
    }

    public void setIsSimpleLauncher(Boolean simpleLauncher) {
        isSimpleLauncher = simpleLauncher;
    }


    public CharSequence getName() {
        return name;
    }

    public void setName(CharSequence name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Boolean getChecked() {
        return isChecked;
    }

    public void setChecked(Boolean checked) {
        isChecked = checked;
    }

    public String getLabelString() {
        return this.labelString;
    }

    public void setLabelString(String labelString) {
        this.labelString = labelString;
    }

    /**
     * Reads and writes the same field as getIsSimpleLauncher and setIsSimpleLauncher.
     */
    public Boolean getSimpleLauncher() {
        return isSimpleLauncher;
    }

    public void setSimpleLauncher(Boolean simpleLauncher) {
        isSimpleLauncher = simpleLauncher;
    }

    public String getIntentAction() {
        return intentAction;
    }

    public void setIntentAction(String intentAction) {
        this.intentAction = intentAction;
    }

    public String getMisc() {
        return misc;
    }

    public void setMisc(String misc) {
        this.misc = misc;
    }

    public int getIntIcon() {
        return intIcon;
    }

    public String getIntentType() {
        return intentType;
    }

    public void setIntentType(String intentType) {
        this.intentType = intentType;
    }

    public void setIntIcon(int intIcon) {
        this.intIcon = intIcon;
    }

    public boolean isDefaultItem() {
        return isDefaultItem;
    }

    public void setDefaultItem(boolean defaultItem) {
        isDefaultItem = defaultItem;
    }

    public String getIntentCategory() {
        return intentCategory;
    }

    public void setIntentCategory(String intentCategory) {
        this.intentCategory = intentCategory;
    }
}
