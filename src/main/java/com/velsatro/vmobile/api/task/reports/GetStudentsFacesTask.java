/*
 * Calls ReportsApi.getStudentsFaces, a different class from the ReportApi used by the other report
 * tasks, with credentials and context parsed from JSON plus the raw third parameter, and stores
 * the result in the task response.
 */
package com.velsatro.vmobile.api.task.reports;

import com.velsatro.vmobile.api.ReportsApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetStudentsFacesTask extends TaskBase {
	public GetStudentsFacesTask(TaskResult taskResult) {
		super(taskResult);
	}
	
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... parameters) throws Exception{
		UserCredentials credentials = UserCredentials.createByJson(parameters[0], UserCredentials.class);
	    UserContext context = UserContext.createByJson(parameters[1], UserContext.class);
		// At least three parameters are required here.
		taskResponse.setTo(ReportsApi.getStudentsFaces(credentials, context, parameters[2]));
	}
}
