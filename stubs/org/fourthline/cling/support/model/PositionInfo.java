// Stand-in for Cling's PositionInfo (Cling is not served): track length, elapsed time and URI of what a renderer plays.
package org.fourthline.cling.support.model;

public class PositionInfo {

    private final long trackDurationSeconds;
    private final long relTimeSeconds;
    private final String trackURI;

    /**
     * Takes whole seconds; Cling's PositionInfo takes time strings, track number and metadata, and
     * parses seconds from them.
     */
    public PositionInfo(long trackDurationSeconds, long relTimeSeconds, String trackURI) {
        this.trackDurationSeconds = trackDurationSeconds;
        this.relTimeSeconds = relTimeSeconds;
        this.trackURI = trackURI;
    }

    public long getTrackDurationSeconds() {
        return trackDurationSeconds;
    }

    public long getTrackElapsedSeconds() {
        return relTimeSeconds;
    }

    public String getTrackURI() {
        return trackURI;
    }

    private static String clock(long seconds) {
        return String.format(java.util.Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    @Override
    public String toString() {
        return "(PositionInfo) " + clock(relTimeSeconds) + " / " + clock(trackDurationSeconds) + " " + trackURI;
    }
}
