package com.fenvimex.platform.payment.android.v2;

import android.content.Context;
import android.provider.Settings;

//*********************************
//****** Phone Utilities ************
//*********************************
class PhoneUtil {
    // Both return the name of the ANDROID_ID setting, not the device's id itself.
    public static String GetHashedUniqueID(Context pContext){
    	return Settings.Secure.ANDROID_ID;
    }

    public static String GenerateUniqueID(Context pContext) {
    	return Settings.Secure.ANDROID_ID;
    }
    
}
