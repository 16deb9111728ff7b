/*
 * Sends an unlike through FeedApi.sendUnLike, mirroring the like task: credentials and context
 * come from the first two JSON string arguments, the third is passed unchanged, and the result
 * becomes the reply.
 */
package com.velsatro.vmobile.api.task.feed;

import com.velsatro.vmobile.api.FeedApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class UnlikeFeedTask extends TaskBase {

    public UnlikeFeedTask(TaskResult req) {
        super(req);
    }

    @Override
    protected void executeAsync(TaskResponse reply, String... params) throws Exception {

        // Fewer than three arguments throws before the call is made.
        reply.setTo(
                FeedApi.sendUnLike(
                        UserCredentials.createByJson(params[0], UserCredentials.class),
                        UserContext.createByJson(params[1], UserContext.class),
                        params[2]
                )
        );

    }
}
