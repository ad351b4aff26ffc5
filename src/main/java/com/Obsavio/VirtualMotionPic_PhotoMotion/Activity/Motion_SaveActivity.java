/*
 * Lets the user set a project's clip duration and output resolution with two seek bars, then
 * renders the project to an mp4 file with or without the logo. The project is reloaded from the
 * repository by the id carried in the intent. The bars write their values into the project as they
 * move and persist it when dragging stops, and exportVideo reads those values into a new
 * VideoExporter. While an export runs, the window ignores touches and keeps its orientation, and
 * the exporter is detached in retainState and reattached in onCreate so a running export can carry
 * over to a new instance. On success the video is added to the gallery, the motion session is
 * reset and the album screen opens.
 */
package com.Obsavio.VirtualMotionPic_PhotoMotion.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Obsavio.VirtualMotionPic_PhotoMotion.MyAlbum.Motion_MyAlbumActivity;
import com.Obsavio.VirtualMotionPic_PhotoMotion.R;

import java.io.File;
import java.text.NumberFormat;

import unnamed.BaseActivity;
import unnamed.ColorResolver;
import unnamed.FileUtils;
import unnamed.MotionSession;
import unnamed.ProLicense;
import unnamed.ProjectConfig;
import unnamed.ProjectRepository;
import unnamed.VideoExporter;
import unnamed.ViewTintHelper;

public class Motion_SaveActivity extends BaseActivity
{
    // constantes
    public static int MAX_SIZE = 1080;
    public static int MIN_SIZE = 600;
    /**
     * Midpoint of the two sizes, computed once when the class loads: (600 + 1080) / 2 = 840.
     * onCreate compares the stored resolution against it.
     */
    public static int MID_SIZE = (MIN_SIZE+MAX_SIZE)/2;
    /**
     * Intent extra key under which the caller passes the project parcel.
     */
    public static String EXTRA_PROJECT = "PROJETO";

    // atributos
    public NumberFormat numberFormat;

    // referencias
    public VideoExporter exporter;

    public ProjectConfig project;
    /**
     * Ideal long side in pixels: the project's larger dimension, capped at MAX_SIZE and rounded up
     * to even. It is set in onCreate and used by the ideal-size label and its click handler.
     */
    public float targetSize;

    public SeekBar tempoSeekBar, resolutionSeekBar;
    public TextView tempoText, resolutionText;
    public Button saveButton, saveWithoutLogoButton;
    public ImageView closeButton;

