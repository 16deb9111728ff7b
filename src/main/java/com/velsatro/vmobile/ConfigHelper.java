/*
 * Reads feature switches, titles and endpoint URLs from string resources through the application
 * context, and turns the switch strings into Booleans with Boolean.parseBoolean. isApproval
 * combines two resource flags, and the URL and host getters consult it on every call to choose
 * between an approval value and a production value. getWCFHost and getApiHost take the host from
 * the unity held by UserSession, and build a default from the first entry of the unidades array
 * when none is set. Only getApiHost stores that default back into the session, so calling it first
 * makes later getWCFHost calls use the same stored unity. Nothing is cached, and each call reads
 * resources again.
 */
package com.velsatro.vmobile;

import com.velsatro.vmobile.api.to.auth.SelectedUnity;
import com.velsatro.vmobile.api.to.auth.UserSession;

public final class ConfigHelper
{
	/**
	 * The private constructor and the final class leave only the static methods, so no instance
	 * can be created.
	 */
	private ConfigHelper(){}
	
	public static Boolean isApproval()
	{
		// Approval mode needs both resources to read true. Boolean.parseBoolean accepts only
		// "true" in any letter case, so "1", "yes" or padded text counts as false. The result is
		// autoboxed and never null.
		return Boolean.parseBoolean(VMApplication.getAppContext().getString(com.velsatro.vmobile.R.string.is_approval)) && Boolean.parseBoolean(VMApplication.getAppContext().getString(com.velsatro.vmobile.R.string.is_approval_api));
	}
	
	public static Boolean frequencyContentEnabled()
	{
		// Uses the same parsing rule as isApproval: any string other than a case-insensitive
		// "true" disables the feature.
		return Boolean.parseBoolean(VMApplication.getAppContext().getString(com.velsatro.vmobile.R.string.frequency_content_enabled));
	}
	
	public static Boolean frequencySendOnlyNonAttendanceChanges()
	{
		return Boolean.parseBoolean(VMApplication.getAppContext().getString(com.velsatro.vmobile.R.string.frequency_send_only_nonattendance_changes));
	}

	public static Boolean libraryWebEnabled()
	{
		return Boolean.parseBoolean(VMApplication.getAppContext().getString(R.string.lib_web_enabled));
	}
	
	public static String libraryWebURL()
	{
		return VMApplication.getAppContext().getString(R.string.library_web_url);
	}
	
	public static String libraryWebTitle()
	{
		return VMApplication.getAppContext().getString(R.string.library_web_title);
	}
	
	public static Boolean libraryPearsonEnabled()
	{
		return Boolean.parseBoolean(VMApplication.getAppContext().getString(R.string.library_pearson_enabled));
	}
	
	public static String libraryPearsonURL()
	{
		return VMApplication.getAppContext().getString(R.string.library_pearson_url);
	}
	
	public static String libraryPearsonTitle()
	{
		return VMApplication.getAppContext().getString(R.string.library_pearson_title);
	}
	
	public static Boolean unifaaCareersWebEnabled()
	{
		return Boolean.parseBoolean(VMApplication.getAppContext().getString(R.string.unifaa_careers_web_enabled));
	}
	
	public static String unifaaCareersWebURL()
	{
		return VMApplication.getAppContext().getString(R.string.unifaa_careers_web_url);
	}
	
	public static String unifaaCareersWebTitle()
	{
		return VMApplication.getAppContext().getString(R.string.unifaa_careers_web_title);
	}
	
	public static Boolean unifaaEventsWebEnabled()
	{
		return Boolean.parseBoolean(VMApplication.getAppContext().getString(R.string.unifaa_events_web_enabled));
	}
	
	public static String unifaaEventsWebURL()
	{
		return VMApplication.getAppContext().getString(R.string.unifaa_events_web_url);
	}
	
	public static String unifaaEventsWebTitle()
	{
		return VMApplication.getAppContext().getString(R.string.unifaa_events_web_title);
	}
	
	public static Boolean unifaaCoursesWebAccessEnabled()
	{
		return Boolean.parseBoolean(VMApplication.getAppContext().getString(R.string.unifaa_courses_web_access_enabled));
	}

	public static Boolean externalWebAccessIsMoodle() {
		return Boolean.parseBoolean(VMApplication.getAppContext().getString(R.string.external_web_access_is_moodle));
	}

	public static Boolean externalWebAccessPayloadEnabled()
	{
		return Boolean.parseBoolean(VMApplication.getAppContext().getString(R.string.external_web_access_payload_enabled));
	}

