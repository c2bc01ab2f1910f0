/*
 * Covers in-app purchases through InAppBillingService: failed or unverified purchases, billing
 * that cannot be set up, consumption queued until an inventory query, and completion of owned or
 * newly bought SKUs. Tests call the activity's query and purchase listeners directly with a
 * successful result and an inventory built by owning. They then check native calls, toasts,
 * dialogs, the consumeableIAP queue and saved tokens.
 */
package com.obmenia.ninjafishingiap;

import static com.obmenia.ninjafishingiap.Game.call;
import static com.obmenia.ninjafishingiap.Game.nativeLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.android.vending.billing.InAppBillingService;
import com.obmenia.iap.util.IabResult;
import com.obmenia.iap.util.Inventory;
import com.obmenia.iap.util.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Successful result passed to the listeners; response 0 means OK in the billing API.
     */
    private static final IabResult OK = new IabResult(0, "OK");

    /**
     * Resets InAppBillingService after each test so purchases and settings from one test do not
     * carry into the next.
     */
    @After
    public void userWhoHasNotPaid() {
        InAppBillingService.reset();
    }

    /** An inventory as a query finds it, owning the SKUs that the store holds for this app. */
    private static Inventory owning(NinjaFishingGoogleActivity game, String... skus) throws Exception {
        // Owned SKUs go straight into Inventory's private purchase map. Each is also registered
        // with InAppBillingService so a later consume finds it there.
        Inventory inventory = new Inventory();
        Map<String, Purchase> owned = ReflectionHelpers.getField(inventory, "mPurchaseMap");
        for (String sku : skus) {
            String[] purchase = InAppBillingService.own(game.getPackageName(), sku, "signature");
            owned.put(sku, new Purchase(purchase[0], purchase[1]));
        }
        return inventory;
    }

    @Test
    public void unpaidAndUnverifiedPurchasesFailAndTheTimerGivesTheGuiBack() throws Exception {
        NinjaFishingGoogleActivity game = Game.start();
        // An unpaid purchase shows the progress dialog, then fails at once: the GUI is re-enabled
        // and a toast reports the error.
        call("buyIAP", "gold_pack");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(Arrays.asList("reenableGUI []"), nativeLog());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing: "));

        // A paid purchase whose signature doesn't match fails verification, and the progress
        // dialog stays up.
        InAppBillingService.setPaid("not the store's signature");
        call("buyIAP", "gem_pack");
        assertEquals(Arrays.asList("reenableGUI []", "reenableGUI []"), nativeLog());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Signature verification failed"));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // After the 5.5 s wait and a drained looper, the timer has closed the dialog and sent two
        // more native calls, four in all.
        Thread.sleep(5500);
        Game.idle();
        assertFalse(progress.isShowing());
        assertEquals(4, nativeLog().size());
    }

    @Test
    public void withoutBillingNothingIsBought() throws Exception {
        InAppBillingService.setSupported(false);
        NinjaFishingGoogleActivity game = Game.start();
        // Setup failure is reported in an alert; buy and consume are then ignored and nothing is
        // queued.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Error: Problem setting up in-app billing"));
        call("buyIAP", "gold_pack");
        call("consumeIAP", "gold_pack");
        assertTrue(nativeLog().isEmpty());
        assertTrue(game.consumeableIAP.isEmpty());
    }

    @Test
    public void consumeQueuesTheSkuUntilAQueryFindsItOwned() throws Exception {
        NinjaFishingGoogleActivity game = Game.start();
        // Consuming an SKU not yet known to be owned queues it.
        call("consumeIAP", "gem_pack");
        assertEquals(Arrays.asList("gem_pack"), game.consumeableIAP);

        Inventory inventory = owning(game, "gem_pack", "gold_pack");
        // The same result delivered twice consumes gem_pack once. gold_pack, owned but never
        // queued, is the one purchase left in the store.
        game.consumeQueryListener.onQueryInventoryFinished(OK, inventory);
        game.consumeQueryListener.onQueryInventoryFinished(OK, inventory);
        Game.idle();
        assertTrue(game.consumeableIAP.isEmpty());
        assertEquals(1, Collections.frequency(Game.log("Ninja Fishing"), "Consuming success for gem_pack"));
        assertEquals(1, InAppBillingService.getPurchases(game.getPackageName())
                .getStringArrayList(InAppBillingService.PURCHASE_DATA_LIST).size());
    }

    @Test
    public void ownedAndBoughtSkusCompleteTheirTransactionOnce() throws Exception {
        NinjaFishingGoogleActivity game = Game.start();
        game.mGotInventoryListener.onQueryInventoryFinished(OK, owning(game, "kusanagi", "diamond_drill"));
        // Repeated queries do not complete an SKU again: kusanagi and diamond_drill are completed
        // once each, in inventory order.
        call("queryInventory");
        call("queryInventory");
        assertEquals(Arrays.asList("completeTransaction [kusanagi]", "completeTransaction [diamond_drill]"), nativeLog());

        Purchase bought = owning(game, "gold_pack").getPurchase("gold_pack");
        // A finished purchase completes its transaction and stores its token in NFPrefFile under
        // purchaseToken_ plus the SKU.
        game.mPurchaseFinishedListener.onIabPurchaseFinished(OK, bought);
        assertEquals("completeTransaction [gold_pack]", nativeLog().get(2));
        assertEquals(bought.getToken(), game.getSharedPreferences("NFPrefFile", 0).getString("purchaseToken_gold_pack", null));
    }
}
