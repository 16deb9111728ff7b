/*
 * Keeps, for each numeric notification id, a list of delegates in one shared, lazily created
 * instance. Every method is synchronized, so registrations from different threads are serialized.
 * A delegate registered twice for the same id is kept once.
 */
package com.velsatro.vmobile;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide observer hub: delegates register and unregister for a numeric notification id.
 */
public class NotificationCenter {

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static NotificationCenter instance;

    private final SparseArray<List<NotificationCenterDelegate>> observers = new SparseArray<List<NotificationCenterDelegate>>();

    /**
     * This method is synchronized on the class, so two threads calling it for the first time at
     * once still share a single instance.
     */
    public static synchronized NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    public synchronized void addObserver(NotificationCenterDelegate observer, int id) {
        List<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<NotificationCenterDelegate>();
            observers.put(id, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /**
     * Removing from an id that was never registered does nothing, and an emptied list stays in the
     * array.
     */
    public synchronized void removeObserver(NotificationCenterDelegate observer, int id) {
        List<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }
}
