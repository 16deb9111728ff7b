/*
 * Runs the signed-in area: a bottom tab bar of MenuButtons whose clicks, together with the
 * callbacks of the child fragments, all lead into selectSection, which builds or reuses a fragment
 * for a Section and swaps it into home_container on the back stack. onCreate loads the session's
 * context and credentials, picks the last used educational context, fetches that context's system
 * parameters to decide which tabs are shown, and registers the device for push messages. Push
 * payloads, whether stored in shared preferences or arriving live, are filtered by the user's
 * login and handed to NotificationPlayer, and the unread count drives the badge on the More tab.
 * Global session events arrive through update and lead either to an extra credential prompt or to
 * logout, which unregisters the push token before returning to Login.
 */
package com.velsatro.vmobile.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velsatro.vmobile.ConfigHelper;
import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.VMObserver;
import com.velsatro.vmobile.api.task.TaskInit;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.auth.DoAdditionalAuthTask;
import com.velsatro.vmobile.api.task.auth.GetLoginSysParametersTask;
import com.velsatro.vmobile.api.task.notification.MyMessagesTask;
import com.velsatro.vmobile.api.task.notification.SetDeviceTokenTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.ExternalParams;
import com.velsatro.vmobile.api.to.auth.SysParameters;
import com.velsatro.vmobile.api.to.auth.SysParamsResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.api.to.chat.Rooms;
import com.velsatro.vmobile.api.to.feed.Feeds;
import com.velsatro.vmobile.api.to.ia.request.Childs;
import com.velsatro.vmobile.api.to.ia.request.IAGroupsResponse;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestTicketData;
import com.velsatro.vmobile.api.to.ia.ticket.Tickets;
import com.velsatro.vmobile.api.to.library.LibrarySearchResponse;
import com.velsatro.vmobile.api.to.library.SearchItems;
import com.velsatro.vmobile.api.to.library.TitleDetails;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse;
import com.velsatro.vmobile.api.to.notification.MyMessagesResponse;
import com.velsatro.vmobile.api.to.notification.Payload;
import com.velsatro.vmobile.api.to.notification.PushMessage;
import com.velsatro.vmobile.api.to.notification.SetDeviceTokenRequest;
import com.velsatro.vmobile.api.to.notification.SetDeviceTokenResponse;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.report.ReportParamResponse;
import com.velsatro.vmobile.api.to.schoolclassposts.SchoolClassPostReceiver;
import com.velsatro.vmobile.api.to.schoolscore.Disciplines;
import com.velsatro.vmobile.helper.SharedPreferencesHelper;
import com.velsatro.vmobile.push.PushHelper;
import com.velsatro.vmobile.ui.fragment.BuildReport;
import com.velsatro.vmobile.ui.fragment.ClassEvents;
import com.velsatro.vmobile.ui.fragment.ClassTimes;
import com.velsatro.vmobile.ui.fragment.ContextTeacherFragment;
import com.velsatro.vmobile.ui.fragment.DisciplineFiles;
import com.velsatro.vmobile.ui.fragment.ExternalWebAccess1;
import com.velsatro.vmobile.ui.fragment.FeedComments;
import com.velsatro.vmobile.ui.fragment.FeedLikes;
import com.velsatro.vmobile.ui.fragment.FragmentBase;
import com.velsatro.vmobile.ui.fragment.IARequest;
import com.velsatro.vmobile.ui.fragment.IARequestDetail;
import com.velsatro.vmobile.ui.fragment.IARequestGroups;
import com.velsatro.vmobile.ui.fragment.IATicketDetail;
import com.velsatro.vmobile.ui.fragment.IATickets;
import com.velsatro.vmobile.ui.fragment.Material;
import com.velsatro.vmobile.ui.fragment.MoreItems;
import com.velsatro.vmobile.ui.fragment.Principal;
import com.velsatro.vmobile.ui.fragment.Profile;
import com.velsatro.vmobile.ui.fragment.PushNotification;
import com.velsatro.vmobile.ui.fragment.PushNotificationList;
import com.velsatro.vmobile.ui.fragment.PushSettings;
import com.velsatro.vmobile.ui.fragment.SchoolApprovalAttendance;
import com.velsatro.vmobile.ui.fragment.SchoolAttendance;
import com.velsatro.vmobile.ui.fragment.SchoolAttendanceContent;
import com.velsatro.vmobile.ui.fragment.SchoolClassPostReceivers;
import com.velsatro.vmobile.ui.fragment.SchoolClassPosts;
import com.velsatro.vmobile.ui.fragment.SchoolClasses;
import com.velsatro.vmobile.ui.fragment.SchoolFinanceEntries;
import com.velsatro.vmobile.ui.fragment.SchoolScores;
import com.velsatro.vmobile.ui.fragment.SchoolScoresDetail;
import com.velsatro.vmobile.ui.fragment.Search;
import com.velsatro.vmobile.ui.fragment.StudentFaces;
import com.velsatro.vmobile.ui.fragment.TeacherTrackingRecordFragment;
import com.velsatro.vmobile.ui.fragment.UserFeeds;
import com.velsatro.vmobile.ui.fragment.WalletFragment;
import com.velsatro.vmobile.ui.fragment.chat.ChatMessages;
import com.velsatro.vmobile.ui.fragment.chat.ChatRooms;
import com.velsatro.vmobile.ui.fragment.library.LibraryItemDetail;
import com.velsatro.vmobile.ui.fragment.library.LibrarySearchDetail;
import com.velsatro.vmobile.ui.fragment.library.LibrarySearchResult;
import com.velsatro.vmobile.ui.fragment.library.LibraryStart;
import com.velsatro.vmobile.ui.widget.MenuButton;
import com.velsatro.vmobile.util.ColorFilteredStateDrawable;
import com.velsatro.vmobile.util.NotificationPlayer;
import com.velsatro.vmobile.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Acts as the click listener for the tab buttons and as an Observer of the application's global
 * observer, which registers it in onCreate and removes it in onDestroy.
 */
public class Home extends ActivityBase implements View.OnClickListener, Observer {

	/**
	 * Back-stack name given to each entry whose fragment cannot go back; selectSection pops
	 * through it inclusively, which empties the stack before a new root is pushed.
	 */
	private static final String BACK_STACK_ROOT_TAG = "root_fragment";

	/**
	 * Receives the outcome of unregisterDeviceToken: a success flag plus either the server's error
	 * text or the exception message, and null when neither is available.
	 */
	public static interface unRegisterCallback{
		void onUnRegisterResult(boolean resultSuccess,String msg);
	}

	/**
	 * Each value's toString() serves both as the key into mainTabs and as the back-stack name of a
	 * pushed entry, so backToFragment can pop to an entry by its section.
	 */
	public enum Section {
		PRINCIPAL,
		SEARCH,
		MATERIAL,
		SCHOOL_CLASSES,
		BUILD_REPORT,
		DISCIPLINE_FILES,
		SCHOOL_ATTENDANCE,
		MORE,
		PUSH_SETTINGS,
		PUSH_NOTIFICATIONS,
		PUSH_NOTIFICATIONS_LIST,
		SCHOOL_CLASS_NOTIFY,
		BUILD_FAVORITE_REPORT,
		CLASS_TIME_NATIVE,
		CLASS_EVENT_NATIVE,
		SCHOOL_FINANCE_ENTRIES,
		SCHOOL_SCORES,
		SCHOOL_SCORE_DETAIL,
		EXTERNAL_WEB_ACCESS_1,
		IA_TICKETS,
		IA_TICKET_DETAIL,
		IA_REQUEST_GROUPS,
		IA_REQUEST,
		IA_REQUEST_DETAIL,
		USER_FEEDS,
		USER_FEEDS_LINK_URL,
		CHAT_ROOMS,
		CHAT_MESSAGE,
		USER_FEED_COMMENTS,
		USER_FEED_LIKES,
		STUDENT_FACES,
		PROFILE_INFO,
		LIBRARY,
		LIBRARY_SEARCH_RESULT,
		LIBRARY_SEARCH_RESULT_DETAIL,
		LIBRARY_ITEM_DETAIL,
		SCHOOL_APPROVAL,
		COACHING,
		SCHOOL_POST_DETAILS,
		EXTERNAL_LIBRARY_WEB_ACCESS,
		EXTERNAL_LIBRARY_PEARSON,
		TEACHER_TRACKING_RECORD,
		EXTERNAL_CONTACT_US__WEB_ACCESS,
		EXTERNAL_WEB_ACCESS_2,
		EXTERNAL_UNIFAA_CAREERS_WEB,
		EXTERNAL_UNIFAA_EVENTS_WEB,
		EXTERNAL_UNIFAA_COURSES_WEB_ACCESS,
		EXTERNAL_WEB_ACCESS_PAYLOAD,
		EXTERNAL_WEB_ACCESS_PAYLOAD2,
		CONTEXT_CHANGE,
		MOODLE_CLICK,
		WALLET_CLICK
	}

