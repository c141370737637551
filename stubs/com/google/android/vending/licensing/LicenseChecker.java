// Stand-in for Google Play's licensing library and the Play licensing service behind it, which
// no registry serves: the service always refuses, so every check answers NOT_LICENSED.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /**
     * This stub answers at once on the calling thread, unlike the library, which asks the Play
     * service and answers later.
     */
    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
