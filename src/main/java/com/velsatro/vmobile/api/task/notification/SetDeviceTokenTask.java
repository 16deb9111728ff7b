package com.velsatro.vmobile.api.task.notification;

import com.velsatro.vmobile.api.NotificationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.SetDeviceTokenRequest;

/**
 * A tarefa SetDeviceTokenTask registra o token dado de um aparelho
 */
public class SetDeviceTokenTask extends TaskBase {

    /**
     * Inicializar a tarefa
     * @param taskResult têm os eventos que a tarefa deve acionar após a sua execução
     */
    public SetDeviceTokenTask(TaskResult taskResult) {
        super(taskResult);
    }

    /**
     * params must hold the credentials JSON, the context JSON and the SetDeviceTokenRequest JSON,
     * in that order. A missing or malformed entry throws before registration and is reported as
     * the task's error.
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials     = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext context             = UserContext.createByJson(params[1], UserContext.class);
        SetDeviceTokenRequest request   = SetDeviceTokenRequest.createByJson(params[2], SetDeviceTokenRequest.class);

        taskResponse.setTo(NotificationApi.setDeviceToken(credentials,context,request));
    }

}
