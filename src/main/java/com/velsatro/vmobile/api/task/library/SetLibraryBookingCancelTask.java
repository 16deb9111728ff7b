/*
 * Cancels a booking through LibraryApi.doCancelBooking and stores its result on the TaskResponse;
 * credentials and context come from JSON in the first two params.
 */
package com.velsatro.vmobile.api.task.library;

import com.velsatro.vmobile.api.LibraryApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskInit;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class SetLibraryBookingCancelTask extends TaskBase {
	/**
	 * Also takes a TaskInit and passes it to TaskBase alongside the TaskResult, which the Get
	 * tasks here do not.
	 */
	public SetLibraryBookingCancelTask(TaskInit taskInit,TaskResult taskResult) {
		super(taskInit,taskResult);		
	}

	@Override
	protected void executeAsync(TaskResponse response,String... params) throws Exception {
		UserCredentials user = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1],UserContext.class);
		// The third param identifies the book and is forwarded as plain text.
		String book = params[2];
		response.setTo(LibraryApi.doCancelBooking(user,userContext,book));			
	}

}
