package com.quavelix.puradsifm.utils;

public class Constants {

    /**
     * Picker changes and play/pause presses since the last interstitial request.
     */
    public static int noOfClick;

    public static CurrentScreen currentScreen;

    public enum CurrentScreen {
        STATIONS, NONE
    }
}
