package com.poloniumarts.social;

/*
 * Stand-in for the social sign-in and wall-post library (com.poloniumarts.social): no network is
 * reached; told when a wall post ends; failed is false when the text was posted.
 */
public interface OnWallPostedListener {
    void onWallPosted(boolean failed, Throwable error);
}
