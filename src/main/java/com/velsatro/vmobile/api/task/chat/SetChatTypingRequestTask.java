/*
 * Reports typing through ChatApi.sendTyping, with credentials and context parsed from the first
 * two JSON string arguments and the third passed through unchanged; the call's result becomes the
 * reply.
 */
package com.velsatro.vmobile.api.task.chat;

import com.velsatro.vmobile.api.ChatApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class SetChatTypingRequestTask extends TaskBase {
    public SetChatTypingRequestTask(TaskResult req) {
        super(req);
    }

    @Override
    protected void executeAsync(TaskResponse reply, String... params) throws Exception {

        // Arguments beyond the third are ignored; fewer than three throws before ChatApi is
        // reached.
        reply.setTo(
                ChatApi.sendTyping(
                        UserCredentials.createByJson(params[0], UserCredentials.class),
                        UserContext.createByJson(params[1], UserContext.class),
                        params[2]
                )
        );

    }
}
