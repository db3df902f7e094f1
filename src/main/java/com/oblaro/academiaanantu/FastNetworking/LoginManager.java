/*
 * Runs the app's login as a chain of asynchronous server requests, each started from the success
 * callback of the one before. Every result is stored through SharedPrefrenceManager, and later
 * steps read their request parameters back from there. A password login or a Google login saves
 * the access token and then calls getFeaturesFromServer, which picks a branch by portal id. The
 * faculty branch stops there. The parent branch fetches the associated student first, and the
 * student branch goes straight to academic details. The student data then runs through personal
 * details, a basic search, an optional profile image, organization settings, push-token
 * registration, attendance type and translations, and ends with two concurrent requests. Most
 * failures report FALSE through the shared LoginResponse callback and log a Firebase Analytics
 * event.
 */
package com.oblaro.academiaanantu.FastNetworking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.oblaro.academiaanantu.Helpers.Enums.LoginResponseType;
import com.oblaro.academiaanantu.Helpers.Logger;
import com.oblaro.academiaanantu.Manager.BaseClass;
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager;
import com.oblaro.academiaanantu.Modules.Exam.Models.ExamResult_Dto;
import com.oblaro.academiaanantu.Modules.Login.TranslationKeys;
import com.oblaro.academiaanantu.SqliteDB.DbHelper;
import com.oblaro.academiaanantu.Utils.ProjectUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the collaborators that every step uses: preferences for stored state, NetworkCalls for
 * requests, Firebase Analytics for events and DbHelper for translations. The isSelected and
 * listKeys fields are overwritten by callbacks while a chain runs, so one instance should drive
 * one login at a time.
 */
public class LoginManager extends BaseClass {

    /**
     * The only place results are kept between steps: for example, the user id stored by the
     * features or associated-students step is read back to build the student detail requests.
     */
    private SharedPrefrenceManager sharedPrefrenceManager;
    /**
     * Passed to every network call and to ProjectUtils date formatting; also used to build the
     * collaborators in the constructor.
     */
    Context mContext;
    /**
     * Issues every request in the chain; all calls here pass false as the third argument and
     * receive their outcome through a NetworkCalls.Response callback.
     */
    public NetworkCalls networkCalls;
    /**
     * Receives role-specific login events and the per-step failure events written by
     * firebaseEventLog.
     */
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Rebuilt from scratch on each successful translations response, then handed to DbHelper in
     * one batch insert.
     */
    ArrayList<TranslationKeys> listKeys;
    /**
     * Owns the local translation table that getMobileTranslationFromServer clears and refills on
     * every login.
     */
    private DbHelper dbHelper;
    /**
     * Base log tag; the callbacks append 1 to 12 so each logged response can be matched to its
     * step.
     */
    private final String TAG = "LoginManager";
    /**
     * Refreshed from the "is_Sibling_Selected" preference at the start of the features and
     * associated-students callbacks; when true, previously stored selected ids replace the ids the
     * server returns.
     */
    boolean isSelected = false;

    /**
     * Builds all collaborators from the given context; nothing is sent until one of the login
     * entry points is called.
     */
    public LoginManager(Context myContext) {
        super(myContext);
        mContext = myContext;
        sharedPrefrenceManager = new SharedPrefrenceManager(mContext);
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        networkCalls = new NetworkCalls(mContext);
        dbHelper = new DbHelper(mContext);
    }

