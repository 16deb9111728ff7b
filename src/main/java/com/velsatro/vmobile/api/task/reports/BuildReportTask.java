/*
 * Builds a report through BuildReportApi.buildReport from credentials and a user context parsed
 * from JSON, forwards four more raw strings, and stores the result in the task response.
 */
package com.velsatro.vmobile.api.task.reports;

import com.velsatro.vmobile.api.BuildReportApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class BuildReportTask extends TaskBase {
	public BuildReportTask(TaskResult taskResult) {
		super(taskResult);
	}
	
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... parameters) throws Exception{
		UserCredentials credentials = UserCredentials.createByJson(parameters[0], UserCredentials.class);
	    UserContext context = UserContext.createByJson(parameters[1], UserContext.class);

	    // Needs at least six parameters; indices 2 to 5 keep their order as the four trailing
	    // arguments, and any extra entries are ignored.
	    taskResponse.setTo(BuildReportApi.buildReport(credentials, context, parameters[2], parameters[3], parameters[4], parameters[5]));
	}
}
