/*
 * Holds the content URIs for the favorites and whitelist tables, which share one provider
 * authority and are used by the shortcut classes.
 */
package com.quamevo.applockone;

import android.net.Uri;

import com.well.swipecomm.SwipeCommPlaceholder;

public class AppContract extends SwipeCommPlaceholder {

    public static class Uris {

        public static final Uri favoritesUri = Uri.parse("content://com.quamevo.applockone.well.favorites/favorites");
        public static final Uri whitelistUri = Uri.parse("content://com.quamevo.applockone.well.favorites/whitelist");
    }
}
