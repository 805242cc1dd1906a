// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper):
// holds the guideline modes accepted by the builder and the crop result type.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }

    /** The outcome of the crop screen: the Uri of the chosen image. */
    public static class CropResult {

        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
