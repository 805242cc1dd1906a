// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper):
// builds the intent that opens CropImageActivity and reads its result back.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    /** Extra (a Uri) carrying the result back from CropImageActivity. */
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT";
    static final String EXTRA_TITLE = "CROP_IMAGE_EXTRA_TITLE";
    static final String EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES";
    static final String EXTRA_BORDER_LINE_COLOR = "CROP_IMAGE_EXTRA_BORDER_LINE_COLOR";
    static final String EXTRA_AUTO_ZOOM = "CROP_IMAGE_EXTRA_AUTO_ZOOM";
    static final String EXTRA_MIN_WIDTH = "CROP_IMAGE_EXTRA_MIN_WIDTH";
    static final String EXTRA_MIN_HEIGHT = "CROP_IMAGE_EXTRA_MIN_HEIGHT";
    static final String EXTRA_MAX_WIDTH = "CROP_IMAGE_EXTRA_MAX_WIDTH";
    static final String EXTRA_MAX_HEIGHT = "CROP_IMAGE_EXTRA_MAX_HEIGHT";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The result sent back by CropImageActivity, or null when there is none. */
    @SuppressWarnings("deprecation")
    public static CropImageView.CropResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getParcelableExtra(EXTRA_RESULT_URI);
        if (uri == null) {
            return null;
        }
        return new CropImageView.CropResult(uri);
    }

    /** Collects the crop options as intent extras and starts CropImageActivity. */
    public static final class ActivityBuilder {

        private final Bundle options = new Bundle();

        private ActivityBuilder() {
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putString(EXTRA_GUIDELINES, guidelines.name());
            return this;
        }

        public ActivityBuilder setActivityTitle(String title) {
            options.putString(EXTRA_TITLE, title);
            return this;
        }

        public ActivityBuilder setBorderLineColor(int color) {
            options.putInt(EXTRA_BORDER_LINE_COLOR, color);
            return this;
        }

        public ActivityBuilder setAutoZoomEnabled(boolean enabled) {
            options.putBoolean(EXTRA_AUTO_ZOOM, enabled);
            return this;
        }

        public ActivityBuilder setMinCropResultSize(int width, int height) {
            options.putInt(EXTRA_MIN_WIDTH, width);
            options.putInt(EXTRA_MIN_HEIGHT, height);
            return this;
        }

        public ActivityBuilder setMaxCropResultSize(int width, int height) {
            options.putInt(EXTRA_MAX_WIDTH, width);
            options.putInt(EXTRA_MAX_HEIGHT, height);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtras(options);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
