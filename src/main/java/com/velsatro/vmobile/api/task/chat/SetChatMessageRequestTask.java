/*
 * Sends a chat message: the three string arguments are parsed from JSON into credentials, context
 * and a Messages object, then handed to ChatApi.sendMessageToServer, whose result is stored in the
 * reply.
 */
package com.velsatro.vmobile.api.task.chat;

import com.velsatro.vmobile.api.ChatApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.chat.Messages;

public class SetChatMessageRequestTask extends TaskBase {

    public SetChatMessageRequestTask(TaskResult req) {
        super(req);
    }

    @Override
    protected void executeAsync(TaskResponse reply, String... params) throws Exception {
        // All three arguments must be JSON for their types; no plain string is passed through
        // here.
        reply.setTo(
                ChatApi.sendMessageToServer(
                        UserCredentials.createByJson(params[0], UserCredentials.class),
                        UserContext.createByJson(params[1], UserContext.class),
                        Messages.createByJson(params[2], Messages.class)
                )
        );
    }
}
