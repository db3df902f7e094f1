/*
 * Wraps one app-private SharedPreferences file behind typed accessors. The by-caller-key block
 * lets screens store strings, booleans, longs, a serialized ExamResult_Dto and JSON lists under
 * names they pick. The session block maps each session value to one private key constant. Both
 * blocks write to the same file, so a caller key equal to a constant's string reads and overwrites
 * that session value. Every write runs its own edit() and apply(), so several setters called in a
 * row are separate changes, not one atomic update.
 */
package com.oblaro.academiaanantu.Manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblaro.academiaanantu.Modules.Exam.Models.ExamResult_Dto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The session store: one SharedPreferences file holding what the login chain saves and the screens
 * read back. A setter and its getter share one key (setUserIDInSP and getUserIDFromKey both use
 * "userID"). Unset values read as "" for text, 0 for numbers (-1 for the firebase id), false for
 * flags.
 */
public class SharedPrefrenceManager {

    /**
     * Name of the backing file. Every manager built with this name sees the same entries, and a
     * different name would start from an empty store.
     */
    private static final String PREFS_NAME = "academia_preferences";

    /**
     * These strings are the keys written to disk. Changing one leaves values saved under the old
     * string unread by the accessors below until deletePreferences clears the file.
     */
    private static final String ACADEMY_LOCATION_ID = "academyLocationID";
    private static final String ACADEMY_LOCATION_IDS = "academyLocationIDs";
    private static final String ACADEMY_LOCATION_NAME = "academyLocationName";
    private static final String ACADEMY_TYPE = "academyType";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String ADDRESS = "address";
    private static final String ADMISSION_CODE = "admissionCode";
    private static final String ADMISSION_ID = "admissionID";
    private static final String ADMISSION_IDS = "admissionIDs";
    private static final String ATTENDANCE_TYPE = "attendanceType";
    private static final String ATTENDANCE_TYPE_COUNT = "attendanceTypeCount";
    private static final String BATCH_ID = "batchID";
    private static final String BRAND_CAMPUS_COUNT = "brandCampusCount";
    private static final String CONTACT1 = "contact1";
    private static final String CONTACT2 = "contact2";
    private static final String CURRENCY_CODE = "currencyCode";
    private static final String CURRENCY_SYMBOL = "currencySymbol";
    private static final String CURRENT_VERSION = "currentVersion";
    private static final String DATE_FORMAT = "dateFormat";
    private static final String DATE_OF_BIRTH = "dateOfBirth";
    private static final String DATE_OF_JOINING = "dateOfJoining";
    private static final String DATE_OF_REGISTRATION = "dateOfRegistration";
    private static final String END_DATE_OF_REGISTRATION = "endDateOfRegistration";
    private static final String ERROR_IN_TOKEN = "errorInToken";
    /**
     * Stored as a long, unlike the int ids here. Reading this key with getInt or getStringValue
     * would throw ClassCastException, because SharedPreferences getters do not convert between
     * stored types.
     */
    private static final String FIREBASE_ID = "firebaseID";
    private static final String FIREBASE_TOKEN = "firebaseToken";
    private static final String IS_COMPLETE_DAY_STATUS = "isCompleteDayStatus";
    private static final String IS_COURSE_LEVEL_STATUS = "isCourseLevelStatus";
    private static final String IS_FACULTY_STATUS = "isFacultyStatus";
    private static final String IS_MULTIPLE_SESSION_STATUS = "isMultipleSessionStatus";
    private static final String IS_PARENT_STATUS = "isParentStatus";
    private static final String NEW_STUDENT = "newStudent";
    private static final String NEXT_PBST_CONFIG_ID = "nextProgramBatchSeatTypeConfigId";
    private static final String NOTIFICATION_COUNTS = "notificationCounts";
    private static final String PARENT_NAME = "parentName";
    private static final String PARENT_PERSON_ID = "parentPersonID";
    private static final String PARENT_USER_CODE = "parentUserCode";
    private static final String PARENT_USER_ID = "parentUserID";
    private static final String PASSWORD = "password";
    private static final String PERIOD_ID = "periodID";
    private static final String PERSON_ID = "personID";
    private static final String PORTAL_ID = "portalID";
    private static final String PROGRAM_BATCH_SEAT_TYPE_ID = "programBatchSeatTypeId";
    private static final String PROGRAM_GROUP_ID = "programGroupId";
    private static final String PROGRAM_ID = "programID";
    private static final String PROGRAM_IDS = "programIds";
    private static final String SECTION_ID = "sectionID";
    private static final String SELECTED_PARENT_PERSON_ID = "selectedParentPersonID";
    private static final String SELECTED_USER_ID = "selectedUserID";
    private static final String STUDENT_BLOOD_GROUP = "studentBloodGroup";
    private static final String STUDENT_CASTE = "studentCaste";
    private static final String STUDENT_CATEGORY = "studentCategory";
    private static final String STUDENT_FATHERS_NAME = "studentFathersName";
    private static final String STUDENT_GENDER = "studentGender";
    private static final String STUDENT_MOTHERS_NAME = "studentMothersName";
    private static final String STUDENT_RELIGION = "studentReligion";
    private static final String SUCCEEDING_PBST_CONFIG_ID = "succeedingProgramBatchSeatTypeConfigId";
    private static final String TIME_FORMAT = "timeFormat";
    private static final String TOKEN_TYPE = "tokenType";
    private static final String USER_CODE = "userCode";
    private static final String USER_EMAIL = "userEmail";
    private static final String USER_FIRST_NAME = "userFirstName";
    private static final String USER_G_LOGIN_STATUS = "userGLoginStatus";
    private static final String USER_ID = "userID";
    private static final String USER_IMAGE_LONG = "userImageLong";
    private static final String USER_IMAGE_URL = "userImageURL";
    private static final String USER_LAST_NAME = "userLastName";
    private static final String USER_LOGIN_STATUS = "userLoginStatus";
    private static final String USER_MIDDLE_NAME = "userMiddleName";
    private static final String USER_NAME = "userName";
    private static final String VA_KEY = "vaKey";
    private static final String VERSION = "version";

