/*
 * Loads chat messages by turning the first two string arguments from JSON into credentials and
 * context, passing them with the next three to ChatApi.getMyMessages, and storing its result in
 * the reply.
 */
package com.velsatro.vmobile.api.task.chat;

import com.velsatro.vmobile.api.ChatApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetChatMessagesTask extends TaskBase {
    public GetChatMessagesTask(TaskResult req) {
        super(req);
    }

    @Override
    protected void executeAsync(TaskResponse reply, String... params) throws Exception {
        // A fifth argument other than "true" in any letter case, including null, becomes false.
        reply.setTo(
                ChatApi.getMyMessages(
                        UserCredentials.createByJson(params[0], UserCredentials.class),
                        UserContext.createByJson(params[1], UserContext.class),
                        params[2],
                        params[3],
                        Boolean.parseBoolean(params[4])
                )
        );
    }
}
