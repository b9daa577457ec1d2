package com.poloniumarts.social;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/*
 * Stand-in for the social sign-in and wall-post library (com.poloniumarts.social): no network is
 * reached; the
 * user of one network type. login and logout succeed; wallPost posts when logged in and fails
 * otherwise. Callbacks come on the main looper.
 */
public class User {
    private final int type;
    private final Handler handler = new Handler(Looper.getMainLooper());

    User(int type) {
        this.type = type;
    }

    public boolean isLoggedIn() {
        return SocialNetwork.loggedIn.contains(type);
    }

    public void login(final OnUserLoggedInListener listener) {
        SocialNetwork.loggedIn.add(type);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoggedIn(false, null);
            }
        });
    }

    public void logout(final OnUserLoggedOutListener listener) {
        SocialNetwork.loggedIn.remove(type);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoggedIn(false, null);
            }
        });
    }

    public void wallPost(String text, final OnWallPostedListener listener) {
        final boolean failed = !isLoggedIn();
        if (!failed)
            SocialNetwork.wallPosts.add(type + ": " + text);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWallPosted(failed, failed ? new IllegalStateException("not logged in") : null);
            }
        });
    }

    /** Login screens report here; the stand-in opens none, so there is nothing to read. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
