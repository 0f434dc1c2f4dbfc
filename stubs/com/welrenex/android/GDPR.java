// Stand-in for the WelreNex ad SDK: whether GDPR applies to the user.
package com.welrenex.android;

public enum GDPR {
    DOES_NOT_APPLY,
    APPLIES
}
