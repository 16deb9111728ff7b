/*
 * Asks ChatApi.getWhoIsTyping for the typing state, building credentials and context from the
 * first two JSON string arguments and passing the third unchanged; the result is set on the reply.
 */
package com.velsatro.vmobile.api.task.chat;

import com.velsatro.vmobile.api.ChatApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetChatWhoIsTypingTask extends TaskBase {

    public GetChatWhoIsTypingTask(TaskResult req) {
        super(req);
    }

    @Override
    protected void executeAsync(TaskResponse reply, String... params) throws Exception {

        // An exception from parsing or from the call ends the method before setTo runs, so the
        // reply is left unset.
        reply.setTo(
                ChatApi.getWhoIsTyping(
                        UserCredentials.createByJson(params[0], UserCredentials.class),
                        UserContext.createByJson(params[1], UserContext.class),
                        params[2]
                )
        );

    }
}
