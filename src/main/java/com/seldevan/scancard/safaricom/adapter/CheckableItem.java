/*
 * Title and checked flag for one checkbox row; SettingsAdapter shows it and updates the flag on
 * toggle.
 */
package com.seldevan.scancard.safaricom.adapter;

public class CheckableItem {

    String title;
    boolean checked;


    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
