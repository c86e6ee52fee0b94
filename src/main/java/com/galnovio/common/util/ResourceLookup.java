package com.galnovio.common.util;

import android.content.Context;

/**
 * Finds a resource of this app by type and name, 0 when there is none.
 */
public final class ResourceLookup {
    public static int getResourceId(Context context, String type, String name) {
        // Searches only this app's package, by name at run time.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