    /**
     * Obtained while the activity is being constructed, so it is ready before onCreate uses it to
     * find and load the project.
     */
    public ProjectRepository repository = ProjectRepository.getInstance(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.salvar_video_titulo));
        setContentView(R.layout.activity_save);

        // The dialog-style window is made 50 pixels narrower than the display and only as tall as
        // its content.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        getWindow().setLayout(width - 50, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The license singleton is created on first use and refreshed every time this screen is
        // created. The lifecycle hooks below also call into it.
        if (ProLicense.getInstance() == null) ProLicense.init(this);
        ProLicense.getInstance().refresh();

        // resgatar valores a partir do estado inicial
        // The parcel is used only for its id. The repository copy is reloaded, so the stored state
        // wins over the extra.
        project = getIntent().getParcelableExtra(EXTRA_PROJECT);
        project = repository.find(project.getId());
        project.load(this, repository);

        closeButton = findViewById(R.id.ivSaveClose);
        closeButton.setOnClickListener(new CloseClickListener());

        // configurar barras deslizantes
        tempoSeekBar = findViewById(R.id.seekTempoSave);
        // Progress 0..8000 maps to a duration of 10000..2000 ms in TempoSeekListener, so moving
        // the thumb right shortens the clip.
        tempoSeekBar.setMax(8000);
        tempoText = findViewById(R.id.txTempoSave);
        tempoSeekBar.setOnSeekBarChangeListener(new TempoSeekListener());
        // At most one decimal digit, in the device locale; for example, 7500 ms is shown as 7.5.
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);

        int tempo = project.getDuration();
        // Durations under 6 s start at 6 s. For example, 4000 gives progress 4000, which the
        // listener turns back into 6000 and stores. A duration above 10000 gives negative
        // progress, which the bar clamps to 0, meaning 10 s.
        if(tempo < 6000) tempo = 6000;

        // Stepping through 1 and 2 first makes the bar report a change even when the final value
        // equals its current progress, so the listener always runs and fills the label. The
        // interim durations 9999 and 9998 that it writes are overwritten by the last call.
        tempoSeekBar.setProgress(1);
        tempoSeekBar.setProgress(2);
        tempoSeekBar.setProgress(10000 -tempo);

        resolutionSeekBar = findViewById(R.id.seekResolucaoSave);
        // 480 steps, one per pixel between 600 and 1080.
        resolutionSeekBar.setMax(MAX_SIZE-MIN_SIZE);
        resolutionText = findViewById(R.id.txResolucaoSave);
        resolutionSeekBar.setOnSeekBarChangeListener(new ResolutionSeekListener());

        // For example, a 721 x 500 project gives a maximum of 721, which is odd, so 722. A 1920 x
        // 1080 project is capped at 1080.
        targetSize = Math.min(Math.max(project.getHeight(), project.getWidth()), MAX_SIZE);
        if (targetSize%2 != 0) targetSize++;

        int resolution = project.getResolution();
        // Both branches below perform the same setup: they restore the resolution bar, wire the
        // ideal-size label and both save buttons, and reattach any retained exporter.
        if (resolution > MID_SIZE)
        {
            // Same 1-then-2 stepping as the duration bar. A stored resolution under 600 gives
            // negative progress, which is clamped to 0, so the listener stores 600.
            resolutionSeekBar.setProgress(1);
            resolutionSeekBar.setProgress(2);
            resolutionSeekBar.setProgress(resolution - MIN_SIZE);

            TextView txTamanhoIdeal = findViewById(R.id.txTamanhoIdeal);
            txTamanhoIdeal.setOnClickListener(new IdealSizeClickListener());

            // configurar botao salvar sem logo
            saveWithoutLogoButton = findViewById(R.id.btSalvarSemLogo);
            // The enabled state and tint follow whether the license still allows a logo removal.
            setSaveWithoutLogoEnabled(ProLicense.getInstance().canRemoveLogo());
            saveWithoutLogoButton.setOnClickListener(new SaveWithoutLogoClickListener());

            // configurar botao salvar com logo
            saveButton = findViewById(R.id.btSalvar);
            saveButton.setOnClickListener(new SaveWithLogoClickListener());
            setFinishOnTouchOutside(true);

            // An exporter handed over from a previous instance through retainState is reattached.
            // If it is still running, the dialog stays open and its progress is shown again.
            exporter = (VideoExporter) getRetainedState();
            if (exporter != null)
            {
                this.exporter.attach(this);
                if (this.exporter.isRunning())
                {
                    // desabilitar fechamento ao tocar fora - disparo de exportacao
                    setFinishOnTouchOutside(false);
                    this.exporter.showProgress();
                }
            }
        }
        else
        {
            resolutionSeekBar.setProgress(1);
            resolutionSeekBar.setProgress(2);
            resolutionSeekBar.setProgress(resolution - MIN_SIZE);

            TextView txTamanhoIdeal = findViewById(R.id.txTamanhoIdeal);
            txTamanhoIdeal.setOnClickListener(new IdealSizeClickListener());

            // configurar botao salvar sem logo
            saveWithoutLogoButton = findViewById(R.id.btSalvarSemLogo);
            setSaveWithoutLogoEnabled(ProLicense.getInstance().canRemoveLogo());
            saveWithoutLogoButton.setOnClickListener(new SaveWithoutLogoClickListener());

            // configurar botao salvar com logo
            saveButton = findViewById(R.id.btSalvar);
            saveButton.setOnClickListener(new SaveWithLogoClickListener());
            setFinishOnTouchOutside(true);

            exporter = (VideoExporter) getRetainedState();
            if (exporter != null)
            {
                this.exporter.attach(this);
                if (this.exporter.isRunning())
                {
                    // desabilitar fechamento ao tocar fora - disparo de exportacao
                    setFinishOnTouchOutside(false);
                    this.exporter.showProgress();
                }
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // In each of these lifecycle methods, the license hook runs before the superclass call.
        ProLicense.getInstance().release(this);
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        ProLicense.getInstance().resume(this);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        ProLicense.getInstance().pause(this);
        super.onPause();
    }

    @Override
    public Object retainState()
    {
        // Detaches the exporter from this instance and returns it so the next instance's onCreate
        // can pick it up. It returns null when no export was started or after onSaved has run.
        if (exporter != null) exporter.detach();
        return exporter;
    }

    @SuppressLint("WrongConstant")
    public void exportVideo(boolean withoutLogo)
    {
        // desabilitar fechamento ao tocar fora - disparo de exportacao
        setFinishOnTouchOutside(false);
        // Locking the orientation and ignoring touches keep the activity from being rotated or
        // dismissed mid-export; onError and onSaved undo both.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Duration and resolution are read from the project as the seek bars last set them.
        exporter = new VideoExporter(this, project);
        exporter.setDuration(project.getDuration());
        exporter.setResolution(project.getResolution());
        exporter.setWithoutLogo(withoutLogo);

        File folder = FileUtils.getFolder(getResources().getString(R.string.videos_folder));
        String exportPath = folder.getPath();
        String videoName = project.getName();
        // The output path is the videos folder plus the project name with an .mp4 extension.
        File mp4 = new File(exportPath + "/" + videoName + ".mp4");

        // The listener is attached before execute starts the render.
        exporter.setListener(new ExportListenerImpl());

        // The logo bitmap is decoded and passed along in both export modes.
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.nome_logo, null);
        exporter.execute(mp4.getPath(), logo);
    }

    public void setSaveWithoutLogoEnabled(boolean isEnabled)
    {
        // When enabled, the button gets the primary tint; when disabled, the grey disabled-text
        // tint. It is called at startup and after a removal is used.
        saveWithoutLogoButton.setEnabled(isEnabled);
        ColorStateList colorStateList = ColorResolver.getColorStateList(this, R.color.colorPrimary);
        if (!isEnabled) colorStateList = ColorResolver.getColorStateList(this, R.color.corTextoCinzaDesativado);
        ViewTintHelper.setBackgroundTintList(saveWithoutLogoButton, colorStateList);
    }

    public void updateSizeLabelColor(int resolution)
    {
        TextView text = findViewById(R.id.txTamanhoIdeal);
        // Highlights the ideal-size label only when the chosen resolution equals targetSize
        // exactly; the float is truncated to int for the comparison.
        if (resolution == (int) targetSize)
        {
            text.setTextColor(FileUtils.getColor(this, R.color.colorPrimary));
        }
        else
        {
            text.setTextColor(FileUtils.getColor(this, R.color.corTextoCinzaDesativado));
        }
    }

    // listeners e interfaces

    public class CloseClickListener implements View.OnClickListener
    {
        @Override
        public void onClick (View v)
        {
            // Duration and resolution were already saved when each drag ended, so closing keeps
            // any values the user dragged to.
            finish();
        }
    }

    public class TempoSeekListener implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            int duration = 10000;
            // Scales progress to 0..8000 ms, which is the identity with the bar's max of 8000. For
            // example, progress 3000 gives 10000 - 3000 = 7000 ms.
            progress = Math.round(((float)progress/seekBar.getMax()) * 8000F);

            duration = duration - progress;
            project.setDuration(duration);

            tempoText.setText(numberFormat.format(((float)project.getDuration()/1000)) + " " +
                    getResources().getString(R.string.salvar_tempo_segundos));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // The project is persisted only when a drag stops, not on every step, so the
            // programmatic setProgress calls in onCreate do not save.
            project.save(repository);
        }
    }

    public class ResolutionSeekListener implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser)
        {
            // Maps progress to 600..1080 and rounds odd values up; for example, progress 241 gives
            // 841, then 842.
            progress = Math.round(((float)progress/seekBar.getMax()) * (MAX_SIZE-MIN_SIZE));
            progress += MIN_SIZE;

            if (progress%2 != 0) progress++;
            String text;

            // The bar value is the long side, and the short side is scaled by the project's aspect
            // ratio. For example, 1920 x 1080 at 840 gives 840x473 (472.5 rounded). Portrait and
            // square projects put the bar value second, with spaces around the x.
            if (project.getWidth() > project.getHeight())
            {
                text = progress + "x" + Math.round((float) project.getHeight() / project.getWidth() * progress);
            }
            else
            {
                text = Math.round((float) project.getWidth() / project.getHeight() * progress) + " x " + progress;
            }

            resolutionText.setText(text);
            updateSizeLabelColor(progress);
            // atualizar resolucao do projeto
            project.setResolution(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            project.save(repository);
        }
    }

    public class SaveWithLogoClickListener implements View.OnClickListener
    {
        @Override
        public void onClick (View v)
        {
            exportVideo(false);
        }
    }

    public class SaveWithoutLogoClickListener implements View.OnClickListener
    {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick (View v)
        {
            // When no removal is available, the click does nothing.
            if(ProLicense.getInstance().canRemoveLogo())
            {
                // The positive button confirms the removal; the neutral button opens the pro
                // version instead.
                new AlertDialog.Builder(Motion_SaveActivity.this)
                        .setTitle(getResources().getString(R.string.save_msg_retirar_logo_titulo))
                        .setMessage(getResources().getString(R.string.save_msg_retirar_logo_texto))
                        .setPositiveButton(R.string.save_msg_retirar_logo_confirm_button, new RemoveLogoConfirmListener())
                        .setNeutralButton(R.string.msg_professional_confirm, new ProVersionClickListener())
                        .create().show();
            }
        }

        public class RemoveLogoConfirmListener implements DialogInterface.OnClickListener
        {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick (DialogInterface dialog, int which)
            {
                // The license is checked again because it may have changed while the dialog was
                // open. The removal is then consumed, the button disabled and the video saved
                // without the logo.
                if (ProLicense.getInstance().canRemoveLogo())
                {
                    ProLicense.getInstance().useLogoRemoval();
                    setSaveWithoutLogoEnabled(false);
                    exportVideo(true);
                }
            }
        }

        public class ProVersionClickListener implements DialogInterface.OnClickListener
        {
            @Override
            public void onClick (DialogInterface dialog, int which)
            {
                FileUtils.openProVersion(Motion_SaveActivity.this);
            }
        }
    }

    public class ExportListenerImpl implements VideoExporter.ExportListener
    {
        @Override
        public void onProgress(int percent)
        {
            // do nothing
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onError(final String message)
        {
            // Only the toast is posted to the UI thread. The window touch flag, outside-touch
            // dismissal and orientation are restored directly in this callback, reversing what
            // exportVideo set.
            runOnUiThread(new Runnable()
            {
                @SuppressLint("WrongConstant")
                @Override
                public void run()
                {
                    Toast.makeText(Motion_SaveActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            // habilitar fechamento ao tocar fora - fim da exportacao
            setFinishOnTouchOutside(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onSaved(File savedMovieFile)
        {
            // Clearing the exporter means retainState hands nothing to a later instance once the
            // file is written.
            exporter = null;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Log.i("PROGRESSO", "SALVOU");

            // desabilitar fechamento ao tocar fora - fim da exportacao
            setFinishOnTouchOutside(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            FileUtils.addToGallery(Motion_SaveActivity.this, savedMovieFile);

            // The shared session is reset to position 0 and released with the edit screen's
            // instance before the album opens. Then this activity and, if it is still alive, the
            // edit activity are finished.
            MotionSession sessao = MotionSession.getInstance();
            sessao.reset();
            sessao.setPosition(0);

            MotionSession.release(Motion_EditActivity.instance);
            Intent intent = new Intent(Motion_SaveActivity.this, Motion_MyAlbumActivity.class);
            startActivity(intent);
            finish();
            if (Motion_EditActivity.instance != null) Motion_EditActivity.instance.finish();
        }

        @Override
        public void onStarted(int expectedByteCount)
        {
            Log.i("PROGRESSO", "INICIOU");
        }
    }

    public class IdealSizeClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Moves the resolution bar to targetSize, which fires ResolutionSeekListener to update
            // the label, color and project. A targetSize under 600 gives negative progress, which
            // is clamped to 0.
            resolutionSeekBar.setProgress((int)targetSize-MIN_SIZE);
        }
    }
}
