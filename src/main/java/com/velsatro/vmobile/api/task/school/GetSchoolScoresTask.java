/*
 * Loads scores from SchoolScoreApi.getScores with credentials and a user context parsed from the
 * first two JSON parameters, and stores the result in the task response.
 */
package com.velsatro.vmobile.api.task.school;

import com.velsatro.vmobile.api.SchoolScoreApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetSchoolScoresTask extends TaskBase {

	public GetSchoolScoresTask( TaskResult taskResult) {
		super(taskResult);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... parameters) throws Exception {
		
	    // A malformed credentials or context string surfaces as whatever createByJson throws,
	    // which this method lets propagate.
	    UserCredentials credentials = UserCredentials.createByJson(parameters[0], UserCredentials.class);
	    UserContext context = UserContext.createByJson(parameters[1], UserContext.class);	    
	    taskResponse.setTo(SchoolScoreApi.getScores(credentials, context));
	}
}
