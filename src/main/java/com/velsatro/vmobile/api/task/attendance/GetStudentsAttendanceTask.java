/*
 * Loads student attendance for a class. Six positional string params are unpacked into
 * credentials, context and four plain strings, which are then passed to
 * SchoolAttendanceApi.getStudentsAttendance.
 */
package com.velsatro.vmobile.api.task.attendance;

import com.velsatro.vmobile.api.SchoolAttendanceApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetStudentsAttendanceTask extends TaskBase
{
	public GetStudentsAttendanceTask( TaskResult result)
	{
		super(result);
	}

	@Override
	protected void executeAsync(TaskResponse response, String... params) throws Exception
	{
		UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext context = UserContext.createByJson(params[1], UserContext.class);
		String idClass = params[2];
		// Index order in params is idClass, range, date, idUser. The call below puts idUser
		// second, so the named locals keep the two orders from being mixed up.
		String range = params[3];
		String date = params[4];
		String idUser = params[5];
		
		// Fewer than six params raises ArrayIndexOutOfBoundsException while the locals above are
		// filled in.
		response.setTo(
				SchoolAttendanceApi.getStudentsAttendance(
						credentials,
						context,
						idClass,
						idUser,
						range,
						date)
				);
	}
}
