/*
 * Registers the song's media info, builds MainActivity through create, start and resume, and then
 * draws the whole window into an ARGB bitmap of the same size before compressing it to a file.
 */
package com.fensazo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;

/**
 * The start: Robolectric, the Android host here, launches MainActivity as a phone would and the
 * screen is written to target/screen.png. Run alone: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The song's decoder, as a device has one.
        ShadowMediaPlayer.addMediaInfo (DataSource.toDataSource (RuntimeEnvironment.getApplication (),
                Uri.parse (RuntimeEnvironment.getApplication ().getString (R.string.song))),
                new ShadowMediaPlayer.MediaInfo (3000, 0));
        MainActivity activity = Robolectric.buildActivity (MainActivity.class).setup ().get ();
        View screen = activity.getWindow ().getDecorView ();
        // The decor view has its size after setup's layout; a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap (screen.getWidth (), screen.getHeight (), Bitmap.Config.ARGB_8888);
        screen.draw (new Canvas (bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist, or the open throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream ("target/screen.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress (Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
