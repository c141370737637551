// Stand-in for Google Play's licensing library, which no registry serves: the answers that
// LicenseChecker gives.
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 1;
    int RETRY = 2;
}
