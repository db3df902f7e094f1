/*
 * Signs a user in through a fixed sequence of blocking server requests and saves each reply into
 * shared preferences, the local database and analytics events. Both public entry points send
 * credentials, save the returned access token, and then fall into the same chain: an optional
 * social-login user lookup, the features and mobileLogin calls, push-token registration and
 * finally the brand campus lookup. Each step calls the next one only if its own reply was usable,
 * and the last step's result is passed back up unchanged as the overall LoginResponseType. Values
 * written by earlier steps stay stored even when a later step fails and the chain returns FALSE.
 */
package com.oblaro.academiaanantu.Networking;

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
 * Every request in the chain is made synchronously through ServiceCalls.sendDataToServer, so a
 * whole login runs on the caller's thread from the first request to the last.
 */
public class LoginManager extends BaseClass {
    Context context;
    /**
     * Reused by every step of the chain and overwritten by each request, so it only ever holds the
     * most recent server reply.
     */
    private JSONObject responseObject;
    /**
     * Rebuilt before each request that sends parameters and then replaced by the next step, so no
     * parameters carry over from one call to the next.
     */
    private HashMap<String, String> hashMap;
    private SharedPrefrenceManager sharedPrefrenceManager;
    private ServiceCalls serverCalls;
    private DbHelper dbHelper;
    /**
     * Used only for the per-portal login events logged in saveFeaturesInfo.
     */
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Rebuilt on every run of saveFeaturesInfo from the translation array of the mobileLogin
     * reply, and then written to the database.
     */
    ArrayList<TranslationKeys> listKeys;

