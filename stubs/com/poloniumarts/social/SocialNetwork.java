package com.poloniumarts.social;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * Stand-in for the social sign-in and wall-post library (com.poloniumarts.social): no network is
 * reached; hands
 * out the User of a network. Sessions (which network types are logged in) and the texts posted,
 * as "type: text", are kept here for the life of the process.
 */
public class SocialNetwork {
    static final Set<Integer> loggedIn = new HashSet<>();
    public static final List<String> wallPosts = new ArrayList<>();

    public static User getUser(Activity activity, int type, int flags) {
        return new User(type);
    }
}
