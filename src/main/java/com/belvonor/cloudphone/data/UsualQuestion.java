/*
 * Pairs a question title with its description text; isShow starts false.
 */
package com.belvonor.cloudphone.data;

/**
 * Business description:常用问题类
 */
public class UsualQuestion {
    public String title;
    public String desc;
    public boolean isShow;

    public UsualQuestion(String title, String desc) {
        this.title = title;
        this.desc = desc;
        this.isShow = false;
    }
}
