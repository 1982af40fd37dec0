/* Stand-in for Fabric, a crash-report service these machines cannot reach: a kit that Fabric.with starts. */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected Context context;

    void start(Context context) {
        this.context = context;
    }
}
