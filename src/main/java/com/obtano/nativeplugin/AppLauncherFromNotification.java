/*
 * Opened when the user taps a notification; it starts the app's launcher activity, found through
 * MNPlugin.GetMainLauncherActivity, and then closes itself.
 */
package com.obtano.nativeplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AppLauncherFromNotification extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        Intent intent = getIntent();

        launchMainActivity(intent); // Launch main activity

        // Finishing right away keeps this activity off the back stack.
        finish(); // finish current activity
    }



    void launchMainActivity(Intent intent)
    {

        Class<?> mainLauncherActivity = MNPlugin.GetMainLauncherActivity(this);
        Log.v(MNPlugin.TAG, "Main Launcher Class : " + mainLauncherActivity);

        Intent i = new Intent(this, mainLauncherActivity);

        // SINGLE_TOP reuses the launcher activity when it is already on top instead of stacking a
        // second copy.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(i);
    }


}
