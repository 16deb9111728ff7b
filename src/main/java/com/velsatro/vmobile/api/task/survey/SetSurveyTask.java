/*
 * Parses the first parameter as a SetSurveyAnswerRequest JSON and passes it, with the raw second
 * parameter, to SurveyApi.setSurvey; the API result becomes the task response.
 */
package com.velsatro.vmobile.api.task.survey;

import com.velsatro.vmobile.api.SurveyApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.survey.SetSurveyAnswerRequest;

public class SetSurveyTask extends TaskBase{

	public SetSurveyTask(TaskResult taskResult) {
		super(taskResult);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... parameters) throws Exception {
		taskResponse.setTo(SurveyApi.setSurvey(SetSurveyAnswerRequest.createByJson(parameters[0],SetSurveyAnswerRequest.class),parameters[1]));
	}
}
