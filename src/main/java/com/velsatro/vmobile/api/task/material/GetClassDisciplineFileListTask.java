package com.velsatro.vmobile.api.task.material;

import com.velsatro.vmobile.api.CourseMaterialApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse;

/**
 * A tarefa GetClassDisciplineFileListTask é resposável pelo acesso a lista de arquivos de uma disciplina
 */
public class GetClassDisciplineFileListTask extends TaskBase {


    /**
     * Inicializa a tarefa
     * @param taskResult têm os eventos que a tarefa deve acionar após a sua execução
     */
    public GetClassDisciplineFileListTask(TaskResult taskResult) {
        super(taskResult);
    }

    /**
     * params must hold, in order, the credentials JSON, the user context JSON and the course
     * discipline id. Fewer than three entries throws ArrayIndexOutOfBoundsException before any
     * request is made.
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials  = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        String courseDiscId     = params[2];

        ClassDisciplineFileListResponse ret = CourseMaterialApi.getClassDisciplineFileList(credentials, userContext, courseDiscId);
        // The response object is handed to the task response as returned, with no check here for
        // null or an empty list.
        taskResponse.setTo(ret);
    }
}
