/*
 * Broadcasts expired-token, context-change and additional-auth events to Observable observers;
 * every notify passes no argument, so observers read the stored task and error through the
 * getters.
 */
package com.velsatro.vmobile;

import com.velsatro.vmobile.api.to.auth.AuthProxyError;

import java.util.Observable;

public class VMObserver extends Observable {

    private Runnable task;
    private AuthProxyError authProxyError;

    public AuthProxyError getAuthProxyError() {
        return authProxyError;
    }

    public Runnable getTask() {
        return task;
    }

    public void setAuthProxyError(AuthProxyError authProxyError) {
        this.authProxyError = authProxyError;
    }

    public void setTask(Runnable task) {
        this.task = task;
    }

    public void notifyExpiredToken() {
        // Without setChanged, notifyObservers calls no observer.
        setChanged();
        notifyObservers();
    }

    public void notifyContextDidChange() {
        setChanged();
        notifyObservers();
    }

    public void notifyAdditionalAuth(AuthProxyError authProxyError) {
        // Stored before notifying so observers calling getAuthProxyError see this error.
        this.authProxyError = authProxyError;
        setChanged();
        notifyObservers();
    }

}