	public static Boolean externalWebAccessPayload2Enabled()
	{
		return Boolean.parseBoolean(VMApplication.getAppContext().getString(R.string.external_web_access_payload2_enabled));
	}

	public static String schoolTestValueTitle()
	{
		return VMApplication.getAppContext().getString(R.string.school_test_value_title);
	}
	
	public static String timeLineUrl()
	{
		// isApproval is evaluated again here, so the chosen resource follows the current flag
		// values; false on either flag selects the production resource.
		if(isApproval())
			return VMApplication.getInstance().getResources().getString(R.string.timeline_auth_api_approval);
		else
			return VMApplication.getInstance().getResources().getString(R.string.timeline_auth_api);
	}
	
	public static String timeLineWebUrl()
	{
		if(isApproval())
			return VMApplication.getInstance().getResources().getString(R.string.timeline_web_url_approval);
		else
			return VMApplication.getInstance().getResources().getString(R.string.timeline_web_url);
	}
	
	public static String getMinhaBibliotecaAuthUrl()
	{
		// Reads the same resource that libraryWebURL returns.
		return VMApplication.getInstance().getResources().getString(R.string.library_web_url);
	}

	public static String getExternalWebAccessStudeoAuthApi(){
        if(isApproval())
            return VMApplication.getAppContext().getResources().getString(R.string.external_web_access_studeo_auth_api_approval);
        else
            return VMApplication.getAppContext().getResources().getString(R.string.external_web_access_studeo_auth_api);
    }
	
	public static String contactUsUrl()
	{
		return VMApplication.getInstance().getResources().getString(R.string.contact_us_url);
	}

	public static Boolean getVapAllowProcessRequired(){
		return Boolean.parseBoolean(VMApplication.getAppContext().getString(R.string.vap_allow_process_required));
	}

	public static Boolean isCreateTicketEnabled(){
		return Boolean.parseBoolean(VMApplication.getAppContext().getString(R.string.ia_create_ticket_enabled));
	}
	
	public static String getWCFHost()
	{
		// A unity already in the session always wins; the default below is built only when it is
		// null.
		SelectedUnity unity = UserSession.getInstance().getUnity();

		if(unity == null)
		{
			// The first entry of unidades names the default unity, so the array needs at least one
			// element; an empty array throws ArrayIndexOutOfBoundsException.
			String[] unidades = VMApplication.getAppContext().getResources().getStringArray(R.array.unidades);
			// getIdentifier looks for an array resource whose name equals that first entry; when
			// none exists it returns 0, and 0 is stored as the id.
			final int idUnidade = VMApplication.getAppContext().getResources().getIdentifier(unidades[0], "array", VMApplication.getAppContext().getPackageName());
			unity = new SelectedUnity();
			unity.setNome(unidades[0]);
			unity.setId(idUnidade);
		}
		
		// The default built above is not saved to the session, so every call made while none is
		// set rebuilds it; getApiHost does save it.
		if(isApproval())
			return unity.getApprovalHost();
		else
			return unity.getProductionHost();
	}
	
	public static String getApiHost()
	{
		SelectedUnity unity = UserSession.getInstance().getUnity();

		if(unity == null)
		{
			String[] unidades = VMApplication.getAppContext().getResources().getStringArray(R.array.unidades);
			final int idUnidade = VMApplication.getAppContext().getResources().getIdentifier(unidades[0], "array", VMApplication.getAppContext().getPackageName());
			unity = new SelectedUnity();
			unity.setNome(unidades[0]);
			unity.setId(idUnidade);
			// Kept, so the OpenID sign-in (which has no unity spinner) talks to the same unity.
			UserSession.getInstance().setUnity(unity);
		}
		
		// Uses the same approval switch as getWCFHost but reads the API host getters, whose
		// approval variant is spelled getAprovalApiHost.
		if(isApproval())
			return unity.getAprovalApiHost();
		else
			return unity.getProductionApiHost();
	}

	public static Boolean isOpenBlackboard()
	{
		return Boolean.parseBoolean(VMApplication.getAppContext().getString(R.string.external_web_access_is_open_blackboard));
	}
	
	public static String getMoodleAuthPayload()
	{
		return VMApplication.getInstance().getResources().getString(R.string.moodle_auth_payload);
	}

	public static String getMoodleAuthUrlPayload()
	{
		return VMApplication.getInstance().getResources().getString(R.string.moodle_url_payload);
	}

	public static String getFeedImageContentMode()
	{
		return VMApplication.getInstance().getResources().getString(R.string.FeedImageContentMode);
	}

	public static String getWalletUrl()
	{
		return VMApplication.getInstance().getResources().getString(R.string.wallet_url);
	}
}
