package com.velsatro.vmobile.api.task.notification;

import com.velsatro.vmobile.api.NotificationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.UpdateDeviceRequest;

/**
 * A tarefa UpdateDeviceTask atualiza os dados de um aparelho
 */
public class UpdateDeviceTask extends TaskBase {

    /**
     * Inicializar a tarefa
     * @param taskResult têm os eventos que a tarefa deve acionar após a sua execução
     */
    public UpdateDeviceTask(TaskResult taskResult) {
        super(taskResult);
    }

    /**
     * params must hold the credentials JSON, the context JSON and the UpdateDeviceRequest JSON, in
     * that order. The parsed request goes to NotificationApi.updatedevice as it is.
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext context         = UserContext.createByJson(params[1], UserContext.class);
        UpdateDeviceRequest request = UpdateDeviceRequest.createByJson(params[2], UpdateDeviceRequest.class);

        taskResponse.setTo(NotificationApi.updatedevice(credentials,context,request));
    }


}
