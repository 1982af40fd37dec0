/*
 * A single callback through which an implementer is told to request permission.
 */
package com.norrerio.snapshot.listener;

public interface StoragePermissionRequestCallbacks {
    void requestForPermission();
}
