package com.poloniumarts.social;

/*
 * Stand-in for the social sign-in and wall-post library (com.poloniumarts.social): no network is
 * reached; told when a login ends; failed is false when the user is logged in.
 */
public interface OnUserLoggedInListener {
    void onLoggedIn(boolean failed, Throwable error);
}
