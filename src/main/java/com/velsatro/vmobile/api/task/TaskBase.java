/*
 * Base for background jobs built on Android's AsyncTask. An optional TaskInit runs on the UI
 * thread before the work starts. Subclasses do the work in executeAsync on a worker thread, and
 * the TaskResult callback receives the TaskResponse back on the UI thread. Exceptions thrown by
 * executeAsync are stored in the response instead of ending the task.
 */
package com.velsatro.vmobile.api.task;

import android.os.AsyncTask;

public abstract class TaskBase extends AsyncTask<String, Void, TaskResponse> {
    private TaskInit taskInit;
    private TaskResult callBack;

    public TaskBase(TaskResult callback) {
        this.callBack = callback;
    }

    public TaskBase(TaskInit taskInit, TaskResult callback) {
        this.taskInit = taskInit;
        this.callBack = callback;
    }

    protected TaskResult getCallBack() {
        return callBack;
    }

    @Override
    protected final TaskResponse doInBackground(String... params) {
        TaskResponse response = new TaskResponse();
        try {
            this.executeAsync(response, params);
        } catch (Exception e) {
            response.setException(e);
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.taskInit != null)
            this.taskInit.onTaskInit();
    }

    @Override
    protected void onPostExecute(TaskResponse response) {
        // A cancelled task never calls back, and a null callback is skipped.
        if (!this.isCancelled())
            if (this.callBack != null)
                this.callBack.onTaskResult(this, response);
    }

    abstract protected void executeAsync(TaskResponse response, String... params) throws Exception;
}
