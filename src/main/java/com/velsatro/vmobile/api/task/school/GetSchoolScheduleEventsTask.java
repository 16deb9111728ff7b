/*
 * Fetches the caller's class events from SchoolScheduleApi.getMyClassEvents using credentials and
 * a user context parsed from the first two JSON parameters, and stores the result in the task
 * response.
 */
package com.velsatro.vmobile.api.task.school;

import com.velsatro.vmobile.api.SchoolScheduleApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetSchoolScheduleEventsTask extends TaskBase {

	public GetSchoolScheduleEventsTask( TaskResult taskResult) {
		super(taskResult);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... parameters) throws Exception {
		
	    UserCredentials credentials = UserCredentials.createByJson(parameters[0], UserCredentials.class);
	    UserContext context = UserContext.createByJson(parameters[1], UserContext.class);	    
	    // No other parameter is forwarded, unlike getMyClassTimes in the sibling times task, which
	    // also takes parameters[2].
	    taskResponse.setTo(SchoolScheduleApi.getMyClassEvents(credentials, context));
	}
}
