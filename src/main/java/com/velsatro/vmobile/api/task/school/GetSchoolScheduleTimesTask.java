/*
 * Fetches the caller's class times from SchoolScheduleApi.getMyClassTimes with credentials and a
 * user context parsed from JSON plus the raw third parameter, storing the result in the task
 * response.
 */
package com.velsatro.vmobile.api.task.school;

import com.velsatro.vmobile.api.SchoolScheduleApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetSchoolScheduleTimesTask extends TaskBase {

	public GetSchoolScheduleTimesTask( TaskResult taskResult) {
		super(taskResult);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... parameters) throws Exception {
		
	    UserCredentials credentials = UserCredentials.createByJson(parameters[0], UserCredentials.class);
	    UserContext context = UserContext.createByJson(parameters[1], UserContext.class);	    
	    // Requires at least three parameters; parameters[2] is forwarded unchanged as the last
	    // argument.
	    taskResponse.setTo(SchoolScheduleApi.getMyClassTimes(credentials, context, parameters[2]));
	}
}
