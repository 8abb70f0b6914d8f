/*
 * Feedback request body: Gson sends content, feedback_type and the three contact fields under
 * their field names.
 */
package com.belvonor.cloudphone.data;

public class FeedBackContent {

    /**
     * 内容
     */
    private String content;
    private  int feedback_type;
    private String contact_name;
    private  String contact_phone;
    private  String contact_email;



    /**
     * Sets all five fields. Only content has a getter and setter, so the other four stay as
     * constructed, and feedback_type, being an int, is always sent.
     */
    public FeedBackContent(String content,int feedback_type,String contact_name,String contact_phone,  String contact_email) {
        this.content = content;
        this.feedback_type=feedback_type;
        this.contact_name=contact_name;
        this.contact_phone=contact_phone;
        this.contact_email=contact_email;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "FeedBackContent{" +
                "content='" + content + '\'' +
                '}';
    }
}
