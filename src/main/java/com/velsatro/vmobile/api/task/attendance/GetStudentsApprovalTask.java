/*
 * Loads student approval data for a class. Six positional string params are unpacked into
 * credentials, context and four plain strings, which then go to
 * SchoolAttendanceApi.getStudentsApproval.
 */
package com.velsatro.vmobile.api.task.attendance;

import com.velsatro.vmobile.api.SchoolAttendanceApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetStudentsApprovalTask extends TaskBase
{
	public GetStudentsApprovalTask( TaskResult result)
	{
		super(result);
	}

	@Override
	protected void executeAsync(TaskResponse response, String... params) throws Exception
	{
		UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext context = UserContext.createByJson(params[1], UserContext.class);
		String idClass = params[2];
		// params hold range, date and user id in that order at indexes 3 to 5, but the API call
		// takes idUser before range and date.
		String range = params[3];
		String date = params[4];
		String idUser = params[5];
		
		// At least six params are needed, or ArrayIndexOutOfBoundsException is thrown before any
		// call is made.
		response.setTo(
				SchoolAttendanceApi.getStudentsApproval(
						credentials,
						context,
						idClass,
						idUser,
						range,
						date)
				);
	}
}
