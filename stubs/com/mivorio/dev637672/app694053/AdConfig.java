package com.mivorio.dev637672.app694053;

/**
 * Stand-in for the ad network's settings: only the placements that the app names.
 */
public final class AdConfig {

    private AdConfig() {
    }

    public enum Placement {
        CONTENT
    }
}