    /**
     * Builds the preference store, request helper, database helper and analytics instance from the
     * same context, so all of them work against one app context.
     */
    public LoginManager(Context myContext) {
        super(myContext);
        context = myContext;
        sharedPrefrenceManager = new SharedPrefrenceManager(context);
        serverCalls = new ServiceCalls();
        dbHelper = new DbHelper(context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

    }

    /**
     * Entry point for a username and password login. The caller's map is sent as is, and a null
     * reply returns FALSE before any token or profile data is touched.
     */
    public LoginResponseType validateUserNameAndPassword(HashMap<String, String> mapValues) {
        responseObject = serverCalls.sendDataToServer(context, mapValues, "userLoginEncreption");
        if (responseObject != null) {
            String status = responseObject.optString("status");
            // The license-expired status is only recorded as token error text. The reply is still
            // passed on to saveAccessToken, which returns FALSE unless the reply also carries an
            // access token.
            if (status.equals("Application license expired")) {
                sharedPrefrenceManager.setErrorInToken("Application license expired");
            }
            return saveAccessToken(responseObject, false);
        }
        return LoginResponseType.FALSE;
    }

    /**
     * Entry point for a Google sign-in. It mirrors the password path except that saveAccessToken
     * is told the login came from social media, so it always goes through the social user-id
     * lookup.
     */
    public LoginResponseType googleSignin(HashMap<String, String> mapValues) {
        responseObject = serverCalls.sendDataToServer(context, mapValues, "googleSignin");
        if (responseObject != null) {
            String status = responseObject.optString("status");
            if (status.equals("Application license expired")) {
                sharedPrefrenceManager.setErrorInToken("Application license expired");
            }
            return saveAccessToken(responseObject, true);
        }
        return LoginResponseType.FALSE;
    }

    /**
     * Stores the access token and token type, then picks the next step. A social login, or a
     * password login when the stored Google-login flag is already set, goes through
     * getUserIdGoogleLoginFromServer. Any other login goes straight to getTokenFeaturesFromServer
     * with isFromSocialMedia false. An empty or missing access_token returns FALSE and stores
     * nothing.
     */
    private LoginResponseType saveAccessToken(JSONObject response, Boolean isFromSocialMedia) {
        String accessToken = response.optString("access_token");
        String tokenType = response.optString("token_type");
        response.optString("refresh_token");
        response.optString("scope");
        if (accessToken.length() > 0) {
            sharedPrefrenceManager.setAccessTokenInSP(accessToken);
            sharedPrefrenceManager.setTokenTypeInSP(tokenType);
            if (isFromSocialMedia) {
                return getUserIdGoogleLoginFromServer();
            } else {
                if (sharedPrefrenceManager.getUserGLoginStatusFromKey()) {
                    return getUserIdGoogleLoginFromServer();
                } else {
                    return getTokenFeaturesFromServer(false);
                }
            }
        }
        return LoginResponseType.FALSE;
    }

    /**
     * Looks up the account's user code by sending the email already stored in preferences as the
     * social-login user id, together with the integration id shown below. A null reply returns
     * FALSE.
     */
    private LoginResponseType getUserIdGoogleLoginFromServer() {
        hashMap = new HashMap<>();
        String integrationId = "2";
        String userId = sharedPrefrenceManager.getUserEmailFromKey();
        hashMap.put("socialLoginIntegrationId", integrationId);
        hashMap.put("socialLoginUserId", userId);
        responseObject = serverCalls.sendDataToServer(context, hashMap, "findUserIdSocialLogin");
        if (responseObject != null) {
            return saveUserIdFromGLogin(responseObject);
        }
        return LoginResponseType.FALSE;
    }

    /**
     * Requires a "user" object in the reply. If it is missing, getJSONObject throws and the method
     * returns FALSE. The user code and the Google-login flag are stored only when that object has
     * a "code", but the chain goes on to the features call either way, marked as social.
     */
    private LoginResponseType saveUserIdFromGLogin(JSONObject result) {
        if (result != null) {
            try {
                JSONObject userIdObject = result.getJSONObject("user");
                if (userIdObject.has("code")) {
                    sharedPrefrenceManager.setUserCodeInSP(userIdObject.optString("code"));
                    sharedPrefrenceManager.setUserGLoginStatusInSP(true);
                }
                return getTokenFeaturesFromServer(true);
            } catch (JSONException ex) {
                Logger.e("LoginManager", ex.getMessage());
                return LoginResponseType.FALSE;
            }
        }
        return LoginResponseType.FALSE;
    }


    /**
     * Sends only the isMobielApp flag to the features endpoint. A null reply stops the chain with
     * FALSE.
     */
    private LoginResponseType getTokenFeaturesFromServer(Boolean isFromSocialMedia) {
        hashMap = new HashMap<>();
        hashMap.put("isMobielApp", "true");
        responseObject = serverCalls.sendDataToServer(context, hashMap, "features");
        if (responseObject != null) {
            return saveTokenFeaturesInfo(responseObject, isFromSocialMedia);
        }
        return LoginResponseType.FALSE;

    }

    /**
     * The features reply is not read here. The chain moves straight on to the mobileLogin request,
     * keeping the social flag.
     */
    private LoginResponseType saveTokenFeaturesInfo(JSONObject result, Boolean isFromSocialMedia) {
        return getFeaturesFromServer(isFromSocialMedia);
    }

    /**
     * Requests the full profile with an empty parameter map, relying on the token stored earlier,
     * and passes the reply to saveFeaturesInfo.
     */
    private LoginResponseType getFeaturesFromServer(Boolean isFromSocialMedia) {
        hashMap = new HashMap<>();
        responseObject = serverCalls.sendDataToServer(context, hashMap, "mobileLogin");
        if (responseObject != null) {
            return saveFeaturesInfo(responseObject, isFromSocialMedia);
        }
        return LoginResponseType.FALSE;
    }

    /**
     * Unpacks the profile reply into preferences. It returns TRUE right away for the faculty
     * portal, and WRONG_PORTAL_ID when no known portal id is present. For parent and student
     * portals it moves on to push-token registration only when the reply holds a non-empty
     * arrayOfMobileTranslations. Any exception, such as a missing portalIds, academyLocationIds or
     * admissionDetails array, is logged and gives FALSE, and the fields already written stay
     * stored.
     */
    private LoginResponseType saveFeaturesInfo(JSONObject results, Boolean isFromSocialMedia) {
        ProjectUtils.showLog("LoginManager1",""+results);
        if (results != null) {
            try {
                String userCode = "";
                int portalId = 0;
                int portalIdTemp = 0;

                sharedPrefrenceManager.setPersonIDInSP(results.optInt("personId"));
                sharedPrefrenceManager.setUserIDInSP(results.optInt("userId"));
                sharedPrefrenceManager.setUserFirstNameInSP(ProjectUtils.getCorrectedString(results.optString("firstName")));
                sharedPrefrenceManager.setUserMiddleNameInSP(ProjectUtils.getCorrectedString(results.optString("middleName")));
                sharedPrefrenceManager.setUserLastNameInSP(ProjectUtils.getCorrectedString(results.optString("lastName")));

                String mobileCountryCode = ProjectUtils.getCorrectedString(results.optString("mobileCountryCode"));
                String mobileNumber = ProjectUtils.getCorrectedString(results.optString("mobileNumber"));
                String mobileNo = "";
                // Joins the country code and number with a dash, for example "91" and "98765" give
                // "91-98765". A number without a code is kept alone. A code without a number, or
                // neither value, leaves an empty string.
                if (!mobileCountryCode.equalsIgnoreCase("") && !mobileNumber.equalsIgnoreCase("")) {
                    mobileNo = mobileCountryCode + "-" + mobileNumber;
                } else {
                    if (!mobileCountryCode.equalsIgnoreCase("") && mobileNumber.equalsIgnoreCase("")) {
                        mobileNo = "";
                    } else if (mobileCountryCode.equalsIgnoreCase("") && !mobileNumber.equalsIgnoreCase("")) {
                        mobileNo = mobileNumber;
                    }
                }
                sharedPrefrenceManager.setContact1InSP(mobileNo);

                String phoneCountryCode = ProjectUtils.getCorrectedString(results.optString("phoneCountryCode"));
                String phoneNo = ProjectUtils.getCorrectedString(results.optString("phoneNo"));
                String phoneNoFinal = "";
                // Follows the same joining rule as the mobile number, applied to the landline
                // fields.
                if (!phoneCountryCode.equalsIgnoreCase("") && !phoneNo.equalsIgnoreCase("")) {
                    phoneNoFinal = phoneCountryCode + "-" + phoneNo;
                } else {
                    if (!phoneCountryCode.equalsIgnoreCase("") && phoneNo.equalsIgnoreCase("")) {
                        phoneNoFinal = "";
                    } else if (phoneCountryCode.equalsIgnoreCase("") && !phoneNo.equalsIgnoreCase("")) {
                        phoneNoFinal = phoneNo;
                    }
                }
                sharedPrefrenceManager.setContact2InSP(phoneNoFinal);

                sharedPrefrenceManager.setStudentGenderInSP(ProjectUtils.getCorrectedString(results.optString("genderCSM")));
                sharedPrefrenceManager.setStudentBloodGroupInSP(ProjectUtils.getCorrectedString(results.optString("bloodGroup")));
                sharedPrefrenceManager.setAddressInSP(ProjectUtils.getCorrectedString(results.optString("address")));
                sharedPrefrenceManager.setAcademyTypeInSP(ProjectUtils.getCorrectedString(results.optString("academyType")));

                // The user code from this reply is stored only for non-social logins. For social
                // logins the code saved by saveUserIdFromGLogin is kept, so this value does not
                // overwrite it.
                userCode = results.optString("userCode");
                if(!isFromSocialMedia){
                    sharedPrefrenceManager.setUserCodeInSP(userCode);
                }
                sharedPrefrenceManager.setUserEmailInSP(ProjectUtils.getCorrectedString(results.optString("emailId")));

                ArrayList<Integer> portalIdsArray = new ArrayList<>();
                // portalIdTemp ends up holding the last id read, and the single-id branch below
                // depends on it. For an empty array it stays 0, which leads to WRONG_PORTAL_ID.
                JSONArray jsonArray = results.getJSONArray("portalIds");
                for (int j = 0; j < jsonArray.length(); j++) {
                    portalIdTemp = jsonArray.getInt(j);
                    portalIdsArray.add(portalIdTemp);
                }
                // When there are several ids, 2 wins over 3 or 8, which win over 7 or 9. For
                // example, [7, 3] gives 3 and [9, 2] gives 2. Ids 8 and 9 are folded into 3 and 7,
                // so only 2, 3 or 7 is ever stored.
                if (portalIdsArray.size() > 1) {
                    if (portalIdsArray.contains(2)) {
                        portalId = 2;
                    } else if (portalIdsArray.contains(3) || portalIdsArray.contains(8)) {
                        portalId = 3;
                    } else if (portalIdsArray.contains(7) || portalIdsArray.contains(9)) {
                        portalId = 7;
                    } else {
                        return LoginResponseType.WRONG_PORTAL_ID;
                    }
                } else {
                    if (portalIdTemp == 2) {
                        portalId = 2;
                    } else if (portalIdTemp == 3 || portalIdTemp == 8) {
                        portalId = 3;
                    } else if (portalIdTemp == 7 || portalIdTemp == 9) {
                        portalId = 7;
                    } else {
                        return LoginResponseType.WRONG_PORTAL_ID;
                    }
                }
                sharedPrefrenceManager.setPortalIDInSP(portalId);


                if (portalId == 7) { // 7 == Parent Portal
                    Bundle params1 = new Bundle();
                    params1.putBoolean("Parent", true);
                    firebaseAnalytics.logEvent("PARENT_LOGIN", params1);

                    sharedPrefrenceManager.setIsParentStatusInSP(true);
                    sharedPrefrenceManager.setIsFacultyStatusInSP(false);

                    // Parent details are optional. Without them the parent id, name and code are
                    // not written at all, and the values from any earlier login remain.
                    if (results.has("parentDetails")) {
                        JSONObject parentDetailsJsonObject = results.getJSONObject("parentDetails");
                        sharedPrefrenceManager.setParentPersonIDInSP(parentDetailsJsonObject.optInt("personId"));
                        if (parentDetailsJsonObject.has("userId")) {
                            sharedPrefrenceManager.setParentUserIDInSP(parentDetailsJsonObject.optInt("userId"));
                        }

                        String parentFirstName = "";
                        String parentLastName = "";
                        String parentGeneratedName = "";
                        if (parentDetailsJsonObject.has("firstName")) {
                            parentFirstName = ProjectUtils.getCorrectedString(parentDetailsJsonObject.optString("firstName"));
                        }
                        // The name is first and last name joined by a space, for example "Ana" and
                        // "Ruiz" give "Ana Ruiz". Without a last name only the first name is kept,
                        // which may be empty.
                        if (parentDetailsJsonObject.has("lastName")) {
                            parentLastName = ProjectUtils.getCorrectedString(parentDetailsJsonObject.optString("lastName"));
                            parentGeneratedName = parentFirstName + " " + parentLastName;
                        } else {
                            parentGeneratedName = parentFirstName;
                        }
                        sharedPrefrenceManager.setParentNameInSP(parentGeneratedName);
                        sharedPrefrenceManager.setParentUserCodeInSP(ProjectUtils.getCorrectedString(parentDetailsJsonObject.optString("userCode")));
                    }
                } else if (portalId == 2) {  // 2 == Faculty Portal
                    Bundle params1 = new Bundle();
                    params1.putBoolean("Faculty", true);
                    firebaseAnalytics.logEvent("FACULTY_LOGIN", params1);

                    // The faculty login is marked complete here and the method returns before any
                    // of the student fields, translations, push-token or campus steps below run.
                    sharedPrefrenceManager.setUserLoginStatusInSP(true);
                    sharedPrefrenceManager.setIsFacultyStatusInSP(true);
                    sharedPrefrenceManager.setIsParentStatusInSP(false);
                    return LoginResponseType.TRUE;
                } else {    // 3 == Student Portal
                    Bundle params1 = new Bundle();
                    params1.putBoolean("Student", true);
                    firebaseAnalytics.logEvent("STUDENT_LOGIN", params1);

                    sharedPrefrenceManager.setUserLoginStatusInSP(true);
                    sharedPrefrenceManager.setIsParentStatusInSP(false);
                    sharedPrefrenceManager.setIsFacultyStatusInSP(false);
                }


                sharedPrefrenceManager.setStudentReligionInSP(ProjectUtils.getCorrectedString(results.optString("religion")));
                sharedPrefrenceManager.setDateFormatInSP(ProjectUtils.getCorrectedString(results.optString("academyDateFormat")));
                sharedPrefrenceManager.setTimeFormatInSP(ProjectUtils.getCorrectedString(results.optString("academyTimeFormat")));

                String dob = "";
                // optLong gives 0 when dobLong is missing, and in that case the raw dateOfBirth
                // string is stored instead of a formatted date.
                long dobLong = results.optLong("dobLong");
                if (dobLong != 0) {
                    dob = ProjectUtils.getAcademiaFormatLongDate(dobLong, context);
                } else {
                    dob = ProjectUtils.getCorrectedString(results.optString("dateOfBirth"));
                }
                sharedPrefrenceManager.setDateOfBirthInSP(dob);
                // The currency code from the reply is turned into a display symbol by the utility
                // before it is stored.
                String academyCurrency = ProjectUtils.getCorrectedString(results.optString("academyCurrency"));
                academyCurrency = ProjectUtils.Utils.getCurrencySymbol(academyCurrency);

                // currency fetched
                sharedPrefrenceManager.setCurrencySymbolInSP(academyCurrency);

                String doa = "";
                // The admission date is formatted once and stored as both the date of joining and
                // the date of registration.
                Long doaLong = results.optLong("admissionDate");
                if (doaLong != null) {
                    doa = ProjectUtils.getAcademiaFormatLongDate(doaLong, context);
                }
                sharedPrefrenceManager.setDateOfJoiningInSP(doa);
                sharedPrefrenceManager.setDateOfRegistrationInSP(doa);
                sharedPrefrenceManager.setAdmissionCodeInSP(ProjectUtils.getCorrectedString(results.optString("admissionCode")));


                // This location name may be replaced later by saveBrandCampusDetails when a campus
                // entry matches the stored location id.
                sharedPrefrenceManager.setAcademyLocationNameInSP(ProjectUtils.getCorrectedString(results.optString("academyLocationName")));
                sharedPrefrenceManager.setStudentFathersNameInSP(ProjectUtils.getCorrectedString(results.optString("fatherName")));
                sharedPrefrenceManager.setStudentMothersNameInSP(ProjectUtils.getCorrectedString(results.optString("motherName")));
                sharedPrefrenceManager.setUserImageURLInSP(ProjectUtils.getCorrectedString(results.optString("photoURL")));

                ArrayList<String> academyLocationIdsArray = new ArrayList<>();
                // Each pass stores element 0 as the single location id, so the stored id is always
                // the first entry. The full list is joined without brackets or spaces, for example
                // [10, 12] gives "10,12". An empty array writes no single id.
                JSONArray jsonArray1 = results.getJSONArray("academyLocationIds");
                for (int j = 0; j < jsonArray1.length(); j++) {
                    int in1 = jsonArray1.getInt(0);
                    sharedPrefrenceManager.setAcademyLocationIDInSP(in1);
                    int in2 = jsonArray1.getInt(j);
                    academyLocationIdsArray.add(String.valueOf(in2));
                }
                String academyLocationIds = academyLocationIdsArray.toString().replace("[", "").replace("]", "").replace(", ", ",");
                sharedPrefrenceManager.setAcademyLocationIDsInSP(academyLocationIds);

                // getAdmissionIds stores the comma-joined admission ids, which
                // getChangeBrandCampusFromServer reads back later in the chain.
                JSONArray jsonArray2 = results.getJSONArray("admissionDetails");
                getAdmissionIds(jsonArray2);

                int admissionId = results.optInt("id");
                sharedPrefrenceManager.setAdmissionIDInSP(admissionId);
                sharedPrefrenceManager.setStudentCategoryInSP(ProjectUtils.getCorrectedString(results.optString("studentCategory")));
                sharedPrefrenceManager.setStudentCasteInSP(ProjectUtils.getCorrectedString(results.optString("casteCategory")));


                Integer pro_id = 0;
                // Only the first entry of pastAndPresentProgramList is treated as the present
                // program. If it has no programBatchDetails, pro_id stays 0 and "0" becomes the
                // first program id in the list.
                JSONArray pastAndPresentProgramListArray = results.optJSONArray("pastAndPresentProgramList");
                if (pastAndPresentProgramListArray != null) {
                    if (pastAndPresentProgramListArray.length() > 0) {

                        JSONObject presentProgramBatchJsonObject = pastAndPresentProgramListArray.optJSONObject(0);

                        JSONObject pastProgramBatchJsonObject = presentProgramBatchJsonObject.optJSONObject("programBatchDetails");
                        if (pastProgramBatchJsonObject != null) {
                            int programId = pastProgramBatchJsonObject.optInt("programId");
                            pro_id = programId;

                            String programName = pastProgramBatchJsonObject.optString("programName");
                            int periodId = pastProgramBatchJsonObject.optInt("periodId");
                            String periodName = pastProgramBatchJsonObject.optString("periodName");
                            String periodPrintName = pastProgramBatchJsonObject.optString("periodPrintName");

                            int sectionId = pastProgramBatchJsonObject.optInt("sectionId");
                            int batchId = pastProgramBatchJsonObject.optInt("batchId");
                            String batchName = pastProgramBatchJsonObject.optString("batchName");
                            String batchPrintName = pastProgramBatchJsonObject.optString("batchPrintName");
                            int progBatchSeatTypeId = pastProgramBatchJsonObject.optInt("progBatchSeatTypeId");
                            int programGroupIdInt = pastProgramBatchJsonObject.optInt("programGroupId");


                            // Ids missing from programBatchDetails are stored as 0, because optInt
                            // falls back to 0.
                            sharedPrefrenceManager.setBatchIDInSP(batchId);
                            sharedPrefrenceManager.setProgramIDInSP(programId);
                            sharedPrefrenceManager.setPeriodIDInSP(periodId);
                            sharedPrefrenceManager.setSectionIDInSP(sectionId);
                            sharedPrefrenceManager.setProgramBatchSeatTypeIdInSP(progBatchSeatTypeId);
                            sharedPrefrenceManager.setProgramGroupIdInSP(programGroupIdInt);

                            // Setting all the params in ExamResult_Dto and storing them in Shared Preference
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
                        }
                        // ProgramIds fetching
                        ArrayList<String> programIdsArray = new ArrayList<>();
                        // program id of the present batch is also added
                        programIdsArray.add(String.valueOf(pro_id));
                        // Past program ids are appended after the present one without duplicates.
                        // For example, a present id 5 with past ids 5 and 6 gives "5,6". The list
                        // is stored only when pastProgramBatchDetails exists.
                        JSONArray pastProgramBatchArray = presentProgramBatchJsonObject.optJSONArray("pastProgramBatchDetails");

                        if (pastProgramBatchArray != null) {
                            for (int j = 0; j < pastProgramBatchArray.length(); j++) {
                                JSONObject programBatchJSONObject = pastProgramBatchArray.optJSONObject(j);
                                int programId = programBatchJSONObject.getInt("programId");
                                String temp_pro_id = String.valueOf(programId);
                                if (!programIdsArray.contains(temp_pro_id)) {
                                    programIdsArray.add(temp_pro_id);
                                }
                            }
                            String newProgramIds = programIdsArray.toString().replace("[", "").replace("]", "").replace(", ", ",");
                            sharedPrefrenceManager.setProgramIdsInSP(newProgramIds);
                        }
                    }
                }

                // The three attendance flags are cleared first so that flags from an earlier login
                // do not survive. Only the types listed in this reply end up set.
                JSONArray arrayOfAttendanceTypes = results.optJSONArray("arrayOfAttendanceTypes");
                sharedPrefrenceManager.setIsCompleteDayStatusInSP(false); // resetting it to false
                sharedPrefrenceManager.setIsCourseLevelStatusInSP(false); // resetting it to false
                sharedPrefrenceManager.setIsMultipleSessionStatusInSP(false); // resetting it to false
                if (arrayOfAttendanceTypes != null) {
                    if (arrayOfAttendanceTypes.length() > 0) {
                        for (int j = 0; j < arrayOfAttendanceTypes.length(); j++) {

                            JSONObject attendanceTypesJSONObject = arrayOfAttendanceTypes.optJSONObject(j);
                            if (attendanceTypesJSONObject.has("studentAttendanceType")) {
                                String attendanceType = attendanceTypesJSONObject.getString("studentAttendanceType");
                                switch (attendanceType) {
                                    case "COMPLETE_DAY":
                                        sharedPrefrenceManager.setIsCompleteDayStatusInSP(true);
                                        break;
                                    case "COURSE_LEVEL":
                                        sharedPrefrenceManager.setIsCourseLevelStatusInSP(true);
                                        break;
                                    case "MULTIPLE_SESSION":
                                        sharedPrefrenceManager.setIsMultipleSessionStatusInSP(true);
                                        break;
                                }
                                // Written on every matching entry, so the stored attendance type
                                // is that of the last entry that has one. Unknown types are stored
                                // here without setting any flag.
                                sharedPrefrenceManager.setAttendanceTypeInSP(attendanceType);
                            }
                        }
                        // The count includes entries without a studentAttendanceType. The login
                        // status is set here only when the array is non-empty.
                        sharedPrefrenceManager.setAttendanceTypeCountInSP(arrayOfAttendanceTypes.length());
                        sharedPrefrenceManager.setUserLoginStatusInSP(true);
                    }
                }
                String id = "";
                String keyName = "";
                String defaultValue = "";
                String customerDefineValue = "";
                // Every translation row is collected into listKeys and inserted into the database
                // in one call. The push-token step is reached only from inside this non-empty
                // branch, so a reply without translations falls through to FALSE.
                JSONArray arrayOfMobileTranslations = results.optJSONArray("arrayOfMobileTranslations");
                listKeys = new ArrayList<>();
                if (arrayOfMobileTranslations != null) {
                    if (arrayOfMobileTranslations.length() > 0) {
                        for (int j = 0; j < arrayOfMobileTranslations.length(); j++) {

                            JSONObject arrayOfMobileTranslationsJSONObject = arrayOfMobileTranslations.getJSONObject(j);
                            id = arrayOfMobileTranslationsJSONObject.optString("id");
                            keyName = arrayOfMobileTranslationsJSONObject.optString("keyName");
                            defaultValue = arrayOfMobileTranslationsJSONObject.optString("defaultValue");
                            customerDefineValue = arrayOfMobileTranslationsJSONObject.optString("customerDefineValue");

                            listKeys.add(new TranslationKeys(id, keyName, defaultValue, customerDefineValue));
                        }
                        if (listKeys != null) {
                            if (listKeys.size() > 0) {
                                dbHelper.insertAllTranslation(listKeys);
                            }
                        }
                        return sendFCMTokenToServer();
                    }
                }
            } catch (Exception ex) {
                Logger.e("LoginManager", ex.getMessage());
                ProjectUtils.showLog("LoginManager1",""+ex.getMessage());
            }
        }
        return LoginResponseType.FALSE;
    }

    /**
     * Collects the "id" of each admission entry and stores them comma-joined, for example ids 11
     * and 12 give "11,12". An entry whose id getInt cannot read is logged and skipped, and the
     * remaining entries are still stored.
     */
    private void getAdmissionIds(JSONArray jsonArray) {
        ArrayList<String> admissionIdsArray = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            try {
                int intValue = jsonObject.getInt("id");
                String stringValue = String.valueOf(intValue);
                admissionIdsArray.add(stringValue);
            } catch (JSONException e) {
                Logger.e("LoginManager", e.getMessage());
            }
        }
        String admissionIds = admissionIdsArray.toString().replace("[", "").replace("]", "").replace(", ", ",");
        sharedPrefrenceManager.setAdmissionIDsInSP(admissionIds);
    }


