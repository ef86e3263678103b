// Stand-in for androidx.appcompat's AppCompatActivity: androidx.appcompat is not served by the
// registries reached here. MainActivity and ColorPicker call only android.app.Activity's members,
// so it adds none of its own.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Unlike AndroidX, needs no AppCompat theme.
 */
public class AppCompatActivity extends Activity {
}
