/*
 * Carries one command string in the field content; toString prints it as {content='...'}.
 */
package com.belvonor.cloudphone.data;

public class CloudPhoneCmd {
    String content;

    public CloudPhoneCmd(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "{" +
                "content='" + content + '\'' +
                '}';
    }
}
