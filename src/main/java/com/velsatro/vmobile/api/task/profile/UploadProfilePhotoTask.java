/*
 * Uploads a photo through ProfileApi.uploadPhoto, using credentials and a user context parsed from
 * the first two JSON parameters, and stores the API result in the task response.
 */
package com.velsatro.vmobile.api.task.profile;

import com.velsatro.vmobile.api.ProfileApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class UploadProfilePhotoTask extends TaskBase {

	public UploadProfilePhotoTask( TaskResult taskResult) {
		super(taskResult);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... parameters)
			throws Exception {
		
	    UserCredentials credentials = UserCredentials.createByJson(parameters[0], UserCredentials.class);
	    UserContext context = UserContext.createByJson(parameters[1], UserContext.class);
	    // parameters[2] is passed through as a raw string; with fewer than three parameters this
	    // line throws ArrayIndexOutOfBoundsException out of the method.
	    taskResponse.setTo(ProfileApi.uploadPhoto(credentials, context, parameters[2]));

	}

}
