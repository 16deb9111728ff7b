/*
 * Sends a student attendance update: credentials and context JSON, a plain string, and a request
 * parsed from JSON go to SchoolAttendanceApi.updateStudentAttendance, and its result goes into the
 * response.
 */
package com.velsatro.vmobile.api.task.attendance;

import com.velsatro.vmobile.api.SchoolAttendanceApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentAttendanceRequest;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class UpdateStudentAttendanceTask extends TaskBase
{
	public UpdateStudentAttendanceTask( TaskResult result)
	{
		super(result);
	}

	@Override
	protected void executeAsync(TaskResponse response, String... params) throws Exception
	{
		// Four params are needed, in the order credentials JSON, context JSON, a raw string and
		// request JSON. Fewer raise ArrayIndexOutOfBoundsException.
		response.setTo(
				SchoolAttendanceApi.updateStudentAttendance(
						UserCredentials.createByJson(params[0], UserCredentials.class),
						UserContext.createByJson(params[1], UserContext.class),
						params[2],
						UpdateStudentAttendanceRequest.createByJson(params[3], UpdateStudentAttendanceRequest.class) )
				);
	}
}
