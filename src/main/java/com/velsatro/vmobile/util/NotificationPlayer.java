/*
 * Carries out the actions a push notification can trigger, using the Context, credentials and
 * educational context given at construction. These actions are downloading and opening a
 * discipline file, building a report, opening one of two survey screens, and marking a
 * notification read on the server. Download and report calls cast the stored Context to
 * ActivityBase for their dialogs, so those need an ActivityBase; the survey launches need only a
 * plain Context. Download and report run as AsyncTasks whose progress dialogs cancel the task when
 * dismissed. Marking a notification read consumes the pending push only after the server reports
 * success.
 */
package com.velsatro.vmobile.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.material.GetFileTask;
import com.velsatro.vmobile.api.task.notification.SetNotificationReadTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse;
import com.velsatro.vmobile.api.to.notification.Payload;
import com.velsatro.vmobile.api.to.notification.PushMessage;
import com.velsatro.vmobile.api.to.notification.SetNotificationReadResponse;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.CustomSurvey;
import com.velsatro.vmobile.ui.Survey;

public final class NotificationPlayer {
    /**
     * These three fields are set once in the constructor and shared by every action;
     * setNotificationRead sends the credentials and context as their toString forms.
     */
    private Context context;
    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;

    public NotificationPlayer(Context context, UserCredentials credentials, ContextResponse.EducationalContext educationalContext) {
        this.context = context;
        this.credentials = credentials;
        this.educationalContext = educationalContext;
    }

    /**
     * Downloads the file in the background behind a progress dialog, then asks another app to open
     * the saved file by its name.
     */
    public void getFile(ClassDisciplineFileListResponse.DisciplineFile file) {
        GetFileTask getFile = new GetFileTask(context, credentials, new UserContext(this.educationalContext), file) {
            protected void onPreExecute() {
                super.onPreExecute();
                ((ActivityBase) NotificationPlayer.this.context).showDownloadProgressDialog(
                        NotificationPlayer.this.context.getString(R.string.app_name),
                        "Baixando arquivo...",
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Inside the listener, this would be the listener itself, so
                                // getInstance is used to reach the enclosing download task and
                                // cancel it.
                                getInstance().cancel(true);
                            }
                        });
            }

            // The first value passed to the progress update is forwarded to the download dialog.
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                ((ActivityBase) NotificationPlayer.this.context).updateDownloadProgressDialog(values[0]);
            }

            protected void onPostExecute(com.velsatro.vmobile.api.task.material.GetFileTask.GetFileResponse result) {
                ((ActivityBase) NotificationPlayer.this.context).hideProgressDialog();

                // A null result is reported to the user as a cancelled download.
                if (result != null) {
                    try {
                        // Any exception while building or starting the viewer intent is shown as a
                        // message that no app can open the file.
                        Intent i = FileUtils.createFileIntent(NotificationPlayer.this.context, result.getFileName());
                        ((ActivityBase) NotificationPlayer.this.context).startActivityForResult(i, 899);
                    } catch (Exception e) {
                        ((ActivityBase) NotificationPlayer.this.context).showInformation(NotificationPlayer.this.context.getString(R.string.app_name),
                                "Não foi encontrado nenhum aplicativo para abrir o arquivo.\nBaixe um aplicativo compatível no Google Play e tente novamente.",
                                "Ok", null);
                    }
                } else {
                    Toast.makeText(NotificationPlayer.this.context, "Download cancelado...", Toast.LENGTH_LONG).show();
                }
            }

            private AsyncTask<?, ?, ?> getInstance() {
                return this;
            }
        };

        getFile.execute();
    }

    /**
     * The credentials argument, not the field, is passed on. The activity starts the report task
     * and returns it, and the dialog shown afterwards lets the user cancel that task.
     */
    public void buildReport(UserCredentials credentials, Report report, String parameters) {
        final AsyncTask<?, ?, ?> task = ((ActivityBase) context).buildReport(credentials, new UserContext(this.educationalContext), report, parameters);

        ((ActivityBase) context).showProgressDialog(
                context.getString(R.string.app_name),
                context.getString(R.string.wait),
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        task.cancel(true);
                    }
                });
    }

    /**
     * The survey id and host reach the Survey screen as string extras.
     */
    public void showSurvey(String surveyId, String surveyHost) {
        Intent intent = new Intent(context, Survey.class);
        intent.putExtra("survey_id", surveyId);
        intent.putExtra("survey_host", surveyHost);
        context.startActivity(intent);
    }

    public void showCustomSurvey(Payload payload) {
        Intent intent = new Intent(context, CustomSurvey.class);
        // The payload parameters are sent as a single JSON string built with Gson under this key.
        intent.putExtra("custon_survey_parameters", new Gson().toJson(payload.getParameters()));
        context.startActivity(intent);
    }

    public void setNotificationRead(PushMessage pm) {
        TaskResult onTaskCompleted = new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse result) {
                // Without a transfer object there is nothing to check, so the push stays
                // unconsumed.
                if (result.getTo() != null) {
                    if (((SetNotificationReadResponse) result.getTo()).isSuccess()) {
                        // The push is consumed only when the server confirms the notification was
                        // marked read.
                        VMApplication.getInstance().getPushHelper().consumePush();
                    }
                }
            }
        };

        SetNotificationReadTask task = new SetNotificationReadTask(onTaskCompleted);
        // All three arguments go to the task as strings, in the order credentials, educational
        // context, message.
        task.execute(credentials.toString(), educationalContext.toString(), pm.toString());
    }
}
