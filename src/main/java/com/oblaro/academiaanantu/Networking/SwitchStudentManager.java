/*
 * Reloads the current student's profile and organization settings into shared preferences through
 * a chain of up to six server requests; each save method calls the next request only after parsing
 * its own response. The order is: associatedStudents, keyed by the parent person ID, stores user
 * ID, code, names and person ID. personalDetails, keyed by that stored user ID, stores contacts,
 * category, caste, gender, religion and birth date. personalDetails2 stores parents' names,
 * address and image path. studentProfilePicture runs only when an image path is present, then
 * dateTimeFormat stores date, time and currency settings, and attendanceType, keyed by the stored
 * academy location ID, stores the attendance type. A null response or any exception ends the chain
 * with false and leaves values saved by earlier steps in place.
 */
package com.oblaro.academiaanantu.Networking;

import android.content.Context;

import com.oblaro.academiaanantu.Helpers.Logger;
import com.oblaro.academiaanantu.Manager.BaseClass;
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager;
import com.oblaro.academiaanantu.Utils.ProjectUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SwitchStudentManager extends BaseClass {

    Context context;
    private SharedPrefrenceManager sharedPrefrenceManager;
    private ServiceCalls serverCalls;
    /**
     * Request parameters; each request method replaces it with a fresh map.
     */
    private HashMap<String, String> hashMap;
    /**
     * Latest server response, overwritten at every step of the chain.
     */
    private JSONObject responseObject;

    public SwitchStudentManager(Context myContext) {
        super(myContext);
        this.context = myContext;
        sharedPrefrenceManager = new SharedPrefrenceManager(context);
        serverCalls = new ServiceCalls();
    }

    /**
     * Entry point of the chain. Returns true only if every step through the attendance type
     * finishes without a null response or an exception.
     */
    public boolean getAssociatedStudentsFromServer() {
        int personId = sharedPrefrenceManager.getParentPersonIDFromKey();

        hashMap = new HashMap<>();
        hashMap.put("personId", String.valueOf(personId));

        responseObject = serverCalls.sendDataToServer(context, hashMap, "associatedStudents");
        if (responseObject != null) {
            return saveAssociatedStudentsInfo(responseObject);
        } else {
            return false;
        }
    }

    /**
     * Only the first element of "whatever" is read; an empty or missing array throws, which the
     * catch below turns into false. Keys absent from that element leave the stored preference
     * unchanged.
     */
    private boolean saveAssociatedStudentsInfo(JSONObject jsonObject) {
        try {
            JSONArray whatever = jsonObject.getJSONArray("whatever");
            JSONObject json = whatever.getJSONObject(0);

            // SAVE TO SHARED PREFERENCE
            if (json.has("id")) {
                int userId = json.optInt("id");
                sharedPrefrenceManager.setUserIDInSP(userId);
            }

            if (json.has("code")) {
                String userCode = json.optString("code");
                // The code is stored only when getUserGLoginStatusFromKey returns false; otherwise
                // the previously stored code is kept.
                if (!sharedPrefrenceManager.getUserGLoginStatusFromKey())
                    sharedPrefrenceManager.setUserCodeInSP(userCode);
            }

            if (json.has("emailId")) {
                String userEmail = json.optString("emailId");
                userEmail = ProjectUtils.getCorrectedString(userEmail);
                sharedPrefrenceManager.setUserEmailInSP(userEmail);
            }

            if (json.has("firstName")) {
                String firstName = json.optString("firstName");
                firstName = ProjectUtils.getCorrectedString(firstName);
                sharedPrefrenceManager.setUserFirstNameInSP(firstName);
            }

            if (json.has("middleName")) {
                String middleName = json.optString("middleName");
                middleName = ProjectUtils.getCorrectedString(middleName);
                sharedPrefrenceManager.setUserMiddleNameInSP(middleName);
            }

            if (json.has("lastName")) {
                String lastName = json.optString("lastName");
                lastName = ProjectUtils.getCorrectedString(lastName);
                sharedPrefrenceManager.setUserLastNameInSP(lastName);
            }

            // Unlike the keys above, "person" is not checked with has. If it is missing,
            // optJSONObject gives null and optInt throws, which the catch turns into false after
            // the earlier values are already saved.
            JSONObject person = json.optJSONObject("person");
            Integer personId = person.optInt("id");
            sharedPrefrenceManager.setPersonIDInSP(personId);

            // Chains to the next request; its result becomes this method's result.
            return getStudentPersonalDetailsFromServer();  //api call 2

        } catch (Exception e) {
            Logger.e("SwitchStudentManager", e.getMessage());
            return false;
        }
    }

    private boolean getStudentPersonalDetailsFromServer() {
        // Reads back the user ID stored from the "id" key in the previous step, so this request
        // depends on that step having run.
        Integer studentId = sharedPrefrenceManager.getUserIDFromKey();

        hashMap = new HashMap<>();
        hashMap.put("studentId", studentId.toString());

        responseObject = serverCalls.sendDataToServer(context, hashMap, "personalDetails");
        if (responseObject != null) {
            return savePersonalDetailsInfo(responseObject);
        } else {
            return false;
        }
    }

    private boolean savePersonalDetailsInfo(JSONObject jsonObject) {
        try {
            // getJSONObject throws when "person" is missing, ending the chain with false.
            JSONObject person = jsonObject.getJSONObject("person");

            // SAVE TO SHARED PREFERENCE
            String mobileCountryCode = person.optString("mobileCountryCode");
            String mobileNumber = person.optString("mobileNumber");
            mobileCountryCode = ProjectUtils.getCorrectedString(mobileCountryCode);
            mobileNumber = ProjectUtils.getCorrectedString(mobileNumber);
            String contact1 = "";
            // Joins code and number with a dash, so "44" and "123456" give "44-123456". A number
            // alone is stored as is, and a code without a number, or neither value, stores "".
            if (!mobileCountryCode.equalsIgnoreCase("") && !mobileNumber.equalsIgnoreCase("")) {
                contact1 = mobileCountryCode + "-" + mobileNumber;
            } else if (!mobileCountryCode.equalsIgnoreCase("") && mobileNumber.equalsIgnoreCase("")) {
                contact1 = "";
            } else if (mobileCountryCode.equalsIgnoreCase("") && !mobileNumber.equalsIgnoreCase("")) {
                contact1 = mobileNumber;
            } else {
                contact1 = "";
            }
            sharedPrefrenceManager.setContact1InSP(contact1);

            String phoneCountryCode = person.optString("phoneCountryCode");
            String phoneNumber = person.optString("phoneNo");
            phoneCountryCode = ProjectUtils.getCorrectedString(phoneCountryCode);
            phoneNumber = ProjectUtils.getCorrectedString(phoneNumber);
            String contact2 = "";
            // Same joining rule for the phoneCountryCode and phoneNo keys, stored as the second
            // contact.
            if (!phoneCountryCode.equalsIgnoreCase("") && !phoneNumber.equalsIgnoreCase("")) {
                contact2 = phoneCountryCode + "-" + phoneNumber;
            } else if (!phoneCountryCode.equalsIgnoreCase("") && phoneNumber.equalsIgnoreCase("")) {
                contact2 = "";
            } else if (phoneCountryCode.equalsIgnoreCase("") && !phoneNumber.equalsIgnoreCase("")) {
                contact2 = phoneNumber;
            } else {
                contact2 = "";
            }
            sharedPrefrenceManager.setContact2InSP(contact2);

            if (person.has("emailId")) {
                String userEmail = person.optString("emailId");
                userEmail = ProjectUtils.getCorrectedString(userEmail);
                sharedPrefrenceManager.setUserEmailInSP(userEmail);
            }

            if (person.has("category")) {
                String category = person.optString("category");
                category = ProjectUtils.getCorrectedString(category);
                sharedPrefrenceManager.setStudentCategoryInSP(category);
            }

            // Caste is cleared to "" when the key is missing or null, so no value from an earlier
            // student survives. Otherwise the nested object's "value" is stored.
            if (person.has("castCategory")) {
                if (!person.isNull("castCategory")) {
                    JSONObject castCategory = person.optJSONObject("castCategory");
                    String caste = castCategory.optString("value");
                    sharedPrefrenceManager.setStudentCasteInSP(caste);
                } else {
                    sharedPrefrenceManager.setStudentCasteInSP("");
                }
            } else {
                sharedPrefrenceManager.setStudentCasteInSP("");
            }

            // genderCSM takes priority over plain "gender". When genderCSM is present but null,
            // nothing is stored and "gender" is not consulted.
            if (person.has("genderCSM")) {
                if (!person.isNull("genderCSM")) {
                    JSONObject genderCSM = person.optJSONObject("genderCSM");
                    String gender = genderCSM.optString("value");
                    sharedPrefrenceManager.setStudentGenderInSP(gender);
                }
            } else {
                if (person.has("gender")) {
                    String gender = person.getString("gender");
                    sharedPrefrenceManager.setStudentGenderInSP(gender);
                }
            }

            if (person.has("bloodGroup")) {
                String bloodGroup = person.optString("bloodGroup");
                sharedPrefrenceManager.setStudentBloodGroupInSP(bloodGroup);
            }

            // Religion is cleared only when the key is present with a null value; a missing key
            // leaves the stored religion unchanged.
            if (person.has("religion")) {
                if (!person.isNull("religion")) {
                    JSONObject religion = person.optJSONObject("religion");
                    String stringReligion = religion.optString("value");
                    sharedPrefrenceManager.setStudentReligionInSP(stringReligion);
                } else {
                    sharedPrefrenceManager.setStudentReligionInSP("");
                }
            }

            // optLong yields 0 when birthDate is missing or not numeric, and 0 selects the
            // dateOfBirth string instead. A nonzero value is formatted by
            // getAcademiaFormatLongDate.
            long birthDate = person.optLong("birthDate");
            String dateOfBirth = "";
            if (birthDate != 0) {
                dateOfBirth = ProjectUtils.getAcademiaFormatLongDate(birthDate, context);
            } else {
                dateOfBirth = person.optString("dateOfBirth");
                dateOfBirth = ProjectUtils.getCorrectedString(dateOfBirth);
            }
            sharedPrefrenceManager.setDateOfBirthInSP(dateOfBirth);

            return getStudentPersonalDetails2FromServer();   //api call 3

        } catch (Exception e) {
            Logger.e("SwitchStudentManager", e.getMessage());
            return false;
        }
    }

    private boolean getStudentPersonalDetails2FromServer() {
        hashMap = new HashMap<>();
        // Asks for page 1 from offset 0 with limit -1; the request carries only these three paging
        // values.
        int page = 1;
        int offset = 0;
        int limit = -1;
        hashMap.put("page", String.valueOf(page));
        hashMap.put("start", String.valueOf(offset));
        hashMap.put("limit", String.valueOf(limit));

        responseObject = serverCalls.sendDataToServer(context, hashMap, "personalDetails2");
        if (responseObject != null) {
            return savePersonalDetails2Info(responseObject);
        } else {
            return false;
        }
    }

    private boolean savePersonalDetails2Info(JSONObject jsonObject) {
        try {
            // optJSONArray gives null when "rows" is missing, and getJSONObject then throws. That
            // case and an empty array both end the chain with false. Only the first row is used.
            JSONArray jsonArray = jsonObject.optJSONArray("rows");
            JSONObject json = jsonArray.getJSONObject(0);

            // SAVE TO SHARED PREFERENCE
            if (json.has("MOTHERS_FULL_NAME")) {
                String mothersName = json.optString("MOTHERS_FULL_NAME");
                sharedPrefrenceManager.setStudentMothersNameInSP(mothersName);
            }

            if (json.has("FATHERS_FULL_NAME")) {
                String fathersName = json.optString("FATHERS_FULL_NAME");
                sharedPrefrenceManager.setStudentFathersNameInSP(fathersName);
            }

            if (json.has("ADDRESS")) {
                String address = json.optString("ADDRESS");
                sharedPrefrenceManager.setAddressInSP(address);
            }

            if (json.has("EMAIL_ID")) {
                String email = json.getString("EMAIL_ID");
                sharedPrefrenceManager.setUserEmailInSP(email);
            }

            // The raw PERSON_IMAGE value is stored first. A non-empty value triggers the picture
            // request, whose response may overwrite it; an empty or missing value goes straight to
            // the date/time format request.
            if (json.has("PERSON_IMAGE")) {
                String imageLong = json.optString("PERSON_IMAGE");
                sharedPrefrenceManager.setUserImageLongInSP(imageLong);
                if (imageLong.length() > 0) {
                    return getUserImageFromServer(json.optString("PERSON_IMAGE"));  //api call 4
                } else {
                    return getDateTimeFormatFromServer();   //api call 5
                }
            } else {
                return getDateTimeFormatFromServer();
            }

        } catch (Exception e) {
            Logger.e("SwitchStudentManager", e.getMessage());
            return false;
        }
    }


    private boolean getUserImageFromServer(String imageLong) {
        hashMap = new HashMap<>();
        hashMap.put("imagePath", imageLong);

        responseObject = serverCalls.sendDataToServer(context, hashMap, "studentProfilePicture");
        if (responseObject != null) {
            return saveUserImageInfo(responseObject);
        } else {
            return false;
        }
    }

    private boolean saveUserImageInfo(JSONObject jsonObject) {
        try {
            // A "value" in the response replaces the image value stored from PERSON_IMAGE. Without
            // it the earlier value stays, and the chain continues either way.
            if (jsonObject.has("value"))
            {
                String value = jsonObject.getString("value");
                sharedPrefrenceManager.setUserImageLongInSP(value);
            }
            return getDateTimeFormatFromServer();

        } catch (Exception e) {
            Logger.e("SwitchStudentManager", e.getMessage());
            return false;
        }
    }


    private boolean getDateTimeFormatFromServer() {

        hashMap = new HashMap<>();
        responseObject = serverCalls.sendDataToServer(context, hashMap, "dateTimeFormat");
        if (responseObject != null) {
            return saveDateTimeFormatInfo(responseObject);
        } else {
            return false;
        }
    }

    private boolean saveDateTimeFormatInfo(JSONObject jsonObject) {
        try {
            // Needs at least two organizationSettings entries; with fewer, or with the array
            // missing, this step throws and the chain stops.
            JSONArray array = jsonObject.optJSONArray("organizationSettings");
            JSONObject firstObject = array.getJSONObject(0);
            JSONObject secondObject = array.getJSONObject(1);

            // SAVE TO SHARED PREFERENCE
            String firstValue = firstObject.getString("value");
            String secondValue = secondObject.getString("value");

            // fieldCode "DF" marks the first entry as the date format, otherwise it is the time format
            JSONObject jsonObjectCode = firstObject.optJSONObject("setting");
            // Only the first entry's fieldCode is checked, and the second entry takes whichever
            // format is left. For example, a first code of "TF" stores the first value as the time
            // format and the second as the date format.
            String code = jsonObjectCode.getString("fieldCode");
            if (code.equals("DF")) {
                sharedPrefrenceManager.setDateFormatInSP(firstValue);
                sharedPrefrenceManager.setTimeFormatInSP(secondValue);
            } else {
                sharedPrefrenceManager.setDateFormatInSP(secondValue);
                sharedPrefrenceManager.setTimeFormatInSP(firstValue);
            }

            //currency
            JSONObject currency = jsonObject.optJSONObject("currency");
            // Currency is optional; without it the stored currency symbol is left as it was.
            if (currency != null) {
                String orgCurrency = currency.optString("code");
                String curSymbol = ProjectUtils.Utils.getCurrencySymbol(orgCurrency);
                sharedPrefrenceManager.setCurrencySymbolInSP(curSymbol);

            }
            return getAttendanceTypeFromServer();   // api call 6

        } catch (Exception e) {
            Logger.e("SwitchStudentManager", e.getMessage());
            return false;
        }
    }


    /**
     * Public, so it can also be called on its own. It reads the academy location ID already in
     * preferences, which no earlier step of this chain sets.
     */
    public boolean getAttendanceTypeFromServer() {
        hashMap = new HashMap<>();
        Integer academyLocationID = sharedPrefrenceManager.getAcademyLocationIDFromKey();
        hashMap.put("academyLocationId", academyLocationID.toString());

        responseObject = serverCalls.sendDataToServer(context, hashMap, "attendanceType");
        if (responseObject != null) {
            return saveAttendanceTypeInfo(responseObject);
        } else {
            return false;
        }
    }

    /**
     * Returns true whenever parsing succeeds, even if neither key is present. A top-level
     * "studentAttendanceType" wins; otherwise the first element of "whatever" is checked.
     */
    public boolean saveAttendanceTypeInfo(JSONObject jsonObject) {
        try {
            if (jsonObject.has("studentAttendanceType")) {
                String strtAttendanceType = jsonObject.getString("studentAttendanceType");
                sharedPrefrenceManager.setAttendanceTypeInSP(strtAttendanceType);
            } else if (jsonObject.has("whatever")) {
                JSONArray whateverArray = jsonObject.getJSONArray("whatever"); //calling index[0] to get the below value
                JSONObject jsonObjectStatus = (JSONObject) whateverArray.get(0);
                if (jsonObjectStatus.has("studentAttendanceType")) {
                    String strtAttendanceType = jsonObjectStatus.getString("studentAttendanceType");
                    sharedPrefrenceManager.setAttendanceTypeInSP(strtAttendanceType);
                    // Only this path, the nested attendance type, also sets the login status to
                    // true.
                    sharedPrefrenceManager.setUserLoginStatusInSP(true);
                }
            }
            return true;

        } catch (Exception e) {
            Logger.e("SwitchStudentManager", e.getMessage());
            return false;
        }

    }
}
