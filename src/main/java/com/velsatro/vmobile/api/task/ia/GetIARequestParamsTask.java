/*
 * Calls IApplicationApi.getRequestParams for one object type and stores the result on the
 * TaskResponse, after rebuilding UserCredentials and UserContext from the first two JSON string
 * params.
 */
package com.velsatro.vmobile.api.task.ia;

import com.velsatro.vmobile.api.IApplicationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetIARequestParamsTask extends TaskBase {
	public GetIARequestParamsTask(TaskResult taskResult) {
		super(taskResult);		
	}

	@Override
	protected void executeAsync(TaskResponse response,String... params) throws Exception {
		UserCredentials user = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1],UserContext.class);
		// The third param is passed through as raw text, not parsed; a call with only two params
		// throws ArrayIndexOutOfBoundsException here.
		String objectType = params[2];
		response.setTo(IApplicationApi.getRequestParams(user,userContext,objectType));			
	}

}
