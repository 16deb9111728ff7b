/*
 * Lists school post receivers by calling SchoolPostApi.getSchoolPostReceiversList with credentials
 * and a user context parsed from JSON and two further raw parameters, storing the result in the
 * task response.
 */
package com.velsatro.vmobile.api.task.schoolposts;

import com.velsatro.vmobile.api.SchoolPostApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetSchoolPostsReceiversTask extends TaskBase {

	public GetSchoolPostsReceiversTask( TaskResult taskResult) {
		super(taskResult);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... parameters) throws Exception {
		
	    UserCredentials credentials = UserCredentials.createByJson(parameters[0], UserCredentials.class);
	    UserContext context = UserContext.createByJson(parameters[1], UserContext.class);	    
	    // Needs at least four parameters; parameters[2] and parameters[3] keep their order as the
	    // third and fourth API arguments.
	    taskResponse.setTo(SchoolPostApi.getSchoolPostReceiversList(credentials, context, parameters[2], parameters[3]));
	}
}
