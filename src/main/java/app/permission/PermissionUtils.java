/*
 * Declares an empty final class whose private constructor stops code outside it from creating
 * instances.
 */
package app.permission;

public final class PermissionUtils {

    private PermissionUtils() {
    }
}
