/*
 * Hook that TaskBase calls on the UI thread just before its background work starts.
 */
package com.velsatro.vmobile.api.task;

public interface TaskInit {
    public void onTaskInit();
}
