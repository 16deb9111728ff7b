/*
 * Holds constants shared across the app: millisecond timeouts, Intent extra keys, preference
 * names, header names, permission request codes and server URL templates grouped by feature in
 * nested classes. The URL templates use %s placeholders filled by position, with the server host
 * first and, in most of them, the value of the l query parameter last; the count and order of
 * arguments must match the placeholders. As static final primitives and strings set from constant
 * expressions, these values are inlined into calling classes at compile time, so a change takes
 * effect only where dependents are recompiled.
 */
package com.velsatro.vmobile;

/**
 * Classe com todas as entidades constantes do sistema.
 * 
 */
public final class Constant
{

	/** Nome do Application.vmobile **/
	public static final String TAG = "vmobile";

	/** Tempo para nova mensagem, dado em ms. */
	public static final int SERVICE_REQUEST_TIMEOUT_MESSAGE_TO_CLASS = 10 * 60 * 1000;
	
	/** Timeouts dos HTTPConnections. Em ms.*/
	public static final int HTTP_CONNECTION_TIMEOUT =  10 * 1000; //10 segundos;
	/**
	 * 2 * 60 * 1000 = 120000 ms, twelve times the 10 * 1000 = 10000 ms connection timeout above;
	 * the message timeout above is 10 * 60 * 1000 = 600000 ms.
	 */
	public static final int HTTP_SOCKET_TIMEOUT =  2 * 60 * 1000; //2 minutos;

	/** Valor usado para indicar nota logica nula. */
	public static final String SCORE_LOGIC_NULL = "-1";

	/** Tipos de Requests dos plugins. */
	public static enum ExternalWebAccessType
	{
	  /**
	   * values() and ordinal() follow this declaration order, so inserting or reordering constants
	   * shifts every later ordinal; CUSTOM_SURVEY is ordinal 0 and EXTERNAL_WEB_ACCESS_PAYLOAD2 is
	   * 8.
	   */
	  CUSTOM_SURVEY, 
	  CONTACT_US,
	  LIBRARY_WEB,
	  LIBRARY_PEARSON,
	  UNIFAA_EVENTS_WEB,
	  UNIFAA_COURSES_WEB_ACCESS,
	  UNIFAA_CAREERS_WEB,
	  EXTERNAL_WEB_ACCESS_PAYLOAD,
	  EXTERNAL_WEB_ACCESS_PAYLOAD2
	}

	/**
	 * Chaves dos parametros passados via Intent.
	 * 
	 */
	public static final class ItentParams
	{
		/**
		 * The string value, not the constant name, is the extra key, so the sender and the
		 * receiver must use the same constant; a value edited on one side only leaves the extra
		 * unread.
		 */
		public static final String COACHING_EDIT_EVENT_COMBO_DATA = "coaching_edit_event_combo_data";
		public static final String COACHING_SELECTED_EVENT_CAN_EDIT = "coaching_selected_event_can_edit";
		public static final String COACHING_SELECTED_EVENT_IS_NEW = "coaching_selected_event_is_new";
		public static final String COACHING_SELECTED_EVENT = "coaching_selected_event";
		public static final String COACHING_ALLY = "coaching_ally";
		public static final String YOUTUBE_VIDEO_ID = "youtube_video_id";
		public static final String VIDEO_URL = "video_url";
		public static final String CUSTOM_SURVEY_PARAMETERS = "custon_survey_parameters";
		public static final String PDFVIEWER_REFORT = "pdfviewer_report";
		public static final String PDFVIEWER_FILE_PATH = "pdfviewer_file_path";
		public static final String EDUCATIONAL_CONTEXT = "edicational_context";
		public static final String SURVEY_HOST = "survey_host";
		public static final String SURVEY_ID = "survey_id";
		public static final String USER_CREDENTIAL = "user_credential";
		public static final String SHOULD_PROCESS_NOTIFICATION = "should_process_notifiction";
		public static final String IMAGE_URL = "image_url";
	}

