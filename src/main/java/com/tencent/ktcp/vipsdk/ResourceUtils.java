package com.tencent.ktcp.vipsdk;

import android.content.Context;

public class ResourceUtils {
    /**
     * Get id from resources
     * @param context
     * @param name resource name
     * @return integer value
     */
    public static int getResourceId(Context context, String name) {
        // Returns 0 when no id resource has that name in this package.
        return context.getResources ().getIdentifier (name, "id", context.getPackageName ());
    }
}
