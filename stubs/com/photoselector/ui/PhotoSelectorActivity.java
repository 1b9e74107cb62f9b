/*
 * Stand-in for com.photoselector.ui.PhotoSelectorActivity of a photo picker library that is not
 * served. Written from the calls IGGQRCodeScannerActivity makes: it lists the device's images
 * (MediaStore) in a plain list, and returns the tapped one as the "photos" extra (an
 * ArrayList<PhotoModel>) with RESULT_OK.
 */
package com.photoselector.ui;

import android.app.Activity;
import android.database.Cursor;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorActivity extends Activity implements AdapterView.OnItemClickListener {

    private final List<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // One row: the thumbnail (loaded by the image loader the scanner set up) and the path.
                LinearLayout row = new LinearLayout(getContext());
                ImageView thumbnail = new ImageView(getContext());
                row.addView(thumbnail, new LinearLayout.LayoutParams(160, 160));
                TextView name = new TextView(getContext());
                name.setText(paths.get(position));
                row.addView(name);
                ImageLoader.getInstance().displayImage("file://" + paths.get(position), thumbnail);
                return row;
            }
        });
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<PhotoModel> photos = new ArrayList<>();
        photos.add(new PhotoModel(paths.get(position)));
        Intent data = new Intent();
        data.putExtra("photos", photos);
        setResult(RESULT_OK, data);
        finish();
    }
}