	/**
	 * btnMore carries the unread-push badge that getPushCount and the push listener update.
	 */
	public MenuButton btnPrincipal;
	private MenuButton btnSearch, btnMaterial,btnUserFeeds, btnSchoolAttendance, btnExternalWebAcces;
	public MenuButton btnMore;

	private UserCredentials credentials;
	private ContextResponse contextResponse;
	private ContextResponse.EducationalContext currentContext;
	private NotificationPlayer notificationPlayer;
	/**
	 * Holds the parameters of the report last chosen through the search listener; BUILD_REPORT and
	 * BUILD_FAVORITE_REPORT both pass this stored value to BuildReport.
	 */
	private ReportParamResponse reportParamResponse;
	/**
	 * Created once per Home; updateEducationalContext calls notifyContextDidChange on it after
	 * each context switch.
	 */
	private VMObserver contextObserver;

	private ViewGroup menuContainer;

	/**
	 * Caches tab fragments under their Section name. Only the cases that call put are reused;
	 * every other section builds a new fragment each time it is selected.
	 */
	private HashMap<String, Fragment> mainTabs;

	/**
	 * Filled from UserSession by updateMenuVisibility and read later by selectSection for the
	 * contact-us check, so it stays null until that first call.
	 */
	SysParameters sysParams = null;

	/**
	 * Set by the school scores listener just before SCHOOL_SCORE_DETAIL is selected, because
	 * selectSection reads the text from this field.
	 */
	private String schoolScoreText;

    public ContextResponse.EducationalContext getCurrentContext() {
        return currentContext;
    }

	public UserCredentials getCredentials(){
		return credentials;
	}

	public VMObserver getContextObserver() {
		return contextObserver;
	}

	public ContextResponse getCurrentContextResponse() {
		return contextResponse;
	}

	public void ShowContext(){
	}

	@Override
	protected void onResume(){
        super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must exist before any selectSection call, since those calls store tab fragments here.
		mainTabs = new HashMap<String, Fragment>();
		
		// Reloads the singleton session when no user context is held yet, so the reads further
		// down find data.
		if(UserSession.getInstance().getUserContext() == null){
			UserSession.getInstance().init(getApplicationContext());
		}

		//hide the top bar (action bar)
		hideActionBar();

		setContentView(R.layout.home);

		contextObserver = new VMObserver();

		contextResponse = UserSession.getInstance().getUserContext();
		credentials = UserSession.getInstance().getUserCredentials();

		btnPrincipal = (MenuButton) findViewById(R.id.home_btn_principal);
		ColorFilteredStateDrawable colorFilteredBitmapDrawablePrincipal = 
				new ColorFilteredStateDrawable(getResources().getDrawable(R.drawable.ico_home), 
						getResources().getColor(R.color.tabbar_button_selected_color), 
						getResources().getColor(R.color.tabbar_button_color));
		btnPrincipal.setIconDrawable(colorFilteredBitmapDrawablePrincipal);

		btnSearch = (MenuButton) findViewById(R.id.home_btn_search);
		ColorFilteredStateDrawable colorFilteredBitmapDrawableSearch = 
				new ColorFilteredStateDrawable(getResources().getDrawable(R.drawable.ico_consulta), 
						getResources().getColor(R.color.tabbar_button_selected_color), 
						getResources().getColor(R.color.tabbar_button_color));
		btnSearch.setIconDrawable(colorFilteredBitmapDrawableSearch);
		
		btnMaterial = (MenuButton) findViewById(R.id.home_btn_material);
		ColorFilteredStateDrawable colorFilteredBitmapDrawableMaterial = 
				new ColorFilteredStateDrawable(getResources().getDrawable(R.drawable.ico_material), 
						getResources().getColor(R.color.tabbar_button_selected_color), 
						getResources().getColor(R.color.tabbar_button_color));
		btnMaterial.setIconDrawable(colorFilteredBitmapDrawableMaterial);
		
		btnExternalWebAcces = (MenuButton) findViewById(R.id.home_btn_web_acces);
		// The web-access button is always looked up and given a click listener, but it only gets
		// its title and icon when the resource flag is on; updateMenuVisibility keeps it hidden
		// otherwise.
		if (isExternalWebAccessEnabled())
		{
			// The title comes from a string resource whose id the session supplies.
			String tab1Title = getResources().getString(UserSession.getInstance().getLmsTitleId());
            btnExternalWebAcces.setTitleText(tab1Title);
			ColorFilteredStateDrawable colorFilteredBitmapDrawableWebAccess =
					new ColorFilteredStateDrawable(getResources().getDrawable(R.drawable.ico_web),
							getResources().getColor(R.color.tabbar_button_selected_color),
							getResources().getColor(R.color.tabbar_button_color));
			btnExternalWebAcces.setIconDrawable(colorFilteredBitmapDrawableWebAccess);
		}

		btnSchoolAttendance = (MenuButton) findViewById(R.id.home_btn_school_attendance);
		ColorFilteredStateDrawable colorFilteredBitmapDrawableAttendance = 
				new ColorFilteredStateDrawable(getResources().getDrawable(R.drawable.ico_frequencia), 
						getResources().getColor(R.color.tabbar_button_selected_color), 
						getResources().getColor(R.color.tabbar_button_color));
		btnSchoolAttendance.setIconDrawable(colorFilteredBitmapDrawableAttendance);

		btnUserFeeds = (MenuButton) findViewById(R.id.home_btn_user_feeds);
		ColorFilteredStateDrawable colorFilteredBitmapDrawableFeeds =
				new ColorFilteredStateDrawable(getResources().getDrawable(R.drawable.icon_feed),
						getResources().getColor(R.color.tabbar_button_selected_color),
						getResources().getColor(R.color.tabbar_button_color));
		btnUserFeeds.setIconDrawable(colorFilteredBitmapDrawableFeeds);

		btnMore = (MenuButton) findViewById(R.id.home_btn_more);
		ColorFilteredStateDrawable colorFilteredBitmapDrawableMore = 
				new ColorFilteredStateDrawable(getResources().getDrawable(R.drawable.ico_mais), 
						getResources().getColor(R.color.tabbar_button_selected_color), 
						getResources().getColor(R.color.tabbar_button_color));
		btnMore.setIconDrawable(colorFilteredBitmapDrawableMore);

		menuContainer = (ViewGroup) findViewById(R.id.home_menu_container);

		btnPrincipal.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnMaterial.setOnClickListener(this);
		btnSchoolAttendance.setOnClickListener(this);
		btnUserFeeds.setOnClickListener(this);
		btnMore.setOnClickListener(this);

		btnExternalWebAcces.setOnClickListener(this);

		// Picks the saved context, or index 0 when nothing matches, so the context list must hold
		// at least one entry. This call also sets currentContext, which NotificationPlayer and the
		// tasks below depend on.
		updateEducationalContext(contextResponse.getContexts().get(getLastUsedContextPosition(contextResponse.getContexts())));

		notificationPlayer = new NotificationPlayer(this, credentials, currentContext);
		// Runs before the parameter fetch started above has answered, so this first pass uses the
		// SysParams the session already holds; the task's result calls it again.
		updateMenuVisibility();

		// Opens on the home tab and selects its button.
		selectSection(Section.PRINCIPAL, null);

		// Must come after currentContext is set, because a successful registration sends both
		// credentials and context to the server.
		registerFcm();

		// This flag is set when Home is launched from a notification. getPush consumes the stored
		// JSON, so the same message is not replayed on a later launch.
		if (getIntent().getBooleanExtra("should_process_notifiction", false) == true) {
			PushMessage push = getPush();
			if (push != null) {
				UserSession.getInstance().setPushMessage(push);
				processNotification();
			}
		}

		VMApplication.getInstance().getGlobalObserver().addObserver(this);

		checkAndroidMStoragePermission();
	}

	/**
	 * Shows or hides four tab buttons from the person type and the system parameters; Home, Search
	 * and More are left alone. Example: type "3" with attendance enabled shows the attendance tab,
	 * while types "2" and "6" see web access only when both string resources read "true" and the
	 * LMS flag is on.
	 */
	private void updateMenuVisibility() {

		sysParams = UserSession.getInstance().getSysParams().getSysParameters();

		// Person types are compared as strings: "2" and "6" qualify for web access and "3" for
		// attendance.
		Boolean isStudent = credentials.getPersonType().equals("2");
        Boolean isFinanceEnabled = credentials.getPersonType().equals("6");
        Boolean isTeacher = credentials.getPersonType().equals("3");

		Boolean materialEnabled = sysParams.isMaterialEnabled();
		Boolean attendance = sysParams.isAttendanceEnabled() && isTeacher;
        Boolean webAccess = isExternalWebAccessEnabled() && (isStudent || isFinanceEnabled) && Boolean.parseBoolean(
                getResources().getString(R.string.external_web_access_show_in_tab_bar)) && sysParams.isLmsEnabled();
		Boolean isUserFeedsEnabled = Boolean.parseBoolean(getResources().getString(R.string.user_feeds_enabled)) && sysParams.isFeedEnabled();

        hasCourseMaterial(materialEnabled);
        hasSchoolAttendance(attendance && isTeacher);
        hasWebAccess(webAccess);
		hasFeeds(isUserFeedsEnabled);
	}

