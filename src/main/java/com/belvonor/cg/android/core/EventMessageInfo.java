package com.belvonor.cg.android.core;

/**
 * An EventBus event: a payload and the type code that subscribers switch on (for example 500 for
 * an invalid token).
 */
public class EventMessageInfo<T> {
    private final T message;
    private final int type;

    public EventMessageInfo(T message, int type) {
        this.message = message;
        this.type = type;
    }

    public T getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }
}
