// Stand-in for the WelreNex ad SDK's engine values: demo mode is off unless a test sets it.
package com.welrenex.engine;

public class CoreValues {
    public static boolean demoMode;

    public static boolean isDemoMode() {
        return demoMode;
    }
}