	/**
	 * Returns the push saved under "push_message" and overwrites it with an empty string so it is
	 * handled only once. Null or empty storage gives null.
	 */
	private PushMessage getPush() {
		String pushJson = SharedPreferencesHelper.read(this, getString(R.string.shared_prefs_name), "push_message", null);
		if (!TextUtils.isEmpty(pushJson)) {
			SharedPreferencesHelper.write(this, getString(R.string.shared_prefs_name), "push_message", "");
			PushMessage pushMessage = PushMessage.createByJson(pushJson, PushMessage.class);
			return pushMessage;
		}
		return null;
	}

	/**
	 * Uses GONE rather than INVISIBLE, so the hidden menu takes no layout space.
	 */
	public void showMenu(boolean isShow){
		if(isShow){
			menuContainer.setVisibility(View.VISIBLE);
		}else{
			menuContainer.setVisibility(View.GONE);
		}	
	}

	@Override
	protected void onDestroy () {
		// A finished Home no longer answers the global session events.
		VMApplication.getInstance().getGlobalObserver().deleteObserver(this);
		super.onDestroy();	
	}

	/**
	 * Copies the session's external parameters into an array for a DisciplineFile's URL headers;
	 * an empty list gives a zero-length array.
	 */
	private ExternalParams[] fileUrlHeaderHelper(){		
		List<ExternalParams> listParams = UserSession.getInstance().getExternalParams();
		ExternalParams[] arrayParams = new ExternalParams[listParams.size()];
		for(int i = 0; i < listParams.size(); i++){
			arrayParams[i] = listParams.get(i);
		}		
		return arrayParams;
	}

	/**
	 * Handles the push held in UserSession. A push is acted on and then cleared only when its RA
	 * parameter matches the login; a push that does not match stays in the session.
	 */
	private void processNotification() {
		if (UserSession.getInstance().getPushMessage() == null) {
			return;
		}

		String alert = UserSession.getInstance().getPushMessage().getAlert();
		String payload = UserSession.getInstance().getPushMessage().getPayload();
		if (checkPushToUser(payload)) {
			Payload payloadObject = Payload.createByJson(payload, Payload.class);
			// Payload type codes are matched ignoring case. Each handled type marks the push read
			// before its action runs, and an unmatched code is cleared without any action.
			if (payloadObject.getPayloadType().equalsIgnoreCase("AL")) {
				notificationPlayer.setNotificationRead(UserSession.getInstance().getPushMessage());
				//FormSurvey
				if(payloadObject.getParameters().get("URL") != null){
					notificationPlayer.showCustomSurvey(payloadObject);
				}else{
					showInformation(getString(R.string.app_name), alert, "OK", null);
				}				
			} else if (payloadObject.getPayloadType().equalsIgnoreCase("MT")) {
				// Rebuilds a discipline file from the payload, using the file name as both the
				// stored and the display name, and attaches the session's external parameters as
				// URL headers.
				ClassDisciplineFileListResponse.DisciplineFile df = new ClassDisciplineFileListResponse.DisciplineFile();

				df.setClassDisciplineCode(payloadObject.getClassDisciplineCode());
				df.setFileId(payloadObject.getFileId());
				df.setFileName(payloadObject.getFileName());
				df.setFileNameUI(payloadObject.getFileName());
				df.setFileUrl(payloadObject.getFileUrl());
				df.setFileUrlHeader(fileUrlHeaderHelper());

				notificationPlayer.setNotificationRead(UserSession.getInstance().getPushMessage());
				notificationPlayer.getFile(df);
			} else if (payloadObject.getPayloadType().equalsIgnoreCase("RP")) {
				Report report = new Report();
				report.setAtivo(true);
				report.setDescricao("report");
				// Both ids go through Integer.parseInt, which throws NumberFormatException on a
				// missing or non-numeric value.
				report.setIdLayout(Integer.parseInt(payloadObject.getIdLayout()));
				report.setIdSql(Integer.parseInt(payloadObject.getIdSql()));
				// The parameters passed to buildReport are the ones Util.dumpParameters extracts
				// from the raw payload string.
				String parameters = Util.dumpParameters(payload);
				notificationPlayer.setNotificationRead(UserSession.getInstance().getPushMessage());
				notificationPlayer.buildReport(credentials, report, parameters);
			} else if (payloadObject.getPayloadType().equalsIgnoreCase("PS")) {
				notificationPlayer.setNotificationRead(UserSession.getInstance().getPushMessage());
				// Host and IdPesquisa are copied from the parameters map onto the payload before
				// the survey is shown.
				payloadObject.setSurveyHost(payloadObject.getParameters().get("Host").getAsString());
				payloadObject.setIdPesquisa(payloadObject.getParameters().get("IdPesquisa").getAsString());
				notificationPlayer.showSurvey(payloadObject.getIdPesquisa(), payloadObject.getSurveyHost());				
			}
			UserSession.getInstance().setPushMessage(null);
		}
	}

	/**
	 * Decides whether a push belongs to this user: the payload's parameters must parse into a JSON
	 * object whose RA value equals the login, ignoring case. Empty parameters, unparsable JSON, a
	 * missing key or a thrown exception all give false. Example: RA "ab123" matches login "AB123".
	 */
	private boolean checkPushToUser(final String payload) {
		String parameters = Util.dumpParameters(payload);
		if (!TextUtils.isEmpty(parameters)) {
			JSONObject jsonParams = Util.toJsonObject(parameters);
			if (jsonParams != null && jsonParams.has("RA")) {
				try {
					String ra = jsonParams.getString("RA");
					return credentials.getLogin().equalsIgnoreCase(ra);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Badge changes go through runOnUiThread, so the views are only touched on the UI thread
	 * whichever thread delivers the push.
	 */
	private PushHelper.PushHelperListener getPushHelperListener() {
		return new PushHelper.PushHelperListener() {

			@Override
			public void onNewPushReceived(final PushMessage pushMessage) {
				// Only pushes meant for this user raise the badge. If the notification screen is
				// the fragment currently shown, it is refreshed as well.
				if (checkPushToUser(pushMessage.getPayload())) {
					Home.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int count = btnMore.getBadgeValue();
							btnMore.setBadgeValue(count+1);
							FragmentBase fb = (FragmentBase) getSupportFragmentManager().findFragmentById(R.id.home_container);
							if (fb instanceof PushNotification) {
								((PushNotification) fb).update();
							}
						}
					});
				}
			}

			@Override
			public void onConsumedPush() {
				Home.this.runOnUiThread(new Runnable() {
					public void run() {
						// Counts down by one for each consumed push; unlike new pushes, no user
						// check is applied here.
						int count = btnMore.getBadgeValue();
						btnMore.setBadgeValue(count-1);
					}
				});
			}
		};
	}

	/**
	 * The callback is installed before register() so that the registration result reaches it.
	 */
	private void registerFcm() {
		VMApplication.getInstance().getPushHelper().setOnRegisterCallback(getRegistrationDeviceCallback());
		VMApplication.getInstance().getPushHelper().register();
	}

	private PushHelper.OnRegisterCallback getRegistrationDeviceCallback() {		
		return new PushHelper.OnRegisterCallback() {

			@Override
			public void onRegisterResult(boolean success, String deviceToken) {
				// Runs only on success: sends the token to the server, refreshes the badge from
				// the server's message list, then installs the listener for live pushes.
				if (success) {
					registerDeviceToken(deviceToken);
					getPushCount(null);
					VMApplication.getInstance().getPushHelper().setPushHelperListener(getPushHelperListener());
				}
			}
		};
	}

	/**
	 * Sends the token together with the bundle id, the login and the numeric person type, and
	 * ignores the result. Integer.parseInt throws if the person type is not numeric.
	 */
	private void registerDeviceToken(final String deviceToken) {
		SetDeviceTokenRequest request = new SetDeviceTokenRequest();
		request.setTokenId(deviceToken);
		request.setBundleId(getString(R.string.bundle_id));
		request.setUserIdentifier(credentials.getLogin());
		request.setUserIdentifierType(Integer.parseInt(credentials.getPersonType()));

		TaskResult taskResult = new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {}
		};

		new SetDeviceTokenTask(taskResult)
			.execute(credentials.toString(), currentContext.toString(), request.toString());
	}

