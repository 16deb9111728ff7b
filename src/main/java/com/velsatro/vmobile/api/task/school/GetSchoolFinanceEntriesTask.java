/*
 * Loads finance entries via SchoolFinanceApi.getEntries, using credentials and a user context
 * parsed from the first two JSON parameters, and stores the result in the task response.
 */
package com.velsatro.vmobile.api.task.school;

import com.velsatro.vmobile.api.SchoolFinanceApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetSchoolFinanceEntriesTask extends TaskBase {

	public GetSchoolFinanceEntriesTask( TaskResult taskResult) {
		super(taskResult);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... parameters) throws Exception {
		
	    UserCredentials credentials = UserCredentials.createByJson(parameters[0], UserCredentials.class);
	    UserContext context = UserContext.createByJson(parameters[1], UserContext.class);	    
	    // Only the parsed credentials and context reach the API, so extra parameters have no
	    // effect.
	    taskResponse.setTo(SchoolFinanceApi.getEntries(credentials, context));
	}
}
