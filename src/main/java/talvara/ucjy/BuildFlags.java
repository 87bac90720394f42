/*
 * Holds a compile-time switch that keeps debug behaviour turned off.
 */
package talvara.ucjy;

public final class BuildFlags {
    public static final boolean DEBUG = false;
}
