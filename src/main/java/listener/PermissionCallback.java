/*
 * Receives the outcome of a permission request: granted, denied, or denied for good.
 */
package listener;

public interface PermissionCallback {
    void permissionGranted();

    void permissionDenied();

    void permissionForeverDenied();
}
