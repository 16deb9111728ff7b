/*
 * Loads the library search arguments with LibraryApi.getSearchArgs and stores them on the
 * TaskResponse; only the first two params, the credentials and context JSON, are used.
 */
package com.velsatro.vmobile.api.task.library;

import com.velsatro.vmobile.api.LibraryApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetLibrarySearchArgsTask extends TaskBase {
	public GetLibrarySearchArgsTask(TaskResult taskResult) {
		super(taskResult);		
	}

	@Override
	protected void executeAsync(TaskResponse response,String... params) throws Exception {
		UserCredentials user = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1],UserContext.class);
		// An exception from getSearchArgs is not caught here, so it propagates out of executeAsync
		// and setTo is never called.
		response.setTo(LibraryApi.getSearchArgs(user,userContext));			
	}

}