  public static final class SharedPreferences{
    /**
     * These values name stored preferences; changing one leaves data written under the old name
     * out of reach of code that reads the new one.
     */
    public static final String QR_CODE ="qr_code";
    public static final String USER_SESSION = "user_session";
    public static final String USER_CONTEXT_TEACHER = "user_context_teacher";
    public static final String USER_CONTEXT_STUDENT = "user_context_student";
    public static final String LOCAL_CALENDAR_ID = "local_calendar_id";
    public static final String SCHOOL_CLASS_POSTS_DB = "posts";
    public static final String PUSH_MESSAGE = "push_message";
  
  }

	/**
	 * Nomes de headers e parametros do usuario.
	 * 
	 */
	public static final class User
	{
		/**
		 * Go by the values here: TOKEN is "tk" while TK_HEADER is "token", so the two constants
		 * are not interchangeable.
		 */
		public static final String TOKEN = "tk";
		public static final String CTX_HEADER = "ctx";
		public static final String VMU_HEADER = "vmu";
		public static final String VMP_HEADER = "vmp";
		public static final String TK_HEADER = "token";
	}
	
	/**
	 * Constantes referentes ao Web Service de Login Authentication.
	 * 
	 */
	public static final class Authentication
	{
    	/**
    	 * Takes two placeholders, host then the l value; for example host "H" and l "L" give
    	 * "H/RESTfulServices.svc/user/auth?l=L". String.format inserts both as they are, so any
    	 * URL encoding has to be applied beforehand.
    	 */
    	public static final String URL = "%s/RESTfulServices.svc/user/auth?l=%s";
	}
	
	/**
	 * Constantes referentes ao Web Service de Obter Contexts do Usuario.
	 * 
	 */
	public static final class Contexts
	{
		public static final String URL = "%s/RESTfulServices.svc/user/context?format=json&l=%s";
	}

    public static final class AdditionalAuthentication {
        /**
         * Takes only the host placeholder; this path sits under /api rather than
         * RESTfulServices.svc and has no l parameter.
         */
        public static final String URL = "%s/api/security/proxy/authenticate/service";
    }

    /**
	 * Headers de balanceamento de carga.
	 * 
	 */
	public static final class LoadBalance
	{
		/**
		 * Header name; the literal below is a fixed constant and is not derived from any other
		 * value in this class.
		 */
		public static final String VKS_HEADER = "vks";
		public static final String VKS_VALUE_HEADER = "VVRCQ1JrcEZTbFp4UTI4OQ==";
	}
	
	/**
	 * Constantes referentes ao Web Service de Obter Reports do Usuario.
	 * 
	 */
	public static final class Reports
	{
		public static final String URL = "%s/RESTfulServices.svc/user/reports?format=json&l=%s";
		/**
		 * Takes three arguments: host, one path segment, then l.
		 */
		public static final String PARAMS_URL = "%s/RESTfulServices.svc/user/report/param/%s?format=json&l=%s";
		/**
		 * Takes four arguments: host, two path segments, then l; unlike URL and PARAMS_URL it has
		 * no format=json.
		 */
		public static final String BUILD_URL = "%s/RESTfulServices.svc/user/buildreport/%s/%s?l=%s";
		public static final String STUDENTS_FACES_URL = "%s/api/teacher/facelist?l=%s";
	}
	
