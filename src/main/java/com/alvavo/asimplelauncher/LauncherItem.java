/*
 * Holds what is needed to show and launch one launcher entry: its label, icon reference, intent
 * parts, an optional URI, a grid slot and several flags, all filled through setters after
 * construction. It implements Serializable, so any field added here must be serializable as well.
 * No Drawable is kept; getIcon looks the icon up through a PackageManager on each call.
 * launcherItemToAppDetail copies part of the fields into a new AppDetail.
 */
package com.alvavo.asimplelauncher;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.Serializable;

public class LauncherItem implements Serializable {

    public static final String TAG = "LauncherItem";

    private String label;
    private int iconResourceId = 0;
    private String externalAppString;
    private String intentType;
    private String intentPackage;
    private String intentAction;
    private String intentCategory;
    private int intentFlags = -1;
    private String uri;
    private boolean isSimpleLauncher = false;
    /**
     * Starts at -1, which cannot be a grid index, until setGridPos assigns a slot.
     */
    private int gridPos = -1;
    private String misc; // to contain any random haywire additional info!
    private String iconResourceString;
    private boolean isDefaultItem = false;
    private boolean addInternetShortcut = false;
    private boolean isInternetLink = false;
    private boolean addShortcut = false;

    public LauncherItem() {
    }

    public LauncherItem(String label) {
        this.label = label;
    }

    public String getIntentType() {
        return intentType;
    }

    public String getIntentPackage() {
        return intentPackage;
    }

    public void setIntentPackage(String intentPackage) {
        this.intentPackage = intentPackage;
    }

    public int getGridPos() {
        return gridPos;
    }

    public void setGridPos(int gridPos) {
        this.gridPos = gridPos;
    }

    public void setIntentType(String intentType) {
        this.intentType = intentType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public String getExternalAppString() {
        return externalAppString;
    }

    public void setExternalAppString(String externalAppString) {
        this.externalAppString = externalAppString;
    }

    public int getIntentFlags() {
        return intentFlags;
    }

    public void setIntentFlags(int intentFlags) {
        this.intentFlags = intentFlags;
    }

    public String getIntentAction() {
        return intentAction;
    }

    public void setIntentAction(String intentAction) {
        this.intentAction = intentAction;
    }

    public String getIntentCategory() {
        return intentCategory;
    }

    public void setIntentCategory(String intentCategory) {
        this.intentCategory = intentCategory;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isSimpleLauncher() {
        return isSimpleLauncher;
    }

    public void setIsSimpleLauncher(boolean isSimpleLauncher) {
        this.isSimpleLauncher = isSimpleLauncher;
    }

    /**
     * Looks the icon up by intentPackage on every call. Any exception, such as the package not
     * being installed, is logged and null is returned, so callers must handle a null Drawable.
     */
    public Drawable getIcon(PackageManager packageManager) {
        Drawable icon = null;

        try {
            icon = packageManager.getApplicationIcon(intentPackage);
        } catch (Exception e) {
            Log.e(TAG, "getIcon(), couldn't find that icon");
            e.printStackTrace();
        }

        return icon;
    }

    public String getMisc() {
        return misc;
    }

    public void setMisc(String misc) {
        this.misc = misc;
    }

    @Override
    public String toString() {
        // Lists every field except addShortcut.
        return "LauncherItem{" +
            "label='" + label + '\'' +
            ", iconResourceId=" + iconResourceId +
            ", externalAppString='" + externalAppString + '\'' +
            ", intentType='" + intentType + '\'' +
            ", intentPackage='" + intentPackage + '\'' +
            ", intentAction='" + intentAction + '\'' +
            ", intentCategory='" + intentCategory + '\'' +
            ", intentFlags=" + intentFlags +
            ", uri='" + uri + '\'' +
            ", isSimpleLauncher=" + isSimpleLauncher +
            ", gridPos=" + gridPos +
            ", misc='" + misc + '\'' +
            ", iconResourceString='" + iconResourceString + '\'' +
            ", isDefaultItem=" + isDefaultItem +
            ", addInternetShortcut=" + addInternetShortcut +
            ", isInternetLink=" + isInternetLink +
            '}';
    }

    public boolean isDefaultItem() {
        return isDefaultItem;
    }

    public void setDefaultItem(boolean defaultItem) {
        isDefaultItem = defaultItem;
    }

    public String getIconResourceString() {
        return iconResourceString;
    }

    public void setIconResourceString(String iconResourceString) {
        this.iconResourceString = iconResourceString;
    }

    @SuppressWarnings("UnusedParameters")
    public AppDetail launcherItemToAppDetail(Resources resources) {
        AppDetail appDetail = new AppDetail();

        appDetail.setLabelString(this.getLabel());

        appDetail.setName(this.getExternalAppString());
        appDetail.setLabel(this.getLabel());
        appDetail.setIntentAction(this.getIntentAction());

        appDetail.setIntIcon(this.getIconResourceId()); // icon

        appDetail.setMisc(this.getMisc());

        appDetail.setDefaultItem(this.isDefaultItem());

        appDetail.setIntentCategory(this.getIntentCategory());

        appDetail.setIntentType(this.getIntentType());

        return appDetail;
    }

    /**
     * The field is a primitive boolean behind Boolean accessors, so passing null to
     * setAddInternetShortcut throws a NullPointerException on unboxing.
     */
    public Boolean getAddInternetShortcut() {
        return addInternetShortcut;
    }

    public void setAddInternetShortcut(Boolean addInternetShortcut) {
        this.addInternetShortcut = addInternetShortcut;
    }

    public boolean isInternetLink() {
        return isInternetLink;
    }

    public void setInternetLink(boolean isInternetLink) {
        this.isInternetLink = isInternetLink;
    }

    public boolean isAddShortcut() {
        return addShortcut;
    }

    public void setAddShortcut(boolean addShortcut) {
        this.addShortcut = addShortcut;
    }

}
// LauncherItem Ends
