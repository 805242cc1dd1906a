// Stand-in for the StartApp SDK medium rectangle: the same empty, never-filled view as Banner.
package com.startapp.sdk.ads.banner;

import android.app.Activity;

public class Mrec extends Banner {

    public Mrec(Activity activity) {
        super(activity);
    }
}
