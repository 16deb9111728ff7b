/*
 * Downloads one discipline file on a background thread into a fixed folder on external storage and
 * publishes percentage progress as it goes. The endpoint is either the file's own URL, authorised
 * from its "extToken" header entry, or a service URL built from the file id and sent with the
 * session token and context headers. doInBackground holds a partial wake lock for the whole
 * transfer and first checks that the local path stays inside the download folder. It returns a
 * GetFileResponse with the URL, the local path and any caught exception, or null when the server
 * answers with the session-expired code.
 */
package com.velsatro.vmobile.api.task.material;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.IoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * A tarefa GetFileTask é responsável pela obtenção e download e um arquivo
 */
public class GetFileTask extends AsyncTask<String, Integer, GetFileTask.GetFileResponse> {

    /**
     * Classe que tem o retorno da tarefa assíncrona.
     */
    public static class GetFileResponse {
        /**
         * Filled before the connection opens, so a failed result still carries the endpoint that
         * was tried.
         */
        private String url;
        private String fileName;
        /**
         * Set only when doInBackground catches an exception; it stays null on success and on
         * cancellation.
         */
        private Exception exception;

        public String getUrl() {
            return url;
        }

        public String getFileName() {
            return fileName;
        }


        public Exception getException() {
            return exception;
        }
    }

    private Context context;
    private UserCredentials credentials;
    private UserContext userContext;
    private ClassDisciplineFileListResponse.DisciplineFile disciplineFile;

    public GetFileTask(Context context,
                       UserCredentials credentials,
                       UserContext userContext,
                       ClassDisciplineFileListResponse.DisciplineFile disciplineFile) {
        this.context = context;
        this.credentials = credentials;
        this.userContext = userContext;
        this.disciplineFile = disciplineFile;
    }

    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    @Override
    protected GetFileResponse doInBackground(String... sUrl) {

        GetFileResponse ret = new GetFileResponse();

        // Keeps the CPU running while the screen is off; the finally block releases it on every
        // path, including the early null return.
        PowerManager.WakeLock wl = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
        wl.acquire();
        OutputStream output = null;
        InputStream stream = null;
        HttpURLConnection connection = null ;

        // True when the file brings its own URL, which decides the headers sent below.
        Boolean fromFileUrl = false;

        try {
            String endpoint;
            // A null or empty file URL selects the service endpoint, built from the load balance
            // host, the file id and the person type as the "l" query value.
            if (TextUtils.isEmpty(this.disciplineFile.getFileUrl())) {
                endpoint =
                        String.format("%s/RESTfulServices.svc/user/dm/classdisc/file/%s?format=json&l=%s",
                                VMApplication.getInstance().getLoadBalanceHost(),
                                this.disciplineFile.getFileId(),
                                this.credentials.getPersonType());
            } else {
                endpoint = this.disciplineFile.getFileUrl();
                fromFileUrl = true;
            }

            String localFilePath = IoHelper.getExternalStorageDirectory() +
                    VMApplication.getInstance().getString(R.string.file_dir_path);

            String localFileName =
                    localFilePath + "/" + this.disciplineFile.getFileName();

            ret.url = endpoint;
            ret.fileName = localFileName;

            // Runs before the folder is created, so a file name such as "../x" throws here, lands
            // in the catch as ret.exception and nothing is written.
            checkInsideDir(localFilePath, localFileName);

            IoHelper.createDir(localFilePath);

            URL url = new URL(endpoint);


            // Both branches store the connection as HttpURLConnection; the https branch only
            // narrows the cast.
            if (url.getProtocol().toLowerCase().equals("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            if (!fromFileUrl) {
                connection.addRequestProperty("tk", this.credentials.getToken());
                connection.addRequestProperty("ctx", this.userContext.toString());

                connection.setRequestProperty("User-Agent", VMApplication.getInstance().getUserAgent());
            } else {
                // Only entries named "extToken" are sent, each as an Authorization header, so
                // several matches add several values.
                for (int j=0; j< this.disciplineFile.getFileUrlHeader().length; j++) {
                    if (this.disciplineFile.getFileUrlHeader()[j].getName().equals("extToken")) {
                        connection.addRequestProperty("Authorization", this.disciplineFile.getFileUrlHeader()[j].getValue());
                    }
                }
            }
            // Sent on both branches whenever the session holds external params.
            if (UserSession.getInstance().getExternalParams()!= null) {
                connection.setRequestProperty("extprops", HttpHelper.getExtPropsJson());
            }
            connection.connect();
            // Returning null skips ret entirely, but the finally block still releases the lock and
            // disconnects.
            if (connection.getResponseCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            // Verifica o tamanho do arquivo
            int fileLength = connection.getContentLength();

            // Baixa o arquivo
            stream = connection.getInputStream();

            output = new FileOutputStream(localFileName);

            byte data[] = new byte[2048];
            long total = 0;
            int count;
            // Cancellation is checked before each read; a cancelled download stops early, leaves a
            // partial file and reports no exception.
            while ( !this.isCancelled() && (count = stream.read(data)) != -1 ) {
                // total is a long so total * 100 cannot overflow; with 1024 of 4096 bytes read the
                // progress is 25, and nothing is published when the length is unknown (-1).
                total += count;
                // publicando o progresso
                if (fileLength > 0)
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        }catch (Exception e){
            ret.exception = e;
            e.printStackTrace();
        } finally {
            wl.release();
            try {
                // Errors while closing are ignored and do not change ret.
                if (output != null) {
                    output.flush();
                    output.close();
                }
                if (stream != null)
                    stream.close();

                if (connection != null)
                    connection.disconnect();
            } catch (Exception ignored) {

            }
        }

        return ret;
    }

    /**
     * Canonical paths resolve ".." and links; the trailing separator stops a sibling such as
     * "/files2/a" from passing for the folder "/files".
     */
    private static void checkInsideDir(String dir, String fileName) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String target = new File(fileName).getCanonicalPath();
        if (!target.startsWith(prefix)) {
            throw new IOException("Invalid file name: " + fileName);
        }
    }
}
