/*
 * Requests class days from SchoolAttendanceApi.getClassDays with credentials and a user context
 * parsed from the first two JSON parameters and the raw third parameter, storing the result in the
 * task response.
 */
package com.velsatro.vmobile.api.task.school;

import com.velsatro.vmobile.api.SchoolAttendanceApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetClassDaysTask extends TaskBase {

	public GetClassDaysTask( TaskResult taskResult) {
		super(taskResult);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... parameters) throws Exception {
		
	    UserCredentials credentials = UserCredentials.createByJson(parameters[0], UserCredentials.class);
	    UserContext context = UserContext.createByJson(parameters[1], UserContext.class);	    
	    // A missing third parameter throws ArrayIndexOutOfBoundsException here, so the API call is
	    // never made.
	    taskResponse.setTo(SchoolAttendanceApi.getClassDays(credentials, context, parameters[2]));
	}
}
