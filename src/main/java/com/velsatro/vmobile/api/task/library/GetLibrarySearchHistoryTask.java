/*
 * Runs LibraryApi.doSearchHistory with a search string and sets the result on the TaskResponse,
 * rebuilding credentials and context from JSON in the first two params.
 */
package com.velsatro.vmobile.api.task.library;

import com.velsatro.vmobile.api.LibraryApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetLibrarySearchHistoryTask extends TaskBase {
	public GetLibrarySearchHistoryTask(TaskResult taskResult) {
		super(taskResult);		
	}

	@Override
	protected void executeAsync(TaskResponse response,String... params) throws Exception {
		UserCredentials user = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1],UserContext.class);
		// Unlike GetLibrarySearchTask, the third param here stays raw text rather than being
		// parsed into a request object.
		String search = params[2];
		response.setTo(LibraryApi.doSearchHistory(user,userContext,search));			
	}

}
