/*
 * Holds one news list entry as three public strings: headline, date text and image URL.
 */
package com.belvonor.cloudphone.ui.recommend.entity;

public class Information {
    public String title;

    public String date;

    public String icon;

    public Information(String title , String date , String icon) {
        this.title = title;
        this.date = date;
        this.icon = icon;
    }
}