	/**
	 * Builds the same request as registerDeviceToken, but uses the push helper's stored
	 * registration id and sets enabled to false.
	 */
	private void unregisterDeviceToken(final unRegisterCallback callback) {
		SetDeviceTokenRequest request = new SetDeviceTokenRequest();
		request.setTokenId(VMApplication.getInstance().getPushHelper().getRegistrationId(this));
		request.setBundleId(getString(R.string.bundle_id));
		request.setUserIdentifier(credentials.getLogin());
		request.setUserIdentifierType(Integer.parseInt(credentials.getPersonType()));
		request.setEnabled(false);

		TaskResult taskResult = new TaskResult() {

			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
				// A null callback skips reporting. Otherwise a failure reports false with the
				// exception message, a response object reports the server's success flag and
				// error, and anything else reports false with null.
				if (callback != null) {
					if (response.getException() != null) {
						callback.onUnRegisterResult(false, response.getException().getMessage());
					} else {
						if (response.getTo() != null) {
							SetDeviceTokenResponse to = (SetDeviceTokenResponse) response.getTo();
							callback.onUnRegisterResult(to.isSuccess(), to.getError());
						} else {
							callback.onUnRegisterResult(false, null);
						}
					}
				}
			}
		};

		new SetDeviceTokenTask(taskResult)
			.execute(credentials.toString(), currentContext.toString(), request.toString());
	}

	/**
	 * Type "2" toggles only the material tab and every other type only the attendance tab, without
	 * the teacher check that updateMenuVisibility applies.
	 */
	private void checkMaterialOrAttendance(){
	    if (credentials.getPersonType().equals("2")) {
			hasCourseMaterial(sysParams.isMaterialEnabled());
		} else {
            hasSchoolAttendance(sysParams.isAttendanceEnabled());
		}
	}

	/**
	 * Calls the static clear of five fragment classes. It runs on every context switch and before
	 * logout.
	 */
	public void clearFragments() {
		Search.clear();
		Material.clear();
		UserFeeds.clear();
		IATickets.clear();
		Principal.clear();
	}

	/**
	 * Switches to a context: stores it, copies the user name from the context response onto it,
	 * clears fragment state and fetches that context's system parameters. It saves the context for
	 * the next launch and notifies context observers right away, before the parameters arrive.
	 */
	private void updateEducationalContext(ContextResponse.EducationalContext context) {
		currentContext = context;
		currentContext.setUserName(contextResponse.getUserName());

		clearFragments();

		TaskResult loginInfo = new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
				try {
					// A missing response object stores an empty SysParamsResponse and a thrown
					// exception is only logged; in every case the menu is then refreshed from the
					// session.
					if (response.getTo() != null) {
						SysParamsResponse to = (SysParamsResponse) response.getTo();
						UserSession.getInstance().setSysParams(to);

						// Type "2" records the material flag in the session; other types record
						// the attendance flag.
						if(credentials.getPersonType().equals("2")){
							UserSession.getInstance().setMaterial(to.getSysParameters().isMaterialEnabled());
						}else{
							UserSession.getInstance().setSchoolClass(to.getSysParameters().isAttendanceEnabled());
						}
					} else {
						UserSession.getInstance().setSysParams(new SysParamsResponse());
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
				updateMenuVisibility();
			}
		};

		// Credentials and context are sent in their toString() form, as the other tasks in this
		// class send them.
		new GetLoginSysParametersTask(loginInfo).execute(credentials.toString(), currentContext.toString());

		saveLastUsedContext(context);
		contextObserver.notifyContextDidChange();
	}

	/**
	 * Shows the fragment for a section. A cached tab fragment is reused and only its button is
	 * reselected; otherwise a new fragment is built from data, which each case casts to the type
	 * it needs, so callers must pass that type. Fragments that cannot go back become a new root
	 * with a fade, and the others slide in under the section's name.
	 */
	public void selectSection(Section section, Object data) {
		String name = section.toString();
		// Guards the lookup itself; the cases below still call put on the map.
		Fragment fragment = (mainTabs != null) ? mainTabs.get(name) : null;

		// Sections without a case, and MOODLE_CLICK, which only launches an app, leave fragment
		// null, so no transaction is committed.
		if (fragment == null) {
			switch (section) {
			case PRINCIPAL:
				selectMenuButton(btnPrincipal);
				fragment = Principal.newInstance(this, getOnContextChange());
				mainTabs.put(name, fragment);
				break;
			// The context and wallet screens are cached like tabs, but no button is selected for
			// them.
			case CONTEXT_CHANGE:
				fragment = ContextTeacherFragment.newInstance(this, getOnContextChanged());
				mainTabs.put(name, fragment);
				break;
			case SEARCH:
				selectMenuButton(btnSearch);
				fragment = Search.newInstance(this, getSearchListener());
				mainTabs.put(name, fragment);
				break;
			case MATERIAL:
				selectMenuButton(btnMaterial);
				fragment = Material.newInstance(this, getMaterialListener());
				mainTabs.put(name, fragment);
				break;
			case DISCIPLINE_FILES:
				fragment = DisciplineFiles.newInstance(this,
						(List<ClassDisciplineFileListResponse.DisciplineFile>) data,
						getDisciplineFilesListener());
				break;
			case BUILD_REPORT:
				fragment = BuildReport.newInstance(this, (Report) data, reportParamResponse, getOnBuildReportCancel());
				break;
			case BUILD_FAVORITE_REPORT:
				fragment = BuildReport.newInstance(this, (Report) data, reportParamResponse, getOnBuildReportFavoriteCancel());
				break;
			case SCHOOL_ATTENDANCE:
				selectMenuButton(btnSchoolAttendance);
				// A config flag chooses which attendance fragment class is built; whichever is
				// built first stays cached under SCHOOL_ATTENDANCE.
				if (ConfigHelper.frequencyContentEnabled()) {
					fragment = SchoolAttendanceContent.newInstance(this);
				} else {
					fragment = SchoolAttendance.newInstance(this);
				}
				mainTabs.put(name, fragment);
				break;
			case SCHOOL_APPROVAL:
				fragment = SchoolApprovalAttendance.newInstance(this);
				break;
			case MORE:
				selectMenuButton(btnMore);
				fragment = MoreItems.newInstance(this, getMoreItemsListener());
				mainTabs.put(name, fragment);
				break;
			case PUSH_SETTINGS:
				fragment = PushSettings.newInstance(this, getPushSettingsListener());
				break;
			case PUSH_NOTIFICATIONS:
				fragment = PushNotification.newInstance(this, getPushNotificationsListener());
				break;
			case PUSH_NOTIFICATIONS_LIST:
				fragment = PushNotificationList.newInstance(this,(ArrayList<PushMessage>)data,
						getPushNotificationListListener());
				break;
			case SCHOOL_CLASS_NOTIFY:
				fragment = SchoolClassPosts.newInstance(this, (ContextResponse.EducationalContext) data, getSchoolPostListener());
				break;
			case CLASS_TIME_NATIVE:
				fragment = ClassTimes.newInstance(this, (Report) data);
				break;
			case CLASS_EVENT_NATIVE:
				fragment = ClassEvents.newInstance(this, (Report) data);
				break;
			case SCHOOL_FINANCE_ENTRIES:
				fragment = SchoolFinanceEntries.newInstance(this, (Report) data);
				break;
			case SCHOOL_SCORES:
				fragment = SchoolScores.newInstance(this, getSchoolScoresListener(), (Report) data);
				break;
			case SCHOOL_SCORE_DETAIL:
				fragment = SchoolScoresDetail.newInstance(this, (Disciplines) data, schoolScoreText);
				break;
			case EXTERNAL_WEB_ACCESS_1:
				fragment = ExternalWebAccess1.newInstance(this);
				selectMenuButton(btnExternalWebAcces);
				mainTabs.put(name, fragment);
				break;
			case IA_TICKETS:
				fragment = IATickets.newInstance(this, getIATicketsListener());
				break;
			case IA_TICKET_DETAIL:
				fragment = IATicketDetail.newInstance(this, (Tickets) data);
				break;
			case IA_REQUEST_GROUPS:
				fragment = IARequestGroups.newInstance(this, (IAGroupsResponse) data, getIARequestGroupListener());
				break;
			case IA_REQUEST:
				fragment = IARequest.newInstance(this, (Childs) data, getIARequestListener());
				break;
			case IA_REQUEST_DETAIL:
				fragment = IARequestDetail.newInstance(this, (IARequestTicketData) data, getIARequestDetailListener());
				break;
			case USER_FEEDS:
				selectMenuButton(btnUserFeeds);
				fragment = UserFeeds.newInstance(this, getUserFeedsListener());
				mainTabs.put(name, fragment);
				break;
			case CHAT_ROOMS:
				fragment = ChatRooms.newInstance(this, getChatRoomsListener());
				break;
			case CHAT_MESSAGE:
				fragment = ChatMessages.newInstance(this, (Rooms) data);
				break;
			case USER_FEED_COMMENTS:
				fragment = FeedComments.newInstance(this, (Feeds) data,getUserFeedsListener());
				break;
			case USER_FEED_LIKES:
				fragment = FeedLikes.newInstance(this, (Feeds) data);
				break;
			case STUDENT_FACES:
				fragment = StudentFaces.newInstance(this, (Report) data);
				break;
            case PROFILE_INFO:
                fragment = Profile.newInstance(this, (String)data, getProfileListener());
                break;
			case SCHOOL_CLASSES:
				fragment = SchoolClasses.newInstance(this, contextResponse, getClassChanged());
				break;
			case LIBRARY:
				fragment = LibraryStart.newInstance(this, getLibraryStartListener());
				break;
			case LIBRARY_SEARCH_RESULT:
				fragment = LibrarySearchResult.newInstance(this,getLibrarySearchResultListener(),(LibrarySearchResponse)data);
				break;
			case LIBRARY_SEARCH_RESULT_DETAIL:
				fragment = LibrarySearchDetail.newInstance(this, getLibrarySearchDetailListener(),(SearchItems)data);
				break;
			case LIBRARY_ITEM_DETAIL:
				fragment = LibraryItemDetail.newInstance(this, (List<TitleDetails>)data);
				break;
			case SCHOOL_POST_DETAILS:
				fragment = SchoolClassPostReceivers.newInstance(this, (List<SchoolClassPostReceiver>) data);
				break;
			case EXTERNAL_LIBRARY_WEB_ACCESS:
				if (ConfigHelper.libraryWebEnabled()) {
					// The disabled branches still build ExternalWebAccess1, passing a null access
					// type that is cast so the right overload is chosen.
					fragment = ExternalWebAccess1.newInstance(this, Constant.ExternalWebAccessType.LIBRARY_WEB);
				} else {
					fragment = ExternalWebAccess1.newInstance(this, (Constant.ExternalWebAccessType) null);
				}
				break;
			case EXTERNAL_LIBRARY_PEARSON:
				if(ConfigHelper.libraryPearsonEnabled()){
					fragment = ExternalWebAccess1.newInstance(this, Constant.ExternalWebAccessType.LIBRARY_PEARSON);
				}else{
					fragment = ExternalWebAccess1.newInstance(this, (Constant.ExternalWebAccessType) null);
				}
				break;
			case TEACHER_TRACKING_RECORD:
				fragment = TeacherTrackingRecordFragment.newInstance(this);
				break;
			case EXTERNAL_CONTACT_US__WEB_ACCESS:
				// Reads sysParams, so it relies on updateMenuVisibility having run at least once.
				if (sysParams.isContactUsEnabled()) {
					fragment = ExternalWebAccess1.newInstance(this, Constant.ExternalWebAccessType.CONTACT_US);
				} else {
					fragment = ExternalWebAccess1.newInstance(this, (Constant.ExternalWebAccessType) null);
				}
				break;
			case EXTERNAL_WEB_ACCESS_2:
				fragment = ExternalWebAccess1.newInstance(this, Constant.ExternalWebAccessType.CUSTOM_SURVEY);
				break;
			case MOODLE_CLICK:
				startMoodle(this, "com.moodle.moodlemobile");
				break;
			case WALLET_CLICK:
				fragment = WalletFragment.newInstance(this);
				mainTabs.put(name, fragment);
				break;
			case EXTERNAL_UNIFAA_CAREERS_WEB:
				if (ConfigHelper.unifaaCareersWebEnabled()) {
					fragment = ExternalWebAccess1.newInstance(this, Constant.ExternalWebAccessType.UNIFAA_CAREERS_WEB);
				} else {
					fragment = ExternalWebAccess1.newInstance(this, (Constant.ExternalWebAccessType) null);
				}
				break;
			case EXTERNAL_UNIFAA_EVENTS_WEB:
				if (ConfigHelper.unifaaEventsWebEnabled()) {
					fragment = ExternalWebAccess1.newInstance(this, Constant.ExternalWebAccessType.UNIFAA_EVENTS_WEB);
				} else {
					fragment = ExternalWebAccess1.newInstance(this, (Constant.ExternalWebAccessType) null);
				}
				break;
			case EXTERNAL_UNIFAA_COURSES_WEB_ACCESS:
				if (ConfigHelper.unifaaCoursesWebAccessEnabled()) {
					fragment = ExternalWebAccess1.newInstance(this, Constant.ExternalWebAccessType.UNIFAA_COURSES_WEB_ACCESS);
				} else {
					fragment = ExternalWebAccess1.newInstance(this, (Constant.ExternalWebAccessType) null);
				}
				break;
			case EXTERNAL_WEB_ACCESS_PAYLOAD:
				if (ConfigHelper.externalWebAccessPayloadEnabled()) {
					fragment = ExternalWebAccess1.newInstance(this, Constant.ExternalWebAccessType.EXTERNAL_WEB_ACCESS_PAYLOAD);
				} else {
					fragment = ExternalWebAccess1.newInstance(this, (Constant.ExternalWebAccessType) null);
				}
				break;
			case EXTERNAL_WEB_ACCESS_PAYLOAD2:
				if (ConfigHelper.externalWebAccessPayload2Enabled()) {
					fragment = ExternalWebAccess1.newInstance(this, Constant.ExternalWebAccessType.EXTERNAL_WEB_ACCESS_PAYLOAD2);
				} else {
					fragment = ExternalWebAccess1.newInstance(this, (Constant.ExternalWebAccessType) null);
				}
				break;
			}
		} else {
			switch (section) {
			case PRINCIPAL:
				selectMenuButton(btnPrincipal);
				break;
			case SEARCH:
				selectMenuButton(btnSearch);
				break;
			case MATERIAL:
				selectMenuButton(btnMaterial);
				break;
			case SCHOOL_ATTENDANCE:
				selectMenuButton(btnSchoolAttendance);
				break;
			case MORE:
				selectMenuButton(btnMore);
				break;
			case EXTERNAL_WEB_ACCESS_1:
				selectMenuButton(btnExternalWebAcces);
				break;
			case USER_FEEDS:
				selectMenuButton(btnUserFeeds);
				break;
			default:
				break;
			}
		}

		if (fragment != null) {
			Boolean clearBackStack = false;

			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();

			// Every fragment shown here must extend FragmentBase; otherwise this cast throws
			// ClassCastException.
			FragmentBase fbase = (FragmentBase)fragment;
			if(fbase.canBack()){
				tr.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
			} else{
				tr.setCustomAnimations(R.anim.mainfadein, R.anim.splashfadeout);
				clearBackStack = true;
			}

			// Example: from a root Search, selecting a back-capable BUILD_REPORT pushes an entry
			// named BUILD_REPORT on top; a root fragment chosen afterwards pops both entries and
			// becomes the only one.
			if (clearBackStack) {
				getSupportFragmentManager().popBackStackImmediate(BACK_STACK_ROOT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				tr.replace(R.id.home_container, fragment).addToBackStack(BACK_STACK_ROOT_TAG).commit();
			} else {
				tr.replace(R.id.home_container, fragment).addToBackStack(name).commit();
			}
		}
	}

	/**
	 * Tapping a post opens the list of its receivers.
	 */
	private SchoolClassPosts.SchoolClassPostsListener getSchoolPostListener() {
		return new SchoolClassPosts.SchoolClassPostsListener() {

			@Override
			public void onMessageSelected(List<SchoolClassPostReceiver> data) {
				selectSection(Section.SCHOOL_POST_DETAILS, data);
			}
		};
	}

	/**
	 * onEmptyList reuses the activity's back handling to leave the list once it has nothing left
	 * to show.
	 */
	private PushNotificationList.PushNotificationListListener getPushNotificationListListener() {
		return new PushNotificationList.PushNotificationListListener() {
			
			@Override
			public void onEmptyList() {
				Home.this.onBackPressed();
			}
			
			@Override
			public void onOpenSurvey(String idPesquisa, String surveyHost) {
				showSurvey(idPesquisa, surveyHost);
			}

			@Override
			public void onOpenCustomSurvey(String urlSurvey) {
				showCustomSurvey(urlSurvey);
			}
		};
	}
	
	/**
	 * Opens the survey activity on top of Home, which stays in the task.
	 */
	private void showCustomSurvey(String url){
        Intent intent = new Intent(this, CustomSurvey.class);
        intent.putExtra("custon_survey_parameters", url);
        startActivity(intent);
	}

	/**
	 * A tapped category opens the list of that category's messages.
	 */
	private PushNotification.PushNotificationsListener getPushNotificationsListener() {
		return new PushNotification.PushNotificationsListener() {
			@Override
			public void onCategoryClick(List<PushMessage> data) {
				selectSection(Section.PUSH_NOTIFICATIONS_LIST, data);
			}			
		};
	}

	/**
	 * After saving, returns to the More tab, reusing its cached fragment, and confirms with a long
	 * toast.
	 */
	private PushSettings.PushSettingsListener getPushSettingsListener() {
		return new PushSettings.PushSettingsListener() {

			@Override
			public void onSaveClick() {
				selectSection(Section.MORE, null);
				Toast.makeText(Home.this, getString(R.string.save_categories_success), Toast.LENGTH_LONG).show();
			}
		};
	}

	/**
	 * Maps each More menu entry to a section. Closing logs out through closeApp(false), and the
	 * ticket entry sets IATickets.shouldReload before showing the list.
	 */
	private MoreItems.MoreItemsListener getMoreItemsListener() {
		return new MoreItems.MoreItemsListener() {

			@Override
			public void onSchoolClassNotifyClick() {
				selectSection(Section.SCHOOL_CLASSES, null);
			}

            @Override
            public void onProfileClick(String menuName) {
                selectSection(Section.PROFILE_INFO, menuName);
            }

			@Override
			public void onCloseClick() {
				closeApp(false);
			}

			@Override
			public void onIAClick() {
				IATickets.shouldReload = true;
				selectSection(Section.IA_TICKETS, null);
			}

			@Override
			public void onNotificationClick() {
				selectSection(Section.PUSH_NOTIFICATIONS, null);
			}

			@Override
			public void onChatClick() {
				selectSection(Section.CHAT_ROOMS, null);
			}

			@Override
			public void onWebAccessClick() {
				selectSection(Section.EXTERNAL_WEB_ACCESS_1, null);
			}

			@Override
			public void onLibraryClick() {
				selectSection(Section.LIBRARY, null);
			}

			@Override
			public void onApprovalClick() {
				selectSection(Section.SCHOOL_APPROVAL, null);
			}

			@Override
			public void onCoachingClick() {
				selectSection(Section.COACHING, null);
			}

			@Override
			public void onLibraryWebAccessClick() {
				selectSection(Section.EXTERNAL_LIBRARY_WEB_ACCESS, null);
			}

			@Override
			public void onLibraryPearsonClick() {
				selectSection(Section.EXTERNAL_LIBRARY_PEARSON, null);
			}

			@Override
			public void onTeacherTrackingRecordClick() {
				selectSection(Section.TEACHER_TRACKING_RECORD, null);
			}

			@Override
			public void onContactUsClick() {
				selectSection(Section.EXTERNAL_CONTACT_US__WEB_ACCESS, null);
			}

			@Override
			public void onUnifaaCareersWebClick() {
				selectSection(Section.EXTERNAL_UNIFAA_CAREERS_WEB, null);
			}

			@Override
			public void onUnifaaEventsWebClick() {
				selectSection(Section.EXTERNAL_UNIFAA_EVENTS_WEB, null);
			}

			@Override
			public void onUnifaaCoursesWebAccessClick() {
				selectSection(Section.EXTERNAL_UNIFAA_COURSES_WEB_ACCESS, null);
			}

			@Override
			public void onExternalWebAccessPayloadClick() {
				selectSection(Section.EXTERNAL_WEB_ACCESS_PAYLOAD, null);
			}

			@Override
			public void onExternalWebAccessPayload2Click() {
				selectSection(Section.EXTERNAL_WEB_ACCESS_PAYLOAD2, null);
			}

			@Override
			public void onSurveyClick() {
				selectSection(Section.EXTERNAL_WEB_ACCESS_2, null);
			}

			@Override
			public void onMoodleClick() {
				selectSection(Section.MOODLE_CLICK, null);
			}

			@Override
			public void onWalletClick() {
				selectSection(Section.WALLET_CLICK, null);
			}
		};
	}

	/**
	 * Cancel returns to the Material tab, reusing its cached fragment when one exists.
	 */
	private DisciplineFiles.DisciplineFilesListener getDisciplineFilesListener() {
		return new DisciplineFiles.DisciplineFilesListener() {
			@Override
			public void onDisciplineFilesCancel() {
				selectSection(Section.MATERIAL, null);
			}
		};
	}

	/**
	 * A discipline's file list is passed on as the DISCIPLINE_FILES data.
	 */
	private Material.MaterialListener getMaterialListener() {
		return new Material.MaterialListener() {
			@Override
			public void onGetDisciplineFiles(List<ClassDisciplineFileListResponse.DisciplineFile> data) {
				selectSection(Section.DISCIPLINE_FILES, data);
			}
		};
	}

	/**
	 * A chosen class opens its posts, with the class context as the data.
	 */
	private SchoolClasses.OnSchoolClassesListener getClassChanged() {
		return new SchoolClasses.OnSchoolClassesListener() {
			@Override
			public void onSelectClass(ContextResponse.EducationalContext context) {
				selectSection(Section.SCHOOL_CLASS_NOTIFY, context);
			}
		};
	}

	/**
	 * Both context pickers call updateEducationalContext, so a switch from either screen refetches
	 * the parameters and saves the choice.
	 */
	private Principal.OnContextSelectListener getOnContextChange() {
		return new Principal.OnContextSelectListener() {
			@Override
			public void onSelect(ContextResponse.EducationalContext context) {
				updateEducationalContext(context);
			}
		};
	}

	private ContextTeacherFragment.OnContextSelectListener getOnContextChanged() {
		return new ContextTeacherFragment.OnContextSelectListener() {
			@Override
			public void onSelect(ContextResponse.EducationalContext context) {
				updateEducationalContext(context);
			}
		};
	}

	/**
	 * Routes report choices by kind. The parameterised route stores reportParamResponse first,
	 * because selectSection reads it from the field while building BuildReport.
	 */
	public Search.SearchListener getSearchListener (){
		return new Search.SearchListener(){
			@Override
			public void onSelectReportWithParameters(Report reportItem, ReportParamResponse reportParamResponse) {
				Home.this.reportParamResponse = reportParamResponse;
				selectSection(Section.BUILD_REPORT, reportItem);
			}

			@Override
			public void onSelectReportClassTimeNative(Report report) {
				selectSection(Section.CLASS_TIME_NATIVE, report);
			}

			@Override
			public void onSelectReportClassEventNative(Report report) {
				selectSection(Section.CLASS_EVENT_NATIVE, report);
			}

			@Override
			public void onSelectReportSchoolFinanceEntriesNative(Report report) {
				selectSection(Section.SCHOOL_FINANCE_ENTRIES, report);
			}

			@Override
			public void onSelectReportSchoolScoresNative(Report report) {
				selectSection(Section.SCHOOL_SCORES, report);
			}

			@Override
			public void onSelectReportFacesNative(Report report) {
				selectSection(Section.STUDENT_FACES, report);
			}
		};
	}

	/**
	 * Cancel returns to Search for ordinary reports; the favourite variant below returns to
	 * Principal instead.
	 */
	private BuildReport.OnBuildReportCancel getOnBuildReportCancel(){
		return new BuildReport.OnBuildReportCancel(){
			@Override
			public void onBuildReportCancel() {
				selectSection(Section.SEARCH, null);
			}
		};
	}

	private BuildReport.OnBuildReportCancel getOnBuildReportFavoriteCancel(){
		return new BuildReport.OnBuildReportCancel(){
			@Override
			public void onBuildReportCancel() { selectSection(Section.PRINCIPAL, null);}
		};
	}

	/**
	 * Stores the score text before selecting, because the SCHOOL_SCORE_DETAIL case reads it from
	 * the field.
	 */
	private SchoolScores.SchoolScoresListener getSchoolScoresListener() {
		return new SchoolScores.SchoolScoresListener() {
			@Override
			public void onSchoolScoreClick(Disciplines data, String textScore) {
				
				schoolScoreText = textScore;
				selectSection(Section.SCHOOL_SCORE_DETAIL, data);
			}
		};
	}

	/**
	 * Adding a ticket opens the request groups and a ticket tap opens its detail.
	 */
	private IATickets.IATicketsListener getIATicketsListener() {
		return new IATickets.IATicketsListener() {
			@Override
			public void onAddClick(IAGroupsResponse iaResponseGroup) {
				selectSection(Section.IA_REQUEST_GROUPS, iaResponseGroup);
			}

			@Override
			public void onSeeDetailClick(Tickets data) {
				selectSection(Section.IA_TICKET_DETAIL, data);
			}
		};
	}

	private IARequestGroups.IARequestGroupsListener getIARequestGroupListener() {
		return new IARequestGroups.IARequestGroupsListener() {

			@Override
			public void onRequestClick(Childs data) {
				selectSection(Section.IA_REQUEST, data);
			}
		};
	}

	/**
	 * After sending or finishing a ticket, the list is flagged to reload and the stack is popped
	 * back to the entry named IA_TICKETS, which stays on top.
	 */
	private IARequest.IARequestListener getIARequestListener() {
		return new IARequest.IARequestListener() {
			@Override
			public void onSendTicketClick() {
				IATickets.shouldReload = true;
				backToFragment(Section.IA_TICKETS);
			}

			@Override
			public void onCompleteTicketClick(IARequestTicketData data) {
				selectSection(Section.IA_REQUEST_DETAIL, data);
			}
		};
	}

	private IARequestDetail.IARequestDetailListener getIARequestDetailListener() {
		return new IARequestDetail.IARequestDetailListener() {
			@Override
			public void onfinishTicketClick() {
				IATickets.shouldReload = true;
				backToFragment(Section.IA_TICKETS);
			}
		};
	}

	private UserFeeds.FeedsListener getUserFeedsListener() {
		return new UserFeeds.FeedsListener() {
			@Override
			public void onOpenLink(Feeds data) {
				selectSection(Section.USER_FEEDS_LINK_URL, data);
			}

			@Override
			public void onOpenComments(Feeds data) {
				selectSection(Section.USER_FEED_COMMENTS, data);
			}

			@Override
			public void onOpenLikes(Feeds data) {
				selectSection(Section.USER_FEED_LIKES, data);
			}
		};
	}

	private ChatRooms.ChatRoomsListener getChatRoomsListener() {
		return new ChatRooms.ChatRoomsListener() {
			@Override
			public void onSelectRoom(Rooms room) {
				selectSection(Section.CHAT_MESSAGE, room);
			}
		};
	}

    private Profile.ProfileListener getProfileListener() {
        return new Profile.ProfileListener() {
            @Override
            public void onSelectConfig() {
                selectSection(Section.PUSH_SETTINGS, null);
            }
        };
    }

	/**
	 * Borrow and booking details both open LIBRARY_ITEM_DETAIL with the list they receive.
	 */
	private LibraryStart.LibraryStartListener getLibraryStartListener() {
		return new LibraryStart.LibraryStartListener() {
			@Override
			public void displaySearchResults(LibrarySearchResponse response) {
				selectSection(Section.LIBRARY_SEARCH_RESULT,response);
			}

			@Override
			public void displayBorrowItemDetail(List<TitleDetails> list) {
				selectSection(Section.LIBRARY_ITEM_DETAIL,list);
			}

			@Override
			public void displayBookingItemDetail(List<TitleDetails> list) {
				selectSection(Section.LIBRARY_ITEM_DETAIL,list);
			}
		};
	}
	
	private LibrarySearchResult.LibrarySearchResultListener getLibrarySearchResultListener() {
		return new LibrarySearchResult.LibrarySearchResultListener() {
			@Override
			public void onSeeDetailClick(SearchItems item) {
				selectSection(Section.LIBRARY_SEARCH_RESULT_DETAIL, item);
			}
		};
	}
	
	private LibrarySearchDetail.LibrarySearchDetailListener getLibrarySearchDetailListener() {
		return new LibrarySearchDetail.LibrarySearchDetailListener() {
			@Override
			public void onSeeItemClick(List<TitleDetails> list) {
				selectSection(Section.LIBRARY_ITEM_DETAIL,list);
			}
		};
	}

	private void btnPrincipalClick() {
		selectSection(Section.PRINCIPAL, null);
	}

	private void btnSearchClick() {
		selectSection(Section.SEARCH, null);
	}

	private void btnMaterialClick() {
		selectSection(Section.MATERIAL, null);
	}

	private void btnSchoolAttendanceClick() {
		selectSection(Section.SCHOOL_ATTENDANCE, null);
	}

	private void btnWebAccessClick() {
		selectSection(Section.EXTERNAL_WEB_ACCESS_1, null);
	}

	/**
	 * With goToHome true, a visible Principal sends the user to the device launcher while Home
	 * stays alive; from any other screen it goes back to Principal. With false it logs out:
	 * fragment state is cleared, the push token is unregistered, and Login is shown once the
	 * server answers.
	 */
	private void closeApp(Boolean goToHome) {
		if (goToHome) {
			FragmentBase fb = (FragmentBase) getSupportFragmentManager().findFragmentById(R.id.home_container);
			
			if(fb != null && 
				fb instanceof Principal && 
				fb.isVisible() ){

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				
			}else{
				selectSection(Section.PRINCIPAL, null);
				selectMenuButton(btnPrincipal);
			}
		} else {
			clearFragments();

			unregisterDeviceToken(new unRegisterCallback() {

				@Override
				public void onUnRegisterResult(boolean success,String msg) {
					// Cleared once answered: the unregister call still sends the session's token.
					UserSession.getInstance().clearCurrent();
					// Whatever the result, Login is opened and Home finishes.
					if (!success && msg != null && msg.length() > 0) {
						Home.this.showLogin();
					}
					else{
						Home.this.showLogin();
					}
				}
			});
		}
	}

	/**
	 * Finishes Home after starting Login, so Home is no longer on the back stack.
	 */
	private void showLogin() {
		Intent intent = new Intent(this, Login.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Fades the survey in with the same animations used for root fragments.
	 */
	private void showSurvey(String idPesquisa, String surveyHost){
		Intent intent = new Intent(this, Survey.class);
		intent.putExtra("survey_id", idPesquisa);
		intent.putExtra("survey_host", surveyHost);
		startActivity(intent);
		overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
	}

	private void btnMoreClick() {
		selectSection(Section.MORE, null);
	}
	
	private void btnUserFeedsClick(){
		selectSection(Section.USER_FEEDS, null);
	}

    /**
     * Uses GONE rather than INVISIBLE so a hidden tab takes no room in the bar; the three methods
     * below follow the same rule.
     */
    private void hasCourseMaterial(boolean has) {
        if(has){
            btnMaterial.setVisibility(View.VISIBLE);
        }else{
            btnMaterial.setVisibility(View.GONE);
        }
    }

	private void hasSchoolAttendance(boolean has) {
		if(has){
			btnSchoolAttendance.setVisibility(View.VISIBLE);
		}else{
			btnSchoolAttendance.setVisibility(View.GONE);
		}
	}

	private void hasWebAccess(boolean has) {
		if(has){
			btnExternalWebAcces.setVisibility(View.VISIBLE);
		}else{
			btnExternalWebAcces.setVisibility(View.GONE);
		}
	}
	private void hasFeeds(boolean has) {
		if(has){
			btnUserFeeds.setVisibility(View.VISIBLE);
		}else{
			btnUserFeeds.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks the server for this user's messages using the push token, then sets the More badge to
	 * the unread count, or 0 when the server reports failure. The callback runs only when a
	 * response object comes back; without one, neither the badge nor the callback is touched.
	 * Example: three messages with one read set the badge to 2.
	 */
	public void getPushCount(final Runnable runnableCallBack) {
		TaskResult taskResult = new TaskResult() {
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
				if (response.getTo() != null) {
					MyMessagesResponse to = (MyMessagesResponse) response.getTo();
					int count = 0;
					if (to.isSuccess()) {
						count = getUnreadMessagesCount(to.getMessages());
					}
					btnMore.setBadgeValue(count);
					if (runnableCallBack != null) {
						runnableCallBack.run();
					}
				}
			}
		};

		new MyMessagesTask(taskResult).execute(credentials.toString(),
				currentContext.toString(), VMApplication.getInstance().getPushHelper().getToken());
	}

	/**
	 * Counts the messages whose isRead is false; an empty list gives 0.
	 */
	private int getUnreadMessagesCount(List<PushMessage> messages) {
		int count = 0;
		for (PushMessage pushMessage : messages) {
			if (!pushMessage.isRead()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Together with selectMenuButton, keeps exactly one tab highlighted: all seven buttons are
	 * cleared, then the given one is selected.
	 */
	private void unSelectAllMenuButtons(){
		btnPrincipal.setSelected(false);
		btnSearch.setSelected(false);
		btnUserFeeds.setSelected(false);
		btnMore.setSelected(false);
		btnMaterial.setSelected(false);
		btnSchoolAttendance.setSelected(false);
		btnExternalWebAcces.setSelected(false);
	}

	public void selectMenuButton(MenuButton VMenuButton){
		unSelectAllMenuButtons();
		VMenuButton.setSelected(true);
	}

	/**
	 * Pops every entry above the newest one recorded under the section's name and keeps that
	 * entry; if no entry has that name, the stack is left as it is.
	 */
	public void backToFragment(Section section) {
		getSupportFragmentManager().popBackStackImmediate(section.toString(), 0);
	}

	/**
	 * Back depends on the fragment in home_container. A back-capable one is popped and then told
	 * through its own onBackPressed. One that cannot go back and does not cancel closing is only
	 * handled when it is SchoolAttendance. One that cancels closing handles back itself, and with
	 * no fragment closeApp(true) runs.
	 */
	@Override
	public void onBackPressed() {
		FragmentBase fbBack = (FragmentBase) getSupportFragmentManager().findFragmentById(R.id.home_container);
		// Always true; it is passed to closeApp to choose the go-to-home path rather than logout.
		Boolean closeApp = true;
		if(fbBack != null){
			if(fbBack.canBack()){
				// The fragment's own onBackPressed runs after the pop, on the instance that was
				// just removed.
				if(getSupportFragmentManager().getBackStackEntryCount() > 0){
					getSupportFragmentManager().popBackStackImmediate();

					fbBack.onBackPressed();
				}							
			}else if(!fbBack.cancelCloseApp()){
				if (fbBack instanceof SchoolAttendance){
					SchoolAttendance ssa = (SchoolAttendance) fbBack;

					// An unchecked attendance screen leaves through closeApp(true). A checked one
					// is reset instead by selecting the first launch date and firing the spinner's
					// click.
					if(!ssa.isChecked){						
						fbBack.onBackPressed();
						closeApp(closeApp);
					}else{
						ssa.isChecked = false;
						ssa.sprLaunchDate.setSelection(0);
						ssa.sprLaunchDate.callOnClick();
					}
				}	
			}else{
				fbBack.onBackPressed();
			}
		}else{
			closeApp(closeApp);
		}
	}

	/**
	 * Routes the seven tab button ids to their click handlers; any other view id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home_btn_principal:
				btnPrincipalClick();
				break;
			case R.id.home_btn_material:
				btnMaterialClick();
				break;
			case R.id.home_btn_search:
				btnSearchClick();
				break;
			case R.id.home_btn_web_acces:
				btnWebAccessClick();
				break;
			case R.id.home_btn_school_attendance:
				btnSchoolAttendanceClick();
				break;
			case R.id.home_btn_user_feeds:
				btnUserFeedsClick();
				break;
			case R.id.home_btn_more:
				btnMoreClick();
				break;
		}
	}

	/**
	 * Reacts to the global observer. When an auth proxy error is set, it asks for extra
	 * credentials on the UI thread and, once they are given, reruns the stored task and clears
	 * both the error and the task. Any other notification is treated as an expired session: the
	 * progress dialog is hidden, and confirming logs out through closeApp(false).
	 */
	@Override
	public void update(Observable observable, Object data) {
		// The cast assumes only a VMObserver notifies Home, matching the registration made in
		// onCreate.
		final VMObserver vmObservable = (VMObserver) observable;
		if (vmObservable.getAuthProxyError() != null) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					askAdditionalCredentials(vmObservable.getAuthProxyError(), new Runnable() {
						@Override
						public void run() {
							if (vmObservable.getTask() != null) {
								vmObservable.getTask().run();
							}
							vmObservable.setAuthProxyError(null);
							vmObservable.setTask(null);
						}
					}, null);
				}
			});
		} else {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					hideProgressDialog();
					showConfirmation(getString(R.string.app_name), getString(R.string.expired_session_error), 
							getString(R.string.ok), new Runnable() {
						
						@Override
						public void run() {
							closeApp(false);
						}
					}, null, null);
				}
			});
		}
	}

	/**
	 * Finds the index of the context that saveLastUsedContext stored. Type "3" uses its own key
	 * and an id ending in getCodTurmaDisc; other types end in getCodHabilitacaoFilial. Ids are
	 * compared ignoring case, and no saved value or no match gives 0. Example: codes "1", "01",
	 * "5", "7", "42" form "1015742".
	 */
	private int getLastUsedContextPosition(List<ContextResponse.EducationalContext> contextList) {
		String key = (credentials.getPersonType().equals("3")) ? 
				"user_context_teacher" : "user_context_student";

		String savedContext = SharedPreferencesHelper
				.read(this, getString(R.string.shared_prefs_name), key, null);

		int position = 0;
		if (savedContext != null) {
			for (int i = 0; i < contextList.size(); i++) {
				String id = (credentials.getPersonType().equals("3")) ?
						contextList.get(i).getCodColigada()
						+ contextList.get(i).getCodFilial()
						+ contextList.get(i).getCodTipoCurso()
						+ contextList.get(i).getCodPerlet()
						+ contextList.get(i).getCodTurmaDisc() : 
							contextList.get(i).getCodColigada()
							+ contextList.get(i).getCodFilial()
							+ contextList.get(i).getCodTipoCurso()
							+ contextList.get(i).getCodPerlet()
							+ contextList.get(i).getCodHabilitacaoFilial();
				if (savedContext.equalsIgnoreCase(id)) {
					return i;
				}
			}
		}
		return position;
	}

	/**
	 * Writes the same concatenated id that getLastUsedContextPosition rebuilds, under the teacher
	 * or student key, so the two methods must change together.
	 */
	private void saveLastUsedContext(ContextResponse.EducationalContext context) {
		String key = null;
		String value = null;
		if (credentials.getPersonType().equals("3")) {
			key = "user_context_teacher";
			value = context.getCodColigada() + context.getCodFilial() + context.getCodTipoCurso() + context.getCodPerlet() + context.getCodTurmaDisc();
		} else {
			key = "user_context_student";
			value = context.getCodColigada() + context.getCodFilial() + context.getCodTipoCurso() + context.getCodPerlet() + context.getCodHabilitacaoFilial();
		}
		SharedPreferencesHelper.write(this, getString(R.string.shared_prefs_name), key, value);
	}

	/**
	 * Delivers a file-chooser result to the pending callback for request code 1; any other code,
	 * or no pending callback, goes to the base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (requestCode != 1 || mFilePathCallback == null) {
			super.onActivityResult(requestCode, resultCode, intent);
			return;
		}

		// From Lollipop on, the callback takes an array. With RESULT_OK, a null intent or one with
		// extras means the camera wrote to mCameraPhotoPath; otherwise the picked item's data
		// string is used. Any other result delivers null, and the callback is cleared after one
		// use so it is not answered twice.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Uri[] results = null;
			String dataString;
			// Check that the response is a good one
			if(resultCode == RESULT_OK) {
				if(requestCode == 1) {
					if (null == mFilePathCallback) {
						return;
					}
					if(intent == null || intent.getExtras() != null) {               
						if (mCameraPhotoPath != null) {
							results = new Uri[]{Uri.parse(mCameraPhotoPath)};
						}
					}
					else{
						dataString = intent.getDataString();
						if (dataString != null) {                
							results = new Uri[]{Uri.parse(dataString)};
						}
					}   
				}
			}
			if(mFilePathCallback != null) {
				mFilePathCallback.onReceiveValue(results);
				mFilePathCallback = null;
			}        
		} else {
			if(requestCode == 1) {
				if (null == mUM) {
					return;
				}
				// Older versions take a single Uri, which is null on cancel or when no intent came
				// back.
				Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

				mUM.onReceiveValue(result);
				mUM = null;
			}
		}
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case, so any other resource
	 * text turns the feature off.
	 */
	private Boolean isExternalWebAccessEnabled(){
		String esternalWebAccessEnabled = getResources().getString(R.string.external_web_access_enabled);
		return Boolean.parseBoolean(esternalWebAccessEnabled);
	}

	/**
	 * Opens another app with a session token. Only a session holding a student or a teacher
	 * continues, and a package that cannot be launched gets its store page opened instead.
	 * Otherwise an additional-auth task trades the login and password for external parameters,
	 * from which the base URL and the token are read with configured keys.
	 */
	public void startMoodle(final Context ctx, String packageName) {
		UserSession session = UserSession.getInstance();
		
		if(session.getStudent() != null || session.getTeacher() != null){
			
			if (ctx.getPackageManager().getLaunchIntentForPackage(packageName) != null){
				
				try{
					final String user = session.getUserCredentials().getLogin();
					String pass = session.getUserCredentials().getPassword();
					
					new DoAdditionalAuthTask(new TaskInit(){

						@Override
						public void onTaskInit() {
							Home.this.showProgressDialog("Aguarde", null, null);
						}			
					}, new TaskResult() {

						@Override
						public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
							try {
								Home.this.hideProgressDialog();

								if(response.getTo() != null){
									
									@SuppressWarnings("unchecked")
									List<ExternalParams> param = (List<ExternalParams>)response.getTo();
									
									if(param != null){
										String url = ExternalParams.getParam(param, ConfigHelper.getMoodleAuthUrlPayload());
										String token = ExternalParams.getParam(param, ConfigHelper.getMoodleAuthPayload());

										// Both values are needed; if either is missing, a toast
										// reports the authentication mismatch.
										if (url != null && token != null) {
											// A trailing slash is added so the token query follows
											// the path; example: base "host/app" becomes
											// "host/app/" before the "?token=" part.
											if (!url.endsWith("/")) {
												url = url + "/";
											}
											Uri uri = Uri.parse(
													"moodlemobile://" + user + "@" + url + "?token=" + token);
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											// NEW_TASK lets the target app start as its own task.
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										} else {
											Toast.makeText(ctx,
													"Não foi possível realizar a autenticação." +
													" Possível divergência entre autenticação do" +
													" sistema acadêmico com o Moodle.", Toast.LENGTH_LONG).show();
										}
									}else{
										Toast.makeText(ctx, "Login inválido", Toast.LENGTH_LONG).show();
									}	
								}else if(response.getException() != null){
									Toast.makeText(ctx, response.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
								}

							} catch (Exception e) {
								Toast.makeText(ctx, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
						}			
					}).execute(user, pass, ConfigHelper.getMoodleAuthPayload());
					
				}catch(Exception ex){
					// Any exception while starting the task is logged and reported to the user as
					// an invalid login.
					ex.printStackTrace();
					Toast.makeText(ctx, "Login inválido", Toast.LENGTH_LONG).show();
				}
				
			}else{
				// Sends the user to the package's store listing when the app is not installed.
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("market://details?id=" + packageName));
				ctx.startActivity(intent);
			}
			
		}else{
			Toast.makeText(ctx, "Disponível somente para alunos e professores.", Toast.LENGTH_LONG).show();
		}
    }
}
