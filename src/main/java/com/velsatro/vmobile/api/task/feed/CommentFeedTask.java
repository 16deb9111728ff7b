/*
 * Posts a feed comment via FeedApi.sendComment, with credentials and context parsed from the first
 * two JSON string arguments and the third and fourth passed through as plain strings; the result
 * is stored in the reply.
 */
package com.velsatro.vmobile.api.task.feed;

import com.velsatro.vmobile.api.FeedApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class CommentFeedTask extends TaskBase {

    public CommentFeedTask(TaskResult req) {
        super(req);
    }

    @Override
    protected void executeAsync(TaskResponse reply, String... params) throws Exception {

        // Fewer than four arguments throws before sending.
        reply.setTo(
                FeedApi.sendComment(
                        UserCredentials.createByJson(params[0], UserCredentials.class),
                        UserContext.createByJson(params[1], UserContext.class),
                        params[2],
                        params[3]
                )
        );

    }
}
