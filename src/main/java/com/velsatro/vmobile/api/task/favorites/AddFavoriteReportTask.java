/*
 * Holds two favorite-report tasks that call UserPrefsApi: the outer one parses credentials,
 * context and a Report from JSON arguments and passes a boolean flag to setFavoriteReport, while
 * the nested one fetches the favorite reports. Both build credentials and context the same way
 * from the first two arguments and put the API result in the reply.
 */
package com.velsatro.vmobile.api.task.favorites;

import com.velsatro.vmobile.api.UserPrefsApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.Report;

public class AddFavoriteReportTask extends TaskBase {
    public AddFavoriteReportTask(TaskResult req) {
        super(req);
    }

    @Override
    protected void executeAsync(TaskResponse reply, String... params) throws Exception {
        // The fourth argument counts as true only when it reads "true" in any letter case.
        reply.setTo(
                UserPrefsApi.setFavoriteReport(
                        UserCredentials.createByJson(params[0], UserCredentials.class),
                        UserContext.createByJson(params[1], UserContext.class),
                        Report.createByJson(params[2], Report.class),
                        Boolean.parseBoolean(params[3])
                )
        );
    }

    /**
     * Static, so it needs no outer task instance.
     */
    public static class GetFavoritesReportsTask extends TaskBase {

        public GetFavoritesReportsTask(TaskResult req) {
            super(req);
        }

        @Override
        protected void executeAsync(TaskResponse reply, String... params) throws Exception {

            reply.setTo(
                    UserPrefsApi.getFavoriteReports(
                            UserCredentials.createByJson(params[0], UserCredentials.class),
                            UserContext.createByJson(params[1], UserContext.class)
                    )
            );
        }
    }

}
