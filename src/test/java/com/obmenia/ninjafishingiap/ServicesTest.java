/*
 * Checks the native-facing methods that reach social login and posting, analytics, ads and offers,
 * game services, tweets and the game server. Each test calls them through Game.call, then reads
 * the native log or the per-tag log each service writes. Failures are injected through
 * Facebook.failNextCall and cancelNextCall, and rewards through TapjoyConnect.awardTapPoints and
 * AdColony.setNextReward. Promotion checks finish asynchronously and are polled by
 * checkPromoAndEvent.
 */
package com.obmenia.ninjafishingiap;

import static com.obmenia.ninjafishingiap.Game.call;
import static com.obmenia.ninjafishingiap.Game.log;
import static com.obmenia.ninjafishingiap.Game.nativeLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.jirbo.adcolony.AdColony;
import com.obmenia.ninjafishing.DialogError;
import com.obmenia.ninjafishing.Facebook;
import com.obmenia.ninjafishing.FacebookError;
import com.obmenia.ninjafishing.R;
import com.obmenia.server.GameServer;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Login tells the native game onAuthSucced. The session stays valid in a newly launched
     * activity, so it is kept beyond the activity.
     */
    @Test
    public void facebookLoginSavesTheSessionAndTellsTheNativeGame() throws Exception {
        Game.start();
        assertFalse((Boolean) call("isSessionValid"));
        call("loginFacebook");
        assertEquals(Arrays.asList("onAuthSucced []"), nativeLog());
        assertTrue((Boolean) call("isSessionValid"));

        Game.launch(new Intent());
        assertTrue((Boolean) call("isSessionValid"));
    }

    @Test
    public void failedOrCancelledLoginGivesTheGuiBack() throws Exception {
        Game.start();
        Facebook.failNextCall(new FacebookError("denied"));
        loginGivesTheGuiBack();
        Facebook.failNextCall(new DialogError("no network"));
        loginGivesTheGuiBack();
        Facebook.cancelNextCall();
        loginGivesTheGuiBack();
        assertFalse((Boolean) call("isSessionValid"));
    }

    /**
     * Looks only at the native calls this login made, starting from the log size taken before it.
     */
    private static void loginGivesTheGuiBack() throws Exception {
        int before = nativeLog().size();
        call("loginFacebook");
        List<String> reached = nativeLog().subList(before, nativeLog().size());
        assertTrue(reached.contains("reenableGUI []"));
        assertFalse(reached.contains("onAuthSucced []"));
    }

    @Test
    public void wallPostsPostTheGameLinkOrGiveTheGuiBack() throws Exception {
        Game.start();
        call("setUrlStrings", "http://game.example/", "http://review.example/");
        // Accepting posts with the first string given to setUrlStrings as the link.
        call("showWallPostAlert");
        GameTest.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(log("Facebook").get(0).contains("link=http://game.example/"));

        // The score appears in the alert message, and declining re-enables the GUI.
        call("showWallPostScoreAlert", 120);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("120"));
        GameTest.press(DialogInterface.BUTTON_NEGATIVE);

        call("showWallPostAlert");
        // A failed post also re-enables the GUI; only the successful post sent wallPostCompleted.
        Facebook.failNextCall(new FacebookError("expired"));
        GameTest.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("wallPostCompleted []", "reenableGUI []", "reenableGUI []"), nativeLog());
    }

    @Test
    public void analyticsGetTheEventsViewsAndNativeCrash() throws Exception {
        Game.start();
        call("flurryLogEvent", "caught_shark");
        call("nativeCrashed");
        call("sendGAIEvent", "shop", "buy", "rod");
        call("sendGAIView", "/shop");
        // The Flurry session starts during Game.start, and a native crash is reported as an error
        // with that name, message and library.
        assertEquals(Arrays.asList("session started: YOUR_FLURRY_APP_KEY", "event: caught_shark",
                "error: NativeCrash, The native game crashed, NinjaFishingLib"), log("FlurryAgent"));
        assertEquals(Arrays.asList("event: shop, buy, rod", "view: /shop"), log("EasyTracker"));
    }

    @Test
    public void adsAndOffersRewardGoldOnlyWhenEarned() throws Exception {
        Game.start();
        // With interstitials disallowed, show does nothing; only the second show is logged.
        call("chartBoostAllowInterstitial", false);
        call("chartBoostShow");
        call("chartBoostAllowInterstitial", true);
        call("chartBoostShow");
        call("chartBoostShowMoreGames");
        assertEquals(Arrays.asList("session started: YOUR_CHARTBOOST_APP_ID, YOUR_CHARTBOOST_APP_SIG",
                "interstitial shown", "more apps shown"), log("Chartboost"));

        call("tapJoyShowOfferWall");
        // No points yet, so nothing is rewarded. After 30 points the next call rewards them, and
        // the one after finds none left.
        call("getIncentives");
        TapjoyConnect.awardTapPoints(30);
        call("getIncentives");
        call("getIncentives");
        // A video with no reward set pays nothing; after setNextReward(20) the next video pays 20.
        call("adColonyShowVideo");
        AdColony.setNextReward(20);
        call("adColonyShowVideo");
        assertEquals(Arrays.asList("rewardGold [30]", "rewardGold [20]"), nativeLog());
        assertEquals(Arrays.asList("offer wall shown"), log("Tapjoy"));
    }

    @Test
    public void playServicesAndTweetsReachTheirServices() throws Exception {
        NinjaFishingGoogleActivity game = Game.start();
        assertTrue((Boolean) call("isGooglePlayServiceAvailable"));
        call("signIntoPlayService");
        call("showAchievements");
        call("showLeaderboards");
        call("submitScore", "depth", 3200);
        call("submitAchievement", "first_fish");
        call("submitIncAchievement", "hundred_fish", 3);
        assertEquals(Arrays.asList("signed in", "achievements shown", "leaderboards shown", "score 3200 on depth",
                "unlocked first_fish", "incremented hundred_fish by 3"), log("GamesClient"));

        // Text, URL and hashtags are each percent-encoded into the tweet intent: space as %20, &
        // as %26, / as %2F, ? as %3F, = as %3D and the comma as %2C, while ! stays.
        call("sendTweet", "Caught a shark & more!", "http://game.example/?a=1", "ninja,fishing");
        assertEquals("https://twitter.com/intent/tweet?text=Caught%20a%20shark%20%26%20more!"
                + "&url=http%3A%2F%2Fgame.example%2F%3Fa%3D1&hashtags=ninja%2Cfishing",
                shadowOf(game).getNextStartedActivity().getDataString());
    }

    /**
     * The check finishes asynchronously, so this polls every 50 ms up to 100 times, about 5 s, and
     * fails if it never finished. Only then is the result pushed to the native game.
     */
    private static void checkPromoAndEvent() throws Exception {
        call("checkPromoAndEventState");
        for (int i = 0; i < 100 && !(Boolean) call("isPromoAndEventCheckComplete"); i++) {
            Thread.sleep(50);
        }
        assertTrue((Boolean) call("isPromoAndEventCheckComplete"));
        call("updatePromoAndEventState");
    }

    @Test
    public void promotionAndEventComeFromTheGameServer() throws Exception {
        NinjaFishingGoogleActivity game = Game.start();
        // Serves the promotion and event JSON at the server URL from resources. It is stopped in
        // finally so a failed check does not leave it running.
        GameServer server = new GameServer(game.getString(R.string.game_server_url),
                "{\"state\": 2, \"title\": \"Sale\", \"message\": \"Half price\", \"bonus\": 100}", "{\"id\": 5, \"popUp\": true}");
        try {
            checkPromoAndEvent();
        } finally {
            server.stop();
        }
        // The promo alert shows the server's title. Accepting the offer pays the bonus of 100,
        // after state 2, event 5 and pop-up true were set.
        call("showDailyPromoAlert");
        assertEquals("Sale", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        call("offerDailyPromo");
        GameTest.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("setPromoState [2]", "setSpecialEvent [5]", "setSpecialEventPopUpState [true]",
                "rewardGold [100]"), nativeLog());
    }

    /**
     * With no server reachable the check still completes, setting state 0, event 0 and no pop-up,
     * and offerDailyPromo then shows no dialog.
     */
    @Test
    public void withoutTheGameServerTheCheckEndsWithNoPromotionOrEvent() throws Exception {
        Game.start();
        checkPromoAndEvent();
        call("offerDailyPromo");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("setPromoState [0]", "setSpecialEvent [0]", "setSpecialEventPopUpState [false]"), nativeLog());
    }
}
