/*
 * Keeps one process-wide session for the signed-in user and mirrors it into shared preferences.
 * getInstance creates the single object, and init binds an Android Context and restores the stored
 * string through load; the setters that call save then write the whole object back under the
 * "user_session" key. Credentials and context are held in one slot per role, and lastAccessType,
 * set by setUserCredentials, picks the slot that getUserCredentials and getUserContext read.
 * Setting credentials or context for one role nulls the other roles' slots.
 */
package com.velsatro.vmobile.api.to.auth;

import android.content.Context;
import android.text.TextUtils;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.To;
import com.velsatro.vmobile.api.to.notification.PushMessage;
import com.velsatro.vmobile.helper.SharedPreferencesHelper;

import java.util.List;

public final class UserSession extends To {

    /**
     * Single shared session: the first getInstance call creates it, and later calls return the
     * same object.
     */
    private static UserSession instance;

    /**
     * load and save need it to reach shared preferences. It is transient, so serializers that
     * honour the modifier leave it out of the stored string.
     */
    protected transient Context context;

    /**
     * One credentials slot per role, picked by person type "2", "3", "6", "7" or "8". Only student
     * and studentContext are public; the other slots are reached through methods.
     */
    public UserCredentials student;
    private UserCredentials teacher;
    private UserCredentials responsible;
    private UserCredentials cordinator;
    private UserCredentials employe;

    /**
     * These two flags exclude each other, because setMaterial and setSchoolClass clear both before
     * setting one.
     */
    private boolean material;
    private boolean schoolClass;

    public ContextResponse studentContext;
    private ContextResponse teacherContext;
    private ContextResponse responsibleContext;
    private ContextResponse cordinatorContext;
    private ContextResponse employeContext;

    /**
     * Person type code from the last setUserCredentials call, which selects the slot the getters
     * read. It is kept even when the code matches no slot.
     */
    private String lastAccessType;
    private PushMessage pushMessage;

    private SysParamsResponse sysParams;

    private List<ExternalParams> externalParams;

    private String userSystemPhotoUrl;

    private SelectedUnity unity;

    /**
     * Private, so code outside the class gets the session only through getInstance.
     */
    private UserSession() {

    }

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * Must run before any setter that saves, because save dereferences context. Calling it again
     * rebinds the context and reloads, overwriting fields in memory wherever a stored session
     * exists.
     */
    public UserSession init(Context context) {
        this.context = context;
        load();
        return instance;
    }

    public UserCredentials getStudent() {
        return student;
    }

    public UserCredentials getTeacher() {
        return teacher;
    }

    public UserCredentials getResponsible() {
        return responsible;
    }

    public boolean hasMaterial() {
        return material;
    }

    public PushMessage getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(final PushMessage pushMessage) {
        this.pushMessage = pushMessage;
        save();
    }

    /**
     * Clearing first keeps the flags exclusive: setMaterial(true) leaves schoolClass false, and
     * setMaterial(false) leaves both false.
     */
    public void setMaterial(boolean material) {
        clearMaterialAndSchoolClass();
        this.material = material;
        save();
    }

    public boolean hasSchoolClass() {
        return schoolClass;
    }

    public void setSchoolClass(boolean schoolClass) {
        clearMaterialAndSchoolClass();
        this.schoolClass = schoolClass;
        save();
    }

    private void clearMaterialAndSchoolClass() {
        material = false;
        schoolClass = false;
    }

    /**
     * The person type picks the slot that receives the credentials, and the other four slots are
     * nulled. Any other code leaves the slots unchanged but still becomes lastAccessType, so
     * getUserCredentials then returns null. The person type must be non-null, since equals is
     * called on it.
     */
    public void setUserCredentials(UserCredentials userCredentials) {
        if (userCredentials.getPersonType().equals("2")) {
            student = userCredentials;
            teacher = null;
            responsible = null;
            cordinator = null;
            employe = null;
        } else if (userCredentials.getPersonType().equals("3")) {
            teacher = userCredentials;
            student = null;
            responsible = null;
            cordinator = null;
            employe = null;
        } else if (userCredentials.getPersonType().equals("6")) {
            teacher = null;
            student = null;
            responsible = userCredentials;
            cordinator = null;
            employe = null;
        } else if (userCredentials.getPersonType().equals("7")) {
            teacher = null;
            student = null;
            responsible = null;
            cordinator = userCredentials;
            employe = null;
        } else if (userCredentials.getPersonType().equals("8")) {
            teacher = null;
            student = null;
            responsible = null;
            cordinator = null;
            employe = userCredentials;
        }

        lastAccessType = userCredentials.getPersonType();

        save();
    }

