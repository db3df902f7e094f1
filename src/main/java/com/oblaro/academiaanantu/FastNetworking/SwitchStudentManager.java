/*
 * Refreshes the locally stored profile of a student linked to the logged-in parent by chaining
 * server requests, each started from the success callback of the one before. Each response is
 * parsed and written into SharedPrefrenceManager, and later steps read back values an earlier step
 * stored, such as the student id, student code and academy location id. Starting from
 * getAssociatedStudentsFromServer, the fixed order is: associated students, student record, basic
 * search, optional image download, organization settings, then attendance settings. A failed
 * request or response parse error before the attendance step ends the chain with
 * LoginResponseType.FALSE, while the attendance step reports TRUE whether or not it succeeds.
 */
package com.oblaro.academiaanantu.FastNetworking;

import android.content.Context;

import com.oblaro.academiaanantu.Helpers.Enums.LoginResponseType;
import com.oblaro.academiaanantu.Helpers.Logger;
import com.oblaro.academiaanantu.Manager.BaseClass;
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager;
import com.oblaro.academiaanantu.Utils.ProjectUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes the context to BaseClass and builds one SharedPrefrenceManager and one NetworkCalls in
 * the constructor, which every request in the chain then reuses.
 */
public class SwitchStudentManager extends BaseClass {
    /**
     * Tag for failure logs. Success responses are logged under fixed per-step tags instead,
     * numbered 1 to 6 in chain order.
     */
    private final String TAG = SwitchStudentManager.class.getSimpleName();
    Context mContext;
    private SharedPrefrenceManager sharedPrefrenceManager;
    /**
     * Public, so code outside the class can reach the same NetworkCalls instance the chain uses.
     */
    public NetworkCalls networkCalls;

    public SwitchStudentManager(Context myContext) {
        super(myContext);
        this.mContext = myContext;
        sharedPrefrenceManager = new SharedPrefrenceManager(mContext);
        networkCalls = new NetworkCalls(mContext);
    }

    /**
     * Receives the single outcome of a chain. It gets TRUE once the attendance step answers, and
     * FALSE when an earlier step's request or response parsing fails.
     */
    public interface LoginResponse {
        void requestResult(LoginResponseType type);
    }