	/**
	 * Constantes referentes a funcionalidade de Atendimento/Aprovacao.
	 *
	 */
	public static final class SchoolAttendance
	{   
		/**
		 * Takes host then l; the other templates in this group keep host first and l last.
		 */
		public static final String IS_LP_SERVICE_ENABLED_URL="%s/RESTfulServices.svc/user/lp/status?format=json&l=%s";
		public static final String GET_ATTENDANCE_STEPS_URL="%s/RESTfulServices.svc/user/lp/attendance/steps?format=json&l=%s";
		public static final String GET_APPROVAL_STEPS_URL="%s/RESTfulServices.svc/user/fa/attendance/steps?format=json&l=%s";
		/**
		 * The lp and fa templates mirror each other by path, but the lp class-days and update
		 * templates take an extra subclass argument that their fa counterparts lack.
		 */
		public static final String GET_CLASS_DAYS_URL="%s/RESTfulServices.svc/user/lp/attendance/classdays?subclass=%s&format=json&l=%s";
		public static final String GET_APPROVAL_CLASS_DAYS_URL="%s/RESTfulServices.svc/user/fa/attendance/classdays?format=json&l=%s";
		/**
		 * Takes six arguments in order: host, three path segments, subclass, then l; host H,
		 * segments A, B, C, subclass S and l L give
		 * H/RESTfulServices.svc/user/lp/attendance/students/A/B/C?subclass=S&format=json&l=L.
		 */
		public static final String GET_STUDENTS_ATTENDANCE_URL="%s/RESTfulServices.svc/user/lp/attendance/students/%s/%s/%s?subclass=%s&format=json&l=%s";
		/**
		 * Has the same six-argument shape as the attendance variant, subclass included, under the
		 * fa path.
		 */
		public static final String GET_STUDENTS_APPROVAL_URL="%s/RESTfulServices.svc/user/fa/attendance/students/%s/%s/%s?subclass=%s&format=json&l=%s";
		public static final String UPDATE_STUDENT_ATTENDANCE_URL="%s/RESTfulServices.svc/user/lp/attendance/update?subclass=%s&format=json&l=%s";
		public static final String UPDATE_STUDENT_APPROVAL_URL="%s/RESTfulServices.svc/user/fa/attendance/update?format=json&l=%s";
	}
	
	/**
	 * Constantes referentes a funcionalidade de Material de Curso.
	 * 
	 * */
	public static final class CourseMaterial
	{
		/**
		 * Takes four arguments: host, two path segments, then l; the file-list and single-file
		 * templates below take host, one path segment, then l.
		 */
		public static final String IS_FILE_SERVICE_ENABLED_URL="%s/RESTfulServices.svc/user/dm/status/%s/%s?format=json&l=%s";
		public static final String GET_CLASS_DISCIPLINES_URL = "%s/RESTfulServices.svc/user/dm/classdisc/%s/%s?format=json&l=%s";
		public static final String GET_CLASS_DISCIPLINE_FILE_LIST_URL = "%s/RESTfulServices.svc/user/dm/classdisc/files/%s?format=json&l=%s";
		public static final String GET_FILE_URL = "%s/RESTfulServices.svc/user/dm/classdisc/file/%s?format=json&l=%s";
	} 
   	
	/**
	 * Constantes referentes a funcionalidade de configuracao de Notificacoes.
	 *  
	 */
	public static final class Notifications
	{
		/**
		 * SET_DEVICE_TOKEN_URL through NOTIFY_CLASS_URL, and UPDATE_DEVICE_URL, take only the host
		 * and have no query string; MY_MESSAGES_URL takes four arguments: host, token, user,
		 * ltype.
		 */
		public static final String    SET_DEVICE_TOKEN_URL = "%s/vpnservice.svc/setdevicetoken";
		public static final String    DELETE_NOTIFICATION_URL = "%s/vpnservice.svc/deletenotification";
		public static final String    SET_NOTIFICATION_READ_URL = "%s/vpnservice.svc/setnotificationread";
		public static final String    NOTIFY_CLASS_URL = "%s/vpnservice.svc/notifyclass";
		public static final String    MY_MESSAGES_URL = "%s/vpnservice.svc/mymessages?token=%s&user=%s&ltype=%s";
		/**
		 * Takes five arguments in order: host, bundle, token, user, ltype. When filled with
		 * String.format, a missing trailing argument throws MissingFormatArgumentException instead
		 * of leaving the slot empty.
		 */
		public static final String    MY_DEVICE_URL = "%s/vpnservice.svc/mydevice?bundle=%s&token=%s&user=%s&ltype=%s";
		public static final String    UPDATE_DEVICE_URL = "%s/vpnservice.svc/updatedevice";
	}
	
	
	/**
	 * Constantes do Controle de Permissões
	 *  
	 */
	public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
	/**
	 * Codes 1, 2 and 3 are distinct, so a permission result can be matched to the request that
	 * asked for it; a new code must not reuse one of them.
	 */
	public static final int REQUEST_WRITE_CALENDAR = 2;
	public static final int REQUEST_READ_LOCATION = 3;
	
