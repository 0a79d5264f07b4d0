/*
 * Declares an empty final class in the order package, with no members of its own.
 */
package si.quasara.androidpos.activity.order;

public final class SplitOrderLinesManager$$ExternalSyntheticBackportWithForwarding0 {}
