/*
 * Checks Security.verifyPurchase against RSA key pairs generated in each test. A purchase JSON
 * signed with SHA1withRSA over its UTF-8 bytes passes only with the matching public key and
 * unchanged data. Keys and signatures go in as Base64 with no line breaks, and the key is the
 * X.509 encoding from getEncoded. Empty, null or non-Base64 input gives false. A key string that
 * decodes but is no RSA key makes the call throw IOException.
 */
package com.talrolin.slib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	private static final String PURCHASE = "{\"productId\":\"coins_1000\",\"purchaseToken\":\"t1\"}";

	private static KeyPair keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	private static String sign(PrivateKey key, String data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	private static String publicKey(KeyPair pair) {
		return Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	@Test
	public void acceptsOnlyPurchasesSignedWithTheAppsKey() throws Exception {
		KeyPair app = keyPair();
		String signature = sign(app.getPrivate(), PURCHASE);
		assertTrue(Security.verifyPurchase(publicKey(app), PURCHASE, signature));
		// Swapping 1000 for 9000 changes the signed bytes, so the old signature no longer matches.
		assertFalse("changed data", Security.verifyPurchase(publicKey(app), PURCHASE.replace("1000", "9000"), signature));
		// A second, fresh key pair signs the same data, so the signature cannot match the app's
		// public key.
		assertFalse("signed by another key", Security.verifyPurchase(publicKey(app), PURCHASE, sign(keyPair().getPrivate(), PURCHASE)));
	}

	@Test
	public void missingOrUnreadablePartsNeverPass() throws Exception {
		KeyPair app = keyPair();
		String key = publicKey(app);
		String signature = sign(app.getPrivate(), PURCHASE);
		assertFalse(Security.verifyPurchase(key, PURCHASE, ""));
		assertFalse(Security.verifyPurchase(key, "", signature));
		assertFalse(Security.verifyPurchase(null, PURCHASE, signature));
		assertFalse("not Base64", Security.verifyPurchase(key, PURCHASE, "%%%"));
		// Only IOException is caught. If the call returns, fail ends the test, and any other
		// exception also fails it.
		try {
			Security.verifyPurchase("bm90IGEga2V5", PURCHASE, signature);
			fail("a key that is no RSA key must be refused");
		} catch (IOException expected) {
		}
	}
}
