/*
 * Part of the EasyPhotos stand-in (README: stubs/com/briteza/easyphotos): a plain picker. It lists the
 * device's images from MediaStore, lets the user tick up to the count, and on "完成" finishes with
 * RESULT_OK and the ticked photos; back finishes with RESULT_CANCELED.
 */
package com.briteza.easyphotos.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.briteza.easyphotos.EasyPhotos;
import com.briteza.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;

public class EasyPhotosActivity extends Activity {
    public static final String EXTRA_COUNT = "keyOfCount";

    private final ArrayList<Photo> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int count = getIntent().getIntExtra(EXTRA_COUNT, 1);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, selected));
            finish();
        });
        list.addView(done);
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                Photo photo = new Photo(cursor.getString(0), cursor.getLong(1), cursor.getInt(2), cursor.getInt(3), false);
                CheckBox box = new CheckBox(this);
                box.setText(new File(photo.path).getName());
                box.setOnCheckedChangeListener((view, checked) -> {
                    if (!checked) selected.remove(photo);
                    else if (selected.size() < count) selected.add(photo);
                    else view.setChecked(false);
                });
                list.addView(box);
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
