/*
 * Robolectric tests of the save screen: each opens a stored project through SaveScreenStart,
 * drives seek bars, buttons and dialogs, and checks labels, stored values, the written video and
 * which screens start or finish. Photos are solid blue PNGs in the app's files folder, so luma in
 * the output tells photo pixels from logo pixels. AsyncTasks run inline unless a test overrides
 * the executor, and click idles the main looper so progress and completion callbacks arrive before
 * the assertions.
 */
package com.Obsavio.VirtualMotionPic_PhotoMotion.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.*;

import com.Obsavio.VirtualMotionPic_PhotoMotion.MyAlbum.Motion_MyAlbumActivity;
import com.Obsavio.VirtualMotionPic_PhotoMotion.R;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class Motion_SaveActivityTest
{
    static ProjectConfig project(String name, int width, int height, int duration, int resolution) throws Exception
    {
        // The file name is derived from the project name, so a test can rebuild the same path, as
        // exportFailureShowsItsMessage does to delete it.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name.hashCode() + ".png");
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        ProjectConfig project = new ProjectConfig(name, file.getPath(), width, height);
        project.setDuration(duration);
        project.setResolution(resolution);
        return project;
    }

    static Motion_SaveActivity open(ProjectConfig project)
    {
        return SaveScreenStart.start(project).get();
    }

    static void click(View view)
    {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void drag(SeekBar bar, int progress)
    {
        bar.setProgress(progress);
        // setProgress alone fires only the change callback; the stop-tracking callback is called
        // by hand to mimic a finger lifting, which is when the screen is expected to store the
        // value.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    static ProjectConfig stored(Motion_SaveActivity screen)
    {
        return ProjectRepository.getInstance(screen).find(screen.project.getId());
    }

    static int grey(Motion_SaveActivity screen)
    {
        return screen.getColor(R.color.corTextoCinzaDesativado);
    }

    static int idealColor(Motion_SaveActivity screen)
    {
        return ((TextView) screen.findViewById(R.id.txTamanhoIdeal)).getCurrentTextColor();
    }

    // The first frame of <videos folder>/<name>.mp4: width, height, luma at the centre and in the logo's corner.
    static int[] firstFrame(Motion_SaveActivity screen, String name) throws Exception
    {
        File video = new File(FileUtils.getFolder(screen.getString(R.string.videos_folder)), name + ".mp4");
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(video));
        // 50 frames is what a 2000 ms duration yields, so callers set the duration seek bar to
        // 8000 first.
        assertEquals(2 * VideoExporter.FRAME_RATE, grab.getVideoTrack().getMeta().getTotalFrames());
        Picture frame = grab.getNativeFrame();
        int width = frame.getCrop().getWidth(), height = frame.getCrop().getHeight(), stride = frame.getPlaneWidth(0);
        byte[] luma = frame.getPlaneData(0);
        // Adding 128 turns jcodec's signed samples back into 0 to 255; for 600x338 the corner
        // sample is row 308, column 525, inside the logo's columns 465 to 585 above its bottom at
        // row 323.
        return new int[]{width, height, luma[height / 2 * stride + width / 2] + 128, luma[(height - width / 20) * stride + width * 7 / 8] + 128};
    }

    @Before
    public void exportOnThisThread()
    {
        // Running each AsyncTask's work immediately makes an export finish inside the click that
        // starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void opensStoredProjectWithItsLabels() throws Exception
    {
        Motion_SaveActivity wide = open(project("wide", 1280, 720, 3000, 700));
        assertEquals("Save video", wide.getTitle());
        assertEquals("6 seconds", wide.tempoText.getText().toString());
        // 720/1280*700 = 393.75 rounds to 394; the tall project below gives round(506.25) = 506,
        // in a label written with spaces.
        assertEquals("700x394", wide.resolutionText.getText().toString());
        // No logo removals are owned here, so the button is expected disabled, grey and
        // unresponsive.
        assertFalse(wide.saveWithoutLogoButton.isEnabled());
        assertEquals(grey(wide), wide.saveWithoutLogoButton.getBackgroundTintList().getDefaultColor());
        click(wide.saveWithoutLogoButton);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Motion_SaveActivity tall = open(project("tall", 720, 1280, 8000, 900));
        assertEquals("8 seconds", tall.tempoText.getText().toString());
        assertEquals("506 x 900", tall.resolutionText.getText().toString());
    }

    @Test
    public void durationDragShowsSecondsAndIsStoredWhenItEnds() throws Exception
    {
        Motion_SaveActivity screen = open(project("clip", 1280, 720, 6000, 600));
        // Progress 3000 is expected to read 7 seconds and 8000 to read 2, so a higher progress
        // means a shorter video.
        drag(screen.tempoSeekBar, 3000);
        assertEquals("7 seconds", screen.tempoText.getText().toString());
        assertEquals(7000, stored(screen).getDuration());
        screen.tempoSeekBar.setProgress(8000);
        assertEquals("2 seconds", screen.tempoText.getText().toString());
        assertEquals(2000, screen.project.getDuration());
        assertEquals(7000, stored(screen).getDuration());
    }

    @Test
    public void resolutionDragKeepsSizesEvenAndHighlightsIdealSize() throws Exception
    {
        Motion_SaveActivity screen = open(project("clip", 1920, 1080, 6000, 600));
        // 1080/1920*736 = 414 exactly, while 1080/1920*1080 = 607.5 rounds to 608.
        drag(screen.resolutionSeekBar, 135);
        assertEquals("736x414", screen.resolutionText.getText().toString());
        assertEquals(grey(screen), idealColor(screen));
        assertEquals(736, stored(screen).getResolution());
        drag(screen.resolutionSeekBar, 480);
        assertEquals("1080x608", screen.resolutionText.getText().toString());
        assertNotEquals(grey(screen), idealColor(screen));
        assertEquals(1080, stored(screen).getResolution());
    }

    @Test
    public void idealSizeTapMovesResolutionToEvenLongerSide() throws Exception
    {
        Motion_SaveActivity screen = open(project("clip", 721, 400, 6000, 1000));
        click(screen.findViewById(R.id.txTamanhoIdeal));
        // 721 is odd, so the even longer side is 722.
        assertEquals(722, screen.project.getResolution());
        assertNotEquals(grey(screen), idealColor(screen));
    }

    @Test
    public void saveWritesVideoWithLogoThenOpensAlbumAndClosesScreens() throws Exception
    {
        // The edit screen is created first so the save has one to close; the session captured next
        // must be replaced once the save releases it.
        Motion_EditActivity edit = Robolectric.buildActivity(Motion_EditActivity.class).setup().get();
        MotionSession session = MotionSession.getInstance();
        Motion_SaveActivity screen = open(project("beach", 1280, 720, 6000, 600));
        // A duration of 2 seconds, the 50 frames firstFrame checks.
        screen.tempoSeekBar.setProgress(8000);
        click(screen.saveButton);

        int[] frame = firstFrame(screen, "beach");
        assertArrayEquals(new int[]{600, 338}, Arrays.copyOf(frame, 2));
        // The centre shows the blue photo, which has low luma; the corner sample is expected
        // brighter because the logo is drawn there.
        assertTrue(frame[2] < 60 && frame[3] > 100);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().toString().contains("beach.mp4"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Motion_MyAlbumActivity.class.getName(), next.getComponent().getClassName());
        ListView album = (ListView) shadowOf(Robolectric.buildActivity(Motion_MyAlbumActivity.class, next).setup().get()).getContentView();
        assertEquals("beach.mp4", album.getAdapter().getItem(0));
        assertTrue(screen.isFinishing() && edit.isFinishing());
        assertNotSame(session, MotionSession.getInstance());
    }

    @Test
    public void saveWithoutLogoNeedsAGrantedRemovalAndConsumesIt() throws Exception
    {
        AppStore.grantLogoRemovals(1);
        Motion_SaveActivity screen = open(project("free", 1280, 720, 6000, 600));
        assertNotEquals(grey(screen), screen.saveWithoutLogoButton.getBackgroundTintList().getDefaultColor());
        click(screen.saveWithoutLogoButton);
        // The neutral choice is expected to start a view intent instead of exporting.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());

        screen.tempoSeekBar.setProgress(8000);
        click(screen.saveWithoutLogoButton);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, AppStore.getOwnedLogoRemovals());
        assertFalse(screen.saveWithoutLogoButton.isEnabled());
        int[] frame = firstFrame(screen, "free");
        assertTrue(frame[2] < 60 && frame[3] < 60);
    }

    @Test
    public void closeImageFinishesScreen() throws Exception
    {
        Motion_SaveActivity screen = open(project("clip", 1280, 720, 6000, 600));
        click(screen.closeButton);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rotationDuringExportHandsExporterAndProgressToNewScreen() throws Exception
    {
        List<Runnable> tasks = new ArrayList<Runnable>();
        // Queuing tasks instead of running them keeps the export in progress while the screen is
        // recreated.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<Motion_SaveActivity> controller = SaveScreenStart.start(project("turn", 1280, 720, 2000, 600));
        click(controller.get().saveButton);
        VideoExporter exporter = controller.get().exporter;
        Dialog progress = ShadowDialog.getLatestDialog();

        // recreate destroys and rebuilds the activity, as a rotation does; the same exporter must
        // reach the new screen, the old dialog must close and a new progress dialog must show.
        Motion_SaveActivity rotated = controller.recreate().get();
        assertSame(exporter, rotated.exporter);
        assertFalse(progress.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // Running the queued work and idling delivers onPostExecute, which clears running and
        // dismisses the new dialog.
        tasks.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exporter.isRunning() || ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exportFailureShowsItsMessage() throws Exception
    {
        // The slash puts the video in a subfolder that does not exist, so creating the encoder
        // fails with a file-not-found message.
        Motion_SaveActivity screen = open(project("no/folder", 1280, 720, 6000, 600));
        click(screen.saveButton);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No such file"));
        assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        ProjectConfig unreadable = project("lost", 1280, 720, 6000, 600);
        // Deleting the photo after the project is built leaves the decoded photo null, so
        // renderFrame throws its cannot-be-read error.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "lost".hashCode() + ".png").delete();
        click(open(unreadable).saveButton);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("cannot be read"));
    }
}
