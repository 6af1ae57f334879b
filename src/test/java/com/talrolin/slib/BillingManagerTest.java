/*
 * Runs BillingManager on a bare Robolectric activity with a listener that logs each callback as a
 * string in calls, so each test asserts the exact order of callbacks. setUp registers the
 * igt.500coins SKU and idles the main looper, which leaves "ready" and "0 purchases" at the head
 * of every log. Purchases are fed straight into onPurchasesUpdated with an OK result. One test
 * checks that a purchase signed with a freshly generated key is never granted under either key
 * setting. The other checks that a cancelled flow and an OK answer without a list are both
 * reported as failures.
 */
package com.talrolin.slib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

	private final List<String> calls = new ArrayList<String>();
	private BillingManager manager;

	@Before
	public void setUp() {
		// setup() drives the activity to resumed; the same activity fills both constructor
		// arguments.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		manager = new BillingManager(activity, activity, new BillingManager.BillingUpdatesListener() {
			public void onBillingClientSetupFinished() {
				calls.add("ready");
			}
			public void PurchaseStarted(String sku) {
				calls.add("started " + sku);
			}
			public void PurchaseStatusFailed(String message) {
				calls.add("failed " + message);
			}
			public void onPurchasesUpdated(List<Purchase> purchases) {
				calls.add(purchases.size() + " purchases");
			}
			public void onConsumeFinished(String sku, int result) {
				calls.add("consumed " + sku);
			}
		});
		manager.addSkuIDs("igt.500coins", true);
		idle();
	}

	private static void idle() {
		// Runs the tasks queued on the main thread, so callbacks posted there are in calls before
		// any assertion.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** A purchase of 500 coins, signed with a key that is not the app's. */
	private static Purchase forgedPurchase() throws Exception {
		// purchaseState 0 in the JSON the signature covers.
		String json = "{\"productId\":\"igt.500coins\",\"purchaseToken\":\"t1\",\"purchaseState\":0}";
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A new 2048-bit pair on each call, so the signature matches no key the manager holds.
		generator.initialize(2048);
		PrivateKey key = generator.generateKeyPair().getPrivate();
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		// The signature covers the exact UTF-8 bytes of the JSON that the Purchase carries;
		// NO_WRAP keeps the Base64 on one line.
		signature.update(json.getBytes("UTF-8"));
		return new Purchase(json, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
	}

	private void deliver(Purchase purchase) {
		manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
				purchase == null ? null : Collections.singletonList(purchase));
		idle();
	}

	@Test
	public void noPurchaseIsGrantedWithoutTheAppsKeyOrWithAnUnreadableOne() throws Exception {
		manager.setSkuDetails(""); // the game has no licence key
		deliver(forgedPurchase());
		manager.setSkuDetails("bm90IGEga2V5"); // Base64, but no RSA key
		deliver(forgedPurchase());
		// Each delivery logs zero purchases after setUp's two entries, so neither forged purchase
		// got through.
		assertEquals(List.of("ready", "0 purchases", "0 purchases", "0 purchases"), calls);
		assertFalse(manager.getisAnyPurchaseMade());
	}

	@Test
	public void aCancelledFlowAndAnUnknownAnswerReportFailure() {
		manager.initiatePurchaseFlow("igt.500coins");
		idle();
		// The OK answer without a list logs the unknown-resultCode failure; the cancelled-flow
		// failure comes from starting the flow.
		deliver(null); // OK without a list
		assertEquals(List.of("ready", "0 purchases", "started igt.500coins",
				"failed user cancelled the purchase flow", "failed Got unknown resultCode"), calls);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The manager also shows an alert whose message is checked here.
		assertEquals("Purchase Failed", Shadows.shadowOf(alert).getMessage().toString());
	}
}
