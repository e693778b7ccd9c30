/*
 * A favorite entry tied to an action string, which can delete every favorites row whose
 * item_action column equals that action.
 */
package com.quamevo.applockone;

import android.content.Context;

import com.well.swipecomm.FavoriteItem;

public class ActionShortcut  extends FavoriteItem
{
    public String action;

    public ActionShortcut() {
        index = 2;
    }

    public int removeByAction(Context context) {
        return context.getContentResolver().delete(AppContract.Uris.favoritesUri, "item_action=?", new String[]{action});
    }
}
