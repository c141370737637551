// Stand-in for Google Play's licensing library, which no registry serves: holds nothing, since
// the stand-in licence server stores no answer.
package com.google.android.vending.licensing;

public class AESObfuscator {
    /**
     * This stub ignores every argument, unlike the library, which derives its key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
