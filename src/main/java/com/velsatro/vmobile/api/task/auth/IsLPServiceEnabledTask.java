/*
 * Asks SchoolAttendanceApi whether the LP service is enabled, using credentials and context built
 * from JSON, and puts the answer in the response.
 */
package com.velsatro.vmobile.api.task.auth;

import com.velsatro.vmobile.api.SchoolAttendanceApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class IsLPServiceEnabledTask extends TaskBase
{
	public IsLPServiceEnabledTask( TaskResult result )
	{
		super(result);
	}
	
	@Override
	protected void executeAsync(TaskResponse response, String... params) throws Exception
	{
		// params[0] must be credentials JSON and params[1] context JSON. A missing entry raises
		// ArrayIndexOutOfBoundsException.
		response.setTo(
				SchoolAttendanceApi.isLPServiceEnabled(						
						UserCredentials.createByJson(params[0], UserCredentials.class),
						UserContext.createByJson(params[1], UserContext.class)));
	}
}
