/*
 * Retrieves the user's bookings with LibraryApi.getMyBooking, passing UserCredentials and
 * UserContext rebuilt from the first two JSON string params, and stores the returned value on the
 * TaskResponse.
 */
package com.velsatro.vmobile.api.task.library;

import com.velsatro.vmobile.api.LibraryApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetLibraryBookingTask extends TaskBase {
	public GetLibraryBookingTask(TaskResult taskResult) {
		super(taskResult);		
	}

	@Override
	protected void executeAsync(TaskResponse response,String... params) throws Exception {
		// Only params 0 and 1 are read; any further params are ignored.
		UserCredentials user = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1],UserContext.class);
		response.setTo(LibraryApi.getMyBooking(user,userContext));			
	}

}
