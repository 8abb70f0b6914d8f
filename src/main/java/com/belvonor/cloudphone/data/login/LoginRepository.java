package com.belvonor.cloudphone.data.login;

/**
 * Handed to LoginViewModel by LoginViewModelFactory; the view model calls the API itself and uses
 * none of its members.
 */
public class LoginRepository {
}
