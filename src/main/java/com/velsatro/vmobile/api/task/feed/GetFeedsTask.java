/*
 * Loads feeds through FeedApi.getMyFeeds, parsing credentials and context from the first two JSON
 * string arguments, passing the third as is and the fourth as a boolean, and setting the result on
 * the reply.
 */
package com.velsatro.vmobile.api.task.feed;

import com.velsatro.vmobile.api.FeedApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetFeedsTask extends TaskBase {

    public GetFeedsTask(TaskResult req) {
        super(req);
    }

    @Override
    protected void executeAsync(TaskResponse reply, String... params) throws Exception {

        // The boolean is true only when the fourth argument reads "true" in any letter case.
        reply.setTo(
                FeedApi.getMyFeeds(
                        UserCredentials.createByJson(params[0], UserCredentials.class),
                        UserContext.createByJson(params[1], UserContext.class),
                        params[2],
                        Boolean.parseBoolean(params[3])
                )
        );

    }
}
