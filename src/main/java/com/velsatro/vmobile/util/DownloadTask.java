/*
 * Downloads the URL given to the constructor into the file fileNameOut on a background thread, and
 * the arguments to execute are not read. Percent progress is published only when the server sends
 * a content length. A partial wake lock keeps the CPU running for the transfer. The finally block
 * releases the lock and closes the streams and connection.
 */
package com.velsatro.vmobile.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

	private String strUrl;
	private String fileNameOut;
	private Context context;
	
	public DownloadTask(String strUrl, String fileNameOut, Context context)
	{
		this.strUrl = strUrl;
		this.context = context;
		this.fileNameOut = fileNameOut;
	}
	@Override
	protected String doInBackground(String... params) {
		InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        String errorMessage = null;
        
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
        wakeLock.acquire();

        try {
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            long transferedSoFar = 0;
            int totalData = 0, currentProgress = 0;
            
            // Is -1 when the length is unknown, and then no progress is published.
            totalData = connection.getContentLength();

            input = connection.getInputStream();
            output = new FileOutputStream(fileNameOut);

            byte data[] = new byte[2048];
            int count;
            // Cancellation is checked before each read, so a cancelled task stops and leaves a
            // partly written file.
            while (!isCancelled() && (count = input.read(data)) != -1) {
                transferedSoFar += count;
                if(totalData > 0){
                	// transferedSoFar is a long, so multiplying it by 100 cannot overflow. For
                	// example, 51200 of 204800 bytes gives 25.
                	currentProgress = (int) ((transferedSoFar * 100) / totalData);
                    
                	publishProgress(currentProgress);
                }
                output.write(data, 0, count);                   
            } 
        }  catch (Exception e) {
        	errorMessage = e.getMessage();
        	e.printStackTrace();
        } finally {
            wakeLock.release();
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
                if (input != null)
                    input.close();
                if (connection != null)
                    connection.disconnect();
            } catch (Exception e) {
            } 
        }
        // The result is null when the download ran without an exception. Otherwise it is the
        // exception message, which itself may be null, or the fixed text when the task was
        // cancelled.
        return isCancelled()?"DownloadTask Cancelled by user.":errorMessage;
    }
}
