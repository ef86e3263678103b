/*
 * Three seek bars mix a red, green and blue value, and a preview view shows that colour as its
 * background on every change. The OK button turns the bars' current values into a hex colour
 * string, returns it with RESULT_OK and closes the screen. The activity is the one listener for
 * all three bars, and each change rereads all of them, so it never matters which bar moved.
 */
package com.fensazo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen behind the Color button: red, green and blue sliders mix a colour, which the button
 * returns to MainActivity as the "ColorIs" extra, "#RRGGBB". Back returns RESULT_CANCELED.
 */
public class ColorPicker extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    private SeekBar redBar, greenBar, blueBar;
    private View colorPreview;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.color_picker);

        redBar = findViewById (R.id.red_bar);
        greenBar = findViewById (R.id.green_bar);
        blueBar = findViewById (R.id.blue_bar);
        colorPreview = findViewById (R.id.color_preview);
        redBar.setOnSeekBarChangeListener (this);
        greenBar.setOnSeekBarChangeListener (this);
        blueBar.setOnSeekBarChangeListener (this);
        // Called once by hand so the preview shows the bars' starting values before any bar moves;
        // its arguments are unused.
        onProgressChanged (redBar, redBar.getProgress (), false);

        findViewById (R.id.color_ok).setOnClickListener (new OnClickListener () {
            @Override
            public void onClick(View v) {
                Intent result = new Intent ();
                // %02X gives each value two upper-case hex digits, so progress 0x20, 0x80 and 0xC0
                // gives "#2080C0", a form Color.parseColor accepts.
                result.putExtra ("ColorIs", String.format ("#%02X%02X%02X", redBar.getProgress (),
                        greenBar.getProgress (), blueBar.getProgress ()));
                setResult (RESULT_OK, result);
                finish ();
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        colorPreview.setBackgroundColor (Color.rgb (redBar.getProgress (), greenBar.getProgress (),
                blueBar.getProgress ()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
