package com.obrelia.mplframework.events;

/**
 * Posted on the EventBus after a consent setting is saved, so that subscribers read the new
 * value: 100 for the functional cookies, 101 for the analytics and performance ones.
 */
public class SettingsOptionEvent {

    private final int option;

    public SettingsOptionEvent(int option) {
        this.option = option;
    }

    public int getOption() {
        return option;
    }
}
