// Stand-in for ExoPlayer's DefaultBandwidthMeter (ExoPlayer is not served by the registry). Nothing in
// this app reads a bandwidth estimate, so it measures nothing: the factories only take it.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
