/*
 * Authenticates through AuthenticationStudeoApi using credentials parsed from JSON, and stores the
 * result in the response.
 */
package com.velsatro.vmobile.api.task.auth;

import com.velsatro.vmobile.api.AuthenticationStudeoApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class DoAuthenticateStudeoTask extends TaskBase
{
		public DoAuthenticateStudeoTask( TaskResult result)
		{
			super(result);
		}
		
		@Override
		protected void executeAsync(TaskResponse response, String... params) throws Exception
		{
			// Only params[0] is read. If the params array is empty, ArrayIndexOutOfBoundsException
			// is thrown.
			response.setTo(
					AuthenticationStudeoApi.authenticate(
							UserCredentials.createByJson(params[0], UserCredentials.class) ) );
		}
}
