/*
 * Callback that TaskBase invokes with itself and its TaskResponse when a task finishes without
 * being cancelled.
 */
package com.velsatro.vmobile.api.task;

import android.os.AsyncTask;

public interface TaskResult {
    public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response);
}
