/*
 * Carries one login outcome to the view: a Token, a string resource id, or a server-supplied
 * message. Each constructor sets one field and leaves the others null.
 */
package com.belvonor.cloudphone.ui.login;

import androidx.annotation.Nullable;

import com.belvonor.cloudphone.data.Token;

/**
 * Authentication result : success (user details) or error message.
 */
class LoginResult {
    @Nullable
    private Token success;
    private String errorMsg;
    @Nullable
    private Integer error;

    /**
     * R.string resource ids passed as int autobox to Integer and land here.
     */
    LoginResult(@Nullable Integer error) {
        this.error = error;
    }

    LoginResult(@Nullable Token success) {
        this.success = success;
    }

    LoginResult(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    String getErrorMsg() {
        return errorMsg;
    }

    @Nullable
    Token getSuccess() {
        return success;
    }

    @Nullable
    Integer getError() {
        return error;
    }
}
