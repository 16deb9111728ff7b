/*
 * Authenticates through AuthenticationApi.authenticate with credentials parsed from params[0], and
 * stores the outcome in the response.
 */
package com.velsatro.vmobile.api.task.auth;

import com.velsatro.vmobile.api.AuthenticationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class DoAuthenticateTask extends TaskBase
{
	public DoAuthenticateTask( TaskResult result)
	{
		super(result);
	}
	
	@Override
	protected void executeAsync(TaskResponse response, String... params) throws Exception
	{
		// Params beyond the first are ignored. A parse or API failure leaves through the throws
		// clause.
		response.setTo(
				AuthenticationApi.authenticate(
						UserCredentials.createByJson(params[0], UserCredentials.class) ) );
	}
}
