package com.velsatro.vmobile.api.task.notification;

import com.velsatro.vmobile.api.NotificationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

/**
 * A tarefa MyMessagesTask é responsável por devolver as mensagens do usuário
 */
public class MyMessagesTask extends TaskBase {


    /**
     * Inicializar a tarefa
     * @param taskResult têm os eventos que a tarefa deve acionar após a sua execução
     */
    public MyMessagesTask(TaskResult taskResult) {
        super(taskResult);
    }

    /**
     * params must hold the credentials JSON, the context JSON and the network token as a raw
     * string. Fewer than three entries throws before the messages are requested.
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext context         = UserContext.createByJson(params[1], UserContext.class);
        String networkToken         = params[2];

        taskResponse.setTo(NotificationApi.myMessages(credentials,context, networkToken));
    }


}
