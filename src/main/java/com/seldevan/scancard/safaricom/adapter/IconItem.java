/*
 * Icon and label for one settings row; SettingsAdapter binds both and chooses the row's click
 * action from the label.
 */
package com.seldevan.scancard.safaricom.adapter;

import android.graphics.drawable.Drawable;

public class IconItem {

    Drawable icon;
    String label;


    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