	/**
	 * Grupo de Session
	 *  
	 */
	public static final class Session{
		/**
		 * In the HTTP standard, 401 is Unauthorized and 412 is Precondition Failed.
		 */
		public static final int  SESSION_EXPIRED_HTTP_CODE = 401;
		public static final int  ADDITIONAL_AUTH_REQUIRED_CODE  = 412;

	}

	/**
	 * Categorias de Push.
	 *
	 */
	public static final class PushCategories
	{
		public static final int SURVEY_CATEGORY = 7;
	}
		
	/**
	 * Constantes referentes ao Web Service de Minhas Preferencias.
	 * 
	 */
	public static final class UserPrefs
	{
		/**
		 * FAVORITES_REPORTS_URL takes only the host, and ADD_FAVORITE_REPORT_URL takes the host
		 * plus two path segments, with no l parameter in either; UPDATE_REPORT_ICONS_ORDER_URL
		 * takes host then l.
		 */
		public static final String FAVORITES_REPORTS_URL = "%s/RESTfulServices.svc/user/userpref/reports";
		public static final String ADD_FAVORITE_REPORT_URL = "%s/RESTfulServices.svc/user/userpref/reports/%s/%s";
		public static final String UPDATE_REPORT_ICONS_ORDER_URL = "%s/RESTfulServices.svc/user/userpref/reports/setpos?l=%s";
	}

	/**
	 * Grupo de School Schedule
	 *
	 */
	public static final class SchoolSchedule
	{
		public static final String EVENTS_URL = "%s/RESTfulServices.svc/user/events?l=%s";
		/**
		 * Takes three arguments: host, week, then l.
		 */
		public static final String TIMES_URL = "%s/api/times?week=%s&l=%s";
	}

	/**
	 * Grupo de School Finance
	 *
	 */
	public static final class SchoolFinance
	{
		public static final String ENTRIES_URL = "%s/RESTfulServices.svc/user/finances?l=%s";
	}

	/**
	 * Grupo de School Score
	 *
	 */
	public static final class SchoolScore
	{
		public static final String SCORES_URL = "%s/RESTfulServices.svc/user/grades?l=%s";
	}
	
	/**
	 * Grupo de IApplication
	 *  
	 */
	public static final class IApplication
	{
		/**
		 * Ticket templates sit under VTKTicketServices.svc rather than RESTfulServices.svc;
		 * REQUEST_PARAMS_URL and TICKETS_URL take host, one path segment, then l, and the rest
		 * take host then l.
		 */
		public static final String SEARCH_STATUS_URL = "%s/VTKTicketServices.svc/user/tk/status?l=%s";
		public static final String GROUPS_URL = "%s/VTKTicketServices.svc/user/tk/groups?l=%s";
		public static final String REQUEST_PARAMS_URL = "%s/VTKTicketServices.svc/user/tk/%s/params?l=%s";
		public static final String TICKETS_URL = "%s/VTKTicketServices.svc/user/tk/tickets/%s?l=%s";
		public static final String ADD_TICKET_COMMENT_URL = "%s/VTKTicketServices.svc/user/tk/tickets/add?l=%s";
		public static final String ADD_TICKET_URL = "%s/VTKTicketServices.svc/user/tk/create?l=%s";
	}

