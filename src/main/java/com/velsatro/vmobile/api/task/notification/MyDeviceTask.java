package com.velsatro.vmobile.api.task.notification;

import com.velsatro.vmobile.api.NotificationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

/**
 * A tarefa MyDeviceTask devolve os dados do dispositivo do usuário
 */
public class MyDeviceTask extends TaskBase {

    /**
     * Inicializar a tarefa
     * @param taskResult têm os eventos que a tarefa deve acionar após a sua execução
     */
    public MyDeviceTask(TaskResult taskResult) {
        super(taskResult);
    }

    /**
     * params must hold the credentials JSON, the context JSON, then the network token and network
     * code as raw strings. The last two are passed to NotificationApi.myDevice without parsing or
     * validation.
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials     = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext context             = UserContext.createByJson(params[1], UserContext.class);
        String networkToken             = params[2];
        String networkCode              = params[3];

        taskResponse.setTo(NotificationApi.myDevice(credentials,context,networkToken,networkCode));
    }


}
