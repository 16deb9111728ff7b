/*
 * Sends a student approval update: credentials and context JSON, a plain string, and a request
 * parsed from JSON go to SchoolAttendanceApi.updateStudentApproval, and its result goes into the
 * response.
 */
package com.velsatro.vmobile.api.task.attendance;

import com.velsatro.vmobile.api.SchoolAttendanceApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentApprovalRequest;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentAttendanceRequest;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class UpdateStudentApprovalTask extends TaskBase
{
	public UpdateStudentApprovalTask( TaskResult result)
	{
		super(result);
	}

	@Override
	protected void executeAsync(TaskResponse response, String... params) throws Exception
	{
		// Four params are needed: params[2] is passed unparsed. params[3] is parsed with
		// UpdateStudentApprovalRequest.class as the target type, through the createByJson reached
		// via UpdateStudentAttendanceRequest. Any parse error is thrown on to the caller.
		response.setTo(
				SchoolAttendanceApi.updateStudentApproval(
						UserCredentials.createByJson(params[0], UserCredentials.class),
						UserContext.createByJson(params[1], UserContext.class),
						params[2],
						UpdateStudentAttendanceRequest.createByJson(params[3], UpdateStudentApprovalRequest.class) )
				);
	}
}