	/**
	 * Grupo de Feeds
	 *
	 */
	public static final class UserFeeds
	{
		/**
		 * Unlike most templates, the ones here that name a feed put l second and the feed id
		 * third, so their arguments go host, l, feed id.
		 */
		public static final String MY_FEEDS_URL = "%s/api/feed?l=%s";
		public static final String MY_FEED_LIKES_URL = "%s/api/feed/likes?l=%s&feedid=%s";
		public static final String MY_FEED_COMMENTS_URL = "%s/api/feed/comments?l=%s&feedid=%s";
		/**
		 * This template is identical to MY_FEEDS_URL, so only the request made with it tells a
		 * like apart from a feed fetch.
		 */
		public static final String DO_LIKE_FEED_URL = "%s/api/feed?l=%s";
		public static final String DO_UNLIKE_FEED_URL = "%s/api/feed?l=%s&feedId=%s";
		public static final String ADD_FEED_COMMENT_URL = "%s/api/feed/comments?l=%s";
		/**
		 * These three are mode names, not URL templates, and take no formatting.
		 */
		public static final String FEED_CONTENT_MODE_CENTER_INSIDE = "CenterInside";
		public static final String FEED_CONTENT_MODE_FIT = "Fit";
		public static final String FEED_CONTENT_MODE_SCALE_TO_FILL = "ScaleToFill";
		public static final String LOG_FEED_SHARE_URL = "%s/api/feed/shared?l=%s";
	}

	/**
	 * Grupo de Chat
	 *
	 */
	public static final class Chat
	{
		/**
		 * Chat templates that name a room follow the feed pattern: host, l, then room id.
		 */
		public static final String MY_ROOMS_URL = "%s/api/chat/rooms?l=%s";
		public static final String MY_MESSAGES_URL = "%s/api/chat/messages?l=%s&roomid=%s";
		public static final String WHO_TYPING_URL = "%s/api/chat/whoistyping?l=%s&roomid=%s";
		public static final String SEND_TYPING_URL = "%s/api/chat/settyping?l=%s";
		public static final String SEND_MESSAGE_URL = "%s/api/chat/messages?l=%s";
		public static final int UPDATE_MESSAGES_TIMEOUT = 7;
	}

	/**
	 * Grupo de User Profile
	 *
	 */
	public static final class UserProfile
	{
		/**
		 * Takes three arguments: host, l, then the photoSource value; PHOTO_SOURCE_SYSTEM and
		 * PHOTO_SOURCE_FEED below are plain strings, not templates.
		 */
		public static final String MY_PROFILE_URL = "%s/api/user/profile?l=%s&photoSource=%s";
		public static final String URL_PHOTO_UPLOAD = "%s/api/photo/upload?l=%s";
        public static final String PHOTO_SOURCE_SYSTEM = "System";
        public static final String PHOTO_SOURCE_FEED = "Feed";
	}

	/**
	 * Grupo de Library
	 *
	 */
	public static final class Library
	{
		public static final String SEARCH_ARGS_URL = "%s/api/library/args?l=%s";
		/**
		 * The page number goes before l, so the arguments are host, page, l; SEARCH_HISTORY_URL
		 * likewise takes host, one path segment, then l.
		 */
		public static final String SEARCH_URL = "%s/api/library/search?page=%s&l=%s";
		public static final String SEARCH_HISTORY_URL = "%s/api/library/search/history/%s?l=%s";
		public static final String HISTORY_URL = "%s/api/library/search/history?l=%s";
		public static final String BORROW_URL = "%s/api/library/loans?l=%s";
		public static final String BOOKING_URL = "%s/api/library/bookings?l=%s";
		public static final String BOOK_INFO_URL = "%s/api/library/copies?l=%s";
		public static final String DO_BORROW_URL = "%s/api/library/loans/renew?l=%s";
		public static final String DO_BOOKING_URL = "%s/api/library/copies/catch?l=%s";
		public static final String DO_BOOKING_CANCEL_URL = "%s/api/library/bookings/cancel?l=%s";
	}

