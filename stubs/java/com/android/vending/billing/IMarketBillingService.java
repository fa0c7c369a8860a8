/*
 * Stand-in for Google Play's market billing service interface (the older version 2 API): one
 * call that takes a request bundle and answers with a response bundle.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IMarketBillingService {
	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	abstract class Stub {
		public static IMarketBillingService asInterface(IBinder binder) {
			// A remote binder gives null, not a proxy.
			return binder instanceof IMarketBillingService ? (IMarketBillingService) binder : null;
		}
	}
}