    //****************************************1st API**********************************************************
    public void validateUserNameAndPassword(final HashMap<String, String> mapValues, final LoginResponse loginResponse) {
        // Posts the credentials in mapValues to the token endpoint without an auth header. A
        // status equal to the license-expired text ends the chain with LICENSE_EXPIRE. A non-empty
        // access_token is stored and the chain continues to getFeaturesFromServer as a password
        // login. An empty token, a parse error or a failed request ends with FALSE.
        networkCalls.getResponseWithPostMethodWithoutHeader(mContext, "https://portal.example/oauth/token", false, mapValues, new NetworkCalls.Response() {
            @Override
            public void requestResult(Boolean isSuccess, String strMessage, String strResponse) {
                if (isSuccess) {
                    try {
                        // Malformed JSON throws here and lands in the catch, which reports FALSE
                        // like a missing token does.
                        JSONObject jsonObject = new JSONObject(strResponse);
                        // optString returns an empty string when status is absent, so a normal
                        // token response falls through to the token branch.
                        String status = jsonObject.optString("status");
                        ProjectUtils.showLog(TAG, "status: " + status);
                        // Exact, case-sensitive match; any other status text is treated as a
                        // possible token response.
                        if (status.equals("Application license expired")) {
                            loginResponse.requestResult(LoginResponseType.LICENSE_EXPIRE);
                        } else {
                            // Missing fields come back as empty strings, so a response without
                            // access_token has length 0 and ends with FALSE below.
                            String access_token = jsonObject.optString("access_token");
                            String tokenType = jsonObject.optString("token_type");
                            String refresh_token = jsonObject.optString("refresh_token");
                            String scope = jsonObject.optString("scope");
                            if (access_token.length() > 0) {
                                // The token and its type are stored before the features request
                                // starts, so they are already in preferences when that request
                                // runs.
                                sharedPrefrenceManager.setAccessTokenInSP(access_token);
                                sharedPrefrenceManager.setTokenTypeInSP(ProjectUtils.capitalize(tokenType));
                                // false marks a password login, so the student branch of
                                // getFeaturesFromServer stores the user code it receives.
                                getFeaturesFromServer(loginResponse, false);
                            } else {
                                // An empty token is treated like a request failure: an analytics
                                // event is logged and FALSE is reported.
                                firebaseEventLog("LOGIN_API_FAILED");
                                loginResponse.requestResult(LoginResponseType.FALSE);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including JSON parsing errors and exceptions thrown by
                        // the preference setters, ends the chain with FALSE.
                        e.printStackTrace();
                        firebaseEventLog("LOGIN_API_FAILED");
                        ProjectUtils.showLog(TAG, "LOGIN_SERVICE_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);
                    }
                } else {
                    // Network or server failure as reported by NetworkCalls; the message and body
                    // are not examined.
                    firebaseEventLog("LOGIN_API_FAILED");
                    ProjectUtils.showLog(TAG, "LOGIN_SERVICE_METHOD");
                    loginResponse.requestResult(LoginResponseType.FALSE);
                }
            }
        });
    }

    //****************************************Social Login API***************************************************
    public void googleSignIn(String mapValues, final LoginResponse loginResponse) {
        // The caller passes a ready-made query string, appended as is after '?', so it must
        // already be joined and encoded; the POST is sent with a null parameter map.
        String googleURL = "https://portal.example/oauth/token?" + mapValues;
        // Handles the response in the same way as the password login, except that a stored token
        // leads to the social-login user lookup instead of directly to the features request.
        networkCalls.getResponseWithPostMethodWithoutHeader(mContext, googleURL, false, null, new NetworkCalls.Response() {
            @Override
            public void requestResult(Boolean isSuccess, String strMessage, String strResponse) {
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        String status = jsonObject.optString("status");
                        // Uses its own tag so Google-login responses are easy to tell apart from
                        // password-login responses in the log.
                        ProjectUtils.showLog("LoginManagerG" + "1", "status: " + status);
                        if (status.equals("Application license expired")) {
                            loginResponse.requestResult(LoginResponseType.LICENSE_EXPIRE);
                        } else {
                            String access_token = jsonObject.optString("access_token");
                            String tokenType = jsonObject.optString("token_type");
                            String refresh_token = jsonObject.optString("refresh_token");
                            String scope = jsonObject.optString("scope");
                            if (access_token.length() > 0) {
                                sharedPrefrenceManager.setAccessTokenInSP(access_token);
                                sharedPrefrenceManager.setTokenTypeInSP(ProjectUtils.capitalize(tokenType));
                                // The user lookup must run before the features step so the user
                                // code stored by the lookup is in place when the features step
                                // skips its own code.
                                getUserIdGoogleLoginFromServer(loginResponse);
                            } else {
                                firebaseEventLog("LOGIN_API_FAILED");
                                loginResponse.requestResult(LoginResponseType.FALSE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        firebaseEventLog("LOGIN_API_FAILED");
                        ProjectUtils.showLog(TAG, "LOGIN_SERVICE_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);
                    }
                } else {
                    firebaseEventLog("LOGIN_API_FAILED");
                    ProjectUtils.showLog(TAG, "LOGIN_SERVICE_METHOD");
                    loginResponse.requestResult(LoginResponseType.FALSE);
                }
            }
        });
    }

    /**
     * Finds the account by its social-login id, sending the email already stored in preferences,
     * so that email must be saved before googleSignIn is called. When the returned user has a
     * code, the code and the Google login flag are stored. The chain continues with
     * getFeaturesFromServer as a Google login whether or not a code was present.
     */
    public void getUserIdGoogleLoginFromServer(final LoginResponse loginResponse) {
        final HashMap<String, String> mapValues = new HashMap<String, String>();
        // Fixed integration id sent as a string with every lookup; the email from preferences goes
        // alongside it as the social-login user id.
        mapValues.put("socialLoginIntegrationId", "2");
        mapValues.put("socialLoginUserId", sharedPrefrenceManager.getUserEmailFromKey());
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.example//rest/users/findUserDetailsBySocialLoginId", false, mapValues, new NetworkCalls.Response() {
            @Override
            public void requestResult(Boolean isSuccess, String strMessage, String strResponse) {
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        ProjectUtils.showLog("LoginManagerG" + "2", jsonObject + "");
                        // getJSONObject throws when "user" is absent, which sends the chain to the
                        // catch and ends it with FALSE.
                        final JSONObject userjsonObject = jsonObject.getJSONObject("user");
                        if (userjsonObject.has("code")) {
                            sharedPrefrenceManager.setUserCodeInSP(userjsonObject.optString("code"));
                            sharedPrefrenceManager.setUserGLoginStatusInSP(true);
                        }
                        // true tells the student branch of the features step not to overwrite the
                        // code that was just stored.
                        getFeaturesFromServer(loginResponse, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Google-specific event name, so failures of this lookup are counted apart
                        // from token failures.
                        firebaseEventLog("GOOGLE_SIGNIN_API_FAILED");
                        ProjectUtils.showLog(TAG, "FIND_USERID_SOCIAL_LOGIN_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);
                    }
                } else {
                    firebaseEventLog("GOOGLE_SIGNIN_API_FAILED");
                    ProjectUtils.showLog(TAG, "FIND_USERID_SOCIAL_LOGIN_METHOD");
                    loginResponse.requestResult(LoginResponseType.FALSE);
                }
            }
        });
    }

    //**************************************************2nd API**************************************************
    public void getFeaturesFromServer(final LoginResponse loginResponse, final Boolean isGoogleLogin) {
        // Fetches the authenticated account's features and chooses a role from its portalId array.
        // Academy type, portal id and role flags are stored. The faculty branch reports TRUE, the
        // parent branch continues with getAssociatedStudentsFromServer and the student branch
        // continues with getStudentAcademicDetailsFromServer. Any required key that is missing
        // throws into the catch, which reports FALSE.
        HashMap<String, String> mapValues = new HashMap<String, String>();
        // Sent as a query parameter with the literal value "true"; the key is used as spelled.
        mapValues.put("isMobielApp", "true");
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.example/rest/authentication/features", false, mapValues, new NetworkCalls.Response() {
            @Override
            public void requestResult(Boolean isSuccess, String strMessage, String strResponse) {
                // Read when the response arrives, so a sibling choice saved before this login
                // affects which ids the parent branch stores.
                isSelected = sharedPrefrenceManager.getBooleanValue("is_Sibling_Selected");
                try {
                    if (isSuccess) {
                        JSONObject json = new JSONObject(strResponse);
                        ProjectUtils.showLog(TAG + "1", json + "");
                        // These strings are only used as Bundle keys for the login analytics
                        // events below.
                        String final_instance = "Faculty";
                        String instance_id = "Student";
                        // optJSONObject returns null when the model is missing; the getJSONArray
                        // call then throws, and the outer catch reports FALSE.
                        JSONObject rootObject1 = json.optJSONObject("academyLocationDetailsModel");
                        JSONArray rootArray = rootObject1.getJSONArray("academyLocations");

                        //-----------------------------------------A L---------------------------------------
                        if (rootArray.length() > 0) {
                            for (int i = 0; i < rootArray.length(); i++) {
                                JSONObject alObject = rootArray.optJSONObject(i);
                                JSONObject academyObject = alObject.optJSONObject("academy");
                                String academyType = academyObject.optString("academyType");
                                sharedPrefrenceManager.setAcademyTypeInSP(academyType);
                            }
                        }

                        // Several portals: log in as faculty when the faculty portal (id 2) is among them
                        JSONArray portalIdArray = json.getJSONArray("portalId");
                        // With more than one portal, TRUE is reported after the loop only when
                        // id 2 was among them, and FALSE otherwise. No further step runs on this
                        // path, so no student or parent data is stored.
                        if (portalIdArray.length() > 1) {
                            // Tracks whether the faculty id appeared, because the result is
                            // reported only after the loop ends.
                            boolean isFacultyPortalFound = false;
                            for (int i = 0; i < portalIdArray.length(); i++) {
                                JSONObject actionsObject = portalIdArray.getJSONObject(i);
                                int portalId = actionsObject.getInt("id");
                                if (portalId == 2) {
                                    // Setting the index to the length ends the loop after this
                                    // pass, so only the first matching entry is acted on.
                                    i = portalIdArray.length();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean(final_instance, true);
                                    firebaseAnalytics.logEvent("FACULTY_LOGIN", bundle);
                                    isFacultyPortalFound = true;
                                    // Stores the faculty portal id even though other portal ids
                                    // are present.
                                    sharedPrefrenceManager.setPortalIDInSP(portalId);
                                    // Login status is set here because the faculty path never
                                    // reaches the attendance step, which sets it for the other
                                    // roles.
                                    sharedPrefrenceManager.setUserLoginStatusInSP(true);
                                    sharedPrefrenceManager.setIsFacultyStatusInSP(true);
                                    sharedPrefrenceManager.setIsParentStatusInSP(false);
                                }
                            }
                            // Worked cases: portals [7, 2] report TRUE with faculty flags stored;
                            // portals [7, 3] report FALSE, and only the academy type has been
                            // stored.
                            loginResponse.requestResult(isFacultyPortalFound ? LoginResponseType.TRUE : LoginResponseType.FALSE);
                        } else {
                            // Exactly one portal (or an empty array, which throws here): its id
                            // alone decides the role.
                            JSONObject actionsObject = portalIdArray.getJSONObject(0);
                            int portalId = actionsObject.getInt("id");
                            // Stored before branching, so the portal id is saved for the parent,
                            // faculty and student branches alike.
                            sharedPrefrenceManager.setPortalIDInSP(portalId);
                            if (portalId == 7) {
                                //---------------- Parent -------------------
                                sharedPrefrenceManager.setIsParentStatusInSP(true);
                                sharedPrefrenceManager.setIsFacultyStatusInSP(false);
                                // optInt yields 0 when personId is absent, and that 0 would then
                                // be stored as the parent person id.
                                Integer personId = json.optInt("personId");

                                // With a sibling selected, the previously stored selected parent
                                // person id is kept instead of the server's value;
                                // getAssociatedStudentsFromServer sends whichever value is stored
                                // here.
                                if (isSelected) {
                                    sharedPrefrenceManager.setParentPersonIDInSP(sharedPrefrenceManager.getSelectedParentPersonIDFromKey());
                                } else {
                                    sharedPrefrenceManager.setParentPersonIDInSP(personId);
                                }
                                // getJSONObject throws if "user" is missing, so a parent login
                                // without a user object ends with FALSE.
                                JSONObject userObject = json.getJSONObject("user");
                                if (userObject.has("id")) {
                                    // Read only when the key exists; otherwise the stored parent
                                    // user id is left unchanged.
                                    int userId = userObject.optInt("id");

                                    // The same sibling rule applies to the parent user id, which
                                    // sendFCMTokenToServer later sends for parents.
                                    if(isSelected){
                                        sharedPrefrenceManager.setParentUserIDInSP(sharedPrefrenceManager.getSelectedUserIDFromKey());
                                    }else{
                                        sharedPrefrenceManager.setParentUserIDInSP(userId);
                                    }
                                }

                                Bundle bundle = new Bundle();
                                bundle.putBoolean("Parent", true);
                                // The parent event is logged before the name is built, so a later
                                // exception in this branch still leaves the event recorded.
                                firebaseAnalytics.logEvent("PARENT_LOGIN", bundle);

                                // Builds the display name from its parts: first "X" and last "Y"
                                // give "X Y"; only a last name gives " Y" with a leading space;
                                // neither part gives "".
                                String name = "";
                                if (userObject.has("firstName")) {
                                    String firstName = userObject.optString("firstName");
                                    if (firstName.length() > 0) {
                                        name = firstName;
                                    }
                                }

                                if (userObject.has("lastName")) {
                                    String lastName = userObject.optString("lastName");
                                    // For a JSON null value optString returns the text "null", so
                                    // that text is rejected along with an empty string.
                                    if (lastName.length() > 0 && !lastName.equals("null")) {
                                        name += (" " + lastName);
                                    }
                                }
                                // Both branches write, so a previous parent name is always
                                // replaced, even by an empty one.
                                if (name.length() > 0) {
                                    sharedPrefrenceManager.setParentNameInSP(name);
                                } else {
                                    sharedPrefrenceManager.setParentNameInSP("");    //setting empty name
                                }

                                // Only the first privilege is used; an empty or missing array
                                // throws and the login ends with FALSE.
                                JSONArray alArray = json.getJSONArray("academyLocationPrivileges");
                                JSONObject alObject = alArray.getJSONObject(0);
                                JSONObject acalObject = alObject.getJSONObject("accessibleAcademyLocation");
                                if (acalObject.has("academyLocationId")) {
                                    Integer alId = acalObject.getInt("academyLocationId");
                                    // The location id is stored only while the login status flag
                                    // is false, so an id already saved while the flag was true is
                                    // kept.
                                    if (!sharedPrefrenceManager.getUserLoginStatusFromKey()) {
                                        sharedPrefrenceManager.setAcademyLocationIDInSP(alId);
                                    }
                                }
                                // The parent branch continues by loading the first associated
                                // student as the current student.
                                getAssociatedStudentsFromServer(loginResponse);
                            } else if (portalId == 2) {
                                //--------------- Faculty -------------------
                                Bundle bundle = new Bundle();
                                // The faculty branch stores no user id, person id or location and
                                // ends the chain immediately with TRUE.
                                bundle.putBoolean(final_instance, true);
                                firebaseAnalytics.logEvent("FACULTY_LOGIN", bundle);
                                sharedPrefrenceManager.setUserLoginStatusInSP(true);
                                sharedPrefrenceManager.setIsFacultyStatusInSP(true);
                                sharedPrefrenceManager.setIsParentStatusInSP(false);
                                loginResponse.requestResult(LoginResponseType.TRUE);
                            } else {
                                //--------------- Student -------------------
                                Bundle bundle = new Bundle();
                                // Any portal id other than 2 or 7 takes the student branch,
                                // including ids the code does not name.
                                bundle.putBoolean(instance_id, true);
                                firebaseAnalytics.logEvent("STUDENT_LOGIN", bundle);
                                sharedPrefrenceManager.setIsParentStatusInSP(false);
                                sharedPrefrenceManager.setIsFacultyStatusInSP(false);
                                // optInt gives 0 when personId is missing, and 0 is then stored as
                                // the person id.
                                Integer personId = json.optInt("personId");
                                sharedPrefrenceManager.setPersonIDInSP(personId);
                                JSONObject userObject = json.getJSONObject("user");
                                if (userObject.has("id")) {
                                    int userId = userObject.optInt("id");
                                    // This user id is what getStudentAcademicDetailsFromServer
                                    // sends next, so a response without user.id leaves whatever id
                                    // was stored before.
                                    sharedPrefrenceManager.setUserIDInSP(userId);
                                }
                                // For a Google login the code was already stored by the
                                // social-login lookup, so it is not overwritten here.
                                if (!isGoogleLogin) {
                                    if (userObject.has("code")) {
                                        String userCode = ProjectUtils.getCorrectedString(userObject.optString("code"));
                                        sharedPrefrenceManager.setUserCodeInSP(userCode);
                                    }
                                }
                                // The stored email may be replaced later by the personal-details
                                // and basic-search steps when their responses carry one.
                                if (userObject.has("emailId")) {
                                    String emailId = ProjectUtils.getCorrectedString(userObject.optString("emailId"));
                                    sharedPrefrenceManager.setUserEmailInSP(emailId);
                                }
                                if (userObject.has("firstName")) {
                                    String firstName = ProjectUtils.getCorrectedString(userObject.optString("firstName"));
                                    sharedPrefrenceManager.setUserFirstNameInSP(firstName);
                                }
                                if (userObject.has("middleName")) {
                                    String middleName = ProjectUtils.getCorrectedString(userObject.optString("middleName"));
                                    sharedPrefrenceManager.setUserMiddleNameInSP(middleName);
                                }
                                if (userObject.has("lastName")) {
                                    // A JSON null arrives as the text "null" and takes the else
                                    // branch, which stores an empty last name.
                                    String lastName = userObject.optString("lastName");
                                    if (lastName.length() > 0 && !lastName.equals("null")) {
                                        // The field is read again so that
                                        // ProjectUtils.getCorrectedString is applied before the
                                        // value is stored.
                                        lastName = ProjectUtils.getCorrectedString(userObject.optString("lastName"));
                                        sharedPrefrenceManager.setUserLastNameInSP(lastName);

                                    } else {
                                        sharedPrefrenceManager.setUserLastNameInSP("");    //setting empty name
                                    }
                                }
                                // Same location rule as the parent branch: only the first
                                // privilege counts, and the id is stored only while the login
                                // status flag is false.
                                JSONArray alArray = json.getJSONArray("academyLocationPrivileges");
                                JSONObject alObject = alArray.getJSONObject(0);
                                JSONObject acalObject = alObject.getJSONObject("accessibleAcademyLocation");
                                if (acalObject.has("academyLocationId")) {
                                    Integer alId = acalObject.getInt("academyLocationId");
                                    if (!sharedPrefrenceManager.getUserLoginStatusFromKey()) {
                                        sharedPrefrenceManager.setAcademyLocationIDInSP(alId);
                                    }
                                }
                                // The student branch skips the associated-students step and
                                // continues with the user id stored above.
                                getStudentAcademicDetailsFromServer(loginResponse);
                            }
                        }
                    } else {
                        // A failed features request ends the chain; nothing from this step is
                        // stored.
                        firebaseEventLog("FEATURES_API_FAILED");
                        ProjectUtils.showLog(TAG, "FEATURES_SERVICE_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    firebaseEventLog("FEATURES_API_FAILED");
                    ProjectUtils.showLog(TAG, "FEATURES_SERVICE_METHOD");
                    loginResponse.requestResult(LoginResponseType.FALSE);
                }
            }
        });
    }

    //**************************************************3rd API**************************************************
    public void getAssociatedStudentsFromServer(final LoginResponse loginResponse) {
        // Fetches the students linked to the parent person id stored by getFeaturesFromServer and
        // treats the first one as the current student. Its id, code, email, names and person id
        // are stored in the student fields. The chain then continues with
        // getStudentAcademicDetailsFromServer for that id. An empty list or a missing key throws
        // into the catch, which reports FALSE.
        int parentPersonId = sharedPrefrenceManager.getParentPersonIDFromKey();
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("personId", String.valueOf(parentPersonId));
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.example/rest/parent/findAssociatedStudents", false, hashMap, new NetworkCalls.Response() {
            @Override
            public void requestResult(Boolean isSuccess, String strMessage, String strResponse) {
                // Read again here, so a sibling choice saved before this response decides which
                // user id the following student calls use.
                isSelected = sharedPrefrenceManager.getBooleanValue("is_Sibling_Selected");
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        ProjectUtils.showLog(TAG + "2", jsonObject + "");
                        // Both calls throw when the array is missing or empty, so a parent without
                        // associated students ends with FALSE.
                        JSONArray dataArray = jsonObject.getJSONArray("whatever");
                        JSONObject dataObject = dataArray.getJSONObject(0);
                        if (dataObject.has("id")) {
                            int userId = dataObject.optInt("id");
                            // With a sibling selected, the stored selected user id wins, so the
                            // academic and personal detail requests that follow ask for that
                            // sibling.
                            if (isSelected) {
                                sharedPrefrenceManager.setUserIDInSP(sharedPrefrenceManager.getSelectedUserIDFromKey());
                            } else {
                                sharedPrefrenceManager.setUserIDInSP(userId);
                            }
                        }
                        if (dataObject.has("code")) {
                            // Stored unconditionally when present; the basic-search step later
                            // filters by this code.
                            String userCode = ProjectUtils.getCorrectedString(dataObject.optString("code"));
                            sharedPrefrenceManager.setUserCodeInSP(userCode);
                        }
                        if (dataObject.has("emailId")) {
                            String emailId = ProjectUtils.getCorrectedString(dataObject.optString("emailId"));
                            sharedPrefrenceManager.setUserEmailInSP(emailId);
                        }
                        if (dataObject.has("firstName")) {
                            String firstName = ProjectUtils.getCorrectedString(dataObject.optString("firstName"));
                            sharedPrefrenceManager.setUserFirstNameInSP(firstName);
                        }
                        if (dataObject.has("middleName")) {
                            String middleName = ProjectUtils.getCorrectedString(dataObject.optString("middleName"));
                            sharedPrefrenceManager.setUserMiddleNameInSP(middleName);
                        }
                        if (dataObject.has("lastName")) {
                            String lastName = dataObject.optString("lastName");
                            // A JSON null arrives as the text "null" and is stored as an empty
                            // last name instead.
                            if (lastName.length() > 0 && !lastName.equals("null")) {
                                lastName = ProjectUtils.getCorrectedString(dataObject.optString("lastName"));
                                sharedPrefrenceManager.setUserLastNameInSP(lastName);

                            } else {
                                sharedPrefrenceManager.setUserLastNameInSP("");    //setting empty name
                            }
                        }
                        // optJSONObject returns null when "person" is absent, and then the stored
                        // person id is left unchanged.
                        JSONObject personObject = dataObject.optJSONObject("person");
                        if (personObject != null) {
                            Integer personId = personObject.optInt("id");
                            sharedPrefrenceManager.setPersonIDInSP(personId);
                        }

                        // Both the parent and student paths meet here, with the current student's
                        // user id already in preferences.
                        getStudentAcademicDetailsFromServer(loginResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        firebaseEventLog("PARENTS_API_FAILED");
                        ProjectUtils.showLog(TAG, "ASSOCIATED_STUDENTS_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);
                    }
                } else {
                    firebaseEventLog("PARENTS_API_FAILED");
                    ProjectUtils.showLog(TAG, "ASSOCIATED_STUDENTS_METHOD");
                    loginResponse.requestResult(LoginResponseType.FALSE);
                }
            }
        });
    }

    //**************************************** 4th api call**********************************************************

    public void getStudentAcademicDetailsFromServer(final LoginResponse loginResponse) {

        // Loads the full details of the student whose user id is stored and saves admission,
        // program, batch, period and section ids, the formatted joining date, an ExamResult_Dto,
        // and comma-joined admission and program id lists. The chain then continues with
        // getStudentPersonalDetailsFromServer. The first admission entry is treated as the current
        // one, and missing required keys throw into FALSE.
        int userId = sharedPrefrenceManager.getUserIDFromKey();
        final HashMap<String, String> hashMap = new HashMap<>();
        // The stored user id is sent under the parameter name studentId.
        hashMap.put("studentId", String.valueOf(userId));

        networkCalls.getResponseWithGetMethod(mContext, "https://portal.example/rest/student/getStudemtAllDetailsById", false, hashMap, new NetworkCalls.Response() {
            @Override
            public void requestResult(Boolean isSuccess, String strMessage, String strResponse) {
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        ProjectUtils.showLog(TAG + "3", jsonObject + "");
                        // The first data entry is used; a missing or empty array throws and ends
                        // the login with FALSE.
                        JSONArray dataArray = jsonObject.getJSONArray("whatever");
                        JSONObject dataObject1 = dataArray.getJSONObject(0);
                        JSONArray admissionDetailsArray = dataObject1.getJSONArray("admissionDetails");
                        // Saves all admission ids before index 0 is read. An empty array stores ""
                        // and then getJSONObject(0) throws, so the login still ends with FALSE.
                        getAdmissionIds(admissionDetailsArray);

                        JSONObject admissionDetailsObject = admissionDetailsArray.getJSONObject(0);
                        Integer admissionId = admissionDetailsObject.getInt("id");
                        String admissionCode = admissionDetailsObject.getString("code");
                        // getLong throws when admissionDate is missing, so this field is required
                        // for the step to succeed.
                        Long dojLong = admissionDetailsObject.getLong("admissionDate");
                        String dateOfJoining = "";
                        if (dojLong != null) {
                            // The date is formatted by ProjectUtils using the context.
                            dateOfJoining = ProjectUtils.getAcademiaFormatLongDate(dojLong, mContext);
                        }

                        // The academy object is optional; without it the location name stays as it
                        // was until getChangeBrandCampusFromServer may set it.
                        JSONObject alObject = admissionDetailsObject.optJSONObject("academy");
                        if (alObject != null) {
                            String alValue = alObject.optString("value");
                            sharedPrefrenceManager.setAcademyLocationNameInSP(alValue);
                        }

                        JSONObject programDetailsObject = dataObject1.getJSONObject("programBatchDetails");
                        // The program fields use opt getters, so missing numbers become 0 and
                        // missing texts become empty strings.
                        Integer programId = programDetailsObject.optInt("programId");
                        String programName = programDetailsObject.optString("programName");
                        Integer periodId = programDetailsObject.optInt("periodId");
                        String periodName = programDetailsObject.optString("periodName");
                        String periodPrintName = programDetailsObject.optString("periodPrintName");
                        Integer sectionId = programDetailsObject.optInt("sectionId");
                        Integer batchId = programDetailsObject.optInt("batchId");
                        String batchName = programDetailsObject.optString("batchName");
                        String batchPrintName = programDetailsObject.optString("batchPrintName");
                        int programBatchSeatTypeId = programDetailsObject.optInt("progBatchSeatTypeId");
                        int programGroupId = programDetailsObject.optInt("programGroupId");

                        sharedPrefrenceManager.setBatchIDInSP(batchId);
                        sharedPrefrenceManager.setAdmissionIDInSP(admissionId);
                        sharedPrefrenceManager.setAdmissionCodeInSP(admissionCode);
                        sharedPrefrenceManager.setProgramIDInSP(programId);
                        sharedPrefrenceManager.setPeriodIDInSP(periodId);
                        sharedPrefrenceManager.setSectionIDInSP(sectionId);
                        sharedPrefrenceManager.setProgramBatchSeatTypeIdInSP(programBatchSeatTypeId);
                        sharedPrefrenceManager.setProgramGroupIdInSP(programGroupId);

                        sharedPrefrenceManager.setDateOfJoiningInSP(dateOfJoining);
                        // The same joining date is also stored as the registration date.
                        sharedPrefrenceManager.setDateOfRegistrationInSP(dateOfJoining);

                        // The DTO keeps ids as strings and is saved under the key "exam_result".
                        ExamResult_Dto examResult_dto = new ExamResult_Dto();
                        examResult_dto.setProgramName(programName);
                        examResult_dto.setProgramId(String.valueOf(programId));
                        examResult_dto.setBatch(batchName);
                        examResult_dto.setBatchPrintName(batchPrintName);
                        examResult_dto.setBatchId(String.valueOf(batchId));
                        examResult_dto.setPeriod(periodName);
                        examResult_dto.setPeriodPrintName(periodPrintName);
                        examResult_dto.setPeriodId(String.valueOf(periodId));
                        sharedPrefrenceManager.setExamResult_Dto("exam_result", examResult_dto);

                        // Starts with the current program, then adds past programs without
                        // repeats: current 5 with past [3, 5, 8] gives [5, 3, 8].
                        ArrayList<String> programIdList = new ArrayList<>();
                        programIdList.add(String.valueOf(programId));

                        JSONArray pastProgramArray = dataObject1.optJSONArray("pastProgramBatchDetails");
                        if (pastProgramArray != null) {
                            for (int i = 0; i < pastProgramArray.length(); i++) {
                                // optJSONObject returns null for a non-object entry, and getInt on
                                // it then throws into the catch, ending with FALSE.
                                JSONObject pastProgramObject = pastProgramArray.optJSONObject(i);
                                int pastProgramId = pastProgramObject.getInt("programId");
                                String pastProgramIdValue = String.valueOf(pastProgramId);
                                if (!programIdList.contains(pastProgramIdValue)) {
                                    programIdList.add(pastProgramIdValue);
                                }
                            }
                            // toString of [5, 3, 8] is "[5, 3, 8]"; removing the brackets and the
                            // spaces after commas gives "5,3,8". This is stored only when the past
                            // array exists, so without it the earlier stored value stays.
                            String programIds = programIdList.toString().replace("[", "").replace("]", "").replace(", ", ",");
                            sharedPrefrenceManager.setProgramIdsInSP(programIds);
                        }
                        // The chain continues to the personal record, using the same stored user
                        // id.
                        getStudentPersonalDetailsFromServer(loginResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        firebaseEventLog("STUDENT_DETAILS_API_FAILED");
                        ProjectUtils.showLog(TAG, "STUDENT_ACADEMIC_DETAILS_SERVICE_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);
                    }
                } else {
                    firebaseEventLog("STUDENT_DETAILS_API_FAILED");
                    ProjectUtils.showLog(TAG, "STUDENT_ACADEMIC_DETAILS_SERVICE_METHOD");
                    loginResponse.requestResult(LoginResponseType.FALSE);
                }
            }
        });
    }

    /**
     * Collects the id of every admission entry into one comma-separated preference that
     * getChangeBrandCampusFromServer sends later. Entries without an id are logged and skipped.
     * Ids 11 and 12 give "[11, 12]", which becomes "11,12"; an empty array gives "[]", which
     * becomes "".
     */
    private void getAdmissionIds(JSONArray admissionDetailsArray) {
        ArrayList<String> admissionIdList = new ArrayList<>();
        for (int i = 0; i < admissionDetailsArray.length(); i++) {
            JSONObject admissionDetailsObject = admissionDetailsArray.optJSONObject(i);
            try {
                int admissionDetailsId = admissionDetailsObject.getInt("id");
                admissionIdList.add(String.valueOf(admissionDetailsId));
            } catch (JSONException e) {
                // A missing id is logged and that entry is skipped, so one bad entry does not stop
                // the login.
                Logger.e(TAG + "2", e.getMessage());
            }
        }
        String admissionIds = admissionIdList.toString().replace("[", "").replace("]", "").replace(", ", ",");
        sharedPrefrenceManager.setAdmissionIDsInSP(admissionIds);
    }

    //**************************************** 5th api call**********************************************************
    public void getStudentPersonalDetailsFromServer(final LoginResponse loginResponse) {

        // Fetches the student record with the stored user id in the path and an empty query map.
        // The step stores contact numbers, email, category, caste, gender, blood group, religion
        // and date of birth from the person object. The chain then continues with
        // getStudentPersonalDetails2FromServer, and a missing person object throws into FALSE.
        int userId = sharedPrefrenceManager.getUserIDFromKey();
        final HashMap<String, String> hashMap = new HashMap<>();
        // The user id is placed in the URL path, not in the query map.
        String finalUrl = "https://portal.example/rest/student/" + userId;

        networkCalls.getResponseWithGetMethod(mContext, finalUrl, false, hashMap, new NetworkCalls.Response() {
            @Override
            public void requestResult(Boolean isSuccess, String strMessage, String strResponse) {
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        ProjectUtils.showLog(TAG + "4", jsonObject + "");
                        JSONObject personObject = jsonObject.getJSONObject("person");

                        // A country code is joined with a dash: code "44" and number "1234" give
                        // "44-1234". A missing number or the text "null" stores an empty contact.
                        if (personObject.has("mobileNumber") && !personObject.optString("mobileNumber").equals("null")) {
                            String mobileNumber1 = personObject.getString("mobileNumber");
                            if (personObject.has("mobileCountryCode") && !personObject.optString("mobileCountryCode").equals("null")) {
                                String mobileCountryCode = personObject.getString("mobileCountryCode");
                                mobileNumber1 = mobileCountryCode + "-" + mobileNumber1;
                            }
                            sharedPrefrenceManager.setContact1InSP(mobileNumber1);
                        } else {
                            sharedPrefrenceManager.setContact1InSP("");
                        }

                        // The area code takes precedence over the country code; with neither
                        // present the bare number is stored.
                        if (personObject.has("phoneNo") && !personObject.optString("phoneNo").equals("null")) {
                            String mobileNumber2 = personObject.getString("phoneNo");
                            if (personObject.has("phoneAreaCode") && !personObject.optString("phoneAreaCode").equals("null")) {
                                String areaCode = personObject.getString("phoneAreaCode");
                                mobileNumber2 = areaCode + "-" + mobileNumber2;
                            } else if (personObject.has("phoneCountryCode") && !personObject.optString("phoneCountryCode").equals("null")) {
                                String countryCode = personObject.getString("phoneCountryCode");
                                mobileNumber2 = countryCode + "-" + mobileNumber2;
                            }
                            sharedPrefrenceManager.setContact2InSP(mobileNumber2);
                        } else {
                            sharedPrefrenceManager.setContact2InSP("");
                        }
                        // This email replaces the one stored by earlier steps whenever the key is
                        // present.
                        if (personObject.has("emailId")) {
                            sharedPrefrenceManager.setUserEmailInSP(ProjectUtils.getCorrectedString(personObject.getString("emailId")));
                        }

                        if (personObject.has("category")) {
                            sharedPrefrenceManager.setStudentCategoryInSP(ProjectUtils.getCorrectedString(personObject.getString("category")));
                        }
                        // With the key present but null, or not an object, an empty caste is
                        // stored; with the key absent the stored caste is left unchanged.
                        if (personObject.has("castCategory")) {
                            if (!personObject.isNull("castCategory")) {
                                JSONObject casteObject = personObject.optJSONObject("castCategory");
                                if (casteObject != null) {
                                    String caste = casteObject.optString("value");
                                    sharedPrefrenceManager.setStudentCasteInSP(ProjectUtils.getCorrectedString(caste));
                                } else {
                                    sharedPrefrenceManager.setStudentCasteInSP("");    //setting null value
                                }
                            } else {
                                sharedPrefrenceManager.setStudentCasteInSP("");    //setting null value
                            }
                        }
                        // genderCSM takes precedence: the plain gender field is read only when the
                        // genderCSM key is absent. A genderCSM key holding null stores nothing.
                        if (personObject.has("genderCSM")) {
                            if (!personObject.isNull("genderCSM")) {
                                JSONObject genderObject = personObject.optJSONObject("genderCSM");
                                if (genderObject != null) {
                                    String gender = genderObject.optString("value");
                                    sharedPrefrenceManager.setStudentGenderInSP(ProjectUtils.getCorrectedString(gender));
                                } else {
                                    sharedPrefrenceManager.setStudentGenderInSP("");    //setting null value
                                }
                            }
                        } else if (personObject.has("gender")) {
                            sharedPrefrenceManager.setStudentGenderInSP(ProjectUtils.getCorrectedString(personObject.getString("gender")));
                        }

                        // Stored whenever the key exists; a JSON null reaches getCorrectedString
                        // as the text "null".
                        if (personObject.has("bloodGroup")) {
                            sharedPrefrenceManager.setStudentBloodGroupInSP(ProjectUtils.getCorrectedString(personObject.optString("bloodGroup")));
                        }

                        // Follows the same null handling as caste.
                        if (personObject.has("religion")) {
                            if (!personObject.isNull("religion")) {
                                JSONObject religionObject = personObject.optJSONObject("religion");
                                if (religionObject != null) {
                                    String religion = religionObject.optString("value");
                                    sharedPrefrenceManager.setStudentReligionInSP(ProjectUtils.getCorrectedString(religion));
                                } else {
                                    sharedPrefrenceManager.setStudentReligionInSP("");    //setting null value
                                }
                            } else {
                                sharedPrefrenceManager.setStudentReligionInSP("");    //setting null value
                            }
                        }

                        // The text date is stored first so that a birthDate value, when present,
                        // replaces it.
                        if (personObject.has("dateOfBirth")) {
                            sharedPrefrenceManager.setDateOfBirthInSP(ProjectUtils.getCorrectedString(personObject.optString("dateOfBirth")));
                        }

                        if (personObject.has("birthDate")) {
                            // optLong gives 0 when the value is missing or not numeric, and 0 is
                            // still formatted and stored.
                            String birthDateValue = ProjectUtils.getAcademiaFormatLongDate(personObject.optLong("birthDate"), mContext);
                            sharedPrefrenceManager.setDateOfBirthInSP(birthDateValue);
                        }
                        // The chain continues to the basic search, which filters by the user code
                        // stored in earlier steps.
                        getStudentPersonalDetails2FromServer(loginResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        firebaseEventLog("STUDENT_API_FAILED");
                        ProjectUtils.showLog(TAG, "STUDENT_PERSONAL_DETAILS_SERVICE_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);
                    }
                } else {
                    firebaseEventLog("STUDENT_API_FAILED");
                    ProjectUtils.showLog(TAG, "STUDENT_PERSONAL_DETAILS_SERVICE_METHOD");
                    loginResponse.requestResult(LoginResponseType.FALSE);
                }
            }
        });
    }

    //**************************************** 6th api call**********************************************************

    public void getStudentPersonalDetails2FromServer(final LoginResponse loginResponse) {
        // Runs a server-side basic search with the STUDENT_LIST config, filtered by status,
        // admission status, the stored user code and the stored academy location id. Parent names,
        // address, email and image path are taken from the first returned row. A non-empty image
        // path leads to getUserImageFromServer, otherwise the chain goes straight to
        // getDateTimeFormatFromServer. A response without rows reports FALSE.
        HashMap<String, String> hashMapPage = new HashMap<>();
        hashMapPage.put("page", String.valueOf(1));
        hashMapPage.put("start", String.valueOf(0));
        // This map only supplies the query-string values below; a limit of -1 is sent as given.
        hashMapPage.put("limit", String.valueOf(-1));

        // Declared outside the try, but each object is only used inside it.
        JSONObject mainJSONObject = null;
        JSONObject searchCriteriaObject1 = null;
        JSONObject searchCriteriaObject2 = null;
        JSONObject searchCriteriaObject3 = null;
        JSONObject searchCriteriaObject4 = null;

        try {
            mainJSONObject = new JSONObject();
            searchCriteriaObject1 = new JSONObject();
            searchCriteriaObject2 = new JSONObject();
            searchCriteriaObject3 = new JSONObject();
            searchCriteriaObject4 = new JSONObject();

            // The body takes this shape:
            // {"configCode":"STUDENT_LIST","searchCriterias":[{"paramCode":"STATUS","paramValues":[true]},…]},
            // with one criterion per paramCode.
            mainJSONObject.put("configCode", "STUDENT_LIST");
            searchCriteriaObject1.put("paramCode", "STATUS");
            searchCriteriaObject2.put("paramCode", "ADMISSION_STATUS");
            searchCriteriaObject3.put("paramCode", "STUDENT_ID");
            searchCriteriaObject4.put("paramCode", "ACADEMY_LOCATION_ID");

            // The code comes from the features step, the social-login lookup or the
            // associated-students step; the location id is only set by the features step.
            String userCode = sharedPrefrenceManager.getUserCodeFromKey();
            Integer alId = sharedPrefrenceManager.getAcademyLocationIDFromKey();

            JSONArray status_array = new JSONArray();
            JSONArray admission_status_array = new JSONArray();
            JSONArray code_array = new JSONArray();
            JSONArray id_array = new JSONArray();

            status_array.put(true);
            admission_status_array.put(true);
            code_array.put(userCode);
            id_array.put(alId);

            searchCriteriaObject1.put("paramValues", status_array);
            searchCriteriaObject2.put("paramValues", admission_status_array);
            searchCriteriaObject3.put("paramValues", code_array);
            searchCriteriaObject4.put("paramValues", id_array);

            JSONArray searchCriteriaArray = new JSONArray();
            searchCriteriaArray.put(searchCriteriaObject1);
            searchCriteriaArray.put(searchCriteriaObject2);
            searchCriteriaArray.put(searchCriteriaObject3);
            searchCriteriaArray.put(searchCriteriaObject4);

            mainJSONObject.put("searchCriterias", searchCriteriaArray);

            // The query string is built by hand in page, limit, start order, because this POST
            // carries the JSON body instead of the map.
            String finalURL = "https://portal.example/rest/cb/executeBasicSearch" + "?page=" + hashMapPage.get("page") + "&limit=" + hashMapPage.get("limit") + "&start=" + hashMapPage.get("start");

            networkCalls.getResponseWithPostJSONObjectMethod(mContext, finalURL, false, mainJSONObject, new NetworkCalls.Response() {
                @Override
                public void requestResult(Boolean isSuccess, String strMessage, String strResponse) {
                    if (isSuccess) {
                        try {
                            JSONObject jsonObject = new JSONObject(strResponse);
                            ProjectUtils.showLog(TAG + "5", jsonObject + "");
                            JSONArray rootArray = jsonObject.optJSONArray("rows");
                            if (rootArray != null) {
                                // Only the first row is used; an empty rows array throws and ends
                                // with FALSE.
                                JSONObject dataObject = rootArray.getJSONObject(0);
                                if (dataObject.has("MOTHERS_FULL_NAME")) {
                                    sharedPrefrenceManager.setStudentMothersNameInSP(ProjectUtils.getCorrectedString(dataObject.optString("MOTHERS_FULL_NAME")));
                                }

                                if (dataObject.has("FATHERS_FULL_NAME")) {
                                    sharedPrefrenceManager.setStudentFathersNameInSP(ProjectUtils.getCorrectedString(dataObject.optString("FATHERS_FULL_NAME")));
                                }

                                if (dataObject.has("ADDRESS")) {
                                    sharedPrefrenceManager.setAddressInSP(ProjectUtils.getCorrectedString(dataObject.optString("ADDRESS")));
                                }
                                if (dataObject.has("EMAIL_ID")) {
                                    String emailId = ProjectUtils.getCorrectedString(dataObject.getString("EMAIL_ID"));
                                    sharedPrefrenceManager.setUserEmailInSP(emailId);
                                }
                                // The image path is stored even when empty, which replaces any
                                // earlier path.
                                if (dataObject.has("PERSON_IMAGE")) {
                                    String imageURL = ProjectUtils.getCorrectedString(dataObject.optString("PERSON_IMAGE"));
                                    sharedPrefrenceManager.setUserImageURLInSP(imageURL);
                                    // The image download is skipped for an empty path, so both
                                    // branches still reach the organization settings step.
                                    if (imageURL.length() > 0) {
                                        getUserImageFromServer(imageURL, loginResponse);
                                    } else {
                                        getDateTimeFormatFromServer(loginResponse);
                                    }
                                } else {
                                    getDateTimeFormatFromServer(loginResponse);
                                }
                            } else {
                                // A response without rows reports FALSE without logging an
                                // analytics event.
                                loginResponse.requestResult(LoginResponseType.FALSE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            firebaseEventLog("EXECUTE_BASIC_SEARCH_API_FAILED");
                            ProjectUtils.showLog(TAG, "STUDENT_PERSONAL_DETAILS2_SERVICE_METHOD");
                            loginResponse.requestResult(LoginResponseType.FALSE);
                        }
                    } else {
                        firebaseEventLog("EXECUTE_BASIC_SEARCH_API_FAILED");
                        ProjectUtils.showLog(TAG, "STUDENT_PERSONAL_DETAILS2_SERVICE_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);
                    }
                }
            });

        } catch (JSONException e) {
            // A JSONException while building the body is only logged: no request is sent and no
            // result reaches the callback.
            Logger.e(TAG, e.getMessage());
        }
    }

    //**************************************** 7th API**********************************************************
    private void getUserImageFromServer(final String stringForURL, final LoginResponse loginResponse) {
        // Sends the stored image path, stores the "value" string from the response as the user
        // image, and continues to getDateTimeFormatFromServer; a missing value throws into FALSE.
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("imagePath", stringForURL);

        networkCalls.getResponseWithGetMethod(mContext, "https://portal.example/rest/users/downloadBase64Image", false, hashMap, new NetworkCalls.Response() {
            @Override
            public void requestResult(Boolean isSuccess, String strMessage, String strResponse) {
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        ProjectUtils.showLog(TAG + "6", jsonObject + "");
                        // getString throws if "value" is absent, so a response without an image
                        // ends the login with FALSE.
                        String valueString = ProjectUtils.getCorrectedString(jsonObject.getString("value"));
                        sharedPrefrenceManager.setUserImageLongInSP(valueString);
                        getDateTimeFormatFromServer(loginResponse);

                    } catch (Exception e) {
                        e.printStackTrace();
                        firebaseEventLog("PROFILE_IMAGE_API_FAILED");
                        ProjectUtils.showLog(TAG, "STUDENT_PROFILE_PICTURE_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);
                    }
                } else {
                    firebaseEventLog("PROFILE_IMAGE_API_FAILED");
                    ProjectUtils.showLog(TAG, "STUDENT_PROFILE_PICTURE_METHOD");
                    loginResponse.requestResult(LoginResponseType.FALSE);
                }
            }
        });
    }


    /**
     * Reads the organization settings: the first two entries hold the date and time format values,
     * and the first entry's setting fieldCode decides which is which. The currency symbol is also
     * stored when present. The chain then continues with sendFCMTokenToServer. A missing settings
     * array or fewer than two entries ends with FALSE.
     */
    public void getDateTimeFormatFromServer(final LoginResponse loginResponse) {
        HashMap<String, String> hashMap = new HashMap<String, String>();

        networkCalls.getResponseWithGetMethod(mContext, "https://portal.example/rest/organization/findAll", false, hashMap, new NetworkCalls.Response() {
            @Override
            public void requestResult(Boolean isSuccess, String strMessage, String strResponse) {
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        ProjectUtils.showLog(TAG + "7", jsonObject + "");
                        JSONArray orgArray = jsonObject.optJSONArray("organizationSettings");
                        if (orgArray != null) {
                            JSONObject dateObject = orgArray.getJSONObject(0);
                            // Both indexes must exist; a single-entry array throws here and the
                            // catch reports FALSE.
                            JSONObject timeObject = orgArray.getJSONObject(1);

                            String date_value = dateObject.getString("value");
                            String time_value = timeObject.getString("value");

                            // optJSONObject returns null when "setting" is missing, and the next
                            // line then throws into FALSE.
                            JSONObject setting_object = dateObject.optJSONObject("setting");
                            String fieldCode = setting_object.getString("fieldCode");
                            // When the first entry's fieldCode is "DF" the values are stored in
                            // order; any other code stores them the other way round.
                            if (fieldCode.equals("DF")) {
                                sharedPrefrenceManager.setDateFormatInSP(date_value);
                                sharedPrefrenceManager.setTimeFormatInSP(time_value);
                            } else {
                                sharedPrefrenceManager.setDateFormatInSP(time_value);
                                sharedPrefrenceManager.setTimeFormatInSP(date_value);
                            }
                            JSONObject currencyObject = jsonObject.optJSONObject("currency");
                            if (currencyObject != null) {
                                String sttCodeValue = currencyObject.optString("code");
                                // The currency code is turned into a symbol by ProjectUtils before
                                // it is stored.
                                String currencySymbol = ProjectUtils.Utils.getCurrencySymbol(sttCodeValue);
                                sharedPrefrenceManager.setCurrencySymbolInSP(currencySymbol);
                            }

                            sendFCMTokenToServer(loginResponse);
                        } else {
                            firebaseEventLog("ORGANIZATION_DETAILS_API_FAILED");
                            ProjectUtils.showLog(TAG, "DATE_TIME_FORMAT_METHOD");
                            loginResponse.requestResult(LoginResponseType.FALSE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        firebaseEventLog("ORGANIZATION_DETAILS_API_FAILED");
                        ProjectUtils.showLog(TAG, "DATE_TIME_FORMAT_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);
                    }
                } else {
                    firebaseEventLog("ORGANIZATION_DETAILS_API_FAILED");
                    ProjectUtils.showLog(TAG, "DATE_TIME_FORMAT_METHOD");
                    loginResponse.requestResult(LoginResponseType.FALSE);
                }
            }
        });
    }

    /**
     * Registers the stored Firebase token for the current person: the parent user id when the
     * parent flag is set, otherwise the student user id. The server's returned id is stored, and
     * the chain continues with getAttendanceTypeFromServer.
     */
    public void sendFCMTokenToServer(final LoginResponse loginResponse) {
        try {
            String firebaseToken = sharedPrefrenceManager.getFirebaseTokenFromKey();
            Integer userId = sharedPrefrenceManager.getUserIDFromKey();
            Integer parentUserId = sharedPrefrenceManager.getParentUserIDFromKey();
            Long firebaseId = sharedPrefrenceManager.getFirebaseIDFromKey();
            boolean isParent = sharedPrefrenceManager.getIsParentStatusFromKey();

            JSONObject mainObject = new JSONObject();
            JSONObject personObject = new JSONObject();

            // The parent flag set by the features step chooses between the parent user id and the
            // student user id.
            if (isParent) {
                personObject.put("id", parentUserId);
            } else {
                personObject.put("id", userId);
            }

            mainObject.put("devicePlatForm", "ANDROID");
            mainObject.put("deviceTokenId", firebaseToken);
            mainObject.put("personId", personObject);
            // When the stored id is -1 the id field is left out; any other value is sent, so the
            // server receives the id it returned before.
            if (firebaseId != -1) {
                mainObject.put("id", firebaseId);
            }

            networkCalls.getResponseWithPostJSONObjectMethod(mContext, "https://portal.example/rest/fireBasePersonInfo/saveFireBasePersonInfo", false, mainObject, new NetworkCalls.Response() {
                @Override
                public void requestResult(Boolean isSuccess, String strMessage, String strResponse) {
                    if (isSuccess) {
                        try {
                            JSONObject jsonObject = new JSONObject(strResponse);
                            ProjectUtils.showLog(TAG + "8", jsonObject + "");
                            // getLong throws when "response" is missing or not numeric, which ends
                            // the login with FALSE.
                            Long firebaseIdValue = jsonObject.getLong("response");
                            sharedPrefrenceManager.setFirebaseIDInSP(firebaseIdValue);

                            // The returned id is stored before the attendance request, so a later
                            // failure still keeps it.
                            getAttendanceTypeFromServer(loginResponse);
                        } catch (Exception e) {
                            e.printStackTrace();
                            firebaseEventLog("FIREBASE_API_FAILED");
                            ProjectUtils.showLog(TAG, "FCM_REGISTRATION_METHOD");
                            loginResponse.requestResult(LoginResponseType.FALSE);
                        }
                    } else {
                        firebaseEventLog("FIREBASE_API_FAILED");
                        ProjectUtils.showLog(TAG, "FCM_REGISTRATION_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);
                    }
                }
            });
        } catch (
                JSONException e) {
            // A body-building error is only logged: no request is sent and the chain receives no
            // result.
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Fetches the attendance settings for the stored academy location. The three type flags are
     * reset to false, then one flag is set per type found. The chain continues with translations
     * even when this request or its parsing fails, and the login status is set true on those
     * failure paths as well.
     */
    public void getAttendanceTypeFromServer(final LoginResponse loginResponse) {
        int academyLocationId = sharedPrefrenceManager.getAcademyLocationIDFromKey();
        final HashMap<String, String> hashMap = new HashMap<>();
        // Sent under the parameter name academyLocatonId, spelled as the code uses it.
        hashMap.put("academyLocatonId", String.valueOf(academyLocationId));
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.example/rest/attendanceALSetting/findByAcademyLocationId", false, hashMap, new NetworkCalls.Response() {
            @Override
            public void requestResult(Boolean isSuccess, String strMessage, String strResponse) {
                if (isSuccess) {
                    try {
                        final String COMPLETE_DAY = "COMPLETE_DAY";
                        final String COURSE_LEVEL = "COURSE_LEVEL";
                        final String MULTIPLE_SESSION = "MULTIPLE_SESSION";
                        JSONObject jsonObject = new JSONObject(strResponse);
                        ProjectUtils.showLog(TAG + "9", jsonObject + "");
                        // When the response carries whetherCheckedIn, all three flags stay false,
                        // no type is stored and login status is not set here.
                        if (jsonObject.has("whetherCheckedIn")) {
                            sharedPrefrenceManager.setIsCompleteDayStatusInSP(false);
                            sharedPrefrenceManager.setIsCourseLevelStatusInSP(false);
                            sharedPrefrenceManager.setIsMultipleSessionStatusInSP(false);
                        } else {
                            sharedPrefrenceManager.setIsCompleteDayStatusInSP(false);
                            sharedPrefrenceManager.setIsCourseLevelStatusInSP(false);
                            sharedPrefrenceManager.setIsMultipleSessionStatusInSP(false);
                            if (jsonObject.has("studentAttendanceType")) {
                                String type = jsonObject.getString("studentAttendanceType");
                                // Single-type form: "COURSE_LEVEL" sets only the course-level
                                // flag. An unknown type leaves every flag false but is still
                                // stored, and a count of 0 records the single form.
                                switch (type) {
                                    case COMPLETE_DAY:
                                        sharedPrefrenceManager.setIsCompleteDayStatusInSP(true);
                                        break;
                                    case COURSE_LEVEL:
                                        sharedPrefrenceManager.setIsCourseLevelStatusInSP(true);
                                        break;
                                    case MULTIPLE_SESSION:
                                        sharedPrefrenceManager.setIsMultipleSessionStatusInSP(true);
                                        break;
                                    default:
                                }
                                sharedPrefrenceManager.setAttendanceTypeInSP(type);
                                sharedPrefrenceManager.setAttendanceTypeCountInSP(0);
                                sharedPrefrenceManager.setUserLoginStatusInSP(true);
                            } else if (jsonObject.has("whatever")) {
                                // List form: each entry with a type sets its flag, and the stored
                                // type is the last one seen. [COMPLETE_DAY, MULTIPLE_SESSION] sets
                                // two flags, stores "MULTIPLE_SESSION" and a count of 2; the count
                                // includes entries without a type.
                                JSONArray attendAray = jsonObject.getJSONArray("whatever");
                                for (int i = 0; i < attendAray.length(); i++) {
                                    // The cast throws for a non-object entry; the catch then still
                                    // continues to translations.
                                    JSONObject attendObj = (JSONObject) attendAray.get(i);
                                    if (attendObj.has("studentAttendanceType")) {
                                        String type = attendObj.getString("studentAttendanceType");
                                        switch (type) {
                                            case COMPLETE_DAY:
                                                sharedPrefrenceManager.setIsCompleteDayStatusInSP(true);
                                                break;
                                            case COURSE_LEVEL:
                                                sharedPrefrenceManager.setIsCourseLevelStatusInSP(true);
                                                break;
                                            case MULTIPLE_SESSION:
                                                sharedPrefrenceManager.setIsMultipleSessionStatusInSP(true);
                                                break;
                                            default:
                                        }
                                        sharedPrefrenceManager.setAttendanceTypeInSP(type);
                                    }
                                }
                                sharedPrefrenceManager.setAttendanceTypeCountInSP(attendAray.length());
                                // Login status is set true here in the list form, as it is in
                                // the single-type form.
                                sharedPrefrenceManager.setUserLoginStatusInSP(true);
                            }
                        }
                        // Reached after all three response forms, so translations always follow a
                        // successful attendance response.
                        getMobileTranslationFromServer(loginResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        firebaseEventLog("ATTENDANCE_TYPES_API_FAILED");
                        ProjectUtils.showLog(TAG, "STUDENT_ATTENDANCE_TYPE_METHOD");
                        // On a parse failure the translations request is started first, and login
                        // status is set true right after.
                        getMobileTranslationFromServer(loginResponse);
                        sharedPrefrenceManager.setUserLoginStatusInSP(true);
                    }
                } else {
                    firebaseEventLog("ATTENDANCE_TYPES_API_FAILED");
                    ProjectUtils.showLog(TAG, "STUDENT_ATTENDANCE_TYPE_METHOD");
                    getMobileTranslationFromServer(loginResponse);
                    // A failed request is not fatal: translations still run and login status is
                    // set true.
                    sharedPrefrenceManager.setUserLoginStatusInSP(true);
                }
            }
        });
    }

    /**
     * Replaces the local translation table: existing rows are deleted, then all received keys are
     * inserted in one batch. On success it starts getUpdateAcademyLocationFromServer and
     * getChangeBrandCampusFromServer together. A failure reports FALSE and clears the login status
     * that the attendance step set.
     */
    public void getMobileTranslationFromServer(final LoginResponse loginResponse) {
        HashMap<String, String> hashMap = new HashMap<String, String>();

        networkCalls.getResponseWithGetMethod(mContext, "https://portal.example/rest/uITranslation/getMobileTranslations", false, hashMap, new NetworkCalls.Response() {
            @Override
            public void requestResult(Boolean isSuccess, String strMessage, String strResponse) {
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        ProjectUtils.showLog(TAG + "10", jsonObject + "");
                        // optJSONArray returns null when the key is missing; the loop then throws
                        // after the table has already been cleared, leaving it empty.
                        JSONArray dataArray = jsonObject.optJSONArray("whatever");
                        listKeys = new ArrayList<TranslationKeys>();
                        // The table is cleared before parsing, so the stored translations always
                        // come from one response only.
                        dbHelper.deleteTranslationDB();

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject translationObject = dataArray.getJSONObject(i);

                            String id = translationObject.optString("id");
                            String keyName = translationObject.optString("keyName");
                            String defaultValue = translationObject.optString("defaultValue");
                            // The server key customerDefineValue is read as spelled and passed on
                            // as the customer-defined value.
                            String customerDefinedValue = translationObject.optString("customerDefineValue");

                            listKeys.add(new TranslationKeys(id, keyName, defaultValue, customerDefinedValue));
                        }

                        // An empty list inserts nothing, so the table stays empty after the delete
                        // above.
                        if (listKeys != null && listKeys.size() > 0) {
                            ProjectUtils.showLog(TAG, "" + listKeys.size());
                            dbHelper.insertAllTranslation(listKeys);
                        }
                        // Both requests start without waiting for each other. Only the
                        // brand-campus request reports TRUE, while either one can report FALSE.
                        getUpdateAcademyLocationFromServer(loginResponse);
                        getChangeBrandCampusFromServer(loginResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        firebaseEventLog("TRANSLATIONS_API_FAILED");
                        ProjectUtils.showLog(TAG, "MOBILE_TRANSLATION_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);
                        // Login status is cleared after FALSE is reported, undoing the true value
                        // set by the attendance step.
                        sharedPrefrenceManager.setUserLoginStatusInSP(false);
                    }
                } else {
                    firebaseEventLog("TRANSLATIONS_API_FAILED");
                    ProjectUtils.showLog(TAG, "MOBILE_TRANSLATION_METHOD");
                    loginResponse.requestResult(LoginResponseType.FALSE);
                    sharedPrefrenceManager.setUserLoginStatusInSP(false);
                }
            }
        });
    }

    public void getUpdateAcademyLocationFromServer(final LoginResponse loginResponse) {
        // Sends the stored academy location id to the server. A successful response is only logged
        // and reports nothing, because the brand-campus request reports success. A failure reports
        // FALSE and clears login status, without an analytics event.
        int alId = sharedPrefrenceManager.getAcademyLocationIDFromKey();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("academyLocationId", alId + "");

        networkCalls.getResponseWithGetMethod(mContext, "https://portal.example/rest/authentication/updateCurrentAcademyLocationId", false, hashMap, new NetworkCalls.Response() {
            @Override
            public void requestResult(Boolean isSuccess, String strMessage, String strResponse) {
                if (isSuccess) {
                    try {
                        // The body is parsed only for logging; a body that is not JSON still
                        // counts as a failure.
                        JSONObject jsonObject = new JSONObject(strResponse);
                        ProjectUtils.showLog(TAG + "11", jsonObject + "");

                    } catch (Exception e) {
                        e.printStackTrace();
                        ProjectUtils.showLog(TAG, "UPDATE_ACADEMY_LOCATION_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);
                        sharedPrefrenceManager.setUserLoginStatusInSP(false);
                    }
                } else {
                    ProjectUtils.showLog(TAG, "UPDATE_ACADEMY_LOCATION_METHOD");
                    loginResponse.requestResult(LoginResponseType.FALSE);
                    sharedPrefrenceManager.setUserLoginStatusInSP(false);
                }
            }
        });
    }

    public void getChangeBrandCampusFromServer(final LoginResponse loginResponse) {
        // Lists academy locations for the admission ids stored by getAdmissionIds, using the first
        // page of 25 entries. The step stores the number of locations as the brand-campus count
        // and the name of the entry whose id matches the stored location id, then reports TRUE.
        // This is the only success result on the student and parent paths.
        String admissionIds = sharedPrefrenceManager.getAdmissionIDsFromKey();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("admissionIds", admissionIds);
        hashMap.put("page", String.valueOf(1));
        hashMap.put("start", String.valueOf(0));
        hashMap.put("limit", String.valueOf(25));

        networkCalls.getResponseWithGetMethod(mContext, "https://portal.example/rest/programBatchStudent/findAcadmyLocationByAdmissionId", false, hashMap, new NetworkCalls.Response() {
            @Override
            public void requestResult(Boolean isSuccess, String strMessage, String strResponse) {
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        ProjectUtils.showLog(TAG + "12", jsonObject + "");
                        JSONArray alArray = jsonObject.optJSONArray("whatever");
                        // The location id stored by the features step, used to pick the matching
                        // name below.
                        int selectedAlId = sharedPrefrenceManager.getAcademyLocationIDFromKey();

                        // optJSONArray returns null when the key is missing; length() then throws,
                        // and the catch reports FALSE with login status cleared.
                        int alCount = alArray.length();
                        sharedPrefrenceManager.setBrandCampusCountInSP(alCount);
                        for (int i = 0; i < alArray.length(); i++) {
                            JSONObject alObject = alArray.optJSONObject(i);
                            int id = alObject.optInt("id");
                            String value = alObject.optString("value");

                            // Stops at the first match; with no match, the name stored by the
                            // academic-details step is kept.
                            if (selectedAlId == id) {      //match sp value & fetched value from server
                                sharedPrefrenceManager.setAcademyLocationNameInSP(value);
                                break;
                            }
                        }
                        // Reported after the loop whether or not a location matched.
                        loginResponse.requestResult(LoginResponseType.TRUE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        firebaseEventLog("AL_LIST_API_FAILED");
                        ProjectUtils.showLog(TAG, "CHANGE_BRAND_CAMPUS_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);
                        sharedPrefrenceManager.setUserLoginStatusInSP(false);
                    }
                } else {
                    firebaseEventLog("AL_LIST_API_FAILED");
                    ProjectUtils.showLog(TAG, "CHANGE_BRAND_CAMPUS_METHOD");
                    loginResponse.requestResult(LoginResponseType.FALSE);
                    sharedPrefrenceManager.setUserLoginStatusInSP(false);
                }
            }
        });
    }

    /**
     * Single callback through which the chain delivers its outcome; the values used here are TRUE,
     * FALSE and LICENSE_EXPIRE.
     */
    public interface LoginResponse {
        void requestResult(LoginResponseType loginResponse);
    }

    /**
     * Logs the named failure event with the stored user id under "StudentId". Before any id has
     * been stored, the value is whatever the preference getter returns by default.
     */
    private void firebaseEventLog(String name) {
        Bundle bundle = new Bundle();
        bundle.putInt("StudentId", sharedPrefrenceManager.getUserIDFromKey());
        firebaseAnalytics.logEvent(name, bundle);
    }
}
