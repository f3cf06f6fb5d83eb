// Stand-in for Google Play Market Billing v2 (outside service, shut down): the service's remote interface.
// Nothing binds to it, so the project's BillingService stays unconnected and billing is unsupported.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

public interface IMarketBillingService {

    Bundle sendBundle(Bundle request) throws RemoteException;
}
