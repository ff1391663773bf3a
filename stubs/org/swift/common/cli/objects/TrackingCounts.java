// Stand-in for the command-line framework's TrackingCounts (org.swift.common.cli.objects), written from its callers.
package org.swift.common.cli.objects;

/** Counts of successful and failed actions of a run. */
public class TrackingCounts {
    private int good;
    private int bad;

    public void addGood() {
        good++;
    }

    public void addBad() {
        bad++;
    }

    public boolean noBad() {
        return bad == 0;
    }

    public int getGood() {
        return good;
    }

    public int getBad() {
        return bad;
    }
}
