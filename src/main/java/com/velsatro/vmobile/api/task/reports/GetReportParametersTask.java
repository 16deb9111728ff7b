/*
 * Calls ReportApi.getReportParameters with credentials and a user context parsed from the first
 * two JSON parameters plus the raw third parameter, and stores the result in the task response.
 */
package com.velsatro.vmobile.api.task.reports;

import com.velsatro.vmobile.api.ReportApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetReportParametersTask extends TaskBase {
	public GetReportParametersTask(TaskResult taskResult) {
		super(taskResult);
	}
	
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... parameters) throws Exception{
		// Order matters: index 0 must hold the credentials JSON and index 1 the context JSON,
		// since each is parsed into a fixed class.
		UserCredentials credentials = UserCredentials.createByJson(parameters[0], UserCredentials.class);
        UserContext context = UserContext.createByJson(parameters[1], UserContext.class);
        taskResponse.setTo(ReportApi.getReportParameters(credentials, context, parameters[2]));
	}
}
