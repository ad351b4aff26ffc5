/*
 * Shows the file names in the videos folder as plain rows of a full-screen list, creating the
 * folder first when it is absent.
 */
package com.Obsavio.VirtualMotionPic_PhotoMotion.MyAlbum;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Obsavio.VirtualMotionPic_PhotoMotion.R;

import unnamed.BaseActivity;
import unnamed.FileUtils;

public class Motion_MyAlbumActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // lista dos videos salvos
        String[] videos = FileUtils.getFolder(getString(R.string.videos_folder)).list();
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, videos));
        setContentView(list);
    }
}
