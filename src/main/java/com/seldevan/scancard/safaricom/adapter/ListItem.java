/*
 * Title and subtitle pair; PrefsStore saves lists of these as JSON and reads them back.
 */
package com.seldevan.scancard.safaricom.adapter;

public class ListItem {

    String title;
    String subtitle;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
