/*
 * Carries the result of a phone restart request as a nullable Integer fixed at construction,
 * alongside RESULT_ constants for success, failure and network failure.
 */
package com.belvonor.cloudphone.ui.setting;

public class MineState {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_NET_FAIL = -1;

    private Integer restartPhoneError;

    public MineState(Integer restartPhoneError) {
        this.restartPhoneError = restartPhoneError;
    }

    public Integer getRestartPhoneError() {
        return restartPhoneError;
    }
}
