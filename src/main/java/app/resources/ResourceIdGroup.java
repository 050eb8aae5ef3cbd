/*
 * Holds four fixed int constants for other code to read.
 */
package app.resources;

public final class ResourceIdGroup {
    /**
     * As compile-time constants, these values are inlined into code that references them.
     */
    public static final int resIdA = 2131689476;
    public static final int resIdB = 2131689804;
    public static final int resIdC = 2131689816;
    public static final int resIdD = 2131689817;
}
