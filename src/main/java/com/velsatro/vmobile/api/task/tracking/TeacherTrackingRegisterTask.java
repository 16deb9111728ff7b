/*
 * Runs a tracking-record submission as a task. executeAsync builds credentials, a user context and
 * a TeacherTrackingRecord from its three argument strings with createByJson. It passes all three
 * to TeacherTrackingApi.putTrackingRecord and stores that call's result on the response with
 * setTo.
 */
package com.velsatro.vmobile.api.task.tracking;

import com.velsatro.vmobile.api.TeacherTrackingApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.To;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.tracking.TeacherTrackingRecord;

public class TeacherTrackingRegisterTask extends TaskBase {

    public TeacherTrackingRegisterTask(TaskResult taskResult) {
        super(taskResult);
    }

    @Override
    protected void executeAsync(TaskResponse response, String... args) throws Exception {
        // Arguments are positional: index 0 holds the credentials, 1 the context and 2 the record.
        // Passing fewer than three strings throws ArrayIndexOutOfBoundsException out of the
        // method.
        UserCredentials credentials = UserCredentials.createByJson(args[0], UserCredentials.class);
        UserContext context = UserContext.createByJson(args[1], UserContext.class);
        TeacherTrackingRecord trackingRecord = To.createByJson(args[2], TeacherTrackingRecord.class);

        response.setTo(TeacherTrackingApi.putTrackingRecord(credentials, context, trackingRecord));
    }
}
