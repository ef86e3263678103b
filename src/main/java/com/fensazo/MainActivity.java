/*
 * Runs a coloring screen: a drawing view over a background picture, a palette, brush and eraser
 * size dialogs, and background music that starts at launch. onCreate looks up the toolbar buttons,
 * routes their clicks to onClick, and loads brush sizes from resources. onClick dispatches by view
 * id to dialogs, the photo picker, the color picker activity, or the template images 1 to 9
 * tracked in WhichDrawing. Opening a picker pauses the music and sets PlayerPaused, and
 * onActivityResult resumes it only when the user had not paused it through the pause dialog
 * (ManuallyPaused). One MediaPlayer is shared by all these paths and released in onDestroy.
 */
package com.fensazo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.UUID;

/**
 * Acts as the click listener for its own toolbar buttons and as its player's completion listener,
 * so one onClick handles every toolbar id and onCompletion updates the pause button when the song
 * ends.
 */
public class MainActivity extends AppCompatActivity implements OnClickListener,
        MediaPlayer.OnCompletionListener {

    /**
     * The single background-music player, created in onCreate before playbackground runs; every
     * handler that checks or changes the music uses this instance.
     */
    private MediaPlayer mp;
    /**
     * Brush widths in the drawing view's units, read from integer resources in onCreate; the zero
     * starting values are replaced there before any dialog can use them.
     */
    private float mediumBrush = 0, smallBrush = 0, largeBrush = 0, fineBrush = 0;
    /**
     * color keeps the tag string of the last palette button chosen in paintClicked.
     */
    private String currentOpacityCode = "80", color = "", stringToReplace = "";
    private String oldColor = "";
    /**
     * currPaint is the palette button currently shown with the pressed image; it starts as the
     * first child of the palette layout.
     */
    private ImageButton currPaint, drawBtn, eraseBtn, newBtn, exitBtn;
    private ImageButton colorBtn, openBtn, saveBtn, nextBtn, prevBtn, pauseBtn, opacityBtn;
    /**
     * PlayerPaused is set when opening a picker paused the music; ManuallyPaused is set by the
     * pause dialog and cleared by its restart choice. Together they decide in onActivityResult
     * whether the music resumes.
     */
    private boolean PlayerPaused = false, ManuallyPaused = false, Editing = false;
    private DrawingView drawView;
    /**
     * Request codes of the activities started for a result, and the case labels in
     * onActivityResult. A leading zero makes a Java int literal octal: 01 to 03 equal 1 to 3, but a
     * code written as 08 or 09 would not compile.
     */
    private static final int RESULT_LOAD_IMG = 01, RESULT_GET_COLOR = 02, RESULT_COLORING = 03;
    /**
     * Number of the template background in use, 1 to 9, read and written by the new, next and
     * previous handlers. Because it is static, every instance of the activity shares it and it
     * keeps its value while the process lives.
     */
    private static int WhichDrawing = 1;
    /**
     * mp must exist and have its completion listener before playbackground starts it, and pauseBtn
     * is looked up before any handler can change its icon.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_main);

        drawView = findViewById(R.id.drawing);
        LinearLayout paintLayout = findViewById(R.id.paint_colors);
       // The first palette child becomes the starting color and is marked pressed, matching
       // paintClicked, which moves the pressed image from one button to the next.
       currPaint = (ImageButton) paintLayout.getChildAt (0);
       currPaint.setImageDrawable (getResources ().getDrawable (R.drawable.paint_pressed));

       fineBrush = getResources ().getInteger (R.integer.fine_size);
       smallBrush = getResources ().getInteger (R.integer.small_size);
       mediumBrush = getResources ().getInteger (R.integer.medium_size);
       largeBrush = getResources ().getInteger (R.integer.large_size);

       drawBtn = findViewById (R.id.draw_btn);
       drawBtn.setOnClickListener (this);
       // This medium size is overwritten below by the fine size, so painting starts with the fine
       // brush.
       drawView.setBrushSize (mediumBrush);

       eraseBtn = findViewById (R.id.erase_btn);
       eraseBtn.setOnClickListener (this);

       newBtn = findViewById (R.id.new_btn);
       newBtn.setOnClickListener (this);

       saveBtn = findViewById (R.id.save_btn);
       saveBtn.setOnClickListener (this);

        openBtn = findViewById (R.id.open_btn);
        openBtn.setOnClickListener (this);

        pauseBtn = findViewById (R.id.pause_btn);
        pauseBtn.setOnClickListener (this);

        prevBtn = findViewById (R.id.prev_btn);
        prevBtn.setOnClickListener (this);

        nextBtn = findViewById (R.id.next_btn);
        nextBtn.setOnClickListener (this);

        colorBtn = findViewById (R.id.color_btn);
        colorBtn.setOnClickListener (this);
        // The completion listener is attached before the first start, so even the first play
        // reaching its end updates the icon.
        mp = new MediaPlayer ();
        mp.setOnCompletionListener (this);
        playbackground ();

        drawView.setBrushSize (fineBrush);
        drawView.setBackgroundColor (Color.WHITE);
        // setBackgroundResource replaces the white background drawable just set, so the canvas
        // opens over template image 6; WhichDrawing is not changed here.
        drawView.setBackgroundResource (R.drawable.image6);
        exitBtn = findViewById (R.id.exit_btn);
        exitBtn.setOnClickListener (this);
    }

    /**
     * Plays the song from its start. reset returns the player to the idle state, so a new data
     * source can be set whether it was playing, paused or finished. prepare then loads the song
     * synchronously on the calling thread before start. The song is a URI string held in a string
     * resource. Each of the three exceptions is only printed, which leaves the music off with
     * nothing shown to the user.
     */
    public void playbackground() {

        try {
            mp.reset();
            mp.setDataSource(getApplicationContext(), Uri.parse(this.getResources().getString(R.string.song)));
            mp.prepare();
            mp.start();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with the palette button that was tapped. It always leaves erase mode and restores the
     * size saved by the draw dialog through setLastBrushSize, because the eraser dialog changes
     * the size without updating that saved value. If the tapped button is already current, nothing
     * else changes.
     */
    public void paintClicked(View view) {
        //use chosen color

        //set erase false
        drawView.setErase (false);
        drawView.setBrushSize (drawView.getLastBrushSize ());

        if (view != currPaint) {
            //update color
            ImageButton imgView = (ImageButton) view;
            // The button's tag holds the color string passed to the drawing view; a button without
            // a tag would throw a NullPointerException here.
            color = view.getTag ().toString ();
            drawView.setColor (color);
            //update ui
            imgView.setImageDrawable (getResources ().getDrawable (R.drawable.paint_pressed));
            // The old button is reset before currPaint moves on, so only the newly tapped button
            // shows pressed.
            currPaint.setImageDrawable (getResources ().getDrawable (R.drawable.paint));
            currPaint = (ImageButton) view;
        }
    }

    @Override
    public void onClick(View view) {
        // Exit stops the music and finishes the activity. The id checks below still run
        // afterwards, but none of them matches the exit id.
        if (view.getId () == R.id.exit_btn) {

            if (mp.isPlaying ()) {
                mp.stop ();
            }

            finish ();
        }
        if (view.getId () == R.id.draw_btn) {
            //draw button clicked
            final Dialog brushDialog = new Dialog (this);
            brushDialog.setTitle ("Brush size:");
            brushDialog.setContentView (R.layout.brush_chooser);

            ImageButton fineBtn = brushDialog.findViewById (R.id.fine_brush);
            fineBtn.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick(View v) {
                    drawView.setErase (false);
                    drawView.setBrushSize (fineBrush);
                    drawView.setLastBrushSize (fineBrush);
                    brushDialog.dismiss ();
                    return;
                }
            });

            ImageButton smallBtn = brushDialog.findViewById (R.id.small_brush);
            smallBtn.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick(View v) {
                    drawView.setErase (false);
                    drawView.setBrushSize (smallBrush);
                    drawView.setLastBrushSize (smallBrush);
                    brushDialog.dismiss ();
                    return;
                }
            });

            ImageButton mediumBtn = brushDialog.findViewById (R.id.medium_brush);
            mediumBtn.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick(View v) {
                    drawView.setErase (false);
                    drawView.setBrushSize (mediumBrush);
                    drawView.setLastBrushSize (mediumBrush);
                    brushDialog.dismiss ();
                    return;
                }
            });

            ImageButton largeBtn = brushDialog.findViewById (R.id.large_brush);
            largeBtn.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick(View v) {
                    drawView.setErase (false);
                    drawView.setBrushSize (largeBrush);
                    drawView.setLastBrushSize (largeBrush);
                    brushDialog.dismiss ();
                    return;
                }
            });

            brushDialog.show ();
        } else if (view.getId () == R.id.erase_btn) {
            //switch to erase - choose size
            final Dialog brushDialog = new Dialog (this);
            brushDialog.setTitle ("Eraser size:");
            brushDialog.setContentView (R.layout.brush_chooser);

            ImageButton fineBtn = brushDialog.findViewById (R.id.fine_brush);
            fineBtn.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick(View v) {
                    drawView.setErase (true);
                    drawView.setBrushSize (fineBrush);
                    brushDialog.dismiss ();
                    return;
                }
            });

            ImageButton smallBtn = brushDialog.findViewById (R.id.small_brush);
            smallBtn.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick(View v) {
                    drawView.setErase (true);
                    drawView.setBrushSize (smallBrush);
                    brushDialog.dismiss ();
                    return;
                }
            });

            ImageButton mediumBtn = brushDialog.findViewById (R.id.medium_brush);
            mediumBtn.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick(View v) {
                    drawView.setErase (true);
                    drawView.setBrushSize (mediumBrush);
                    brushDialog.dismiss ();
                    return;
                }
            });

            ImageButton largeBtn = brushDialog.findViewById (R.id.large_brush);
            largeBtn.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick(View v) {
                    drawView.setErase (true);
                    drawView.setBrushSize (largeBrush);
                    brushDialog.dismiss ();
                    return;
                }
            });

            brushDialog.show ();
        } else if (view.getId () == R.id.pause_btn) {
            // The message and the positive action depend on whether the music is playing when the
            // dialog is built. The positive handler checks again because the song can end while
            // the dialog is open.
            AlertDialog.Builder dialog = new AlertDialog.Builder (this);

            dialog.setTitle ("Play - Pause");
            if (mp.isPlaying ()) {

                dialog.setMessage ("Pause the Music?");
                dialog.setPositiveButton ("Yes", new DialogInterface.OnClickListener () {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mp.isPlaying () && mp != null) {
                            mp.pause ();

                            // The icon now offers play, and ManuallyPaused keeps later picker
                            // results from restarting the music.
                            pauseBtn.setImageResource (R.drawable.button_grey_play);

                            ManuallyPaused = true;
                        }
                    }
                });
            } else {
                // Restart goes through playbackground and so plays the song from the beginning,
                // unlike the picker results, which resume with start from the paused position.
                dialog.setMessage ("Restart the Music?");
                dialog.setPositiveButton ("Yes", new DialogInterface.OnClickListener () {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mp != null) {
                            playbackground ();
                            pauseBtn.setImageResource (R.drawable.button_grey_pause);

                            // Clearing ManuallyPaused lets picker results resume the music again.
                            ManuallyPaused = false;
                        }
                    }
                });
            }
            dialog.setNegativeButton ("No", new DialogInterface.OnClickListener () {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel ();
                }
            });
            dialog.show ();
        } else if (view.getId () == R.id.save_btn) {
            AlertDialog.Builder alert = new AlertDialog.Builder (this);
            alert.setTitle ("Save drawing");
            alert.setMessage ("Save drawing to device Gallery?");
            alert.setPositiveButton ("Yes", new DialogInterface.OnClickListener () {
                public void onClick(DialogInterface dialog, int whichButton) {

                    // With the drawing cache on, the view renders itself into a bitmap that
                    // getDrawingCache returns, and that bitmap is what gets saved.
                    drawView.setDrawingCacheEnabled (true);

                    // insertImage stores the bitmap in the shared image store with a random UUID
                    // plus ".png" as its title and "drawing" as its description. It returns the
                    // new entry's URI string, or null when the insert fails.
                    String imgSaved = MediaStore.Images.Media.insertImage (
                            getContentResolver (), drawView.getDrawingCache (),
                            UUID.randomUUID ().toString () + ".png", "drawing");


                    // A null result means the insert failed; either way the user sees a short
                    // toast.
                    if (imgSaved != null) {
                        Toast savedToast = Toast.makeText (getApplicationContext (),
                                "Drawing saved to Gallery!", Toast.LENGTH_SHORT);
                        savedToast.show ();
                    } else {
                        Toast unsavedToast = Toast.makeText (getApplicationContext (),
                                "Sorry could not save the image.", Toast.LENGTH_SHORT);
                        unsavedToast.show ();

                    }

                    // Freed after every save attempt, so the next save builds a fresh bitmap of
                    // the current canvas.
                    drawView.destroyDrawingCache ();
                }
            });
            alert.setNegativeButton ("Cancel", new DialogInterface.OnClickListener () {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel ();
                }
            });

            alert.show ();
        }

        // Picking a photo pauses the music first, and PlayerPaused records that this pause came
        // from here so onActivityResult can resume the music. If the picker is cancelled, no case
        // there runs and the music stays paused.
        if (view.getId () == R.id.open_btn) {

            if (mp.isPlaying () && mp != null) {
                // Pause only if the music is playing
                mp.pause ();

                pauseBtn.setImageResource (R.drawable.button_grey_play);
                PlayerPaused = true;  // paused because open
            }

            Intent photoPickerIntent = new Intent (Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult (photoPickerIntent, RESULT_LOAD_IMG);
        }

        // The color picker activity follows the same pause rule; its chosen color comes back
        // through onActivityResult under RESULT_GET_COLOR.
        if (view.getId () == R.id.color_btn) {

            if (mp.isPlaying () && mp != null) {  // Pause only if the music is playing
                mp.pause ();

                pauseBtn.setImageResource (R.drawable.button_grey_play);
                PlayerPaused = true;  // paused because colors
            }

            Intent colorPickerIntent = new Intent (this, ColorPicker.class);
            startActivityForResult (colorPickerIntent, RESULT_GET_COLOR);
        }

        // Every canvas choice clears the strokes with startNew before setting the background.
        // image0 leaves a plain white canvas and does not change WhichDrawing, while image1 to
        // image9 set a template and record its number.
        if (view.getId () == R.id.new_btn) {
            //new button
            final Dialog imageDialog = new Dialog (this);
            imageDialog.setTitle ("Select New Canvas");
            imageDialog.setContentView (R.layout.image_chooser);
            ImageButton image0 = imageDialog.findViewById (R.id.image0);
            image0.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick(View v) {
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);

                    imageDialog.dismiss ();
                }
            });

            ImageButton image1 = imageDialog.findViewById (R.id.image1);
            image1.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick(View v) {
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);

                    drawView.setBackgroundResource (R.drawable.image1);
                    WhichDrawing = 1;
                    imageDialog.dismiss ();
                }
            });

            ImageButton image2 = imageDialog.findViewById (R.id.image2);
            image2.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick(View v) {
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);

                    drawView.setBackgroundResource (R.drawable.image2);
                    WhichDrawing = 2;
                    imageDialog.dismiss ();
                }
            });

            ImageButton image3 = imageDialog.findViewById (R.id.image3);
            image3.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick(View v) {
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);

                    drawView.setBackgroundResource (R.drawable.image3);
                    WhichDrawing = 3;
                    imageDialog.dismiss ();
                }
            });

            ImageButton image4 = imageDialog.findViewById (R.id.image4);
            image4.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick(View v) {
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);

                    drawView.setBackgroundResource (R.drawable.image4);
                    WhichDrawing = 4;
                    imageDialog.dismiss ();
                }
            });

            ImageButton image5 = imageDialog.findViewById (R.id.image5);
            image5.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick(View v) {
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);

                    drawView.setBackgroundResource (R.drawable.image5);
                    WhichDrawing = 5;
                    imageDialog.dismiss ();
                }
            });

            ImageButton image6 = imageDialog.findViewById (R.id.image6);
            image6.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick(View v) {
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);

                    drawView.setBackgroundResource (R.drawable.image6);
                    WhichDrawing = 6;
                    imageDialog.dismiss ();
                }
            });

            ImageButton image7 = imageDialog.findViewById (R.id.image7);
            image7.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick(View v) {
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);

                    drawView.setBackgroundResource (R.drawable.image7);
                    WhichDrawing = 7;
                    imageDialog.dismiss ();
                }
            });

            ImageButton image8 = imageDialog.findViewById (R.id.image8);
            image8.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick(View v) {
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);

                    drawView.setBackgroundResource (R.drawable.image8);
                    WhichDrawing = 8;
                    imageDialog.dismiss ();
                }
            });

            ImageButton image9 = imageDialog.findViewById (R.id.image9);
            image9.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick(View v) {
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);

                    drawView.setBackgroundResource (R.drawable.image9);
                    WhichDrawing = 9;
                    imageDialog.dismiss ();
                }
            });
            imageDialog.show ();
        } // end new button

        if (view.getId () == R.id.next_btn) {
            // Moves to the next template and wraps after the last: from 9, 9 + 1 exceeds 9, so
            // Selected becomes 1; from 4 it becomes 5.
            int Selected = WhichDrawing + 1 <= 9 ? WhichDrawing + 1 : 1;

            // Each case clears the strokes before the new background goes on, and stores the
            // number it shows back into WhichDrawing.
            switch (Selected) {

                case 1:
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);
                    drawView.setBackgroundResource (R.drawable.image1);
                    WhichDrawing = 1;
                    break;
                case 2:
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);
                    drawView.setBackgroundResource (R.drawable.image2);
                    WhichDrawing = 2;
                    break;
                case 3:
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);
                    drawView.setBackgroundResource (R.drawable.image3);
                    WhichDrawing = 3;
                    break;
                case 4:
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);
                    drawView.setBackgroundResource (R.drawable.image4);
                    WhichDrawing = 4;
                    break;
                case 5:
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);
                    drawView.setBackgroundResource (R.drawable.image5);
                    WhichDrawing = 5;
                    break;
                case 6:
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);
                    drawView.setBackgroundResource (R.drawable.image6);
                    WhichDrawing = 6;
                    break;
                case 7:
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);
                    drawView.setBackgroundResource (R.drawable.image7);
                    WhichDrawing = 7;
                    break;
                case 8:
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);
                    drawView.setBackgroundResource (R.drawable.image8);
                    WhichDrawing = 8;
                    break;
                case 9:
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);
                    drawView.setBackgroundResource (R.drawable.image9);
                    WhichDrawing = 9;
                    break;
            }  // end switch
        } // end Next button

        if (view.getId () == R.id.prev_btn) {
            // Unlike Next, Previous does not wrap. From 1 the decrement gives 0, the check lifts
            // Selected to 1, and case 1 resets WhichDrawing to 1, so image 1 is shown again with
            // its strokes cleared.
            WhichDrawing--;
            int Selected = WhichDrawing >= 1 ? WhichDrawing : 1;

            switch (Selected) {

                case 1:
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);
                    drawView.setBackgroundResource (R.drawable.image1);
                    WhichDrawing = 1;
                    break;
                case 2:
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);
                    drawView.setBackgroundResource (R.drawable.image2);
                    WhichDrawing = 2;
                    break;
                case 3:
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);
                    drawView.setBackgroundResource (R.drawable.image3);
                    WhichDrawing = 3;
                    break;
                case 4:
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);
                    drawView.setBackgroundResource (R.drawable.image4);
                    WhichDrawing = 4;
                    break;
                case 5:
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);
                    drawView.setBackgroundResource (R.drawable.image5);
                    WhichDrawing = 5;
                    break;
                case 6:
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);
                    drawView.setBackgroundResource (R.drawable.image6);
                    WhichDrawing = 6;
                    break;
                case 7:
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);
                    drawView.setBackgroundResource (R.drawable.image7);
                    WhichDrawing = 7;
                    break;
                case 8:
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);
                    drawView.setBackgroundResource (R.drawable.image8);
                    WhichDrawing = 8;
                    break;
                case 9:
                    drawView.startNew ();
                    drawView.setBackgroundColor (Color.WHITE);
                    drawView.setBackgroundResource (R.drawable.image9);
                    WhichDrawing = 9;
                    break;
            }  // end switch
        } // end Prev button
    }

    /**
     * Back stops the music if it is playing and ends the whole process with System.exit, so no
     * further lifecycle callbacks run on that path; the home check works the same way. Every other
     * key returns false without calling the superclass, which marks it as not handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // stop the music and exit on back or home

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mp.isPlaying ()) {
                mp.stop ();
            }

            System.exit (0);
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            if (mp.isPlaying ()) {
                mp.stop ();
            }

            System.exit (0);
        }
        return false;
    }

    /**
     * Leaving the foreground pauses the music and shows the play icon; PlayerPaused and
     * ManuallyPaused are left as they were.
     */
    protected void onPause() {
        super.onPause ();

        if (mp != null) {
            mp.pause ();
        }

        if (mp.isPlaying ()) {
            mp.pause ();
        }

        pauseBtn.setImageResource (R.drawable.button_grey_play);
    }

    /** The exit button only stops the player, so it is released here, when the activity ends. */
    @Override
    protected void onDestroy() {
        super.onDestroy ();
        mp.release ();
    }

    /**
     * Called when the song plays to its end. Nothing here restarts it, so only the icon switches
     * to play, and the pause dialog then offers a restart.
     */
    public void onCompletion(MediaPlayer player) {
        pauseBtn.setImageResource (R.drawable.button_grey_play);
    }

    /**
     * Runs when a started activity returns. A cancelled result skips every case, so a picker
     * closed without a choice leaves the music paused. The color and coloring cases read the
     * intent's extras and return early, without resuming the music, when there are none.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult (requestCode, resultCode, intent);

        if (resultCode != RESULT_CANCELED) {

            switch (requestCode) {

                // The coloring result only resumes the music; its extras are checked for presence
                // but not read.
                case RESULT_COLORING:
                    final Bundle returnBundle3 = intent.getExtras ();

                    if (returnBundle3 == null) {
                        //RETURNED DATA MISSING
                        return;
                    }

                    //if we are in PAUSED STATE then RE-START the MUSIC
                    if (PlayerPaused && !ManuallyPaused) {
                        mp.start ();
                        pauseBtn.setImageResource (R.drawable.button_grey_pause);
                    }
                    break;
                case RESULT_GET_COLOR:
                    final Bundle returnBundle2 = intent.getExtras ();

                    if (returnBundle2 == null) {
                        //RETURNED DATA MISSING
                        return;
                    }
                    // The chosen color arrives as a string under the "ColorIs" key and goes to the
                    // drawing view the same way a palette tag does in paintClicked.
                    String colorIs = returnBundle2.getString ("ColorIs");
                    drawView.setColor (colorIs);

                    //if we are in PAUSED STATE then RE-START the MUSIC
                    if (PlayerPaused && !ManuallyPaused) {
                        mp.start ();
                        pauseBtn.setImageResource (R.drawable.button_grey_pause);
                    }
                    break;
                case RESULT_LOAD_IMG:

                    if (resultCode != RESULT_CANCELED) {
                        // The picked item's URI is turned into a file path through its DATA
                        // column. The query returns the row for that item, moveToFirst positions
                        // the cursor on it, and the path is read before the cursor is closed.
                        Uri selectedImage = intent.getData ();

                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver ().query (selectedImage,
                                filePathColumn, null, null, null);
                        cursor.moveToFirst ();
                        int columnIndex = cursor.getColumnIndex (filePathColumn[0]);
                        String picturePath = cursor.getString (columnIndex);
                        cursor.close ();

                        // decode the picked file and use it as the canvas background
                        Bitmap icon = BitmapFactory.decodeFile (picturePath);
                        // decodeFile returns null when the file cannot be decoded. Building the
                        // BitmapDrawable with the app's resources makes it take the display
                        // density from them.
                        Drawable drawable = new BitmapDrawable (getResources (), icon);
                        Editing = true;  // indicate to SAVE that we're editing a PHOTO file

                        // Strokes are cleared before the photo goes on, so drawing starts empty
                        // over it. WhichDrawing keeps its template number, so Next and Previous
                        // return to templates 1 to 9.
                        drawView.startNew ();

                        drawView.setBackgroundColor (Color.WHITE);
                        drawView.setBackgroundDrawable (drawable);

                        // Same rule as the other results: music paused by opening the picker
                        // resumes from its position, while music paused through the pause dialog
                        // stays off.
                        if (PlayerPaused && !ManuallyPaused) {
                            mp.start ();
                            pauseBtn.setImageResource (R.drawable.button_grey_pause);
                        }
                    }
                    break;

            } // end switch
        }
    }

}
