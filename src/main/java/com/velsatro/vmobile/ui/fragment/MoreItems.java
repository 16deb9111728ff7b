/*
 * Builds a "more" menu screen and forwards taps on its entries to a listener. onCreateView reads
 * the user's credentials from the Home host activity and system parameters from the UserSession
 * singleton. It decides whether each entry is shown by combining the person type, app resource
 * flags, ConfigHelper switches and session parameters, and it registers this fragment as the click
 * listener for the entries. onClick maps the tapped view id to a private handler, which calls the
 * matching MoreItemsListener method passed to newInstance. The web-access entry can first go
 * through an extra authentication step via the application's global observer.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatro.vmobile.ConfigHelper;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.AuthProxyError;
import com.velsatro.vmobile.api.to.auth.SysParameters;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.widget.CustomTextView;

import java.util.Observable;

public class MoreItems extends FragmentBase implements View.OnClickListener {

	/**
	 * Set only in newInstance; every click handler checks it for null first, so a tap with no
	 * listener does nothing.
	 */
	private MoreItemsListener listener;
	/**
	 * Captured at the end of onCreateView; btnProfileClick passes its current text to
	 * onProfileClick as the title.
	 */
	private TextView profileTextView;
	/**
	 * Hidden when the view is built; it appears with a number only after the Home push-count
	 * callback reads a badge value above zero.
	 */
	private CustomTextView pushCount;

	/**
	 * Taken from the Home activity on every onCreateView; its person type decides which
	 * role-specific entries are shown.
	 */
	private UserCredentials credentials;

	/**
	 * The listener is assigned to the new instance's field after instantiation, and the bundle
	 * carries no arguments.
	 */
	public static Fragment newInstance(Context context, MoreItemsListener listener) {
		Bundle bundle = new Bundle();
		MoreItems newFragment = (MoreItems) Fragment.instantiate(context, MoreItems.class.getName(), bundle);
		newFragment.listener = listener;
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container, because the fragment machinery attaches the
		// returned view.
		View ret = inflater.inflate(R.layout.more_items, container, false);

		// The cast requires the host activity to be Home; any other host throws ClassCastException
		// here.
		credentials = ((Home)getActivity()).getCredentials();

		// Used only in the coaching rule further down.
		Boolean mHasSysParam = UserSession.getInstance().getSysParams() != null;
		SysParameters mSysParam = UserSession.getInstance().getSysParams().getSysParameters();
		// Each flag compares the person type string with a different literal, so at most one of
		// the three is true, and any other code leaves all three false.
		Boolean isAluno = credentials.getPersonType().equals("2");
		Boolean isProfessor = credentials.getPersonType().equals("3");
		Boolean isPais = credentials.getPersonType().equals("6");
		// These Boolean wrappers are auto-unboxed in the ternaries below.
		Boolean isClassMsgEnabled = mSysParam.getClassMsgEnabledEnabled();

		// The class notification entry is shown only when isProfessor and class messages are
		// enabled, for example a professor with class messages off sees no entry.
		ret.findViewById(R.id.more_items_school_class_notification_container).setVisibility(
				(isProfessor && isClassMsgEnabled)?View.VISIBLE:View.GONE
		);

		// The visibility set here is later overwritten by the isIaEnabled rule, which is also
		// false for isProfessor because it needs isAluno or isPais.
		if(isProfessor.booleanValue()) {
			ret.findViewById(R.id.more_items_ia_container).setVisibility(View.GONE);
		}

		((View)ret.findViewById(R.id.more_items_profile_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_logoff_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_school_class_notification_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_ia_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_notifications_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_chat_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_web_access_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_lib_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_school_approval_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_coaching_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_library_web_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_library_pearson_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_teacher_tracking_record_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_contact_us_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_unifaa_careers_web_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_unifaa_events_web_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_unifaa_courses_web_access_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_external_web_access_payload_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_external_web_access_payload2_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_survey_container)).setOnClickListener(this);
		((View)ret.findViewById(R.id.more_items_moodle_access_container)).setVisibility((mSysParam.getVmMnuLmsMoodleEnabled())?View.VISIBLE:View.GONE);
		((View)ret.findViewById(R.id.more_items_moodle_access_container)).setOnClickListener(this);

		// The wallet entry depends only on the session parameter, not on the person type or a
		// resource flag.
		Boolean isWalletEnabled = mSysParam.getVmMnuWalletEnabled();
		ret.findViewById(R.id.more_items_wallet).setVisibility(isWalletEnabled?View.VISIBLE:View.GONE);

		// The click listener and tint are added only in this branch, so the wallet case in onClick
		// can only run when the wallet is enabled.
		if(isWalletEnabled){
			((View)ret.findViewById(R.id.more_items_wallet)).setOnClickListener(this);
			ImageView icoWallet = (ImageView) ret.findViewById(R.id.icon_wallet);
			icoWallet.setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));
		}

		// Boolean.parseBoolean returns true only for "true" in any letter case, so a resource
		// string such as "yes" or "1" turns the entry off.
		Boolean isIaEnabled = Boolean.parseBoolean(getResources().getString(R.string.ia_enabled)) &&
				(isAluno || isPais) && mSysParam.isTicketEnabled();

		ret.findViewById(R.id.more_items_ia_container).setVisibility(isIaEnabled?View.VISIBLE:View.GONE);

		// Chat needs both the app resource flag and the session's chat parameter.
		Boolean isChatEnabled = Boolean.parseBoolean(getResources().getString(R.string.chat_enabled)) &&
				mSysParam.isChatEnabled();

		ret.findViewById(R.id.more_items_chat_container).setVisibility(isChatEnabled?View.VISIBLE:View.GONE);

		Boolean isLibEnabled = false;

		// When display_lib_for_all_enabled is false the library is limited to isAluno users; when
		// it is true any person type sees it, provided lib_enabled and the session parameter both
		// allow it.
		if(!getResources().getBoolean(R.bool.display_lib_for_all_enabled)) {
			isLibEnabled = Boolean.parseBoolean(getResources().getString(R.string.lib_enabled)) &&
					isAluno && mSysParam.isLibraryEnabled();
		} else {
			isLibEnabled = Boolean.parseBoolean(getResources().getString(R.string.lib_enabled)) &&
					mSysParam.isLibraryEnabled();
		}

		ret.findViewById(R.id.more_items_lib_container).setVisibility(isLibEnabled?View.VISIBLE:View.GONE);

		// This entry and the three that follow use the same rule: a ConfigHelper switch and its
		// session parameter must both be on.
		Boolean isLibraryWebEnabled = ConfigHelper.libraryWebEnabled() &&
				mSysParam.isLibraryWebEnabled();

		ret.findViewById(R.id.more_items_library_web_container).setVisibility(isLibraryWebEnabled?View.VISIBLE:View.GONE);

		Boolean isLibraryPearsonEnabled = ConfigHelper.libraryPearsonEnabled() &&
				mSysParam.isLibraryPearsonEnabled();

		ret.findViewById(R.id.more_items_library_pearson_container).setVisibility(isLibraryPearsonEnabled?View.VISIBLE:View.GONE);

		Boolean isUnifaaCareersWebEnabled = ConfigHelper.unifaaCareersWebEnabled() &&
				mSysParam.isUnifaaCareersWebEnabled();

		ret.findViewById(R.id.more_items_unifaa_careers_web_container).setVisibility(isUnifaaCareersWebEnabled?View.VISIBLE:View.GONE);

		Boolean isUnifaaEventsWebEnabled = ConfigHelper.unifaaEventsWebEnabled() &&
				mSysParam.isUnifaaEventsWebEnabled();

		ret.findViewById(R.id.more_items_unifaa_events_web_container).setVisibility(isUnifaaEventsWebEnabled?View.VISIBLE:View.GONE);

		// Shown when the ConfigHelper switch is on and the session supplies a non-empty title,
		// which also becomes the entry's label.
		Boolean isUnifaaCoursesWebAccessEnabled = ConfigHelper.unifaaCoursesWebAccessEnabled() &&
				!mSysParam.getUnifaaCoursesWebAccessTitle().isEmpty();

		ret.findViewById(R.id.more_items_unifaa_courses_web_access_container).setVisibility(isUnifaaCoursesWebAccessEnabled?View.VISIBLE:View.GONE);

		((CustomTextView)ret.findViewById(R.id.more_items_unifaa_courses_web_access_customtextview)).setText(mSysParam.getUnifaaCoursesWebAccessTitle());

		// The payload entry needs the ConfigHelper switch and a payload that reports itself valid;
		// its title is set on the label even if the entry stays hidden.
		Boolean isExternalWebAccessPayloadEnabled = ConfigHelper.externalWebAccessPayloadEnabled() &&
				mSysParam.getExternalWebAccessPayload().isValid();

		ret.findViewById(R.id.more_items_external_web_access_payload_container).setVisibility(isExternalWebAccessPayloadEnabled?View.VISIBLE:View.GONE);

		((CustomTextView)ret.findViewById(R.id.more_items_external_web_access_payload_customtextview)).setText(mSysParam.getExternalWebAccessPayload().getTitle());

        // The icon is set up whether or not the entry is visible.
        ImageView icoExternalWebAccessPayload = (ImageView)ret.findViewById(R.id.icon_external_web_access_payload);

        // getIdentifier returns 0 when no drawable has that name, and the icon then falls back to
        // ico_ia.
        int resId = getContext().getResources().getIdentifier(mSysParam.getExternalWebAccessPayload().getIconName(), "drawable", getContext().getPackageName());
        if (resId == 0) {
            resId = R.drawable.ico_ia;
        }

        icoExternalWebAccessPayload.setImageResource(resId);

        // An empty color string means no tint. A non-empty value that Color.parseColor cannot
        // read, such as "red1", also leaves the icon untinted.
        if (!mSysParam.getExternalWebAccessPayload().getIconColor().equals("")) {
            try {
                icoExternalWebAccessPayload.setColorFilter(Color.parseColor(mSysParam.getExternalWebAccessPayload().getIconColor()));
            } catch (IllegalArgumentException e) {
                // unreadable color: keep the icon untinted
            }
        }

        // Payload sizes are in dp and converted to pixels, then truncated by the int cast, for
        // example 25 dp at density 1.33 gives 33.25 and then 33 px.
        int iconWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                mSysParam.getExternalWebAccessPayload().getIconWidth(),
                getResources().getDisplayMetrics()
        );

        int iconHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                mSysParam.getExternalWebAccessPayload().getIconHeight(),
                getResources().getDisplayMetrics()
        );

        // Changing the layout params in place does not resize the view by itself, so requestLayout
        // is needed to apply the new size.
        icoExternalWebAccessPayload.getLayoutParams().width = iconWidth;
        icoExternalWebAccessPayload.getLayoutParams().height = iconHeight;
        icoExternalWebAccessPayload.requestLayout();

		// The second payload entry repeats the first one's rules: visibility, title, drawable with
		// ico_ia fallback, optional tint and dp-to-pixel sizing.
		Boolean isExternalWebAccessPayload2Enabled = ConfigHelper.externalWebAccessPayload2Enabled() &&
				mSysParam.getExternalWebAccessPayload2().isValid();

		ret.findViewById(R.id.more_items_external_web_access_payload2_container).setVisibility(isExternalWebAccessPayload2Enabled?View.VISIBLE:View.GONE);

		((CustomTextView)ret.findViewById(R.id.more_items_external_web_access_payload2_customtextview)).setText(mSysParam.getExternalWebAccessPayload2().getTitle());

        ImageView icoExternalWebAccessPayload2 = (ImageView)ret.findViewById(R.id.icon_external_web_access_payload2);

        int resId2 = getContext().getResources().getIdentifier(mSysParam.getExternalWebAccessPayload2().getIconName(), "drawable", getContext().getPackageName());
        if (resId2 == 0) {
            resId2 = R.drawable.ico_ia;
        }

        icoExternalWebAccessPayload2.setImageResource(resId2);

        if (!mSysParam.getExternalWebAccessPayload2().getIconColor().equals("")) {
            try {
                icoExternalWebAccessPayload2.setColorFilter(Color.parseColor(mSysParam.getExternalWebAccessPayload2().getIconColor()));
            } catch (IllegalArgumentException e) {
                // unreadable color: keep the icon untinted
            }
        }

        int iconWidth2 = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                mSysParam.getExternalWebAccessPayload2().getIconWidth(),
                getResources().getDisplayMetrics()
        );

        int iconHeight2 = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                mSysParam.getExternalWebAccessPayload2().getIconHeight(),
                getResources().getDisplayMetrics()
        );

        icoExternalWebAccessPayload2.getLayoutParams().width = iconWidth2;
        icoExternalWebAccessPayload2.getLayoutParams().height = iconHeight2;
        icoExternalWebAccessPayload2.requestLayout();

		// Approval depends on the app resource flag and isProfessor only, with no session
		// parameter.
		Boolean isApprovalEnabled = Boolean.parseBoolean(getResources().getString(R.string.school_approval_enabled)) &&
				isProfessor;

		ret.findViewById(R.id.more_items_school_approval_container).setVisibility(isApprovalEnabled?View.VISIBLE:View.GONE);

		// Web access is listed here only for isAluno or isPais, when it is enabled, not shown in
		// the tab bar, and the session's LMS is enabled.
		Boolean isWebAccessEnabled = (isAluno || isPais) && Boolean.parseBoolean(getResources().getString(R.string.external_web_access_enabled)) &&
				!Boolean.parseBoolean(getResources().getString(R.string.external_web_access_show_in_tab_bar)) && mSysParam.isLmsEnabled();

		ret.findViewById(R.id.more_items_web_access_container).setVisibility(isWebAccessEnabled?View.VISIBLE:View.GONE);

		// The coaching permission must equal "1", ignoring case, for an isAluno user with the
		// resource flag on.
		Boolean isCoachingEnabled = Boolean.parseBoolean(getResources().getString(R.string.coaching_enabled)) &&
				(isAluno && (mHasSysParam && mSysParam.getCoachingPermission().equalsIgnoreCase("1")));

		ret.findViewById(R.id.more_items_coaching_container).setVisibility(isCoachingEnabled?View.VISIBLE:View.GONE);

		// Teacher tracking needs isProfessor and the session's authorisation flag.
		Boolean isTeacherTrackingEnabled = (isProfessor && mSysParam.isTeacherTrackingAuthorized());

		ret.findViewById(R.id.more_items_teacher_tracking_record_container).setVisibility(isTeacherTrackingEnabled?View.VISIBLE:View.GONE);

		// Contact us and survey depend on session parameters alone.
		Boolean isContactUsEnabled	= mSysParam.isContactUsEnabled();

		ret.findViewById(R.id.more_items_contact_us_container).setVisibility(isContactUsEnabled?View.VISIBLE:View.GONE);

		Boolean isSurveyEnabled	= mSysParam.getMnuIAExternalSurveyEnabled();

		ret.findViewById(R.id.more_items_survey_container).setVisibility(isSurveyEnabled?View.VISIBLE:View.GONE);

		// When external web access is the moodle variant, the web icon is swapped for the moodle
		// drawable and left untinted; otherwise the existing icon is tinted.
		if(ConfigHelper.externalWebAccessIsMoodle()) {
			ImageView sourceImage = (ImageView) ret.findViewById(R.id.ico_web);
			sourceImage.setImageResource(R.drawable.moodle);
		} else{
			ImageView icon	= (ImageView) ret.findViewById(R.id.ico_web);
			icon.setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));
		}

		// The fixed icons below all get the same default_icon_color tint.
		ImageView icoProfesor = (ImageView) ret.findViewById(R.id.icon_aviso_professor);
		icoProfesor.setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));

		ImageView icoPerfil = (ImageView) ret.findViewById(R.id.icon_profile);
		icoPerfil.setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));

		ImageView icoSair = (ImageView) ret.findViewById(R.id.icon_logoff);
		icoSair.setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));

		ImageView icoSolicitacoes = (ImageView) ret.findViewById(R.id.ico_requests);
		icoSolicitacoes.setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));

		ImageView icoNotificacoes = (ImageView) ret.findViewById(R.id.ico_notification);
		icoNotificacoes.setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));
		
		ImageView icoChat = (ImageView) ret.findViewById(R.id.ico_chat);
		icoChat.setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));

		ImageView icoBiblioteca = (ImageView) ret.findViewById(R.id.ico_library);
		icoBiblioteca.setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));
		
		ImageView icoAprovacao = (ImageView) ret.findViewById(R.id.icon_approval);
		icoAprovacao.setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));

		ImageView icoCoaching = (ImageView) ret.findViewById(R.id.icon_coaching);
		icoCoaching.setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));

		ImageView icoMeusAcompanhamentos = (ImageView) ret.findViewById(R.id.icon_watch);
		icoMeusAcompanhamentos.setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));

		ImageView icoContactUs = (ImageView) ret.findViewById(R.id.icon_contact_us);
		icoContactUs.setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));

		ImageView icoSurvey = (ImageView) ret.findViewById(R.id.icon_survey);
		icoSurvey.setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));

		// push count
		pushCount = (CustomTextView) ret.findViewById(R.id.push_notification_item_count);
		// Stays hidden unless the push-count callback finds a positive count, so a count of 0
		// shows nothing.
		pushCount.setVisibility(View.GONE);

		final Home activityHome = (Home)getActivity();
		// Home is asked for the push count and runs this Runnable to update the label.
		activityHome.getPushCount(new Runnable() {
			@Override
			public void run() {
				// The count is read from the Home more button's badge, not passed into the
				// callback.
				int count = activityHome.btnMore.getBadgeValue();
				if(count > 0){
					pushCount.setVisibility(View.VISIBLE);
					pushCount.setText(String.valueOf(count));
				}
			}
		});

		profileTextView = (TextView) ret.findViewById(R.id.text_profile);

		return ret;
	}

	/**
	 * Observer updates are ignored by this screen.
	 */
	@Override
	public void update(Observable observable, Object data) {
	}

	/**
	 * Returning false reports that this screen has no back step of its own.
	 */
	@Override
	public boolean canBack() {
		return false;
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * Passes the profile label text as the title for the profile screen.
	 */
	private void btnProfileClick() {
		if (listener != null) listener.onProfileClick(profileTextView.getText().toString());
	}

	private void btnCloseClick() {
		if (listener != null) listener.onCloseClick();
	}

	private void btnSchoolClassNotifyClick() {
		if (listener != null) listener.onSchoolClassNotifyClick();
	}

	private void btnIAClick() {
		if (listener != null) listener.onIAClick();
	}

	/**
	 * The more button's badge is reset to 0 only when a listener handled the tap.
	 */
	private void btnNotificationClick() {
		if (listener != null) {
			listener.onNotificationClick();
			((Home)getActivity()).btnMore.setBadgeValue(0);
		}
	}

	private void btnChatClick() {
		if (listener != null) listener.onChatClick();
	}

	/**
	 * Reads the session parameters again at tap time instead of reusing the values from
	 * onCreateView.
	 */
	private void btnWebClick() {
		SysParameters mSysParameters = UserSession.getInstance().getSysParams().getSysParameters();

		// When the LMS needs its own login, the listener call is not made directly; it is wrapped
		// in a Runnable and an AuthProxyError with a fixed title, instructions and the session's
		// payload is sent to the global observer.
		if(mSysParameters.isVmLmsAuthRequired()) {
			AuthProxyError authProxyError = new AuthProxyError();
			authProxyError.setAuthTitle("Autenticação AVA");
			authProxyError.setAuthInstructions("Você deve informar seu usuário e senha para concluir essa ação.");
			authProxyError.setPayload(mSysParameters.getVmLmsAuthRequiredPayLoad());
			Runnable task = new Runnable() {
				@Override
				public void run() {
					if (listener != null) listener.onWebAccessClick();
				}
			};
			// The deferred web-access task is registered on the observer before the authentication
			// request is sent.
			VMApplication.getInstance().getGlobalObserver().setTask(task);
			VMApplication.getInstance().getGlobalObserver().notifyAdditionalAuth(authProxyError);
		} else {
			// No extra login is needed, so web access opens at once.
			if (listener != null) listener.onWebAccessClick();
		}
	}
	
	private void btnLibClick() {
		if (listener != null) listener.onLibraryClick();
	}
	 
	private void btnApprovalClick() {
		if (listener != null) listener.onApprovalClick();
	}

	private void btnCoachingClick() {
		if (listener != null) listener.onCoachingClick();
	}

	private void btnLibraryWebClick() {
		if (listener != null) listener.onLibraryWebAccessClick();
	}

	private void btnLibraryPearsonClick() {
		if (listener != null) listener.onLibraryPearsonClick();
	}

	private void btnTeacherTrackingRecordClick() {
		if (listener != null) listener.onTeacherTrackingRecordClick();
	}

	private void btnContactUsClick(){
		if (listener != null) listener.onContactUsClick();
	}

	private void btnUnifaaCareersWebClick(){
		if (listener != null) listener.onUnifaaCareersWebClick();
	}

	private void btnUnifaaEventsWebClick(){
		if (listener != null) listener.onUnifaaEventsWebClick();
	}

	private void btnUnifaaCoursesWebAccessClick(){
		if (listener != null) listener.onUnifaaCoursesWebAccessClick();
	}

	private void btnExternalWebAccessPayloadClick(){
		if (listener != null) listener.onExternalWebAccessPayloadClick();
	}

	private void btnExternalWebAccessPayload2Click(){
		if (listener != null) listener.onExternalWebAccessPayload2Click();
	}

	private void btnSurveyClick(){
		if (listener != null) listener.onSurveyClick();
	}

	private void btnMoodleClick(){
		if (listener != null) listener.onMoodleClick();
	}

	private void btnonWalletClick(){
		if (listener != null) listener.onWalletClick();
	}

	@Override
	public void onClick(View view) {
		// Maps the tapped view id to its handler; ids with no case do nothing. Each entry received
		// this fragment as click listener in onCreateView, and the wallet only when it is enabled.
		switch ( view.getId() ) {
			case R.id.more_items_profile_container: btnProfileClick(); break;
			case R.id.more_items_logoff_container: btnCloseClick(); break;
			case R.id.more_items_school_class_notification_container: btnSchoolClassNotifyClick(); break;
			case R.id.more_items_ia_container: btnIAClick(); break;
			case R.id.more_items_notifications_container: btnNotificationClick(); break;
			case R.id.more_items_chat_container: btnChatClick(); break;
			case R.id.more_items_web_access_container: btnWebClick(); break;
			case R.id.more_items_lib_container: btnLibClick(); break;
			case R.id.more_items_school_approval_container: btnApprovalClick(); break;
			case R.id.more_items_coaching_container: btnCoachingClick(); break;
			case R.id.more_items_library_web_container: btnLibraryWebClick(); break;
			case R.id.more_items_library_pearson_container: btnLibraryPearsonClick(); break;
			case R.id.more_items_teacher_tracking_record_container: btnTeacherTrackingRecordClick(); break;
			case R.id.more_items_contact_us_container: btnContactUsClick(); break;
			case R.id.more_items_unifaa_careers_web_container: btnUnifaaCareersWebClick(); break;
			case R.id.more_items_unifaa_events_web_container: btnUnifaaEventsWebClick(); break;
			case R.id.more_items_unifaa_courses_web_access_container: btnUnifaaCoursesWebAccessClick(); break;
			case R.id.more_items_external_web_access_payload_container: btnExternalWebAccessPayloadClick(); break;
			case R.id.more_items_external_web_access_payload2_container: btnExternalWebAccessPayload2Click(); break;
			case R.id.more_items_survey_container: btnSurveyClick(); break;
			case R.id.more_items_moodle_access_container: btnMoodleClick(); break;
			// Reached only when the wallet entry was enabled, since only then was it given a click
			// listener.
			case R.id.more_items_wallet: btnonWalletClick(); break;
		}
	}

	/**
	 * One callback for each menu entry; only onProfileClick receives data, the profile label text.
	 */
	public interface MoreItemsListener {
		void onProfileClick(String title);
		void onCloseClick();
		void onSchoolClassNotifyClick();
		void onIAClick();
		void onNotificationClick();
		void onChatClick();
		void onWebAccessClick();
		void onLibraryClick();
		void onApprovalClick();
		void onCoachingClick();
		void onLibraryWebAccessClick();
		void onLibraryPearsonClick();
		void onTeacherTrackingRecordClick();
		void onContactUsClick();
		void onUnifaaCareersWebClick();
		void onUnifaaEventsWebClick();
		void onUnifaaCoursesWebAccessClick();
		void onExternalWebAccessPayloadClick();
		void onExternalWebAccessPayload2Click();
		void onSurveyClick();
		void onMoodleClick();
		void onWalletClick();
	}
}
