/*
 * Sends a ticket through IApplicationApi.sendTicket: each of the three string params is JSON,
 * turned into UserCredentials, UserContext and IARequestTicket by createByJson, and the call's
 * result is set on the TaskResponse.
 */
package com.velsatro.vmobile.api.task.ia;

import com.velsatro.vmobile.api.IApplicationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestTicket;

public class SetIARequestTask extends TaskBase {
	public SetIARequestTask(TaskResult taskResult) {
		super(taskResult);		
	}

	@Override
	protected void executeAsync(TaskResponse response,String... params) throws Exception {
		UserCredentials user = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1],UserContext.class);
		// The ticket is built before the call, so if createByJson throws here the exception leaves
		// executeAsync and sendTicket never runs.
		IARequestTicket ticket = IARequestTicket.createByJson(params[2],IARequestTicket.class);
		response.setTo(IApplicationApi.sendTicket(user,userContext,ticket));			
	}

}
