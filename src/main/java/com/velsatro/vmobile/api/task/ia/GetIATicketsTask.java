/*
 * Loads the user's tickets via IApplicationApi.getMyTickets and places them on the TaskResponse;
 * credentials and context come from JSON in the first two params.
 */
package com.velsatro.vmobile.api.task.ia;

import com.velsatro.vmobile.api.IApplicationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetIATicketsTask extends TaskBase {
	public GetIATicketsTask(TaskResult taskResult) {
		super(taskResult);		
	}

	@Override
	protected void executeAsync(TaskResponse response,String... params) throws Exception {
		UserCredentials user = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1],UserContext.class);
		// The third param is forwarded unchanged as the custom argument; it must be present, or
		// params[2] throws ArrayIndexOutOfBoundsException.
		String custom = params[2];
		response.setTo(IApplicationApi.getMyTickets(user,userContext,custom));			
	}

}