    /**
     * Clear current user session: drops the token of the first user found and
     * discards the credentials checked before it.
     */
    public void clearCurrent() {
        // Checks student, teacher, responsible, cordinator and employe in that order and acts only
        // on the first non-null one. That object stays in its slot with a null token, so
        // getUserCredentials still returns it. Example: with student set, the student token is
        // cleared and teacher is dropped, while the other slots and lastAccessType stay as they
        // are.
        if (student != null) {
            student.setToken(null);
            teacher = null;
        } else if (teacher != null) {
            teacher.setToken(null);
            student = null;
        } else if (responsible != null) {
            responsible.setToken(null);
            student = null;
            teacher = null;
        } else if (cordinator != null) {
            cordinator.setToken(null);
            student = null;
            teacher = null;
            responsible = null;
        } else if (employe != null) {
            employe.setToken(null);
            student = null;
            teacher = null;
            responsible = null;
            cordinator = null;
        }
        save();
    }

    /**
     * @return The type used on last access. Could be 2(Student), 3(Teacher), 6(Responsible), 7(Cordinator) or 8(Employe).
     */
    public String getLastAccessType() {
        return lastAccessType;
    }

    /**
     * @return The current user credentials.
     */
    public UserCredentials getUserCredentials() {
        // Reads only lastAccessType; for example, "3" returns teacher. An empty, null or unknown
        // type gives null. So does a matching slot that another role's setUserCredentials has
        // nulled.
        UserCredentials currentUser;
        if (!TextUtils.isEmpty(lastAccessType) && lastAccessType.equals("2")) {
            currentUser = student;
        } else if (!TextUtils.isEmpty(lastAccessType) && lastAccessType.equals("3")) {
            currentUser = teacher;
        } else if (!TextUtils.isEmpty(lastAccessType) && lastAccessType.equals("6")) {
            currentUser = responsible;
        } else if (!TextUtils.isEmpty(lastAccessType) && lastAccessType.equals("7")) {
            currentUser = cordinator;
        } else if (!TextUtils.isEmpty(lastAccessType) && lastAccessType.equals("8")) {
            currentUser = employe;
        } else {
            currentUser = null;
        }
        return currentUser;
    }

    /**
     * @return The context of the current user.
     */
    public ContextResponse getUserContext() {
        // Goes through getUserCredentials and then that object's own person type, which matches
        // lastAccessType when setUserCredentials set both. Returns null when there is no current
        // user. Otherwise it returns that role's context, which is still null before
        // setUserContext has run.
        UserCredentials userCredentials = getUserCredentials();
        ContextResponse userContext;

        if (userCredentials != null && userCredentials.getPersonType().equals("2")) {
            userContext = studentContext;
        } else if (userCredentials != null && userCredentials.getPersonType().equals("3")) {
            userContext = teacherContext;
        } else if (userCredentials != null && userCredentials.getPersonType().equals("6")) {
            userContext = responsibleContext;
        } else if (userCredentials != null && userCredentials.getPersonType().equals("7")) {
            userContext = cordinatorContext;
        } else if (userCredentials != null && userCredentials.getPersonType().equals("8")) {
            userContext = employeContext;
        } else {
            userContext = null;
        }

        return userContext;
    }

    public void setUserContext(ContextResponse userContext) {
        // Files the context under the current user's role and nulls the other four contexts. With
        // no current user nothing is filed, yet save still rewrites the stored session.
        UserCredentials userCredentials = getUserCredentials();
        if (userCredentials != null && userCredentials.getPersonType().equals("2")) {
            studentContext = userContext;
            teacherContext = null;
            responsibleContext = null;
            cordinatorContext = null;
            employeContext = null;
        } else if (userCredentials != null && userCredentials.getPersonType().equals("3")) {
            teacherContext = userContext;
            studentContext = null;
            responsibleContext = null;
            cordinatorContext = null;
            employeContext = null;
        } else if (userCredentials != null && userCredentials.getPersonType().equals("6")) {
            teacherContext = null;
            studentContext = null;
            responsibleContext = userContext;
            cordinatorContext = null;
            employeContext = null;
        } else if (userCredentials != null && userCredentials.getPersonType().equals("7")) {
            teacherContext = null;
            studentContext = null;
            responsibleContext = null;
            cordinatorContext = userContext;
            employeContext = null;
        } else if (userCredentials != null && userCredentials.getPersonType().equals("8")) {
            teacherContext = null;
            studentContext = null;
            responsibleContext = null;
            cordinatorContext = null;
            employeContext = userContext;
        }
        save();
    }

