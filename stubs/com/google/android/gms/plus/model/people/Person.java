/*
 * Stand-in for Play services' Google+ person (play-services-plus is not served; Google sign-in
 * can't be had here): only the members the live set-up screen reads.
 */
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();

    Image getImage();

    interface Image {
        String getUrl();
    }
}
