/*
 * Reads course material data from the load-balance host: whether the file service is enabled, the
 * class disciplines, and the file list of one class discipline. Each call sends the token and
 * context headers and the person type as l. The first two build their path from the context's
 * getCodPerlet and getCodHabilitacaoFilial values; the third uses the discipline id.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.FileServiceEnabledResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse;
import com.velsatro.vmobile.api.to.material.GetClassDisciplinesResponse;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.HttpHelper.RequestMethod;
import com.velsatro.vmobile.helper.HttpHelper.Response;

import java.util.Hashtable;

/**
 * Classe responsável tratar todas as requisições relacionadas ao material da disciplina
 *
 */
public final class CourseMaterialApi {

	/**
	 * Método responsável por verificar se o serviço de arquivos esta ativo
	 *
	 * @param userCredentials
	 * @param userContext
	 * @return
	 */
	public static FileServiceEnabledResponse isFileServiceEnabled(UserCredentials userCredentials, UserContext userContext) {

		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/RESTfulServices.svc/user/dm/status/%s/%s?format=json&l=%s", VMApplication.getInstance().getLoadBalanceHost(), userContext.getCodPerlet(), userContext.getCodHabilitacaoFilial(), userCredentials.getPersonType());

		// The result starts as a failure with a generic error and warning, so a missing body or an
		// exception returns this failure instead of null.
		FileServiceEnabledResponse result = new FileServiceEnabledResponse();
		result.setSuccess(false);
		result.setFileServiceEnabled(false);
		result.setError("Ocorreu um erro inesperado");
		result.setWarning("Ocorreu um erro inesperado");

		try {

			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());

			// Unlike the other two methods, this one makes no session-expired check: any non-null
			// body, whatever its status, is parsed.
			Response r = HttpHelper.request(url, RequestMethod.GET, headers, null);

			if (r.getData() != null) {
				// If parsing throws, the assignment never happens and the pre-filled failure is
				// returned.
				result = FileServiceEnabledResponse.createByJson(new String(r.getData()), FileServiceEnabledResponse.class);
			}
		}
		catch(Exception ex) {

			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Método responsável por retornar todas as disciplinas com link habilitado
	 *
	 * @param userCredentials
	 * @param userContext
	 * @return
	 */
	public static GetClassDisciplinesResponse getClassDisciplines(UserCredentials userCredentials, UserContext userContext) {

		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/RESTfulServices.svc/user/dm/classdisc/%s/%s?format=json&l=%s", VMApplication.getInstance().getLoadBalanceHost(), userContext.getCodPerlet(), userContext.getCodHabilitacaoFilial(), userCredentials.getPersonType());

		// Stays null unless a body is parsed, so null covers an expired session, a null body and
		// any exception.
		GetClassDisciplinesResponse result = null;
		try {

			headers.put("tk", userCredentials.getToken());
			headers.put("ctx", userContext.toString());

			Response r = HttpHelper.request(url, RequestMethod.GET, headers, null);
			// The global observer is notified before null is returned, so callers need not check
			// the status themselves.
			if (r.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return null;
			}

			if (r.getData() != null) {
				result = GetClassDisciplinesResponse.createByJson(new String(r.getData()), GetClassDisciplinesResponse.class);
			}
		}
		catch (Exception ex) {

			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Método responsável por retornar os arquivos de uma disciplina
	 *
	 * @param userCredentials
	 * @param userContext
	 * @param classDisciplineId
	 * @return
	 */
	public static ClassDisciplineFileListResponse getClassDisciplineFileList(UserCredentials userCredentials, UserContext userContext, String classDisciplineId) {

		Hashtable<String, String> headers = new Hashtable<String, String>();
		// classDisciplineId is placed in the path as given, without encoding.
		String url = String.format("%s/RESTfulServices.svc/user/dm/classdisc/files/%s?format=json&l=%s", VMApplication.getInstance().getLoadBalanceHost(), classDisciplineId, userCredentials.getPersonType());

		ClassDisciplineFileListResponse result = null;
		try {

			headers.put("tk", userCredentials.getToken());
			headers.put("ctx", userContext.toString());

			Response r = HttpHelper.request(url, RequestMethod.GET, headers, null);
			if (r.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return null;
			}

			// As in getClassDisciplines, an expired session, a null body or an exception all
			// return null.
			if (r.getData() != null) {
				result = ClassDisciplineFileListResponse.createByJson(new String(r.getData()), ClassDisciplineFileListResponse.class);
			}
		}
		catch (Exception ex) {

			ex.printStackTrace();
		}

		return result;
	}
}
