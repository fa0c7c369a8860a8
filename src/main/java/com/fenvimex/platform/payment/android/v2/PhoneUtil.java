/*
 * Reads the device's ANDROID_ID, raw or hashed with SHA-1 into hex.
 */
package com.fenvimex.platform.payment.android.v2;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;

//*********************************
//****** Phone Utilities ************
//*********************************
class PhoneUtil {
    // The device's ANDROID_ID, and its SHA-1 hash in hex.
    public static String GetHashedUniqueID(Context pContext){
    	try {
    		// String.valueOf turns a null ID into the text "null", which is then hashed.
    		byte[] digest = MessageDigest.getInstance("SHA-1").digest(String.valueOf(GenerateUniqueID(pContext)).getBytes("UTF-8"));
    		// BigInteger drops leading zero bytes, and %040x pads the hex back to 40 digits.
    		return String.format("%040x", new BigInteger(1, digest));
    	} catch (Exception e) {
    		// Any failure gives an empty string instead of an exception.
    		return "";
    	}
    }

    public static String GenerateUniqueID(Context pContext) {
    	return Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
}
