/*
 * Loads feed comments by parsing credentials and context from the first two JSON string arguments
 * and passing the next three to FeedApi.getMyFeedComments, whose result becomes the reply.
 */
package com.velsatro.vmobile.api.task.feed;

import com.velsatro.vmobile.api.FeedApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetFeedCommentsTask extends TaskBase {

    public GetFeedCommentsTask(TaskResult req) {
        super(req);
    }

    @Override
    protected void executeAsync(TaskResponse reply, String... params) throws Exception {

        // The fifth argument becomes true only for "true" in any letter case; null or other text
        // gives false.
        reply.setTo(
                FeedApi.getMyFeedComments(
                        UserCredentials.createByJson(params[0], UserCredentials.class),
                        UserContext.createByJson(params[1], UserContext.class),
                        params[2],
                        params[3],
                        Boolean.parseBoolean(params[4])
                )
        );

    }
}
