/*
 * Authenticates with AuthenticationMinhaBibliotecaApi from credentials JSON and one extra plain
 * string, and stores the result in the response.
 */
package com.velsatro.vmobile.api.task.auth;

import com.velsatro.vmobile.api.AuthenticationMinhaBibliotecaApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class DoAuthenticateMinhaBibliotecaTask extends TaskBase
{
	public DoAuthenticateMinhaBibliotecaTask(TaskResult result)
	{
		super(result);
	}

	@Override
	protected void executeAsync(TaskResponse response, String... params) throws Exception
	{
		// params[0] is parsed as credentials. params[1] is passed as is, so two params are
		// required.
		response.setTo(
				AuthenticationMinhaBibliotecaApi.authenticate(
						UserCredentials.createByJson(params[0], UserCredentials.class),
						params[1]
						) 
				);
		
	}
}
