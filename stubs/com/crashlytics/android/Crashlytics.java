/* Stand-in for Crashlytics, a crash-report service these machines cannot reach. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
