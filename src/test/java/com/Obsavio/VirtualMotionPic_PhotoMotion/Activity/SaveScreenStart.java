/*
 * Test-side launcher for the save screen, used by the other tests through start(ProjectConfig) and
 * runnable on its own to print the screen's labels and button states for a real photo.
 */
package com.Obsavio.VirtualMotionPic_PhotoMotion.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.ProjectConfig;
import unnamed.ProjectRepository;

// The host's part: stores a project made from -Dphoto=PATH (named -Dname=NAME) and opens the save screen for it.
@RunWith(RobolectricTestRunner.class)
public class SaveScreenStart
{
    public static ActivityController<Motion_SaveActivity> start(ProjectConfig project)
    {
        // The project is stored before the screen opens, so the repository already holds it when
        // the screen starts.
        project.save(ProjectRepository.getInstance(RuntimeEnvironment.getApplication()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Motion_SaveActivity.class);
        intent.putExtra(Motion_SaveActivity.EXTRA_PROJECT, project);
        // setup runs the activity through create, start and resume, so views and labels are ready
        // when this returns.
        return Robolectric.buildActivity(Motion_SaveActivity.class, intent).setup();
    }

    @Test
    public void start()
    {
        String photo = System.getProperty("photo");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only fills outWidth and outHeight without loading the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo, options);
        Motion_SaveActivity screen = start(new ProjectConfig(System.getProperty("name", "video"), photo,
                options.outWidth, options.outHeight)).get();
        System.out.println(screen.getTitle() + "\n" + screen.tempoText.getText() + "\n" + screen.resolutionText.getText()
                + "\n" + ((TextView) screen.findViewById(com.Obsavio.VirtualMotionPic_PhotoMotion.R.id.txTamanhoIdeal)).getText()
                + "\nsave enabled: " + screen.saveButton.isEnabled()
                + "\nsave without logo enabled: " + screen.saveWithoutLogoButton.isEnabled());
    }
}
