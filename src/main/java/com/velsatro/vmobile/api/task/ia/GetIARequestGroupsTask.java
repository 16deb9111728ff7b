/*
 * Fetches request groups through IApplicationApi.getGroups and puts the result on the
 * TaskResponse, after rebuilding UserCredentials and UserContext from the first two string params
 * with createByJson.
 */
package com.velsatro.vmobile.api.task.ia;

import com.velsatro.vmobile.api.IApplicationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetIARequestGroupsTask extends TaskBase {
	public GetIARequestGroupsTask(TaskResult taskResult) {
		super(taskResult);		
	}

	@Override
	protected void executeAsync(TaskResponse response,String... params) throws Exception {
		// Index 0 must hold the credentials JSON and index 1 the context JSON; with fewer than two
		// params this throws ArrayIndexOutOfBoundsException out of executeAsync.
		UserCredentials user = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1],UserContext.class);
		response.setTo(IApplicationApi.getGroups(user,userContext));			
	}

}
