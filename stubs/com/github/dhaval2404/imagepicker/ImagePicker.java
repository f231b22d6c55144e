// Stand-in for the ImagePicker library (not served by a registry): the builder that the app calls
// starts ImagePickerActivity, which picks with the system picker and returns a file Uri.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    public static final int REQUEST_CODE = 2404;
    public static final Companion Companion = new Companion();

    public static class Companion {
        public Builder with(Activity activity) {
            return new Builder(activity);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final Intent intent;

        Builder(Activity activity) {
            this.activity = activity;
            intent = new Intent(activity, ImagePickerActivity.class);
        }

        public Builder galleryOnly() {
            return this;
        }

        public Builder cropSquare() {
            intent.putExtra(ImagePickerActivity.EXTRA_CROP_SQUARE, true);
            return this;
        }

        // Largest file size, in KB
        public Builder compress(int maxSize) {
            intent.putExtra(ImagePickerActivity.EXTRA_MAX_KB, maxSize);
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            intent.putExtra(ImagePickerActivity.EXTRA_MAX_WIDTH, width);
            intent.putExtra(ImagePickerActivity.EXTRA_MAX_HEIGHT, height);
            return this;
        }

        public void start() {
            start(REQUEST_CODE);
        }

        public void start(int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
