/*
 * Loads approval class days: two JSON strings become credentials and context,
 * SchoolAttendanceApi.getApprovalClassDays is called, and its result goes into the response.
 */
package com.velsatro.vmobile.api.task.attendance;

import com.velsatro.vmobile.api.SchoolAttendanceApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetApprovalClassDaysTask extends TaskBase
{
	public GetApprovalClassDaysTask( TaskResult result)
	{
		super(result);
	}

	@Override
	protected void executeAsync(TaskResponse response, String... params) throws Exception
	{
		// params[0] must be credentials JSON and params[1] context JSON; with fewer than two
		// params Java throws ArrayIndexOutOfBoundsException.
		response.setTo(
				SchoolAttendanceApi.getApprovalClassDays(
						UserCredentials.createByJson(params[0], UserCredentials.class),
						UserContext.createByJson(params[1], UserContext.class) )
				);
	}
}
