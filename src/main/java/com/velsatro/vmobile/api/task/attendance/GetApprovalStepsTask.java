/*
 * Loads approval steps: two JSON strings become credentials and context,
 * SchoolAttendanceApi.getApprovalSteps is called, and its result goes into the response.
 */
package com.velsatro.vmobile.api.task.attendance;

import com.velsatro.vmobile.api.SchoolAttendanceApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetApprovalStepsTask extends TaskBase
{
	public GetApprovalStepsTask( TaskResult result)
	{
		super(result);
	}

	@Override
	protected void executeAsync(TaskResponse response, String... params) throws Exception
	{
		// The order is fixed: params[0] is parsed as credentials and params[1] as context. Any
		// parse or API exception leaves executeAsync through its throws clause.
		response.setTo(
				SchoolAttendanceApi.getApprovalSteps(
						UserCredentials.createByJson(params[0], UserCredentials.class),
						UserContext.createByJson(params[1], UserContext.class) )
				);
	}
}
