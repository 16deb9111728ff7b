package com.velsatro.vmobile.api.task.notification;

import com.velsatro.vmobile.api.NotificationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.SchoolClassNotificationRequest;

/**
 * A tarefa NotifySchoolClassTask envia uma notificação para uma turma.
 */
public class NotifySchoolClassTask extends TaskBase {

    /**
     * Inicializar a tarefa
     * @param taskResult têm os eventos que a tarefa deve acionar após a sua execução
     */
    public NotifySchoolClassTask(TaskResult taskResult) {
        super(taskResult);
    }


    /**
     * params must hold the credentials JSON, the context JSON and the
     * SchoolClassNotificationRequest JSON, in that order. The request is parsed in full before
     * sending, so malformed JSON fails without a notification going out.
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials                         = UserCredentials.createByJson(params[0],UserCredentials.class);
        UserContext context                                 = UserContext.createByJson(params[1], UserContext.class);
        SchoolClassNotificationRequest notificationRequest  = SchoolClassNotificationRequest.createByJson(params[2], SchoolClassNotificationRequest.class);

        taskResponse.setTo(NotificationApi.notifySchoolClass(credentials,context,notificationRequest));
    }


}