    /**
     * Leaves the fields untouched when nothing is stored. The context of every role comes back
     * from storage.
     */
    private void load() {
        final String loadedUserSessionStr = SharedPreferencesHelper.read(context,
                context.getString(R.string.shared_prefs_name), "user_session", null);
        if (!TextUtils.isEmpty(loadedUserSessionStr)) {
            // Values are copied onto the existing singleton instead of replacing it, so references
            // other code holds to the instance stay valid.
            UserSession loadedUserSession = createByJson(loadedUserSessionStr, UserSession.class);

            material = loadedUserSession.material;
            schoolClass = loadedUserSession.schoolClass;
            lastAccessType = loadedUserSession.lastAccessType;

            student = loadedUserSession.student;
            teacher = loadedUserSession.teacher;
            responsible = loadedUserSession.responsible;
            cordinator = loadedUserSession.cordinator;
            employe = loadedUserSession.employe;

            studentContext = loadedUserSession.studentContext;
            teacherContext = loadedUserSession.teacherContext;
            responsibleContext = loadedUserSession.responsibleContext;
            cordinatorContext = loadedUserSession.cordinatorContext;
            employeContext = loadedUserSession.employeContext;

            pushMessage = loadedUserSession.pushMessage;
            sysParams = loadedUserSession.sysParams;
            unity = loadedUserSession.unity;
            externalParams = loadedUserSession.getExternalParams();
            userSystemPhotoUrl = loadedUserSession.userSystemPhotoUrl;
        }

        // Resource ids are assigned at build time, so the id is refreshed by looking up an array
        // resource named after unity.getNome(); getIdentifier returns 0 when no such array exists.
        // This also runs when nothing was stored but unity is already set.
        if (unity != null) {
            int identifier = VMApplication.getAppContext().getResources().getIdentifier(unity.getNome(), "array", VMApplication.getAppContext().getPackageName());
            unity.setId(identifier);
            setUnity(unity);
        }
    }

    /**
     * Writes toString, the form load parses back with createByJson, under "user_session". When
     * sysParams is set and its wallet menu flag is true, the same string is also written under
     * "qr_code" in the qrcode preferences file.
     */
    private void save() {
        final String userSessionStr = this.toString();
        SharedPreferencesHelper.write(context, context.getString(R.string.shared_prefs_name), "user_session", userSessionStr);
        if (getSysParams() != null && getSysParams().getSysParameters().getVmMnuWalletEnabled()) {
            String userSessionQrStr = this.toString();
            SharedPreferencesHelper.write(context, context.getString(R.string.shared_prefs_qrcode), "qr_code", userSessionQrStr);
        }
    }

    public SysParamsResponse getSysParams() {
        return sysParams;
    }

    /**
     * Does not call save; the value reaches storage on the next call that saves, as with setUnity
     * and setExternalParams.
     */
    public void setSysParams(SysParamsResponse sysParams) {
        this.sysParams = sysParams;
    }

    /**
     * Requires sysParams and its parameters to be set, otherwise this chain throws
     * NullPointerException.
     */
    public String getUrlId() {
        return getSysParams().getSysParameters().getVmUrlLmsId();
    }

    public int getLmsTitleId() {
        // Example: "2" gives title 2, while "1", "3" or any other number gives title 1. A
        // non-numeric id makes parseInt throw NumberFormatException.
        int urlId = Integer.parseInt(getUrlId());
        if (urlId != 2) {
            return R.string.external_web_access_title_1;
        } else {
            return R.string.external_web_access_title_2;
        }
    }

    public SelectedUnity getUnity() {
        return unity;
    }

    /**
     * Keeps the value only in memory. load calls it after refreshing the resource id.
     */
    public void setUnity(SelectedUnity unity) {
        this.unity = unity;
    }

    public List<ExternalParams> getExternalParams() {
        return externalParams;
    }

    public void setExternalParams(List<ExternalParams> externalParams) {
        this.externalParams = externalParams;
    }

    public String getUserSystemPhotoUrl() {
        return userSystemPhotoUrl;
    }

    public void setUserSystemPhotoUrl(String userSystemPhotoUrl) {
        this.userSystemPhotoUrl = userSystemPhotoUrl;
        // Saved right away, so the photo URL survives a restart even if no other saving setter
        // runs.
        save();
    }

}
