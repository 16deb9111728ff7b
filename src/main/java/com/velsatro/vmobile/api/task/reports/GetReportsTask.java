/*
 * Fetches the report list from ReportApi.getReports using credentials and a user context parsed
 * from the first two JSON parameters, storing the result in the task response.
 */
package com.velsatro.vmobile.api.task.reports;

import com.velsatro.vmobile.api.ReportApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetReportsTask extends TaskBase {
	public GetReportsTask(TaskResult taskResult) {
		super(taskResult);
	}
	
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... parameters) throws Exception{

        UserCredentials credentials = UserCredentials.createByJson(parameters[0], UserCredentials.class);
        UserContext context = UserContext.createByJson(parameters[1], UserContext.class);
		// Only the first two parameters are read; any further entries are ignored.
		taskResponse.setTo(ReportApi.getReports(credentials, context));
	}
}
