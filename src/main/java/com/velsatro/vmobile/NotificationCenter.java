package com.velsatro.vmobile;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide observer hub: delegates register for a numeric notification id and are called on
 * the main thread whenever that id is posted.
 */
public class NotificationCenter {

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static NotificationCenter instance;

    private final SparseArray<List<NotificationCenterDelegate>> observers = new SparseArray<List<NotificationCenterDelegate>>();
    private final Handler handler = new Handler(Looper.getMainLooper());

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

    public synchronized void removeObserver(NotificationCenterDelegate observer, int id) {
        List<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    /**
     * Delivers to a copy of the current observers, so an observer may remove itself while called.
     */
    public void postNotificationName(final int id, final Object... args) {
        final List<NotificationCenterDelegate> targets;
        synchronized (this) {
            List<NotificationCenterDelegate> list = observers.get(id);
            if (list == null || list.isEmpty()) {
                return;
            }
            targets = new ArrayList<NotificationCenterDelegate>(list);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (NotificationCenterDelegate delegate : targets) {
                    delegate.didReceivedNotification(id, args);
                }
            }
        });
    }
}
