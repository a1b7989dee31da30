// Stand-in for Baidu speech's EventManagerFactory (com.baidu.speech), which no registry serves.
package com.baidu.speech;

import android.content.Context;

public final class EventManagerFactory {

    private EventManagerFactory() {
    }

    public static EventManager create(Context context, String name) {
        // The manager returned here has no send or listener methods and does nothing, whereas the
        // Baidu speech SDK's EventManager takes commands through send and reports through
        // registered listeners.
        return new EventManager() {
        };
    }
}
