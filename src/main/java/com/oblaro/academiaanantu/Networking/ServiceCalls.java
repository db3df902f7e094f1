/*
 * sendDataToServer turns a callFor key into a URL through PATHS and form-encodes the parameter
 * map. It then either posts the map as a body or appends it as a query, and sends the request over
 * HttpURLConnection. Everything from encoding to parsing sits in one try, so a timeout, an
 * unreachable host or a parse error all end in a logged null. No state is kept between calls
 * besides the static PATHS table; the access token is read anew each time, so a newly stored token
 * applies to the next call.
 */
package com.oblaro.academiaanantu.Networking;

import android.content.Context;

import com.oblaro.academiaanantu.FastNetworking.APIUtils;
import com.oblaro.academiaanantu.Helpers.Logger;
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The old stack's blocking calls, run off the main thread: each callFor key names an APIUtils
 * path on the server. The two token keys post a form without the Authorization header; the others
 * send a GET with the map as query parameters and the stored token. The reply is parsed as JSON,
 * or null when no reply came or it was not JSON.
 */
public class ServiceCalls {

    private static final String BASE_URL = "https://portal.example/";
    /**
     * Filled once in the static block and only read afterwards; two keys share the login path.
     */
    private static final Map<String, String> PATHS = new HashMap<>();

    static {
        PATHS.put("userLoginEncreption", APIUtils.LOGIN_SERVICE_METHOD);
        PATHS.put("googleSignin", APIUtils.LOGIN_SERVICE_METHOD);
        PATHS.put("findUserIdSocialLogin", APIUtils.FIND_USERID_SOCIAL_LOGIN_METHOD);
        PATHS.put("features", APIUtils.FEATURES_SERVICE_METHOD);
        PATHS.put("mobileLogin", "rest/authentication/mobileLogin");
        PATHS.put("fcmRegistration", APIUtils.FCM_REGISTRATION_METHOD);
        PATHS.put("associatedStudents", APIUtils.ASSOCIATED_STUDENTS_METHOD);
        PATHS.put("personalDetails", APIUtils.STUDENT_PERSONAL_DETAILS_SERVICE_METHOD);
        PATHS.put("personalDetails2", APIUtils.STUDENT_PERSONAL_DETAILS2_SERVICE_METHOD);
        PATHS.put("studentProfilePicture", APIUtils.STUDENT_PROFILE_PICTURE_METHOD);
        PATHS.put("dateTimeFormat", APIUtils.DATE_TIME_FORMAT_METHOD);
        PATHS.put("attendanceType", APIUtils.STUDENT_ATTENDANCE_TYPE_METHOD);
        PATHS.put("forgotPassword", APIUtils.FORGOT_PASSWORD_METHOD);
        PATHS.put("changeBrandCampus", APIUtils.CHANGE_BRAND_CAMPUS_METHOD);
        PATHS.put("removeProfile", APIUtils.REMOVE_PROFILE_METHOD);
        PATHS.put("withdrawRequest", APIUtils.MY_REQUEST_WITHDRAWN_REQUEST_METHOD);
    }

    public JSONObject sendDataToServer(Context context, HashMap<String, String> params, String callFor) {
        // Only these two keys are token calls; their map is sent as the POST body instead of as
        // the query.
        boolean tokenCall = callFor.equals("userLoginEncreption") || callFor.equals("googleSignin");
        try {
            // Each pair is form-encoded in UTF-8, so {"q":"a b&c"} becomes q=a+b%26c. HashMap
            // order is not fixed, so parameter order may vary, and a null value is sent as the
            // text null.
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            String url = BASE_URL + PATHS.get(callFor);
            // A GET gets "?" appended even when the query is empty.
            HttpURLConnection connection = (HttpURLConnection) new URL(tokenCall ? url : url + "?" + query).openConnection();
            // The same APIUtils limit bounds both connecting and reading; HttpURLConnection takes
            // it in milliseconds.
            connection.setConnectTimeout(APIUtils.SESSION_TIME_OUT);
            connection.setReadTimeout(APIUtils.SESSION_TIME_OUT);
            if (tokenCall) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.toString().getBytes("UTF-8"));
                }
            } else {
                SharedPrefrenceManager sharedPrefrenceManager = new SharedPrefrenceManager(context);
                // Token type and access token from SharedPrefrenceManager, joined by one space,
                // are read fresh on every call.
                connection.setRequestProperty("Authorization", sharedPrefrenceManager.getTokenTypeFromKey() + " " + sharedPrefrenceManager.getAccessTokenFromKey());
            }
            // A status of 400 or above reads the error stream, so an error reply's JSON is still
            // returned; with no error stream the body stays empty, the parse fails and null comes
            // back.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                // Copies until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                in.close();
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            Logger.e("ServiceCalls", callFor + ": " + e.getMessage());
            return null;
        }
    }
}
