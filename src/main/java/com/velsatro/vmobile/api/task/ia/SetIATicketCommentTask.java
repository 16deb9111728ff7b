/*
 * Adds a comment to a ticket via IApplicationApi.addTicketCommet, with credentials, context and
 * the IATicketComment each built from JSON in params 0 to 2, and stores the result on the
 * TaskResponse.
 */
package com.velsatro.vmobile.api.task.ia;

import com.velsatro.vmobile.api.IApplicationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.ia.ticket.add.IATicketComment;

public class SetIATicketCommentTask extends TaskBase {
	public SetIATicketCommentTask(TaskResult taskResult) {
		super(taskResult);		
	}

	@Override
	protected void executeAsync(TaskResponse response,String... params) throws Exception {
		UserCredentials user = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1],UserContext.class);
		// All three parses run before the API call, so a throw from any createByJson stops the
		// task before anything reaches addTicketCommet.
		IATicketComment comment = IATicketComment.createByJson(params[2],IATicketComment.class);
		response.setTo(IApplicationApi.addTicketCommet(user,userContext,comment));			
	}

}
