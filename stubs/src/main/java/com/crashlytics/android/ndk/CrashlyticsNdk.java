/*
 * Stand-in for Crashlytics' native-crash kit (com.crashlytics.android.ndk). Accepts and drops.
 */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
