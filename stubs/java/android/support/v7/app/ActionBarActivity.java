package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for the old support library's ActionBarActivity (com.android.support:appcompat-v7,
 * which no registry serves here): an Activity whose support action bar is the framework one.
 */
public class ActionBarActivity extends Activity {

    public ActionBar getSupportActionBar() {
        // This returns the framework ActionBar, whereas appcompat returns its own
        // android.support.v7.app.ActionBar type.
        return getActionBar();
    }
}
