/*
 * Wraps several server requests behind methods that each return the response as a string. The
 * constructor reads the stored session values, such as admission ids and person id, once from
 * SharedPrefrenceManager, so an existing instance does not see later changes to those preferences.
 * Each request method builds a fresh parameter map and passes it with an endpoint name to
 * ServiceCalls.sendDataToServer. It then returns the JSON text of the returned object. When no
 * object comes back, callers get the fixed text "Unexpected server error!" instead of null, so
 * they must check for that string.
 */
package com.oblaro.academiaanantu.Networking;

import android.content.Context;

import com.oblaro.academiaanantu.Helpers.Logger;
import com.oblaro.academiaanantu.Manager.BaseClass;
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager;

import java.util.HashMap;

import org.json.JSONObject;

public class APIManager extends BaseClass {

    Context context;
    private ServiceCalls serverCalls;
    /**
     * These working fields are shared by all request methods, and each call replaces them, so they
     * only describe the most recent request.
     */
    private JSONObject responseObject;
    private String responseString;
    private SharedPrefrenceManager sharedPrefrenceManager;
    private HashMap<String, String> hashMap;
    private Integer academyLocationId, studentId, portalId, personId;
    private String admissionIds;
    private Long firebaseID;


    public APIManager(Context context) {
        super(context);
        this.context = context;
        // Starts from the fallback message so the field has a value before any request is made.
        responseString = "Unexpected server error!";
        sharedPrefrenceManager = new SharedPrefrenceManager(context);
        serverCalls = new ServiceCalls();
        academyLocationId = sharedPrefrenceManager.getAcademyLocationIDFromKey();
        studentId = sharedPrefrenceManager.getUserIDFromKey();
        portalId = sharedPrefrenceManager.getPortalIDFromKey();
        admissionIds = sharedPrefrenceManager.getAdmissionIDsFromKey();
        firebaseID = sharedPrefrenceManager.getFirebaseIDFromKey();
        personId = sharedPrefrenceManager.getPersonIDFromKey();
    }


    //MARK:- FORGOT PASSWORD API
    public String getForgotPasswordStatusFromServer(String email) {
        hashMap = new HashMap<>();
        hashMap.put("code", email);

        // The reset is needed because responseString is a field: without it, a null response would
        // return the body of the previous request.
        responseString = "Unexpected server error!";
        responseObject = serverCalls.sendDataToServer(context, hashMap, "forgotPassword");

        // A null result from sendDataToServer leaves the fallback message in place.
        if (responseObject != null) {
            try {
                responseString = responseObject.toString();
            } catch (Exception exception) {
                Logger.e("APIManager", exception.getMessage());
                return "Unexpected server error!";
            }
        }
        return responseString;
    }

    public String getAcademyLocationFromServer() {
        hashMap = new HashMap<>();
        hashMap.put("admissionIds", admissionIds);
        // Paging values are sent as strings because the map only holds strings; this requests page
        // 1, start 0 and limit 25.
        hashMap.put("page", String.valueOf(1));
        hashMap.put("start", String.valueOf(0));
        hashMap.put("limit", String.valueOf(25));

        responseString = "Unexpected server error!";
        responseObject = serverCalls.sendDataToServer(context, hashMap, "changeBrandCampus");

        if (responseObject != null) {
            try {
                responseString = responseObject.toString();
            } catch (Exception exception) {
                Logger.e("APIManager", exception.getMessage());
                return "Unexpected server error!";
            }
        }
        return responseString;
    }

    public String getRemoveProfileFromServer() {
        hashMap = new HashMap<>();
        // personId is a boxed Integer read at construction, so if it is null this line throws
        // NullPointerException before any request is sent.
        hashMap.put("personId", personId.toString());

        responseString = "Unexpected server error!";
        responseObject = serverCalls.sendDataToServer(context, hashMap, "removeProfile");

        if (responseObject != null) {
            try {
                responseString = responseObject.toString();
            } catch (Exception exception) {
                Logger.e("APIManager", exception.getMessage());
                return "Unexpected server error!";
            }
        }
        return responseString;
    }

    public String getUpdateProfilePictureFromServer(String imagePath) {
        hashMap = new HashMap<>();
        hashMap.put("imagePath", imagePath);

        responseString = "Unexpected server error!";
        responseObject = serverCalls.sendDataToServer(context, hashMap, "studentProfilePicture");

        if (responseObject != null) {
            try {
                responseString = responseObject.toString();
            } catch (Exception exception) {
                Logger.e("APIManager", exception.getMessage());
                return "Unexpected server error!";
            }
        }
        return responseString;
    }

    /**
     * Uses the same fallback pattern as the other requests: the result is either the server's JSON
     * text or the fixed error message.
     */
    public String getWithdrawnRequestFromServer(String requestId) {
        hashMap = new HashMap<>();
        hashMap.put("serviceRequestId", requestId);

        responseString = "Unexpected server error!";
        responseObject = serverCalls.sendDataToServer(context, hashMap, "withdrawRequest");

        if (responseObject != null) {
            try {
                responseString = responseObject.toString();
            } catch (Exception exception) {
                Logger.e("APIManager", exception.getMessage());
                return "Unexpected server error!";
            }
        }
        return responseString;
    }
}
