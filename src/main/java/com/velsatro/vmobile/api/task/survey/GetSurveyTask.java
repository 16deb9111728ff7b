/*
 * Fetches a survey via SurveyApi.getSurvey from the first two parameters, passed as raw strings
 * with no JSON parsing, and stores the result in the task response.
 */
package com.velsatro.vmobile.api.task.survey;

import com.velsatro.vmobile.api.SurveyApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;

public class GetSurveyTask extends TaskBase{

	public GetSurveyTask(TaskResult taskResult) {
		super(taskResult);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... parameters) throws Exception {
		taskResponse.setTo(SurveyApi.getSurvey(parameters[0],parameters[1]));
	}
}
