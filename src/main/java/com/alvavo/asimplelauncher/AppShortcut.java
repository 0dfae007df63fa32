package com.alvavo.asimplelauncher;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * An app that offers shortcuts: its label, its icon and the intent that asks it for one.
 */
public class AppShortcut {

    private String label;
    private Drawable icon;
    private Intent intent;

    /**
     * Only the label is set here; the icon and the intent stay null until their setters are
     * called.
     */
    public AppShortcut(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
