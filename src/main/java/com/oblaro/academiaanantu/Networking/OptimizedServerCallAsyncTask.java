/*
 * Runs one of several server requests off the main thread and hands the outcome back to the
 * listener on the UI thread; the request is chosen by the callFor string given to the constructor.
 * doInBackground fills one of two fields: returnResponse holds the string returned by the
 * APIManager calls, and returnResult holds "true" or "false" from the switch-student and login
 * managers. onPostExecute then packs both fields and callFor into a map for onTaskComplete. These
 * instance fields carry the state between the two phases, so the result argument is not the only
 * output.
 */
package com.oblaro.academiaanantu.Networking;

import android.content.Context;
import android.os.AsyncTask;

import com.oblaro.academiaanantu.Interfaces.AsyncTaskCompleteListener;

import java.util.HashMap;

public class OptimizedServerCallAsyncTask extends AsyncTask<String, Void, String> {

    Context context;
    private AsyncTaskCompleteListener callback;
    private String callFor;
    /**
     * Starts empty, so the callback map gets "" rather than null for cases that only set
     * returnResult, such as "switchStudent" or the login cases.
     */
    private String returnResponse = "";
    /**
     * Stays null for the APIManager cases; only the switchStudent and login cases set it, to
     * "true" or "false".
     */
    private String returnResult;

    private APIManager apiManager;
    private LoginManager loginManager;
    private LoginManager2 loginManager2;
    private SwitchStudentManager switchStudentManager;

    /**
     * All four managers are built here whichever callFor is used. An unrecognised callFor matches
     * no case, so the callback receives returnResponse "" and returnResult null.
     */
    public OptimizedServerCallAsyncTask(Context myContext, AsyncTaskCompleteListener callback, String callForValue) {
        this.context = myContext;
        this.callback = callback;
        this.callFor = callForValue;
        apiManager = new APIManager(context);
        loginManager = new LoginManager(context);
        loginManager2 = new LoginManager2(context);
        switchStudentManager = new SwitchStudentManager(context);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Each case reads a fixed number of params positions. For example, "googleSignin" needs
        // seven strings in this order: username, password, grant_type, client_id, client_secret,
        // portal_code, googleAccessToken. Passing fewer throws ArrayIndexOutOfBoundsException on
        // the background thread.
        switch (callFor) {
            case "studentProfilePicture":
                returnResponse = apiManager.getUpdateProfilePictureFromServer(params[0]);
                break;

            case "removeProfile":
                returnResponse = apiManager.getRemoveProfileFromServer();
                break;

            case "switchStudent":
                // Runs the whole chained SwitchStudentManager sequence synchronously; only its
                // boolean outcome is kept, as a string.
                boolean isConnected = switchStudentManager.getAssociatedStudentsFromServer();
                if (isConnected == true)
                    returnResult = "true";
                else
                    returnResult = "false";
                break;

            case "withdrawRequest":
                returnResponse = apiManager.getWithdrawnRequestFromServer(params[0]);
                break;

            case "changeBrandCampus":
                returnResponse = apiManager.getAcademyLocationFromServer();
                break;

            case "forgotPassword":
                returnResponse = apiManager.getForgotPasswordStatusFromServer(params[0]);
                break;

            case "userLoginEncreption":
                // Positional params 0 to 4 become named map entries, so execute must be given at
                // least five strings in this order.
                HashMap<String, String> mHash = new HashMap<String, String>();
                mHash.put("username", params[0]);
                mHash.put("password", params[1]);
                mHash.put("grant_type", params[2]);
                mHash.put("client_id", params[3]);
                mHash.put("client_secret", params[4]);
                boolean isMobUserName = loginManager2.validateUserNameAndPassword(mHash);
                if (isMobUserName == true) {

                    returnResult = "true";
                } else {
                    returnResult = "false";
                }
                break;
            case "googleSignin":
                HashMap<String, String> googleSingin = new HashMap<String, String>();
                googleSingin.put("username", params[0]);
                googleSingin.put("password", params[1]);
                googleSingin.put("grant_type", params[2]);
                googleSingin.put("client_id", params[3]);
                googleSingin.put("client_secret", params[4]);
                googleSingin.put("portal_code", params[5]);
                googleSingin.put("googleAccessToken", params[6]);

                boolean success = loginManager2.googleSignin(googleSingin);

                if (success == true) {
                    returnResult = "true";
                } else {
                    returnResult = "false";
                }
                break;

        }

        // Returned even for cases that set only returnResult, so result in onPostExecute can be ""
        // while the real outcome is in returnResult.
        return returnResponse;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The three keys let a single listener tell which request finished and read whichever
        // field that request filled.
        HashMap<String, String> returnMap = new HashMap<String, String>();
        returnMap.put("returnResponse", returnResponse);
        returnMap.put("returnResult", returnResult);
        returnMap.put("callFor", callFor);

        callback.onTaskComplete(returnMap);
    }
}
