package com.velsatro.vmobile.api.task.notification;

import com.velsatro.vmobile.api.NotificationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.PushMessage;

/**
 * A tarefa DeleteNotificationTask exclui uma notificação. Recebe como parâmetro o objeto de
 * autenticação, contexto do usuario e o objeto PushMessage
 */
public class DeleteNotificationTask extends TaskBase {

    /**
     * Inicializar a tarefa
     * @param taskResult têm os eventos que a tarefa deve acionar após a sua execução
     */
    public DeleteNotificationTask(TaskResult taskResult) {
        super(taskResult);
    }

    /**
     * params must hold the credentials JSON, the user context JSON and the PushMessage JSON, in
     * that order. Each is parsed before the call, so malformed JSON fails the task without
     * reaching NotificationApi.
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext context         = UserContext.createByJson(params[1], UserContext.class);
        PushMessage pushMessage     = PushMessage.createByJson(params[2], PushMessage.class);


        taskResponse.setTo(NotificationApi.deleteNotification(credentials, context, pushMessage));
    }


}
