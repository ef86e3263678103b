/*
 * Drives MainActivity the way a user does: clicking its buttons, answering its dialogs and
 * dragging on the DrawingView. The tests then check rendered pixels, button images, toasts,
 * gallery writes and the media player's state. Helpers render the canvas into a bitmap, so the
 * assertions read back what the screen shows, and strokeWidth measures a brush by counting rows of
 * matching pixels. NATIVE graphics mode makes drawing produce real pixels. Each test gets a fresh
 * activity from start().
 */
package com.fensazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.Supplier;

/** Each job of the app, run from MainActivity as a user runs it; Robolectric is the Android host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * The opaque pure red that these tests expect from the second swatch.
     */
    private static final int RED = Color.parseColor ("#FF0000");
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DrawingView canvas;

    @Before
    public void start() {
        // The song's decoder, as a device has one.
        ShadowMediaPlayer.addMediaInfo (DataSource.toDataSource (RuntimeEnvironment.getApplication (),
                Uri.parse (RuntimeEnvironment.getApplication ().getString (R.string.song))),
                new ShadowMediaPlayer.MediaInfo (3000, 0));
        // setup() runs create, start and resume, and the first test expects the song playing right
        // after it. The media info is registered first because the player loads the song during
        // this call, and its 3000 ms length is what songEndShowsPlayImage waits past.
        controller = Robolectric.buildActivity (MainActivity.class).setup ();
        activity = controller.get ();
        canvas = activity.findViewById (R.id.drawing);
    }

    private void click(int id) {
        activity.findViewById (id).performClick ();
        // Running the main looper's queued work lets dialogs and their effects appear before the
        // caller asserts.
        shadowOf (Looper.getMainLooper ()).idle ();
    }

    private void pick(int id) {
        // Clicks a view inside the latest dialog, such as a brush or template chooser; no idle
        // follows, and callers assert straight after.
        ShadowDialog.getLatestDialog ().findViewById (id).performClick ();
    }

    private void answer(int button) {
        // Takes AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE, then idles so the work the click
        // queues has run.
        ShadowAlertDialog.getLatestAlertDialog ().getButton (button).performClick ();
        shadowOf (Looper.getMainLooper ()).idle ();
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis ();
        canvas.dispatchTouchEvent (MotionEvent.obtain (now, now, action, x, y, 0));
    }

    /** Drags a finger across the canvas from (x1, y1) to (x2, y2). */
    private void stroke(int x1, int y1, int x2, int y2) {
        touch (MotionEvent.ACTION_DOWN, x1, y1);
        // A single midpoint MOVE matters in erase mode, which clears on MOVE: stroke(60, 60, 60,
        // 140) clears from (60, 60) to (60, 100) before UP clears the rest.
        touch (MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch (MotionEvent.ACTION_UP, x2, y2);
    }

    private static Bitmap drawn(View view) {
        // Renders the background and onDraw's output into a fresh bitmap of the view's size, so
        // every pixel() call draws the whole view again.
        Bitmap bitmap = Bitmap.createBitmap (view.getWidth (), view.getHeight (), Bitmap.Config.ARGB_8888);
        view.draw (new Canvas (bitmap));
        return bitmap;
    }

    private int pixel(int x, int y) {
        return drawn (canvas).getPixel (x, y);
    }

    /** A horizontal stroke at row y, and the rows of it painted in full colour at x = 60. */
    private int strokeWidth(int y) {
        stroke (20, y, 180, y);
        Bitmap bitmap = drawn (canvas);
        int rows = 0;
        // Counts the rows within 30 of y whose pixel at x = 60 matches the centre's colour.
        // Anti-aliased edge rows differ and are left out, and at most 61 rows can match. The tests
        // compare this count with the brush's dp size directly, so they rely on a density where 1
        // dp is 1 px.
        for (int row = y - 30; row <= y + 30; row++) {
            rows += bitmap.getPixel (60, row) == bitmap.getPixel (60, y) ? 1 : 0;
        }
        return rows;
    }

    private boolean showsTemplate(int template) {
        // Compares the canvas's corner pixel with the template image's top-left pixel; no stroke
        // in these tests reaches (2, 2).
        return pixel (2, 2) == BitmapFactory.decodeResource (activity.getResources (), template).getPixel (0, 0);
    }

    private boolean shows(ImageButton button, int image) {
        // sameAs compares pixel contents; a drawable that is not a BitmapDrawable makes the cast
        // throw ClassCastException.
        return ((BitmapDrawable) button.getDrawable ()).getBitmap ()
                .sameAs (((BitmapDrawable) activity.getDrawable (image)).getBitmap ());
    }

    private boolean shows(int button, int image) {
        return shows (activity.findViewById (button), image);
    }

    private MediaPlayer music() {
        // Reads MainActivity's private field "mp" by reflection, so renaming that field breaks
        // these tests.
        return ReflectionHelpers.getField (activity, "mp");
    }

    private static boolean near(int color, int expected) {
        // Allows up to 39 per channel for colours that pass through compression or scaling, so
        // (230, 10, 10) counts as near red.
        return Math.abs (Color.red (color) - Color.red (expected)) < 40
                && Math.abs (Color.green (color) - Color.green (expected)) < 40
                && Math.abs (Color.blue (color) - Color.blue (expected)) < 40;
    }

    @Test
    public void startShowsTemplateSixFirstSwatchAndPlaysMusic() {
        assertTrue (showsTemplate (R.drawable.image6));
        // Child 0 of the palette is the first swatch, which should carry the pressed frame from
        // the start.
        ImageButton first = (ImageButton) ((LinearLayout) activity.findViewById (R.id.paint_colors)).getChildAt (0);
        assertTrue (shows (first, R.drawable.paint_pressed));
        assertTrue (music ().isPlaying ());
        assertTrue (shows (R.id.pause_btn, R.drawable.button_grey_pause));
    }

    @Test
    public void saveStoresCanvasOrToastsFailureAndCancelStoresNothing() {
        // The test expects the first insert in the resolver to get id 1, so the stream for that
        // URI collects the saved image's bytes.
        Uri stored = Uri.withAppendedPath (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream gallery = new ByteArrayOutputStream ();
        shadowOf (activity.getContentResolver ()).registerOutputStream (stored, gallery);
        ((LinearLayout) activity.findViewById (R.id.paint_colors)).getChildAt (1).performClick ();
        click (R.id.draw_btn);
        pick (R.id.large_brush);
        // Draws a large red stroke centred on row 100, which the saved image is checked for below.
        strokeWidth (100);
        click (R.id.save_btn);
        answer (AlertDialog.BUTTON_POSITIVE);
        assertEquals ("Drawing saved to Gallery!", ShadowToast.getTextOfLatestToast ());
        Bitmap saved = BitmapFactory.decodeByteArray (gallery.toByteArray (), 0, gallery.size ());
        assertTrue (near (saved.getPixel (60, 100), RED));
        // The saved corner matches the screen's, so the save holds the background as well as the
        // strokes.
        assertTrue (near (saved.getPixel (2, 2), pixel (2, 2)));

        // The second insert gets id 2, and opening its stream throws, which should end in the
        // failure toast.
        shadowOf (activity.getContentResolver ()).registerOutputStreamSupplier (
                Uri.withAppendedPath (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"), new Supplier<OutputStream> () {
                    @Override
                    public OutputStream get() {
                        throw new IllegalStateException ("the gallery's store is full");
                    }
                });
        click (R.id.save_btn);
        answer (AlertDialog.BUTTON_POSITIVE);
        assertEquals ("Sorry could not save the image.", ShadowToast.getTextOfLatestToast ());

        int inserts = shadowOf (activity.getContentResolver ()).getInsertStatements ().size ();
        click (R.id.save_btn);
        answer (AlertDialog.BUTTON_NEGATIVE);
        // Cancelling the dialog adds no insert to the gallery.
        assertEquals (inserts, shadowOf (activity.getContentResolver ()).getInsertStatements ().size ());
    }

    @Test
    public void swatchPaintsItsColourTakesPressedFrameLeavesEraseAndRestoresLastSize() {
        LinearLayout palette = activity.findViewById (R.id.paint_colors);
        ImageButton red = (ImageButton) palette.getChildAt (1);
        click (R.id.draw_btn);
        pick (R.id.large_brush);
        // The eraser is chosen with the fine size after the large brush, so the swatch below must
        // restore the large drawing size, not the eraser's.
        click (R.id.erase_btn);
        pick (R.id.fine_brush);
        red.performClick ();
        // A width equal to the large size shows that the swatch left erase mode and restored the
        // last drawing size.
        assertEquals (activity.getResources ().getInteger (R.integer.large_size), strokeWidth (100), 1);
        assertEquals (RED, pixel (60, 100));
        assertTrue (shows (red, R.drawable.paint_pressed));
        // The first swatch loses its pressed frame when another is chosen.
        assertTrue (shows ((ImageButton) palette.getChildAt (0), R.drawable.paint));
    }

    @Test
    public void brushSizesSetTheWidthAndLeaveEraseMode() {
        int[] buttons = {R.id.fine_brush, R.id.small_brush, R.id.medium_brush, R.id.large_brush};
        int[] sizes = {R.integer.fine_size, R.integer.small_size, R.integer.medium_size, R.integer.large_size};
        for (int i = 0; i < buttons.length; i++) {
            click (R.id.erase_btn);
            pick (R.id.large_brush);
            click (R.id.draw_btn);
            pick (buttons[i]);
            // Rows 40, 105, 170 and 235 are 65 apart, so each ±30 counting window misses earlier
            // strokes: 40 + 30 = 70 < 105 - 30 = 75.
            assertEquals (activity.getResources ().getInteger (sizes[i]), strokeWidth (40 + 65 * i), 1);
        }
    }

    @Test
    public void eraserRemovesStrokesWhereItPasses() {
        // The background is read before any stroke, for comparison once the eraser has passed.
        int background = pixel (60, 100);
        click (R.id.draw_btn);
        pick (R.id.large_brush);
        strokeWidth (100);
        assertEquals (Color.BLACK, pixel (60, 100));
        click (R.id.erase_btn);
        pick (R.id.medium_brush);
        // A vertical eraser stroke at x = 60 crosses the black line, while (150, 100) lies outside
        // it and stays black.
        stroke (60, 60, 60, 140);
        assertEquals (background, pixel (60, 100));
        assertEquals (Color.BLACK, pixel (150, 100));
    }

    @Test
    public void newCanvasClearsStrokesAndShowsBlankOrTemplate() {
        strokeWidth (100);
        click (R.id.new_btn);
        pick (R.id.image0);
        // image0 gives a white canvas with the earlier stroke gone.
        assertEquals (Color.WHITE, pixel (60, 100));
        strokeWidth (100);
        click (R.id.new_btn);
        pick (R.id.image3);
        assertTrue (showsTemplate (R.drawable.image3));
        // The stroke row now shows the same colour as the corner, so the strokes were cleared
        // under the template.
        assertEquals (pixel (2, 2), pixel (60, 100));
    }

    @Test
    public void nextAndPrevStepThroughTemplatesOneToNine() {
        click (R.id.new_btn);
        pick (R.id.image9);
        // Next from image9 wraps round to image1.
        click (R.id.next_btn);
        assertTrue (showsTemplate (R.drawable.image1));
        click (R.id.prev_btn);
        // Prev at image1 stays on image1 and does not wrap backwards.
        assertTrue (showsTemplate (R.drawable.image1));
        click (R.id.next_btn);
        assertTrue (showsTemplate (R.drawable.image2));
        click (R.id.prev_btn);
        assertTrue (showsTemplate (R.drawable.image1));
    }

    @Test
    public void openMakesThePickedPhotoTheCanvasAndResumesMusic() {
        Bitmap green = Bitmap.createBitmap (8, 8, Bitmap.Config.ARGB_8888);
        green.eraseColor (Color.GREEN);
        // A photo in the gallery (Robolectric's media store), as a camera would leave it.
        Uri picked = Uri.parse (MediaStore.Images.Media.insertImage (activity.getContentResolver (), green, "photo", null));
        strokeWidth (100);
        click (R.id.open_btn);
        // The music is paused while the gallery is open, and receiving the result should start it
        // again.
        assertFalse (music ().isPlaying ());
        IntentForResult gallery = shadowOf (activity).getNextStartedActivityForResult ();
        assertEquals (Intent.ACTION_PICK, gallery.intent.getAction ());
        shadowOf (activity).receiveResult (gallery.intent, Activity.RESULT_OK, new Intent ().setData (picked));
        // near() allows for the 8 × 8 photo being scaled up to the canvas.
        assertTrue (near (pixel (60, 100), Color.GREEN));
        assertTrue (music ().isPlaying ());

        click (R.id.open_btn);
        gallery = shadowOf (activity).getNextStartedActivityForResult ();
        int photo = pixel (60, 100);
        shadowOf (activity).receiveResult (gallery.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick leaves the photo on the canvas.
        assertEquals (photo, pixel (60, 100));
    }

    @Test
    public void pauseButtonPausesOrRestartsMusicAndLeavingPausesIt() {
        // One second of playback puts the position near 1000 ms, so the later check of below 1000
        // shows a restart from the start, not a resume.
        shadowOf (Looper.getMainLooper ()).idleFor (Duration.ofSeconds (1));
        click (R.id.pause_btn);
        assertEquals ("Pause the Music?", shadowOf (ShadowAlertDialog.getLatestAlertDialog ()).getMessage ());
        answer (AlertDialog.BUTTON_POSITIVE);
        assertFalse (music ().isPlaying ());
        assertTrue (shows (R.id.pause_btn, R.drawable.button_grey_play));
        click (R.id.color_btn);
        shadowOf (activity).receiveResult (shadowOf (activity).getNextStartedActivityForResult ().intent,
                Activity.RESULT_OK, new Intent ().putExtra ("ColorIs", "#00FF00"));
        // A picked colour does not resume music that the user paused.
        assertFalse (music ().isPlaying ());

        click (R.id.pause_btn);
        assertEquals ("Restart the Music?", shadowOf (ShadowAlertDialog.getLatestAlertDialog ()).getMessage ());
        answer (AlertDialog.BUTTON_POSITIVE);
        assertTrue (music ().isPlaying ());
        assertTrue (music ().getCurrentPosition () < 1000);
        assertTrue (shows (R.id.pause_btn, R.drawable.button_grey_pause));

        // Leaving the activity pauses the music and swaps in the play image.
        controller.pause ();
        assertFalse (music ().isPlaying ());
        assertTrue (shows (R.id.pause_btn, R.drawable.button_grey_play));
    }

    @Test
    public void songEndShowsPlayImage() {
        // Four seconds outlasts the 3000 ms song registered in start(), so the completion should
        // show the play image.
        shadowOf (Looper.getMainLooper ()).idleFor (Duration.ofSeconds (4));
        assertFalse (music ().isPlaying ());
        assertTrue (shows (R.id.pause_btn, R.drawable.button_grey_play));
    }

    @Test
    public void exitStopsMusicFinishesAndReleasesThePlayer() {
        click (R.id.exit_btn);
        assertFalse (music ().isPlaying ());
        assertTrue (activity.isFinishing ());
        // Destroying the activity should release the player, leaving it in the END state.
        controller.pause ().stop ().destroy ();
        assertEquals (ShadowMediaPlayer.State.END, shadowOf (music ()).getState ());
    }

    @Test
    public void colorPickerColourPaintsNextStrokeAndMusicPlaysAgain() {
        click (R.id.color_btn);
        assertFalse (music ().isPlaying ());
        IntentForResult started = shadowOf (activity).getNextStartedActivityForResult ();
        // The picker is built as its own activity from the started intent; its result is handed
        // back by hand below.
        ColorPicker picker = Robolectric.buildActivity (ColorPicker.class, started.intent).setup ().get ();
        ((SeekBar) picker.findViewById (R.id.red_bar)).setProgress (0x20);
        ((SeekBar) picker.findViewById (R.id.green_bar)).setProgress (0x80);
        ((SeekBar) picker.findViewById (R.id.blue_bar)).setProgress (0xC0);
        int mixed = Color.rgb (0x20, 0x80, 0xC0);
        // setBackgroundColor leaves a ColorDrawable as the preview's background.
        assertEquals (mixed, ((ColorDrawable) picker.findViewById (R.id.color_preview).getBackground ()).getColor ());
        picker.findViewById (R.id.color_ok).performClick ();
        assertTrue (picker.isFinishing ());
        shadowOf (activity).receiveResult (started.intent, shadowOf (picker).getResultCode (),
                shadowOf (picker).getResultIntent ());
        strokeWidth (100);
        assertEquals (mixed, pixel (60, 100));
        assertTrue (music ().isPlaying ());
    }

    @Test
    public void colorPickerBackKeepsTheBrushColour() {
        click (R.id.color_btn);
        IntentForResult started = shadowOf (activity).getNextStartedActivityForResult ();
        ColorPicker picker = Robolectric.buildActivity (ColorPicker.class, started.intent).setup ().get ();
        ((SeekBar) picker.findViewById (R.id.red_bar)).setProgress (0xFF);
        // Back sets no result, so the code stays RESULT_CANCELED, there is no intent, and the
        // brush remains black.
        picker.onBackPressed ();
        assertEquals (Activity.RESULT_CANCELED, shadowOf (picker).getResultCode ());
        shadowOf (activity).receiveResult (started.intent, shadowOf (picker).getResultCode (),
                shadowOf (picker).getResultIntent ());
        strokeWidth (100);
        assertEquals (Color.BLACK, pixel (60, 100));
    }
}
