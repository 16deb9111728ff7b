/*
 * Runs a library search via LibraryApi.doSearch: credentials, context and a LibrarySearchRequest
 * are each built by createByJson from params 0, 1 and 2, and the result is set on the
 * TaskResponse.
 */
package com.velsatro.vmobile.api.task.library;

import com.velsatro.vmobile.api.LibraryApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.LibrarySearchRequest;

public class GetLibrarySearchTask extends TaskBase {
	public GetLibrarySearchTask(TaskResult taskResult) {
		super(taskResult);		
	}

	@Override
	protected void executeAsync(TaskResponse response,String... params) throws Exception {
		UserCredentials user = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1],UserContext.class);
		// The search criteria arrive as JSON here, whereas GetLibrarySearchHistoryTask passes its
		// third param on as a plain string.
		LibrarySearchRequest search = LibrarySearchRequest.createByJson(params[2],LibrarySearchRequest.class);
		response.setTo(LibraryApi.doSearch(user,userContext,search));			
	}

}
