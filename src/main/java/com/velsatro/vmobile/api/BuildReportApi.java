/*
 * Asks the load-balance host to build a report and handles the reply by size. A short body is read
 * as a JSON error; a longer one is taken as PDF bytes and written to external storage. The single
 * String returned may therefore be a file path, the server's error text, an exception message or
 * null.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.BaseApiResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.HttpHelper.RequestMethod;
import com.velsatro.vmobile.helper.HttpHelper.Response;
import com.velsatro.vmobile.helper.IoHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.json.JSONObject;

public class BuildReportApi {

	/**
	 * Método responsável por realizar a criação do relatório
	 *
	 * @param userCredentials
	 * @param userContext
	 * @param bodyData
	 * @return
	 */
	public static String buildReport(UserCredentials userCredentials, UserContext userContext, String reportId, String subreportId, String bodyData, String reportName) throws IOException {

		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/RESTfulServices.svc/user/buildreport/%s/%s?l=%s", VMApplication.getInstance().getLoadBalanceHost(), reportId, subreportId, userCredentials.getPersonType());

		try {

			headers.put("tk", userCredentials.getToken());
			headers.put("ctx", userContext.toString());

			Response r = HttpHelper.request(url, RequestMethod.POST, headers, bodyData);
			// An expired session is reported to the global observer and returns null, as does a
			// missing body.
			if (r.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return null;
			}

			byte[] data = r.getData();
			if(data != null) {
				// 300 bytes is the cut-off between an error reply and report content. Line breaks
				// are turned into spaces before the JSON is parsed.
				if (data.length <= 300) {

					String resultData = new String(r.getData()).replace("\n", " ").replace("\r", " ");
					BaseApiResponse baseResponse = new BaseApiResponse(new JSONObject(resultData));
					return baseResponse.getError();
				} else {

					String dirPath = IoHelper.getExternalStorageDirectory() + VMApplication.getInstance().getString(R.string.file_dir_path);
					// Slashes, -, +, ., ^, :, commas and spaces in the report name become
					// underscores. A name like Notas 1.2 is saved as Notas_1_2.pdf, and
					// FileOutputStream overwrites any earlier file of that name.
					String fileName = dirPath + "/" + reportName.replaceAll("[\\/\\-\\+\\.\\^:, ]","_") + ".pdf";
					IoHelper.createDir(dirPath);
					File file = new File(fileName);
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
					bos.write(r.getData());
					bos.flush();
					bos.close();
					return file.getPath();
				}
			}
		} catch (Exception ex) {

			ex.printStackTrace();
			return ex.getLocalizedMessage();
		}
		return null;
	}
}
