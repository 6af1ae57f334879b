// Stand-in for Facebook's SDK class FacebookException.
package com.facebook;

public class FacebookException extends RuntimeException {
}