    /**
     * Registers for push messages with an empty parameter map. A null reply returns FALSE.
     */
    private LoginResponseType sendFCMTokenToServer() {
        hashMap = new HashMap<>();
        responseObject = serverCalls.sendDataToServer(context, hashMap, "fcmRegistration");
        if (responseObject != null) {
            return saveFirebaseID(responseObject);
        }
        return LoginResponseType.FALSE;
    }

    /**
     * The reply must contain a firebaseID readable as a long. Otherwise getLong throws, the
     * exception is logged and the chain ends with FALSE.
     */
    private LoginResponseType saveFirebaseID(JSONObject result) {
        ProjectUtils.showLog("LoginManager2",""+result);
        try {
            sharedPrefrenceManager.setFirebaseIDInSP(result.getLong("firebaseID"));
            return getChangeBrandCampusFromServer();
        } catch (Exception ex) {
            Logger.e("LoginManager", ex.getMessage());
            return LoginResponseType.FALSE;
        }
    }

    /**
     * Asks for the first page of brand campus entries for the stored admission ids, starting at 0
     * with at most 25 entries.
     */
    private LoginResponseType getChangeBrandCampusFromServer() {
        hashMap = new HashMap<>();
        String admissionIds = sharedPrefrenceManager.getAdmissionIDsFromKey();
        hashMap.put("admissionIds", admissionIds);
        hashMap.put("page", String.valueOf(1));
        hashMap.put("start", String.valueOf(0));
        hashMap.put("limit", String.valueOf(25));
        responseObject = serverCalls.sendDataToServer(context, hashMap, "changeBrandCampus");
        if (responseObject != null) {
            return saveBrandCampusDetails(responseObject);
        }
        return LoginResponseType.FALSE;
    }

    /**
     * Stores the number of campus entries, then replaces the academy location name with the value
     * of the first entry whose id equals the stored academy location id. A missing array throws
     * inside the try block and gives FALSE. Otherwise the method returns TRUE, which completes the
     * login for parent and student portals.
     */
    private LoginResponseType saveBrandCampusDetails(JSONObject result) {
        ProjectUtils.showLog("LoginManager3",""+result);
        try {
            JSONArray jsonArray = result.optJSONArray("whatever");
            int academyLocationId = sharedPrefrenceManager.getAcademyLocationIDFromKey();
            sharedPrefrenceManager.setBrandCampusCountInSP(jsonArray.length());
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.optJSONObject(j);
                int key = jsonObject.optInt("id");
                String value = jsonObject.optString("value");
                if (academyLocationId == key) {
                    sharedPrefrenceManager.setAcademyLocationNameInSP(value);
                    break;
                }
            }
            return LoginResponseType.TRUE;
        } catch (Exception ex) {
            Logger.e("LoginManager", ex.getMessage());
            return LoginResponseType.FALSE;
        }
    }


}
