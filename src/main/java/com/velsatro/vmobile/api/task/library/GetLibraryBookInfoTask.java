/*
 * Looks up one book through LibraryApi.getBookInfo and sets the result on the TaskResponse;
 * credentials and context are rebuilt from JSON in the first two params.
 */
package com.velsatro.vmobile.api.task.library;

import com.velsatro.vmobile.api.LibraryApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetLibraryBookInfoTask extends TaskBase {
	public GetLibraryBookInfoTask(TaskResult taskResult) {
		super(taskResult);		
	}

	@Override
	protected void executeAsync(TaskResponse response,String... params) throws Exception {
		UserCredentials user = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1],UserContext.class);
		// The book id in the third param is forwarded as plain text, with no parsing or checks.
		String id = params[2];
		response.setTo(LibraryApi.getBookInfo(user,userContext,id));			
	}

}