	/**
	 * Grupo do School Post para Turmas.
	 *
	 */
	public static final class SchoolPosts
	{
		public static final String SCHOOL_POST_RECEIVERS_LIST = "%s/api/teacher/class/message/receivers?l=%s";
	}

	/**
	 * Grupo do Coaching.
	 *
	 */
	public static final class Coaching
	{
		/**
		 * Each coaching template has l as its last placeholder; in COACH_PLANNING_DISCIPLINES_URL
		 * a fixed view=disc literal follows it.
		 */
		public static final String COACH_PRESENTATION_URL = "%s/api/unc/presentation?l=%s";
		public static final String COACH_MY_ALLIES_URL = "%s/api/unc/myallies?l=%s";
		public static final String COACH_SET_ALLY_URL = "%s/api/unc/myallies/create?l=%s";
		public static final String COACH_DELETE_ALLY_URL = "%s/api/unc/myallies/%s?l=%s";
		public static final String COACH_MY_DREAMS_URL = "%s/api/unc/mydreams?l=%s";
		public static final String COACH_MY_DREAMS_TEXT_URL = "%s/api/unc/mydreams/text?l=%s";
		public static final String COACH_UPLOAD_PHOTO_DREAM_URL = "%s/api/unc/mydreams/photo?l=%s";
		public static final String COACH_DELETE_PHOTO_DREAM_URL = "%s/api/unc/mydreams/photo/%s?l=%s";
		public static final String COACH_MY_ARRANGES_URL = "%s/api/unc/myorganization?l=%s";
		public static final String COACH_MY_CHALLENGES_URL = "%s/api/unc/mydifficulties?l=%s";
		/**
		 * Takes three arguments: host, photo position, then l.
		 */
		public static final String COACH_UPLOAD_PHOTO_CHALLENGE_URL = "%s/api/unc/mydifficulties/upload?PhotoPosition=%s&l=%s";
		public static final String COACH_DELETE_PHOTO_CHALLENGE_URL = "%s/api/unc/mydifficulties/%s?l=%s";
		/**
		 * Takes host, two path segments, then l; COACH_PLANNING_DISCIPLINES_URL takes the same
		 * arguments and adds only the fixed view=disc parameter.
		 */
		public static final String COACH_PLANNING_DATES_URL = "%s/api/unc/myplanning/%s/%s?l=%s";
		public static final String COACH_PLANNING_DISCIPLINES_URL = "%s/api/unc/myplanning/%s/%s?l=%s&view=disc";
		public static final String COACH_PLANNING_NEW_EVENT_INFO_URL = "%s/api/unc/myplanning/disc?l=%s";
		public static final String COACH_PLANNING_ADD_EVENT_URL = "%s/api/unc/myplanning/events?l=%s";
		/**
		 * Takes host, one path segment, then l, as COACH_PLANNING_DELETE_ALL_EVENT_URL does, which
		 * puts a literal disc segment before its path argument.
		 */
		public static final String COACH_PLANNING_DELETE_EVENT_URL = "%s/api/unc/myplanning/%s?l=%s";
		public static final String COACH_PLANNING_DELETE_ALL_EVENT_URL = "%s/api/unc/myplanning/disc/%s?l=%s";
		public static final String COACH_AUTOSCHEDULE_DISCIPLINE_URL = "%s/api/unc/myplanning/autoschedule?l=%s";
	}

	public static final class Login
	{
		public static final String LOGIN_SYS_PARAMETERS_URL = "%s/api/system/params?l=%s";
	}

	public static final class TeacherTracking
	{
		/**
		 * This and LOGIN_SYS_PARAMETERS_URL both take host then l under the /api path.
		 */
		public static final String TRACKING_RECORD_URL = "%s/api/teacher/tracking?l=%s";
	}
}
