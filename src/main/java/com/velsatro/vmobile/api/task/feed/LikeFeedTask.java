/*
 * Sends a like through FeedApi.sendLike, with credentials and context parsed from the first two
 * JSON string arguments and the third passed unchanged; the call's result becomes the reply.
 */
package com.velsatro.vmobile.api.task.feed;

import com.velsatro.vmobile.api.FeedApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class LikeFeedTask extends TaskBase {

    public LikeFeedTask(TaskResult req) {
        super(req);
    }

    @Override
    protected void executeAsync(TaskResponse reply, String... params) throws Exception {

        // Extra arguments are ignored; fewer than three throws before the call.
        reply.setTo(
                FeedApi.sendLike(
                        UserCredentials.createByJson(params[0], UserCredentials.class),
                        UserContext.createByJson(params[1], UserContext.class),
                        params[2]
                )
        );

    }
}
