/* Stand-in for the payment shell that loads this plug-in (not part of the SDK). */
package com.sdk.commplatform.framework.util;

import android.content.res.Resources;

/**
 * The plug-in's resources, as the shell hands them to it.
 */
public class SdkResources {
    private final Resources resources;

    public SdkResources(Resources resources) {
        this.resources = resources;
    }

    public Resources getResources() {
        return resources;
    }
}
