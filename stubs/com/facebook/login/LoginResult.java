// Stand-in for Facebook's SDK class LoginResult: handed to the log-in callback once the local AccessToken is current.
package com.facebook.login;

public class LoginResult {

    LoginResult() {
    }
}
