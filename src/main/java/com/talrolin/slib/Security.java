package com.talrolin.slib;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's data was signed by the private key that belongs to the app's public
 * key: an RSA key in Base64 X.509 form, a SHA1withRSA signature in Base64. BillingManager hands
 * it the key given to setSkuDetails.
 */
class Security
{
	private static final String TAG = "IABUtil/Security";
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	/**
	 * Returns true only when signature is a valid signature of signedData under base64PublicKey.
	 * Missing data or a bad signature gives false.
	 * @throws IOException when the key cannot be read as a Base64 X.509 RSA public key
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
			throws IOException
	{
		if (isEmpty(signedData) || isEmpty(base64PublicKey) || isEmpty(signature))
		{
			Log.w(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		PublicKey key = generatePublicKey(base64PublicKey);
		return verify(key, signedData, signature);
	}

	private static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException
	{
		try
		{
			byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		}
		catch (NoSuchAlgorithmException e)
		{
			// RSA is always there, so this is not a key fault
			throw new RuntimeException(e);
		}
		catch (InvalidKeySpecException | IllegalArgumentException e)
		{
			throw new IOException("Invalid key specification: " + e);
		}
	}

	private static boolean verify(PublicKey publicKey, String signedData, String signature)
	{
		byte[] signatureBytes;
		try
		{
			signatureBytes = Base64.decode(signature, Base64.DEFAULT);
		}
		catch (IllegalArgumentException e)
		{
			Log.w(TAG, "Base64 decoding failed.");
			return false;
		}
		try
		{
			Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
			signatureAlgorithm.initVerify(publicKey);
			signatureAlgorithm.update(signedData.getBytes("UTF-8"));
			if (!signatureAlgorithm.verify(signatureBytes))
			{
				Log.w(TAG, "Signature verification failed.");
				return false;
			}
			return true;
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
		catch (InvalidKeyException e)
		{
			Log.w(TAG, "Invalid key specification.");
		}
		catch (SignatureException | IOException e)
		{
			Log.w(TAG, "Signature exception.");
		}
		return false;
	}
}
