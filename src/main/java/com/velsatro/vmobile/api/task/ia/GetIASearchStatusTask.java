/*
 * Requests the search status through IApplicationApi.getSearchStatus, using UserCredentials and
 * UserContext rebuilt from the first two string params, and sets the returned value on the
 * TaskResponse.
 */
package com.velsatro.vmobile.api.task.ia;

import com.velsatro.vmobile.api.IApplicationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetIASearchStatusTask extends TaskBase {
	public GetIASearchStatusTask(TaskResult taskResult) {
		super(taskResult);		
	}

	@Override
	protected void executeAsync(TaskResponse response,String... params) throws Exception {
		// Param order matters: index 0 must hold the credentials JSON and index 1 the context
		// JSON; any extra params are ignored.
		UserCredentials user = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1],UserContext.class);
		response.setTo(IApplicationApi.getSearchStatus(user,userContext));			
	}

}
