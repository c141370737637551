// Stand-in for Google Play's licensing library, which no registry serves: keeps no licence
// state, since the stand-in licence server never allows.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    /**
     * This stub ignores both arguments and keeps no stored licence state.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
