/*
 * Application class that carries ACRA's crash report annotation and checks whether this is the
 * lite build.
 */
package com.obmenia.ninjafishing;

import android.app.Application;
import android.util.Log;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", 
formUri = "https://api.zubhium.com/api2/acra/?secret_key=YOUR_SECRET_KEY"
)
public class NinjaFishingApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    public boolean isLiteVersion() {
    	
    	Log.i("NinjaFishingLib", getPackageName());
    	
    	// Lower-casing first means any casing of ninjafishinglite in the package name counts.
    	return getPackageName().toLowerCase().contains("ninjafishinglite");
    }
}
