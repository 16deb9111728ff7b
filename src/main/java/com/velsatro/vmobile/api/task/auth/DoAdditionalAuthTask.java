/*
 * Runs an additional authentication step from three raw strings and stores the result of
 * AuthenticationApi.doAdditionalAuth in the response.
 */
package com.velsatro.vmobile.api.task.auth;

import com.velsatro.vmobile.api.AuthenticationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskInit;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.AdditionalAuthRequest;

public class DoAdditionalAuthTask extends TaskBase
{
	/**
	 * This task alone takes a TaskInit and hands it, with the result, to the base constructor.
	 */
	public DoAdditionalAuthTask( TaskInit init, TaskResult result)
	{
		super(init, result);
	}

	@Override
	protected void executeAsync(TaskResponse response, String... params) throws Exception
	{
		// Unlike the other tasks, the params are not JSON: user, password and payload are copied
		// as plain strings into a new request.
		AdditionalAuthRequest request = new AdditionalAuthRequest();
		
		request.setUser(params[0]);
		request.setPwd(params[1]);
		request.setPayload(params[2]);
		
		response.setTo(	
				AuthenticationApi.doAdditionalAuth(request) );
	}
}
