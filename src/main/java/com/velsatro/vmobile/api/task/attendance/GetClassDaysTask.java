/*
 * Loads class days: credentials and context JSON plus a third raw string are passed to
 * SchoolAttendanceApi.getClassDays, and the result goes into the response.
 */
package com.velsatro.vmobile.api.task.attendance;

import com.velsatro.vmobile.api.SchoolAttendanceApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetClassDaysTask extends TaskBase
{
	public GetClassDaysTask( TaskResult result)
	{
		super(result);
	}

	@Override
	protected void executeAsync(TaskResponse response, String... params) throws Exception
	{
		// At least three params are needed. params[2] is handed over unparsed, as a plain string,
		// after the two JSON-built objects.
		response.setTo(
				SchoolAttendanceApi.getClassDays(
						UserCredentials.createByJson(params[0], UserCredentials.class),
						UserContext.createByJson(params[1], UserContext.class),
						params[2])
				);
	}
}
