package com.velsatro.vmobile.api.task.material;

import com.velsatro.vmobile.api.CourseMaterialApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

/**
 * A tarefa GetClassDisciplinesTask é responsável por retornar as disciplinas de uma turma
 */
public class GetClassDisciplinesTask extends TaskBase {

    /**
     * Inicializa a tarefa
     * @param taskResult têm os eventos que a tarefa deve acionar após a sua execução
     */
    public GetClassDisciplinesTask(TaskResult taskResult) {
        super(taskResult);
    }

    /**
     * params must hold the credentials JSON first and the user context JSON second. A missing
     * entry throws before the call, and the error goes out through TaskBase like any other
     * failure.
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials  = UserCredentials.createByJson(params[0],UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);

        taskResponse.setTo(CourseMaterialApi.getClassDisciplines(credentials, userContext));
    }


}
