/*
 * Checks that NFPlayerData turns the current activity's "UserData" preferences into JSON, or into
 * "-1" when nothing is saved. Keys ending in _n fill index n of an array.
 */
package com.obtano.nfplayerdata;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NFPlayerDataTest {

    @Before
    public void engineActivity() {
        // Runs before each test, so every test starts with a fresh activity and empty preferences.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void nothingSavedIsMinusOne() {
        assertEquals("-1", new NFPlayerData().NFDataAsJSON());
    }

    @Test
    public void savedUserDataComesBackAsJsonWithDoublesReadAsLongBits() {
        UnityPlayer.currentActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit()
                .putString("version", "2.8.6")
                .putInt("money", 1500)
                .putInt("upgrades_2", 7)
                .putLong("drillingFuel", Double.doubleToRawLongBits(0.75))
                .putLong("buildingStartBuildTime_1", Double.doubleToRawLongBits(1.5e9))
                .commit();

        JsonObject data = JsonParser.parseString(new NFPlayerData().NFDataAsJSON()).getAsJsonObject();

        assertEquals("2.8.6", data.get("version").getAsString());
        assertEquals(1500, data.get("money").getAsInt());
        // upgrades_2 becomes element 2 of a 300-element "upgrades" array.
        assertEquals(300, data.getAsJsonArray("upgrades").size());
        assertEquals(7, data.getAsJsonArray("upgrades").get(2).getAsInt());
        // 0.75 fits a float exactly, so a delta of 0 is enough.
        assertEquals(0.75f, data.get("drillingFuel").getAsFloat(), 0f);
        // buildingStartBuildTime_1 comes back at index 1 as the full double 1.5e9.
        assertEquals(1.5e9, data.getAsJsonArray("buildingStartBuildTime").get(1).getAsDouble(), 0);
    }
}
