package com.velsatro.vmobile.api.task.notification;

import com.velsatro.vmobile.api.NotificationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.PushMessage;

/**
 * A tarefa SetNotificationReadTask sinaliza como lida uma notificação
 */
public class SetNotificationReadTask extends TaskBase {

    /**
     * Inicializar a tarefa
     * @param taskResult têm os eventos que a tarefa deve acionar após a sua execução
     */
    public SetNotificationReadTask(TaskResult taskResult) {
        super(taskResult);
    }

    /**
     * params must hold the credentials JSON, the context JSON and the PushMessage JSON of the
     * notification to mark as read. Parsing fails before any request if the order is wrong.
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext context         = UserContext.createByJson(params[1], UserContext.class);
        PushMessage pushMessage     = PushMessage.createByJson(params[2], PushMessage.class);

        taskResponse.setTo(NotificationApi.setNotificationRead(credentials,context,pushMessage));
    }

}
