package com.elretra.manager.commonmodule.event;

import android.os.Bundle;

/**
 * An EventBus message: what happened (type) and its values.
 */
public class BusEvent {
    private final int type;
    private final Bundle bundle;

    public BusEvent(int type, Bundle bundle) {
        this.type = type;
        this.bundle = bundle;
    }

    public int getType() {
        return type;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
