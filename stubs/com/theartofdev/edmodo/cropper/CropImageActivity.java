// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper):
// a crop screen without interactive cropping. It opens the system image picker and
// returns the picked image's Uri unchanged as the crop result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(CropImage.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        Uri uri = data != null ? data.getData() : null;
        if (resultCode != RESULT_OK || uri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra(CropImage.EXTRA_RESULT_URI, uri);
        // The library writes the cropped image to a new file and returns that Uri; here the picked
        // Uri comes back as is, and 204 means only that it could not be opened.
        if (canOpen(uri)) {
            setResult(RESULT_OK, result);
        } else {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private boolean canOpen(Uri uri) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
