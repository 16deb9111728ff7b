/*
 * Reorders favorite report icons: credentials and context come from the first two JSON string
 * arguments, the third is parsed as an UpdateIconsOrderRequest, and only its new orders are passed
 * to UserPrefsApi.setReportIconsOrder, whose result fills the reply.
 */
package com.velsatro.vmobile.api.task.favorites;

import com.velsatro.vmobile.api.UserPrefsApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.favorites.UpdateIconsOrderRequest;

public class SetFavoriteReportIconsOrderTask extends TaskBase {
    public SetFavoriteReportIconsOrderTask(TaskResult req) {
        super(req);
    }


    @Override
    protected void executeAsync(TaskResponse reply, String... params) throws Exception {
        // The request wrapper is used just to read getNewOrders and is then dropped.
        reply.setTo(
                UserPrefsApi.setReportIconsOrder(
                        UserCredentials.createByJson(params[0], UserCredentials.class),
                        UserContext.createByJson(params[1], UserContext.class),
                        UpdateIconsOrderRequest.createByJson(params[2], UpdateIconsOrderRequest.class).getNewOrders()
                )
        );
    }

}
