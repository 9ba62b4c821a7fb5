// Stand-in for hookedonplay DecoView (com.hookedonplay.decoviewlib.events.DecoEvent); the library is not served here.
// An event DecoView runs after its delay: show (or hide) the series, or move one series to a new position.
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {

    public enum EventType {
        /** Shows the series (or hides them when built with show = false). */
        EVENT_SHOW,
        /** Moves one series to a new position; made by Builder(float). */
        EVENT_MOVE
    }

    public interface ExecuteEventListener {
        void onEventStart(DecoEvent decoEvent);

        void onEventEnd(DecoEvent decoEvent);
    }

    /** Duration of an event built without setDuration (the stand-in's own choice). */
    public static final long DEFAULT_DURATION = 1000L;

    private final EventType eventType;
    private final boolean show;
    private final float endPosition;
    private final int index;
    private final long delay;
    private final long duration;
    private final ExecuteEventListener listener;

    private DecoEvent(Builder b) {
        eventType = b.eventType;
        show = b.show;
        endPosition = b.endPosition;
        index = b.index;
        delay = b.delay;
        duration = b.duration;
        listener = b.listener;
    }

    // Read by DecoView.
    public EventType getEventType() {
        return eventType;
    }

    public boolean isShow() {
        return show;
    }

    public float getEndPosition() {
        return endPosition;
    }

    /** -1: every series. */
    public int getIndex() {
        return index;
    }

    public long getDelay() {
        return delay;
    }

    public long getDuration() {
        return duration;
    }

    public ExecuteEventListener getListener() {
        return listener;
    }

    public static class Builder {
        private final EventType eventType;
        private final boolean show;
        private final float endPosition;
        private int index = -1;
        private long delay = 0L;
        private long duration = DEFAULT_DURATION;
        private ExecuteEventListener listener;

        public Builder(EventType eventType, boolean show) {
            this.eventType = eventType;
            this.show = show;
            this.endPosition = 0f;
        }

        public Builder(float endPosition) {
            this.eventType = EventType.EVENT_MOVE;
            this.show = true;
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setListener(ExecuteEventListener listener) {
            this.listener = listener;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
