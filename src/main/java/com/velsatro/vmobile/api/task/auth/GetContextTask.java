/*
 * Loads the user's context from ContextApi with only credentials parsed from JSON, and puts it in
 * the response.
 */
package com.velsatro.vmobile.api.task.auth;

import com.velsatro.vmobile.api.ContextApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetContextTask extends TaskBase
{
	public GetContextTask(TaskResult result)
	{
		super(result);
	}
	
	@Override
	protected void executeAsync(TaskResponse response, String... params) throws Exception
	{
		// Unlike most tasks here, no context JSON is read, so a single param is enough.
		response.setTo( 
				ContextApi.getContext(
						UserCredentials.createByJson(params[0], UserCredentials.class) ) );
	}
}
