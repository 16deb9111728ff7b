/*
 * Loads system parameters for login through AuthenticationApi.getMySysParams, using credentials
 * and context parsed from JSON, and stores them in the response.
 */
package com.velsatro.vmobile.api.task.auth;

import com.velsatro.vmobile.api.AuthenticationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetLoginSysParametersTask extends TaskBase
{
	public GetLoginSysParametersTask( TaskResult result )
	{
		super(result);
	}
	
	@Override
	protected void executeAsync(TaskResponse response, String... params) throws Exception
	{
		// params[0] is the credentials JSON and params[1] the context JSON. Both are required, and
		// parsing happens before the API call.
		response.setTo(
				AuthenticationApi.getMySysParams(
						UserCredentials.createByJson(params[0], UserCredentials.class),
						UserContext.createByJson(params[1], UserContext.class)));
	}
}