    /**
     * Fetched once in the constructor. Android hands out one shared instance per file name within
     * a process, so a write through one manager is seen at once by every other manager.
     */
    private final SharedPreferences preferences;

    /**
     * Needs a non-null Context. Any Context of the app opens the same file, because the name and
     * mode are fixed here.
     */
    public SharedPrefrenceManager(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives "". Passing null to putString removes the key instead of storing null,
     * so this never returns null.
     */
    private String getString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * apply() changes the in-memory value before this returns and writes to disk in the
     * background. A getter called right after therefore already sees the new value.
     */
    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * 0 also means unset, so an id that really is 0 cannot be told apart from one never stored.
     */
    private int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Unset flags read false, so every status flag starts off again after deletePreferences.
     */
    private boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    // ---------------------------------------- by caller key ----------------------------------------

    /** Removes one key, e.g. "selectedPUserName" or "time_in_long". */
    public void clearPreferences(String key) {
        // Removing an absent key does nothing. The next read of a removed key returns its type's
        // default, such as "" or 0.
        preferences.edit().remove(key).apply();
    }

    /** Removes every stored value (logout of a student). */
    public void deletePreferences() {
        // Also wipes the caller-keyed entries, such as the "Id" that DriveMainActivity stores.
        // firebaseID is wiped too, so getFirebaseIDFromKey returns -1 again.
        preferences.edit().clear().apply();
    }

    public boolean getBooleanValue(String key) {
        return getBoolean(key);
    }

    public void setBooleanValue(String key, boolean value) {
        putBoolean(key, value);
    }

    /**
     * Never null, since it goes through getString. Reading a key that holds an int, long or
     * boolean throws ClassCastException.
     */
    public String getStringValue(String key) {
        return getString(key);
    }

    /**
     * Passing null removes the key, so a later getStringValue on it gives "".
     */
    public void setStringValue(String key, String value) {
        putString(key, value);
    }

    /**
     * Unset reads 0. A key that was stored as an int rather than a long throws ClassCastException
     * here.
     */
    public long getTimeInLong(String key) {
        return preferences.getLong(key, 0);
    }

    public void setTimeInLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /** The stored program, batch and period selection, or null when none is stored. */
    public ExamResult_Dto getExamResult_Dto(String key) {
        // Read with a null default, unlike getString. An absent entry then returns null straight
        // away instead of failing to parse "".
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            ExamResult_Dto dto = new ExamResult_Dto();
            dto.setProgramName(optText(object, "programName"));
            dto.setProgramId(optText(object, "programId"));
            dto.setBatch(optText(object, "batch"));
            dto.setBatchPrintName(optText(object, "batchPrintName"));
            dto.setBatchId(optText(object, "batchId"));
            dto.setPeriod(optText(object, "period"));
            dto.setPeriodPrintName(optText(object, "periodPrintName"));
            dto.setPeriodId(optText(object, "periodId"));
            return dto;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * getExamResult_Dto with the same key rebuilds what this writes. dto must not be null, because
     * its getters are called directly.
     */
    public void setExamResult_Dto(String key, ExamResult_Dto dto) {
        try {
            JSONObject object = new JSONObject();
            // orNull stores a null field as JSON null. JSONObject.put with a Java null would
            // remove the name instead of keeping it.
            object.put("programName", orNull(dto.getProgramName()));
            object.put("programId", orNull(dto.getProgramId()));
            object.put("batch", orNull(dto.getBatch()));
            object.put("batchPrintName", orNull(dto.getBatchPrintName()));
            object.put("batchId", orNull(dto.getBatchId()));
            object.put("period", orNull(dto.getPeriod()));
            object.put("periodPrintName", orNull(dto.getPeriodPrintName()));
            object.put("periodId", orNull(dto.getPeriodId()));
            // Reached only after every put succeeded. A failure therefore leaves the previous
            // value under key unchanged.
            putString(key, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static Object orNull(String value) {
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * isNull is true both for JSON null and for an absent name. Without this check, optString
     * would turn a JSON null into the text "null". For example, {"batchId":null} reads back as a
     * null batch id, not "null".
     */
    private static String optText(JSONObject object, String name) {
        return object.isNull(name) ? null : object.optString(name);
    }

    /** The granted module permission ids; empty when none are stored. */
    public ArrayList<Integer> getModulePermissionList(String key) {
        ArrayList<Integer> list = new ArrayList<>();
        try {
            // An absent key parses as "[]" and gives an empty list. A stored "[3,7]" gives [3, 7].
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                // If an element is not a number, the exception ends the loop and the ids read
                // before it are still returned.
                list.add(array.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void setModulePermissionList(String key, ArrayList<Integer> list) {
        // Writes the array text that getModulePermissionList parses. For example, [3, 7] is stored
        // as "[3,7]".
        putString(key, new JSONArray(list).toString());
    }

    /** The stored request ids (a JSON array of strings); empty when none are stored. */
    public ArrayList<String> getRequestIdList(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                // getString turns non-string elements into text, so [5,"a"] reads as ["5", "a"].
                // Stored text that is not a JSON array gives an empty list.
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void setRequestIdList(String key, ArrayList<String> list) {
        putString(key, new JSONArray(list).toString());
    }

    // ---------------------------------------- session values ----------------------------------------

    public int getAcademyLocationIDFromKey() { return getInt(ACADEMY_LOCATION_ID); }
    /**
     * Reads the same key as getAcademyLocationIDFromKey, so the two getters are interchangeable.
     */
    public int getAcademyLocationIDInSP() { return getInt(ACADEMY_LOCATION_ID); }
    public void setAcademyLocationIDInSP(int value) { putInt(ACADEMY_LOCATION_ID, value); }

    public void setAcademyLocationIDsInSP(String value) { putString(ACADEMY_LOCATION_IDS, value); }

    public String getAcademyLocationNameInSP() { return getString(ACADEMY_LOCATION_NAME); }
    public void setAcademyLocationNameInSP(String value) { putString(ACADEMY_LOCATION_NAME, value); }

    public String getAcademyTypeFromKey() { return getString(ACADEMY_TYPE); }
    public void setAcademyTypeInSP(String value) { putString(ACADEMY_TYPE, value); }

    public String getAccessTokenFromKey() { return getString(ACCESS_TOKEN); }
    public void setAccessTokenInSP(String value) { putString(ACCESS_TOKEN, value); }

    public void setAddressInSP(String value) { putString(ADDRESS, value); }

    public void setAdmissionCodeInSP(String value) { putString(ADMISSION_CODE, value); }

    public int getAdmissionIDFromKey() { return getInt(ADMISSION_ID); }
    public void setAdmissionIDInSP(int value) { putInt(ADMISSION_ID, value); }

    /**
     * A text entry, separate from the int admissionID entry read by getAdmissionIDFromKey.
     */
    public String getAdmissionIDsFromKey() { return getString(ADMISSION_IDS); }
    public void setAdmissionIDsInSP(String value) { putString(ADMISSION_IDS, value); }

    public String getAttendanceTypeFromKey() { return getString(ATTENDANCE_TYPE); }
    public void setAttendanceTypeInSP(String value) { putString(ATTENDANCE_TYPE, value); }

    public int getAttendanceTypeCountFromKey() { return getInt(ATTENDANCE_TYPE_COUNT); }
    public void setAttendanceTypeCountInSP(int value) { putInt(ATTENDANCE_TYPE_COUNT, value); }

    /**
     * Separate from the batch, program and period ids inside an ExamResult_Dto, which are kept as
     * text in its JSON under a caller's key.
     */
    public int getBatchIDFromKey() { return getInt(BATCH_ID); }
    public void setBatchIDInSP(int value) { putInt(BATCH_ID, value); }

    public int getBrandCampusCountInSP() { return getInt(BRAND_CAMPUS_COUNT); }
    public void setBrandCampusCountInSP(int value) { putInt(BRAND_CAMPUS_COUNT, value); }

    public String getContact1FromKey() { return getString(CONTACT1); }
    public void setContact1InSP(String value) { putString(CONTACT1, value); }

    public void setContact2InSP(String value) { putString(CONTACT2, value); }

    public String getCurrencyCode() { return getString(CURRENCY_CODE); }
    public void setCurrencyCode(String value) { putString(CURRENCY_CODE, value); }

    public String getCurrencySymbolFromKey() { return getString(CURRENCY_SYMBOL); }
    public void setCurrencySymbolInSP(String value) { putString(CURRENCY_SYMBOL, value); }

    public String getCurrentVersionFromKey() { return getString(CURRENT_VERSION); }
    public void setCurrentVersionSP(String value) { putString(CURRENT_VERSION, value); }

    public String getDateFormatFromKey() { return getString(DATE_FORMAT); }
    public void setDateFormatInSP(String value) { putString(DATE_FORMAT, value); }

    public void setDateOfBirthInSP(String value) { putString(DATE_OF_BIRTH, value); }

    public void setDateOfJoiningInSP(String value) { putString(DATE_OF_JOINING, value); }

    public void setDateOfRegistrationInSP(String value) { putString(DATE_OF_REGISTRATION, value); }

    public String getEndDateOfRegistration() { return getString(END_DATE_OF_REGISTRATION); }
    public void setEndDateOfRegistration(String value) { putString(END_DATE_OF_REGISTRATION, value); }

    public String getErrorInToken() { return getString(ERROR_IN_TOKEN); }
    public void setErrorInToken(String value) { putString(ERROR_IN_TOKEN, value); }

    /** -1 while the device has not been registered for push messages. */
    public long getFirebaseIDFromKey() { return preferences.getLong(FIREBASE_ID, -1); }
    /**
     * Written directly because the value is a long. Storing -1 explicitly reads the same as never
     * storing one.
     */
    public void setFirebaseIDInSP(long value) { preferences.edit().putLong(FIREBASE_ID, value).apply(); }

    public String getFirebaseTokenFromKey() { return getString(FIREBASE_TOKEN); }
    public void setFirebaseTokenInSP(String value) { putString(FIREBASE_TOKEN, value); }

    public boolean getIsCompleteDayStatusFromKey() { return getBoolean(IS_COMPLETE_DAY_STATUS); }
    public void setIsCompleteDayStatusInSP(boolean value) { putBoolean(IS_COMPLETE_DAY_STATUS, value); }

    public boolean getIsCourseLevelStatusFromKey() { return getBoolean(IS_COURSE_LEVEL_STATUS); }
    public void setIsCourseLevelStatusInSP(boolean value) { putBoolean(IS_COURSE_LEVEL_STATUS, value); }

    public boolean getIsFacultyStatusFromKey() { return getBoolean(IS_FACULTY_STATUS); }
    public void setIsFacultyStatusInSP(boolean value) { putBoolean(IS_FACULTY_STATUS, value); }

    public boolean getIsMultipleSessionStatusFromKey() { return getBoolean(IS_MULTIPLE_SESSION_STATUS); }
    public void setIsMultipleSessionStatusInSP(boolean value) { putBoolean(IS_MULTIPLE_SESSION_STATUS, value); }

    public boolean getIsParentStatusFromKey() { return getBoolean(IS_PARENT_STATUS); }
    public void setIsParentStatusInSP(boolean value) { putBoolean(IS_PARENT_STATUS, value); }

    public boolean getNewStudent() { return getBoolean(NEW_STUDENT); }
    public void setNewStudent(boolean value) { putBoolean(NEW_STUDENT, value); }

    /**
     * The next and succeeding config ids are two separate int entries, and each reads 0 until it
     * is set.
     */
    public int getNextProgramBatchSeatTypeConfigId() { return getInt(NEXT_PBST_CONFIG_ID); }
    public void setNextProgramBatchSeatTypeConfigId(int value) { putInt(NEXT_PBST_CONFIG_ID, value); }

    /**
     * Reads 0 after deletePreferences, whatever count was stored before.
     */
    public int getNotificationCountsFromKey() { return getInt(NOTIFICATION_COUNTS); }
    public void setNotificationCountsInSP(int value) { putInt(NOTIFICATION_COUNTS, value); }

    public String getParentNameFromKey() { return getString(PARENT_NAME); }
    public void setParentNameInSP(String value) { putString(PARENT_NAME, value); }

    public int getParentPersonIDFromKey() { return getInt(PARENT_PERSON_ID); }
    public void setParentPersonIDInSP(int value) { putInt(PARENT_PERSON_ID, value); }

    public void setParentUserCodeInSP(String value) { putString(PARENT_USER_CODE, value); }

    public int getParentUserIDFromKey() { return getInt(PARENT_USER_ID); }
    public void setParentUserIDInSP(int value) { putInt(PARENT_USER_ID, value); }

    /**
     * Both password getters read one key. setPasswordInSP(null) removes it, so both then return
     * "".
     */
    public String getPasswordFromKey() { return getString(PASSWORD); }
    public String getPasswordInSP() { return getString(PASSWORD); }
    public void setPasswordInSP(String value) { putString(PASSWORD, value); }

    public int getPeriodIDFromKey() { return getInt(PERIOD_ID); }
    public void setPeriodIDInSP(int value) { putInt(PERIOD_ID, value); }

    public int getPersonIDFromKey() { return getInt(PERSON_ID); }
    public void setPersonIDInSP(int value) { putInt(PERSON_ID, value); }

    public int getPortalIDFromKey() { return getInt(PORTAL_ID); }
    public void setPortalIDInSP(int value) { putInt(PORTAL_ID, value); }

    public int getProgramBatchSeatTypeIdFromKey() { return getInt(PROGRAM_BATCH_SEAT_TYPE_ID); }
    public void setProgramBatchSeatTypeIdInSP(int value) { putInt(PROGRAM_BATCH_SEAT_TYPE_ID, value); }

    public int getProgramGroupIdInSP() { return getInt(PROGRAM_GROUP_ID); }
    public void setProgramGroupIdInSP(int value) { putInt(PROGRAM_GROUP_ID, value); }

    public int getProgramIDFromKey() { return getInt(PROGRAM_ID); }
    public void setProgramIDInSP(int value) { putInt(PROGRAM_ID, value); }

    /**
     * A text entry under "programIds", separate from the int stored under "programID".
     */
    public void setProgramIdsInSP(String value) { putString(PROGRAM_IDS, value); }

    public int getSectionIDFromKey() { return getInt(SECTION_ID); }
    public void setSectionIDInSP(int value) { putInt(SECTION_ID, value); }

    public int getSelectedParentPersonIDFromKey() { return getInt(SELECTED_PARENT_PERSON_ID); }
    /**
     * Same key as getSelectedParentPersonIDFromKey; both return 0 when unset.
     */
    public int getSelectedParentPersonIDInSP() { return getInt(SELECTED_PARENT_PERSON_ID); }
    public void setSelectedParentPersonIDInSP(int value) { putInt(SELECTED_PARENT_PERSON_ID, value); }

    public int getSelectedUserIDFromKey() { return getInt(SELECTED_USER_ID); }
    /**
     * Same key as getSelectedUserIDFromKey, so the two getters always agree.
     */
    public int getSelectedUserIDInSP() { return getInt(SELECTED_USER_ID); }
    public void setSelectedUserIDInSP(int value) { putInt(SELECTED_USER_ID, value); }

    public void setStudentBloodGroupInSP(String value) { putString(STUDENT_BLOOD_GROUP, value); }

    public void setStudentCasteInSP(String value) { putString(STUDENT_CASTE, value); }

    public void setStudentCategoryInSP(String value) { putString(STUDENT_CATEGORY, value); }

    public void setStudentFathersNameInSP(String value) { putString(STUDENT_FATHERS_NAME, value); }

    public void setStudentGenderInSP(String value) { putString(STUDENT_GENDER, value); }

    public void setStudentMothersNameInSP(String value) { putString(STUDENT_MOTHERS_NAME, value); }

    public void setStudentReligionInSP(String value) { putString(STUDENT_RELIGION, value); }

    public int getSucceedingProgramBatchSeatTypeConfigId() { return getInt(SUCCEEDING_PBST_CONFIG_ID); }
    public void setSucceedingProgramBatchSeatTypeConfigId(int value) { putInt(SUCCEEDING_PBST_CONFIG_ID, value); }

    public String getTimeFormatFromKey() { return getString(TIME_FORMAT); }
    public void setTimeFormatInSP(String value) { putString(TIME_FORMAT, value); }

    public String getTokenTypeFromKey() { return getString(TOKEN_TYPE); }
    public void setTokenTypeInSP(String value) { putString(TOKEN_TYPE, value); }

    public String getUserCodeFromKey() { return getString(USER_CODE); }
    public void setUserCodeInSP(String value) { putString(USER_CODE, value); }

    public String getUserEmailFromKey() { return getString(USER_EMAIL); }
    /**
     * Same key as getUserEmailFromKey.
     */
    public String getUserEmailInSP() { return getString(USER_EMAIL); }
    public void setUserEmailInSP(String value) { putString(USER_EMAIL, value); }

    public String getUserFirstNameFromKey() { return getString(USER_FIRST_NAME); }
    public void setUserFirstNameInSP(String value) { putString(USER_FIRST_NAME, value); }

    /**
     * A separate flag from userLoginStatus. Setting one of them never changes the other.
     */
    public boolean getUserGLoginStatusFromKey() { return getBoolean(USER_G_LOGIN_STATUS); }
    public void setUserGLoginStatusInSP(boolean value) { putBoolean(USER_G_LOGIN_STATUS, value); }

    public int getUserIDFromKey() { return getInt(USER_ID); }
    public void setUserIDInSP(int value) { putInt(USER_ID, value); }

    /** The profile image as Base64 text. */
    public String getUserImageLongFromKey() { return getString(USER_IMAGE_LONG); }
    public void setUserImageLongInSP(String value) { putString(USER_IMAGE_LONG, value); }

    public String getUserImageURLFromKey() { return getString(USER_IMAGE_URL); }
    public void setUserImageURLInSP(String value) { putString(USER_IMAGE_URL, value); }

    public String getUserLastNameFromKey() { return getString(USER_LAST_NAME); }
    public void setUserLastNameInSP(String value) { putString(USER_LAST_NAME, value); }

    public boolean getUserLoginStatusFromKey() { return getBoolean(USER_LOGIN_STATUS); }
    public void setUserLoginStatusInSP(boolean value) { putBoolean(USER_LOGIN_STATUS, value); }

    public String getUserMiddleNameFromKey() { return getString(USER_MIDDLE_NAME); }
    public void setUserMiddleNameInSP(String value) { putString(USER_MIDDLE_NAME, value); }

    public String getUserNameFromKey() { return getString(USER_NAME); }
    /**
     * Same key as getUserNameFromKey.
     */
    public String getUserNameInSP() { return getString(USER_NAME); }
    public void setUserNameInSP(String value) { putString(USER_NAME, value); }

    /** Voice assistant key; "" when the assistant is not configured. */
    public String getVaKeyFromKey() { return getString(VA_KEY); }
    /**
     * Writes the same "vaKey" entry that getVaKeyFromKey reads, despite the different capitals in
     * the method names.
     */
    public void setVAKeyInSP(String value) { putString(VA_KEY, value); }

    public String getVersionFromKey() { return getString(VERSION); }
    /**
     * Same key as getVersionFromKey. It is separate from currentVersion, which has its own entry.
     */
    public String getVersionInSP() { return getString(VERSION); }
    public void setVersionInSP(String value) { putString(VERSION, value); }
}
