/*
 * Asks CourseMaterialApi whether the file service is enabled, using credentials and context built
 * from JSON, and puts the answer in the response.
 */
package com.velsatro.vmobile.api.task.auth;

import com.velsatro.vmobile.api.CourseMaterialApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class IsFileServiceEnabledTask extends TaskBase
{
	public IsFileServiceEnabledTask( TaskResult result )
	{
		super(result);
	}
	
	@Override
	protected void executeAsync(TaskResponse response, String... params) throws Exception
	{
		// Two params are needed: credentials JSON first, then context JSON. Any exception from
		// parsing or the call is thrown on to the caller.
		response.setTo(
				CourseMaterialApi.isFileServiceEnabled(						
						UserCredentials.createByJson(params[0], UserCredentials.class),
						UserContext.createByJson(params[1], UserContext.class)));
	}

}