    /*get the students associated with the parent and store the first one**/
    public void getAssociatedStudentsFromServer(final LoginResponse loginResponse) {
        // The parent's person id must already be in preferences. It is sent as the personId query
        // parameter of a GET request.
        int parentPersonID = sharedPrefrenceManager.getParentPersonIDFromKey();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("personId", String.valueOf(parentPersonID));
        String METHOD_ASSOCIATED_STUDENTS = "https://portal.campus.example/rest/parent/findAssociatedStudents";
        networkCalls.getResponseWithGetMethod(mContext, METHOD_ASSOCIATED_STUDENTS, false, params, new NetworkCalls.Response() {
            @Override
            public void requestResult(Boolean responseResult, String response_message, String response) {
                if (responseResult) {
                    try {
                        JSONObject jResponse = new JSONObject(response);
                        ProjectUtils.showLog("SwitchStudentManager1", "" + jResponse);
                        // Only the first student in the array is used. A missing key or an empty
                        // array throws here, and the catch below reports FALSE.
                        JSONArray jrScheduleInfoArr = jResponse.getJSONArray("whatever");
                        JSONObject studentDetailsJSON = jrScheduleInfoArr.getJSONObject(0);
                        // Each field is written only when its key is present, so an absent key
                        // leaves the previously stored value in place. The id stored here is the
                        // user id that the next step puts into its URL.
                        if (studentDetailsJSON.has("id"))
                            sharedPrefrenceManager.setUserIDInSP(studentDetailsJSON.optInt("id"));
                        // The code is stored only while getUserGLoginStatusFromKey is false;
                        // otherwise the code already stored is kept. That stored code later fills
                        // the STUDENT_ID search criterion.
                        if (studentDetailsJSON.has("code") && (!sharedPrefrenceManager.getUserGLoginStatusFromKey()))
                            sharedPrefrenceManager.setUserCodeInSP(studentDetailsJSON.optString("code"));
                        if (studentDetailsJSON.has("emailId"))
                            sharedPrefrenceManager.setUserEmailInSP(ProjectUtils.getCorrectedString(studentDetailsJSON.optString("emailId")));
                        if (studentDetailsJSON.has("firstName"))
                            sharedPrefrenceManager.setUserFirstNameInSP(ProjectUtils.getCorrectedString(studentDetailsJSON.optString("firstName")));
                        if (studentDetailsJSON.has("middleName"))
                            sharedPrefrenceManager.setUserMiddleNameInSP(ProjectUtils.getCorrectedString(studentDetailsJSON.optString("middleName")));

                        if (studentDetailsJSON.has("lastName"))
                            sharedPrefrenceManager.setUserLastNameInSP(ProjectUtils.getCorrectedString(studentDetailsJSON.optString("lastName")));

                        // When present, person.id becomes the stored person id. optInt yields 0 if
                        // the nested id is missing.
                        JSONObject job = studentDetailsJSON.optJSONObject("person");
                        if (job != null) {
                            Integer value = job.optInt("id");
                            sharedPrefrenceManager.setPersonIDInSP(value);
                        }

                        // Called only after all writes above, so the next request reads the user
                        // id just stored.
                        getStudentPersonalDetailsFromServer(loginResponse);

                    } catch (Exception e) {

                        // The catch covers JSON errors and any runtime exception from the writes
                        // above. Writes made before the failure stay stored.
                        e.printStackTrace();
                        ProjectUtils.showLog(TAG, "ASSOCIATED_STUDENTS_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);

                    }

                } else {
                    ProjectUtils.showLog(TAG, "ASSOCIATED_STUDENTS_METHOD");
                    // A request that did not succeed ends the chain with FALSE without touching
                    // stored data.
                    loginResponse.requestResult(LoginResponseType.FALSE);
                }
            }
        });
    }


    /*Get Student Personal Details**/
    private void getStudentPersonalDetailsFromServer(final LoginResponse loginResponse) {
        /*student login**/
        int userID = sharedPrefrenceManager.getUserIDFromKey();
        HashMap<String, String> params = new HashMap<String, String>();
        // The user id stored by the previous step becomes the last path segment, for example id 42
        // gives /rest/student/42. No query parameters are sent.
        String METHOD_STUDENT_PERSONAL_DETAILS_SERVICE = "https://portal.campus.example/rest/student/" + userID;
        networkCalls.getResponseWithGetMethod(mContext, METHOD_STUDENT_PERSONAL_DETAILS_SERVICE, false, params, new NetworkCalls.Response() {
            @Override
            public void requestResult(Boolean responseResult, String response_message, String response) {
                if (responseResult) {
                    try {
                        JSONObject jResponse = new JSONObject(response);
                        ProjectUtils.showLog("SwitchStudentManager2", "" + jResponse);

                        // The student's details sit under person. getJSONObject throws if that key
                        // is absent, which reports FALSE.
                        JSONObject studentLoginData = jResponse.getJSONObject("person");

                        // The text check catches JSON null as well as a literal "null", because
                        // optString renders a null value as "null". With mobileNumber "98765" and
                        // mobileCountryCode "91", contact 1 becomes "91-98765"; without a usable
                        // country code it stays "98765".
                        if (studentLoginData.has("mobileNumber") && (!studentLoginData.optString("mobileNumber").equals("null")))
                        {/*Contact 1 - Mobile**/
                            String student_contact1 = studentLoginData.getString("mobileNumber");
                            //check for country code
                            if ((!studentLoginData.has("mobileCountryCode")) || (studentLoginData.optString("mobileCountryCode").equals("null"))) {
                            } else {
                                student_contact1 = studentLoginData.getString("mobileCountryCode") + "-" + student_contact1;
                            }

                            sharedPrefrenceManager.setContact1InSP(student_contact1);

                        } else {
                            // Contact 1 is cleared to an empty string when there is no usable
                            // number, unlike most fields here, which keep their old value.
                            sharedPrefrenceManager.setContact1InSP("");
                        }

                        if (studentLoginData.has("phoneNo") && (!studentLoginData.optString("phoneNo").equals("null"))) {

                            /*Contact 2 - Phone**/

                            String student_contact2 = studentLoginData.getString("phoneNo");
                            //check for area code, then country code
                            if ((!studentLoginData.has("phoneAreaCode")) || (studentLoginData.optString("phoneAreaCode").equals("null"))) {
                                // The country code is considered only when there is no usable area
                                // code, so at most one prefix is added.
                                if ((!studentLoginData.has("phoneCountryCode")) || (studentLoginData.optString("phoneCountryCode").equals("null"))) {
                                } else {
                                    student_contact2 = studentLoginData.getString("phoneCountryCode") + "-" + student_contact2;
                                }
                            } else {
                                // An area code wins over a country code. With phoneAreaCode "22"
                                // and phoneNo "5551234", contact 2 becomes "22-5551234" even if
                                // phoneCountryCode is set.
                                student_contact2 = studentLoginData.getString("phoneAreaCode") + "-" + student_contact2;
                            }

                            sharedPrefrenceManager.setContact2InSP(student_contact2);

                        } else {
                            // Contact 2 is cleared to an empty string when there is no usable
                            // phone number.
                            sharedPrefrenceManager.setContact2InSP("");

                        }


                        //EmailID
                        if (studentLoginData.has("emailId"))
                            sharedPrefrenceManager.setUserEmailInSP(ProjectUtils.getCorrectedString(studentLoginData.getString("emailId")));

                        //category
                        if (studentLoginData.has("category"))
                            sharedPrefrenceManager.setStudentCategoryInSP(ProjectUtils.getCorrectedString(studentLoginData.getString("category")));

                        //Caste
                        if (studentLoginData.has("castCategory")) {
                            // If castCategory is present, the stored caste becomes the object's
                            // value field. A JSON null or a non-object value stores "". An absent
                            // key leaves the old caste in place.
                            if (!studentLoginData.isNull("castCategory")) {
                                JSONObject job = studentLoginData.optJSONObject("castCategory");
                                if (job != null) {
                                    String value = ProjectUtils.getCorrectedString(job.optString("value"));
                                    sharedPrefrenceManager.setStudentCasteInSP(value);
                                } else {
                                    sharedPrefrenceManager.setStudentCasteInSP("");
                                }
                            } else {
                                sharedPrefrenceManager.setStudentCasteInSP("");
                            }
                        }

                        //Gender
                        if (studentLoginData.has("genderCSM")) {
                            // genderCSM takes priority over gender. If genderCSM is present but
                            // null, nothing is stored and the plain gender key is not consulted.
                            if (!studentLoginData.isNull("genderCSM")) {
                                JSONObject job = studentLoginData.optJSONObject("genderCSM");
                                if (job != null) {
                                    String value = ProjectUtils.getCorrectedString(job.optString("value"));
                                    sharedPrefrenceManager.setStudentGenderInSP(value);
                                } else {
                                    sharedPrefrenceManager.setStudentGenderInSP("");
                                }
                            }
                        } else if (studentLoginData.has("gender")) {
                            // This fallback is reached only when genderCSM is absent entirely.
                            sharedPrefrenceManager.setStudentGenderInSP(ProjectUtils.getCorrectedString(studentLoginData.getString("gender")));

                        }

                        //blood group
                        if (studentLoginData.has("bloodGroup"))
                            sharedPrefrenceManager.setStudentBloodGroupInSP(ProjectUtils.getCorrectedString(studentLoginData.optString("bloodGroup")));

                        //religion
                        if (studentLoginData.has("religion")) {
                            // Religion follows the same rules as caste: the object's value field,
                            // "" for null or non-object, and untouched when the key is absent.
                            if (!studentLoginData.isNull("religion")) {
                                JSONObject job = studentLoginData.optJSONObject("religion");
                                if (job != null) {
                                    String value = ProjectUtils.getCorrectedString(job.optString("value"));
                                    sharedPrefrenceManager.setStudentReligionInSP(value);
                                } else {
                                    sharedPrefrenceManager.setStudentReligionInSP("");
                                }
                            } else {
                                sharedPrefrenceManager.setStudentReligionInSP("");

                            }
                        }

                        //dateofBirth
                        if (studentLoginData.has("dateOfBirth"))
                            sharedPrefrenceManager.setDateOfBirthInSP(ProjectUtils.getCorrectedString(studentLoginData.optString("dateOfBirth")));

                        // birthDate is written after dateOfBirth, so when both exist the formatted
                        // birthDate wins. It is read as a long and converted by
                        // getAcademiaFormatLongDate using the context.
                        if (studentLoginData.has("birthDate")) {
                            String dateOfBirth = ProjectUtils.getAcademiaFormatLongDate(studentLoginData.optLong("birthDate"), mContext);
                            sharedPrefrenceManager.setDateOfBirthInSP(dateOfBirth);
                        }
                        // This runs only after the whole record is processed, so any exception
                        // above stops the chain before the next request.
                        getStudentPersonalDetails2FromServer(loginResponse);

                    } catch (Exception e) {

                        e.printStackTrace();
                        ProjectUtils.showLog(TAG, "STUDENT_PERSONAL_DETAILS_SERVICE_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);

                    }

                } else {
                    ProjectUtils.showLog(TAG, "STUDENT_PERSONAL_DETAILS_SERVICE_METHOD");
                    loginResponse.requestResult(LoginResponseType.FALSE);
                }
            }
        });
    }


    /*Get Student Personal Details**/
    public void getStudentPersonalDetails2FromServer(final LoginResponse loginResponse) {
        // This map only supplies values for the query string built below and is not passed to the
        // request itself.
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(1));
        params.put("start", String.valueOf(0));
        params.put("limit", String.valueOf(-1));

        try {
            JSONObject postData = new JSONObject();
            JSONObject searchCriteria1 = new JSONObject();
            JSONObject searchCriteria2 = new JSONObject();
            JSONObject searchCriteria3 = new JSONObject();
            JSONObject searchCriteria4 = new JSONObject();
            // The body asks the STUDENT_LIST configuration for rows that match four criteria, each
            // given as a paramCode plus a paramValues array.
            postData.put("configCode", "STUDENT_LIST");
            searchCriteria1.put("paramCode", "STATUS");
            searchCriteria2.put("paramCode", "ADMISSION_STATUS");
            searchCriteria3.put("paramCode", "STUDENT_ID");
            searchCriteria4.put("paramCode", "ACADEMY_LOCATION_ID");

            // Both values come from preferences. The code may have been set by the first step, and
            // the academy location id must already be stored.
            String std_code = sharedPrefrenceManager.getUserCodeFromKey();
            Integer academy_location_id = sharedPrefrenceManager.getAcademyLocationIDFromKey();

            JSONArray searchCriteriaValue1 = new JSONArray();
            JSONArray searchCriteriaValue2 = new JSONArray();
            JSONArray searchCriteriaValue3 = new JSONArray();
            JSONArray searchCriteriaValue4 = new JSONArray();

            searchCriteriaValue1.put(true);
            searchCriteriaValue2.put(true);
            searchCriteriaValue3.put(std_code);
            // A null location id is still put into the array, because JSONArray.put accepts any
            // object.
            searchCriteriaValue4.put(academy_location_id);

            searchCriteria1.put("paramValues", searchCriteriaValue1);
            searchCriteria2.put("paramValues", searchCriteriaValue2);
            searchCriteria3.put("paramValues", searchCriteriaValue3);
            searchCriteria4.put("paramValues", searchCriteriaValue4);

            // The criteria are sent as STATUS true, ADMISSION_STATUS true, STUDENT_ID code, and
            // ACADEMY_LOCATION_ID location.
            JSONArray search_arr = new JSONArray();
            search_arr.put(searchCriteria1);
            search_arr.put(searchCriteria2);
            search_arr.put(searchCriteria3);
            search_arr.put(searchCriteria4);
            postData.put("searchCriterias", search_arr);


            // The URL resolves to executeBasicSearch?page=1&limit=-1&start=0.
            String METHOD_STUDENT_PERSONAL_DETAILS2_SERVICE = "https://portal.campus.example/rest/cb/executeBasicSearch?"
                    + "page" + "=" + params.get("page")
                    + "&" + "limit" + "=" + params.get("limit")
                    + "&" + "start" + "=" + params.get("start");

            // Unlike the other steps, this one sends the JSON body through a POST request.
            networkCalls.getResponseWithPostJSONObjectMethod(mContext, METHOD_STUDENT_PERSONAL_DETAILS2_SERVICE, false, postData, new NetworkCalls.Response() {
                @Override
                public void requestResult(Boolean responseResult, String response_message, String response) {
                    if (responseResult) {
                        try {
                            JSONObject jResponse = new JSONObject(response);
                            ProjectUtils.showLog("SwitchStudentManager3", "" + jResponse);

                            // If rows is missing, the chain reports FALSE directly. If rows is
                            // empty, getJSONObject(0) throws and the catch reports FALSE. Only the
                            // first row is read.
                            JSONArray studentLoginDataArr = jResponse.optJSONArray("rows");
                            if (studentLoginDataArr != null) {
                                JSONObject studentLoginData = studentLoginDataArr.getJSONObject(0);

                                //Mother Name
                                if (studentLoginData.has("MOTHERS_FULL_NAME"))
                                    sharedPrefrenceManager.setStudentMothersNameInSP(ProjectUtils.getCorrectedString(studentLoginData.optString("MOTHERS_FULL_NAME")));

                                //Father Name
                                if (studentLoginData.has("FATHERS_FULL_NAME"))
                                    sharedPrefrenceManager.setStudentFathersNameInSP(ProjectUtils.getCorrectedString(studentLoginData.optString("FATHERS_FULL_NAME")));

                                // Address and the parent names are stored only when their keys
                                // appear in the row.
                                if (studentLoginData.has("ADDRESS"))
                                    sharedPrefrenceManager.setAddressInSP(ProjectUtils.getCorrectedString(studentLoginData.optString("ADDRESS")));

                                //email
                                if (studentLoginData.has("EMAIL_ID"))
                                    sharedPrefrenceManager.setUserEmailInSP(ProjectUtils.getCorrectedString((studentLoginData.getString("EMAIL_ID"))));

                                //Student Image
                                if (studentLoginData.has("PERSON_IMAGE")) {
                                    // The image path is stored even when empty. Only a non-empty
                                    // path triggers the image download; otherwise the chain goes
                                    // straight to the date-time format step.
                                    String image_url = ProjectUtils.getCorrectedString(studentLoginData.optString("PERSON_IMAGE"));
                                    sharedPrefrenceManager.setUserImageURLInSP(image_url);
                                    if (image_url.length() > 0) {
                                        getUserImageFromServer(image_url, loginResponse);
                                    } else {
                                        getDateTimeFormatFromServer(loginResponse);
                                    }
                                } else {
                                    // With no PERSON_IMAGE key, the stored image path is left
                                    // unchanged and the download is skipped.
                                    getDateTimeFormatFromServer(loginResponse);
                                }
                            } else {
                                loginResponse.requestResult(LoginResponseType.FALSE);
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                            ProjectUtils.showLog(TAG, "STUDENT_PERSONAL_DETAILS2_SERVICE_METHOD");
                            loginResponse.requestResult(LoginResponseType.FALSE);
                        }

                    } else {
                        ProjectUtils.showLog(TAG, "STUDENT_PERSONAL_DETAILS2_SERVICE_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);
                    }
                }
            });

        } catch (JSONException e) {
            // JSONObject.put declares JSONException, so building the body needs this catch. On
            // this path the exception is only logged and no result is passed to loginResponse.
            Logger.e(TAG, e.getMessage());
        }
    }

    /*getting user image from server in base 64 format**/
    private void getUserImageFromServer(String stringForURL, final LoginResponse loginResponse) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The path stored by the previous step is sent as the imagePath query parameter.
        params.put("imagePath", stringForURL);
        String METHOD_STUDENT_PROFILE_PICTURE = "https://portal.campus.example/rest/users/downloadBase64Image";
        networkCalls.getResponseWithGetMethod(mContext, METHOD_STUDENT_PROFILE_PICTURE, false, params, new NetworkCalls.Response() {
            @Override
            public void requestResult(Boolean responseResult, String response_message, String response) {
                if (responseResult) {
                    try {
                        JSONObject jResponse = new JSONObject(response);
                        ProjectUtils.showLog("SwitchStudentManager4", "" + jResponse);

                        // The response must carry a value field; without it getString throws and
                        // the chain reports FALSE. The corrected string is stored as the user
                        // image.
                        sharedPrefrenceManager.setUserImageLongInSP(ProjectUtils.getCorrectedString(jResponse.getString("value")));

                        // After a successful image download, this continues to the same step that
                        // runs when no image path exists.
                        getDateTimeFormatFromServer(loginResponse);

                    } catch (Exception e) {

                        e.printStackTrace();
                        ProjectUtils.showLog(TAG, "STUDENT_PROFILE_PICTURE_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);
                    }

                } else {
                    ProjectUtils.showLog(TAG, "STUDENT_PROFILE_PICTURE_METHOD");
                    loginResponse.requestResult(LoginResponseType.FALSE);
                }
            }
        });
    }

    /*Get the date and time format**/
    public void getDateTimeFormatFromServer(final LoginResponse loginResponse) {
        HashMap<String, String> params = new HashMap<String, String>();
        String METHOD_DATE_TIME_FORMAT = "https://portal.campus.example/rest/organization/findAll";
        networkCalls.getResponseWithGetMethod(mContext, METHOD_DATE_TIME_FORMAT, false, params, new NetworkCalls.Response() {
            @Override
            public void requestResult(Boolean responseResult, String response_message, String response) {
                if (responseResult) {
                    try {
                        JSONObject jResponse = new JSONObject(response);
                        ProjectUtils.showLog("SwitchStudentManager5", "" + jResponse);

                        // At least two settings are required. A missing array reports FALSE, and
                        // fewer than two elements make getJSONObject(1) throw, which also reports
                        // FALSE.
                        JSONArray dateTimeJsonArray = jResponse.optJSONArray("organizationSettings");
                        if (dateTimeJsonArray != null) {

                            JSONObject firstObj = dateTimeJsonArray.getJSONObject(0);
                            JSONObject secondObj = dateTimeJsonArray.getJSONObject(1);
                            String str_vlue = firstObj.getString("value");
                            String str_formatvlue = secondObj.getString("value");


                            // the first setting holds the date format when its field code is "DF"
                            JSONObject firstObj2 = firstObj.optJSONObject("setting");
                            // If the first setting has no setting object, firstObj2 is null and
                            // the call throws, which the catch turns into FALSE.
                            String str2 = firstObj2.getString("fieldCode");
                            // The first two values are assigned by the first field code. With
                            // settings [("DF", "dd/MM/yyyy"), (other, "HH:mm")], the date format
                            // becomes "dd/MM/yyyy" and the time format "HH:mm". Any other first
                            // code swaps the two.
                            if (str2.equals("DF")) {
                                sharedPrefrenceManager.setDateFormatInSP(str_vlue);
                                sharedPrefrenceManager.setTimeFormatInSP(str_formatvlue);
                            } else {
                                sharedPrefrenceManager.setDateFormatInSP(str_formatvlue);
                                sharedPrefrenceManager.setTimeFormatInSP(str_vlue);

                            }

                            // Currency is optional. When present, its code is turned into a symbol
                            // by getCurrencySymbol and stored; otherwise the old symbol stays.
                            JSONObject job = jResponse.optJSONObject("currency");
                            if (job != null) {
                                String value = ProjectUtils.Utils.getCurrencySymbol(job.optString("code"));
                                sharedPrefrenceManager.setCurrencySymbolInSP(value);
                            }

                            getAttendanceTypeFromServer(loginResponse);
                        } else {
                            ProjectUtils.showLog(TAG, "DATE_TIME_FORMAT_METHOD");
                            loginResponse.requestResult(LoginResponseType.FALSE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        ProjectUtils.showLog(TAG, "DATE_TIME_FORMAT_METHOD");
                        loginResponse.requestResult(LoginResponseType.FALSE);
                    }
                } else {
                    ProjectUtils.showLog(TAG, "DATE_TIME_FORMAT_METHOD");
                    loginResponse.requestResult(LoginResponseType.FALSE);
                }
            }
        });

    }

    /*Get attendance type from server**/
    public void getAttendanceTypeFromServer(final LoginResponse loginResponse) {

        // The academy location id from preferences is sent as the academyLocatonId query
        // parameter.
        int acdmcyLocID = sharedPrefrenceManager.getAcademyLocationIDFromKey();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("academyLocatonId", String.valueOf(acdmcyLocID));
        String METHOD_ATTENDANCE_TYPE = "https://portal.campus.example/rest/attendanceALSetting/findByAcademyLocationId";
        networkCalls.getResponseWithGetMethod(mContext, METHOD_ATTENDANCE_TYPE, false, params, new NetworkCalls.Response() {
            @Override
            public void requestResult(Boolean responseResult, String response_message, String response) {
                if (responseResult) {
                    try {
                        JSONObject jResponse = new JSONObject(response);
                        ProjectUtils.showLog("SwitchStudentManager6", "" + jResponse);

                        // All three attendance flags are cleared on both branches. When
                        // whetherCheckedIn is present, nothing else is read or stored.
                        if (jResponse.has("whetherCheckedIn")) {
                            sharedPrefrenceManager.setIsCompleteDayStatusInSP(false);
                            sharedPrefrenceManager.setIsCourseLevelStatusInSP(false);
                            sharedPrefrenceManager.setIsMultipleSessionStatusInSP(false);
                        } else {
                            sharedPrefrenceManager.setIsCompleteDayStatusInSP(false);
                            sharedPrefrenceManager.setIsCourseLevelStatusInSP(false);
                            sharedPrefrenceManager.setIsMultipleSessionStatusInSP(false);

                            // A single top-level type sets at most one flag. An unrecognised value
                            // leaves all three flags false but is still stored as the attendance
                            // type, with a count of 0.
                            if (jResponse.has("studentAttendanceType")) {
                                String studentAttendanceType = jResponse.getString("studentAttendanceType");
                                switch (studentAttendanceType) {
                                    case "COURSE_LEVEL":
                                        sharedPrefrenceManager.setIsCourseLevelStatusInSP(true);
                                        break;
                                    case "COMPLETE_DAY":
                                        sharedPrefrenceManager.setIsCompleteDayStatusInSP(true);
                                        break;
                                    case "MULTIPLE_SESSION":
                                        sharedPrefrenceManager.setIsMultipleSessionStatusInSP(true);
                                        break;
                                }
                                sharedPrefrenceManager.setAttendanceTypeInSP(studentAttendanceType);
                                sharedPrefrenceManager.setAttendanceTypeCountInSP(0);
                            } else if (jResponse.has("whatever")) {
                                JSONArray dateTimeJsonArray = jResponse.getJSONArray("whatever");
                                for (int i = 0; i < dateTimeJsonArray.length(); i++) {
                                    // The cast assumes every element is an object. Any other
                                    // element throws, and the catch below still reports TRUE.
                                    JSONObject dateTimeJSON = (JSONObject) dateTimeJsonArray.get(i);
                                    if (dateTimeJSON.has("studentAttendanceType")) {
                                        String studentAttendanceType = dateTimeJSON.getString("studentAttendanceType");
                                        switch (studentAttendanceType) {
                                            case "COURSE_LEVEL":
                                                sharedPrefrenceManager.setIsCourseLevelStatusInSP(true);
                                                break;
                                            case "COMPLETE_DAY":
                                                sharedPrefrenceManager.setIsCompleteDayStatusInSP(true);
                                                break;
                                            case "MULTIPLE_SESSION":
                                                sharedPrefrenceManager.setIsMultipleSessionStatusInSP(true);
                                                break;
                                        }
                                        // Each matching element overwrites the stored type, so the
                                        // last element that carries studentAttendanceType decides
                                        // it.
                                        sharedPrefrenceManager.setAttendanceTypeInSP(studentAttendanceType);
                                    }
                                }
                                // The count is the full array length, including elements without
                                // studentAttendanceType, so two elements where only one has a type
                                // still store 2.
                                sharedPrefrenceManager.setAttendanceTypeCountInSP(dateTimeJsonArray.length());
                                // The login status is set to true only on this array branch.
                                sharedPrefrenceManager.setUserLoginStatusInSP(true);
                            }
                        }
                        // Reported once whichever branch ran, including when the response had none
                        // of the expected keys.
                        loginResponse.requestResult(LoginResponseType.TRUE);

                    } catch (Exception e) {

                        e.printStackTrace();
                        ProjectUtils.showLog(TAG, "STUDENT_ATTENDANCE_TYPE_METHOD");
                        // A parse error in this last step still reports TRUE, leaving any flags
                        // and values written before the error in place.
                        loginResponse.requestResult(LoginResponseType.TRUE);
                    }
                } else {
                    ProjectUtils.showLog(TAG, "STUDENT_ATTENDANCE_TYPE_METHOD");
                    // A failed attendance request also reports TRUE, so the data stored by the
                    // earlier steps is kept and the stored attendance settings are left unchanged.
                    loginResponse.requestResult(LoginResponseType.TRUE);
                }
            }
        });
    }

}
