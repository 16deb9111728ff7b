/*
 * Retrieves the user's borrows via LibraryApi.getMyBorrows and places the result on the
 * TaskResponse, after turning the first two string params into UserCredentials and UserContext.
 */
package com.velsatro.vmobile.api.task.library;

import com.velsatro.vmobile.api.LibraryApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetLibraryBorrrowsTask extends TaskBase {
	public GetLibraryBorrrowsTask(TaskResult taskResult) {
		super(taskResult);		
	}

	@Override
	protected void executeAsync(TaskResponse response,String... params) throws Exception {
		// Index 0 must be the credentials JSON and index 1 the context JSON; swapping them hands
		// each createByJson the wrong text.
		UserCredentials user = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1],UserContext.class);
		response.setTo(LibraryApi.getMyBorrows(user,userContext));			
	}
}
