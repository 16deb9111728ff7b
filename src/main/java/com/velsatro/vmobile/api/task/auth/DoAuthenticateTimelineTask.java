/*
 * Authenticates through AuthenticationTimelineApi with credentials parsed from JSON, and stores
 * the result in the response.
 */
package com.velsatro.vmobile.api.task.auth;

import com.velsatro.vmobile.api.AuthenticationTimelineApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class DoAuthenticateTimelineTask extends TaskBase
{
	public DoAuthenticateTimelineTask( TaskResult result)
	{
		super(result);
	}
	
	@Override
	protected void executeAsync(TaskResponse response, String... params) throws Exception
	{
		// Only params[0] is used. An empty params array raises ArrayIndexOutOfBoundsException
		// before the API call.
		response.setTo(
				AuthenticationTimelineApi.authenticate(
						UserCredentials.createByJson(params[0], UserCredentials.class) ) );
		
	}
}
