/*
 * Stand-in for the EasyPhotos photo picker library (README: stubs/com/briteza/easyphotos), which no
 * registry serves here: only the members that OpenAlbumPlugin calls. start() opens EasyPhotosActivity,
 * a plain picker over the device's images; it has no camera entry.
 */
package com.briteza.easyphotos;

import android.app.Activity;
import android.content.Intent;

import com.briteza.easyphotos.ui.EasyPhotosActivity;

public final class EasyPhotos {
    /** The result extra that holds the ticked photos, an ArrayList of Photo. */
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    private EasyPhotos() {
    }

    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera) {
        return new AlbumBuilder(activity);
    }

    public static final class AlbumBuilder {
        private final Activity activity;
        private int count = 1;

        AlbumBuilder(Activity activity) {
            this.activity = activity;
        }

        /** Used by the library's camera entry, which this stand-in does not have. */
        public AlbumBuilder setFileProviderAuthority(String authority) {
            return this;
        }

        public AlbumBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public void start(int requestCode) {
            Intent intent = new Intent(activity, EasyPhotosActivity.class);
            intent.putExtra(EasyPhotosActivity.EXTRA_COUNT, count);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
