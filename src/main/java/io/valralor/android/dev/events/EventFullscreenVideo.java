package io.valralor.android.dev.events;

/**
 * Posted on App.bus when an article's video enters or leaves full screen.
 */
public class EventFullscreenVideo {
    public enum Type {
        ENTER_FULL_SCREEN, EXIT_FULL_SCREEN
    }

    public final Type type;

    public EventFullscreenVideo(Type type) {
        this.type = type;
    }
}
