/*
 * Rebuilds credentials and a user context from the first two JSON parameters and passes them to
 * ProfileApi.getMyProfile, storing its result in the task response.
 */
package com.velsatro.vmobile.api.task.profile;

import com.velsatro.vmobile.api.ProfileApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetProfileInfoTask extends TaskBase {
public GetProfileInfoTask( TaskResult taskResult) {
	super(taskResult);
}

@Override
protected void executeAsync(TaskResponse taskResponse, String... parameters)
		throws Exception {
    UserCredentials credentials = UserCredentials.createByJson(parameters[0], UserCredentials.class);
    UserContext context = UserContext.createByJson(parameters[1], UserContext.class);
    // Only a call with exactly three parameters forwards parameters[2]; a call with two, or with
    // four or more, sends the literal "Feed" instead.
    taskResponse.setTo(ProfileApi.getMyProfile(credentials, context, parameters.length == 3 ? parameters[2] : "Feed"));
}
}
