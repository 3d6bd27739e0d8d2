// Compile-time stand-in for the platform's hidden ITelephony interface, so the caller compiles.
// At run time the platform's own interface is used.
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();
}
