package com.poloniumarts.social;

/*
 * Stand-in for the social sign-in and wall-post library (com.poloniumarts.social): no network is
 * reached; told when a logout ends; failed is false when the user is logged out.
 */
public interface OnUserLoggedOutListener {
    void onLoggedIn(boolean failed, Throwable error);
}
