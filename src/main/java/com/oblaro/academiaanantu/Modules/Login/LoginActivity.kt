/*
 * Runs the sign-in screen: it prefills saved credentials, shows build, app-version and instance
 * labels, checks for a newer app version, and lets the user log in with a username and password,
 * with Google, or ask for a forgotten password. Password login can run a version check first. It
 * then RSA-encrypts the password and sends it through LoginManager or through an
 * OptimizedServerCallAsyncTask, whose result comes back in onTaskComplete keyed by a call name. On
 * success the three label texts are saved as one version string, and the user goes to the faculty
 * screen or the dashboard depending on a stored faculty flag. A progress dialog is shown before
 * each network call, and every outcome branch has to hide it again.
 */
package com.oblaro.academiaanantu.Modules.Login

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.oblaro.academiaanantu.FacultyMainActivity
import com.oblaro.academiaanantu.FastNetworking.LoginManager
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.Enums.LoginResponseType
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.Dashboard.UpdateActivity
import com.oblaro.academiaanantu.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ConnectionDetector
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.Utils.RSAEncryption
import com.oblaro.academiaanantu.Utils.Version
import com.oblaro.academiaanantu.databinding.ActivityLoginBinding
import java.io.BufferedReader
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.json.JSONException
import org.json.JSONObject
import org.w3c.dom.Element
import org.xml.sax.InputSource

/**
 * Login screen built on BaseActivity, which supplies sharedPrefrenceManager, translationManager,
 * the dialog helpers and the Google sign-in client used below. It acts as its own click listener
 * and as the receiver of async task results.
 */
class LoginActivity : BaseActivity() {
    /**
     * Set in onCreate and dereferenced with !! everywhere, including inside network callbacks, so
     * every method here assumes onCreate has already run.
     */
    var binding: ActivityLoginBinding?= null
    /**
     * Starts false to match the masked field; only showHidePassword flips it.
     */
    private var isPasswordShown = false
    private var mContext : Context?=null
    /**
     * userName and password are reused as scratch values. They hold the saved values in
     * Initialize, then the trimmed field text, then the RSA-encrypted password that is sent, and
     * finally the raw field text that is saved after a successful login.
     */
    private var userName = ""
    private var password = ""
    /**
     * Filled by appVersion() from the package versionName once the build info request succeeds;
     * otherwise it stays empty.
     */
    var appVersion: String = ""
    /**
     * Created in onCreate with this activity as its context, and used only on the Flags.NEW_LOGIN
     * paths.
     */
    var loginManager : LoginManager?=null

    private
    val TAG = "LoginActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")

        mContext=this

        loginManager = LoginManager(mContext)
        // Initialize may already start the dashboard and finish this activity when a saved login
        // exists. onCreate still goes on to fetch the push token and start the content requests.
        Initialize()
        fetchFirebaseDeviceToken()
        populateContent()
    }

    private fun Initialize() {
        // Previously saved credentials are written into the fields only when they are non-empty,
        // so an empty saved value leaves the layout's own text in place.
        userName = sharedPrefrenceManager.userNameFromKey
        password = sharedPrefrenceManager.passwordFromKey

        if (!userName.equals("",true))
            binding!!.etUsername.setText(userName)
        if(!password.equals("",true))
            binding!!.etPassword.setText(password)

        // Every click goes to the onClick override below, which dispatches on the view id.
        binding!!.btnLogin.setOnClickListener(this)
        binding!!.btnForgotPassword.setOnClickListener(this)
        binding!!.btnGoogle.setOnClickListener(this)
        binding!!.ivHideShowPassword.setOnClickListener(this)


        // A stored logged-in flag skips the form entirely; goToDashboard finishes this activity,
        // so it is not left on the back stack.
        if (sharedPrefrenceManager.userLoginStatusFromKey) {
            goToDashboard()
        }

        binding!!.etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Runs after every edit of the password field, including the setText done above for a
            // saved password.
            override fun afterTextChanged(editable: Editable) {
                // Prevent space from being typed in the password field
                ProjectUtils.hideSpace(editable, binding!!.etPassword)
            }
        })
    }

    /**
     * The token arrives asynchronously. A failed task returns without touching the stored token,
     * so whatever value was saved earlier is kept. The log line records only that a token arrived,
     * not the token itself.
     */
    private fun fetchFirebaseDeviceToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@OnCompleteListener
            }
            // Get new FCM registration token
            val deviceToken = task.result
            Log.e("FCM Token: ", "received")
            sharedPrefrenceManager.setFirebaseTokenInSP(deviceToken)
        })
    }

    /**
     * The startup version check runs only when Flags.CHECK_VERSION is set. The build-info labels
     * and the Google button state are always requested.
     */
    private fun populateContent() {
        if (Flags.CHECK_VERSION)
            populateLatestVersion()
        populateVersionsData()
        populateGoogleSignInContent()
    }

    /**
     * Startup version check. Unlike populateLatestVersionLogin, it ignores isForceUpdate and opens
     * the update screen whenever the installed version is older, but it does not block the form.
     */
    private fun populateLatestVersion() {
        val service = NetworkCalls(mContext)
        val hmForLoginPara = HashMap<String, String>()
        hmForLoginPara["platform"] = "android"

        service.getResponseWithGetMethodWithoutHeader(mContext, "https://portal.university.example/rest/userAccountResource/findByPlatform", false, hmForLoginPara)
        { status, message, response ->
            if (status) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    if (jsonObject.has("latestVersion")) {
                        val latestVersion = jsonObject.optString("latestVersion")
                        val info = packageManager.getPackageInfo(packageName, 0)
                        val currentVersion = info.versionName
                        val current = Version(currentVersion)
                        val latest = Version(latestVersion)
                        // Relies on Version.compareTo returning exactly -1 for an older installed
                        // version. For example, installed 1.9 against latest 2.0 opens
                        // UpdateActivity, while equal or newer versions do nothing.
                        if (current.compareTo(latest) == -1) {
                            showUpdatePopUp(jsonObject)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    this.showAlertDialog2(this, translationManager.INFORMATION_TITLE_KEY, getString(R.string.versioning_api_data_not_set))
                }
            } else {
                ProjectUtils.showLog(TAG, message)
                this.showAlertDialog2(this, translationManager.INFORMATION_TITLE_KEY, message)
            }
        }
    }

    private fun populateVersionsData() {
        // The progress dialog opened here is closed in both onResponse and onError.
        showProgressDialog(this)

        AndroidNetworking.get("https://portal.university.example/buildInfo.xml")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(object : StringRequestListener {
                    override fun onResponse(response: String) {
                        hideProgressDialog()
                        val buf = BufferedReader(StringReader(response))
                        val inputSource = InputSource(buf)
                        try {
                            val factory = DocumentBuilderFactory.newInstance()
                            val builder = factory.newDocumentBuilder()
                            val document = builder.parse(inputSource)
                            document.documentElement.normalize()
                            // Every buildInfo element writes the same label, so when there are
                            // several, the text from the last one processed is what stays on
                            // screen.
                            val nList = document.getElementsByTagName("buildInfo")
                            var k = 0
                            while (k < nList.length) {
                                val nNode = nList.item(k)
                                val eElement = nNode as Element
                                val buildName = eElement.getElementsByTagName("buildName").item(k).childNodes.item(k).nodeValue
                                val buildVersion = eElement.getElementsByTagName("buildVersion").item(k).childNodes.item(k).nodeValue
                                binding!!.tvInstanceVersion.text = "$buildName $buildVersion | "
                                k++
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ProjectUtils.showLog(TAG, "" + e.message)
                        }
                        // Runs after parsing whether or not the parse succeeded, but only on a
                        // successful response. After onError, the app-version and instance labels
                        // are never filled.
                        appVersion()
                    }

                    override fun onError(error: ANError) {
                        hideProgressDialog()
                        // Only error code 0 or 404 produces the maintenance alert and the failure
                        // event. Any other error code just closes the progress dialog.
                        if (error.errorCode == 0 || error.errorCode == 404) {
                            firebaseEventLog("LOGIN_FAIL_BY_SERVER_DOWN")
                            showAlertDialog2(this@LoginActivity, getString(R.string.alert), getString(R.string.server_is_down_for_maintenance))
                        }
                    }
                })
    }
    /**
     * The Google button is shown only when the response JSON contains socialId. A request failure
     * or unparsable JSON hides it.
     */
    private fun populateGoogleSignInContent() {
        val service = NetworkCalls(mContext)
        val hmForLoginPara = HashMap<String, String>()
        hmForLoginPara["socialId"] = "2"

        service.getResponseWithGetMethodWithoutHeader(mContext, "https://portal.university.example/rest/userAccountResource/getSocialClientInfo", false, hmForLoginPara)
        { status, message, response ->
            if (status) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    if (jsonObject.has("socialId"))
                        binding!!.btnGoogle.visibility = View.VISIBLE
                    else
                        binding!!.btnGoogle.visibility = View.GONE
                } catch (e: JSONException) {
                    e.printStackTrace()
                    binding!!.btnGoogle.visibility = View.GONE
                }
            } else {
                ProjectUtils.showLog(TAG, message)
                binding!!.btnGoogle.visibility = View.GONE
            }
        }
    }

    /**
     * Fills the app-version label, for example "V2.1 | " for versionName 2.1, and then derives the
     * instance label from a fixed base address.
     */
    private fun appVersion() {
        try {
            val info = packageManager.getPackageInfo(packageName, 0)
            appVersion = info.versionName
            ProjectUtils.showLog(TAG, appVersion)
            binding!!.tvAppVersion.text = "V$appVersion | "
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // The address is split on the scheme separator and the part after it is kept. If that part
        // contains the hosted-portal suffix, only the text before the suffix is shown, so a host
        // named school followed by the suffix displays as "school". Otherwise the kept part goes
        // through ProjectUtils.removeLastChar before it is shown.
        var str = "https://portal.university.example/"
        if (str.contains("://")) {
            val splitStr: Array<String> = str.split("://".toRegex()).toTypedArray()
            str = splitStr[1]
            if (str.contains(".hostedportal.example")) {
                val splitStr1 = str.split(".hostedportal.example".toRegex()).toTypedArray()
                binding!!.tvInstanceURL.text = splitStr1[0]
            } else {
                str =  ProjectUtils.removeLastChar(str)
                binding!!.tvInstanceURL.text = str
            }
        }
    }

    override fun onClick(v: View?) {
       super.onClick(v)
        // The view is forced non-null; each case below matches one of the four views registered in
        // Initialize.
        when (v!!.id) {
            R.id.ivHideShowPassword -> {
                showHidePassword()
                firebaseEventLogs("SHOW_HIDE_PASSWORD")
            }
            R.id.btnLogin -> {
                // Input that is blank after trimming marks the field with an error, focuses it and
                // stops; no request or progress dialog is started.
                if(binding!!.etUsername.text.toString().trim().isEmpty()) {
                    binding!!.etUsername.error = "Please Enter User Name"
                    binding!!.etUsername.requestFocus()
                    return
                }
                if(binding!!.etPassword.text.toString().trim().isEmpty()) {
                    binding!!.etPassword.error = "Please Enter Password"
                    binding!!.etPassword.requestFocus()
                    return
                }
                // When there is no connection, only the network alert appears and nothing else
                // runs.
                if (ConnectionDetector.isConnectingToInternet(this)) {
                    ProjectUtils.preventTwoClick(binding!!.btnLogin)
                    ProjectUtils.hideKeyboard(this)
                    showProgressDialog(this)

                    // With the version flag on, the whole login continues inside
                    // populateLatestVersionLogin's callback. Otherwise the same steps run here
                    // directly. The two copies match line for line, so a change to one needs the
                    // same change in the other.
                    if (Flags.CHECK_VERSION)
                        populateLatestVersionLogin()
                    else {
                        userName = binding!!.etUsername.text.toString().trim()
                        password = binding!!.etPassword.text.toString().trim()

                        // Only the encrypted password is sent. A null result from encryptData
                        // throws at the !! before any request is made.
                        password = RSAEncryption.encryptData(password)!!
                        val preSelectedUserId = sharedPrefrenceManager.getStringValue("selectedPUserName")
                        // The username is compared case-insensitively with the stored
                        // selectedPUserName. A match keeps the sibling selection. Any other user
                        // resets the selected parent person and user IDs to 0, clears the stored
                        // name and sets is_Sibling_Selected to false.
                        if (userName.equals(preSelectedUserId,true)) {
                            sharedPrefrenceManager.setBooleanValue("is_Sibling_Selected", true)

                        } else {
                            sharedPrefrenceManager.selectedParentPersonIDInSP = 0
                            sharedPrefrenceManager.selectedUserIDInSP=0
                            sharedPrefrenceManager.clearPreferences("selectedPUserName")
                            sharedPrefrenceManager.setBooleanValue("is_Sibling_Selected", false)
                        }

                        // Under NEW_LOGIN the credentials go as a map to LoginManager. Otherwise
                        // the async task gets the same values positionally in this order:
                        // username, encrypted password, grant type, client id, client secret.
                        if(Flags.NEW_LOGIN){
                            val map:HashMap<String,String> = HashMap()
                            map["username"] = userName
                            map["password"] = password
                            map["grant_type"] = "password"
                            map["client_id"] = "YOUR_CLIENT_ID"
                            map["client_secret"] = "YOUR_CLIENT_SECRET"
                            loginManager!!.validateUserNameAndPassword(map) {                      isSuccess ->
                            hideProgressDialog()
                              // LoginResponseType has three outcomes here: TRUE navigates,
                              // LICENSE_EXPIRE shows the license alert, and every other value is
                              // reported as wrong credentials.
                              if (isSuccess == LoginResponseType.TRUE) {
                                  // The saved version string joins the three labels in order. For
                                  // example "Build 5 | " + "V2.1 | " + "school" becomes "Build 5 |
                                  // V2.1 | school".
                                  sharedPrefrenceManager.versionInSP = binding!!.tvInstanceVersion.text.toString() + binding!!.tvAppVersion.text.toString() + binding!!.tvInstanceURL.text.toString()
                                  // The stored credentials are the untrimmed field texts, not the
                                  // trimmed, encrypted values that were sent.
                                  userName = binding!!.etUsername.text.toString()
                                  password = binding!!.etPassword.text.toString()
                                  sharedPrefrenceManager.userNameInSP=userName
                                  sharedPrefrenceManager.passwordInSP=password
                                  // The faculty flag is read after the login call completes, and
                                  // it decides between the faculty screen and the dashboard.
                                  if(sharedPrefrenceManager.isFacultyStatusFromKey){
                                      redirectFaculty()
                                  }else{
                                      goToDashboard()
                                  }
                              }
                              else if (isSuccess == LoginResponseType.LICENSE_EXPIRE){
                                  showAlertDialog2(mContext, getString(R.string.app_name), getString(R.string.application_license_expired))
                              }
                            else {
                                  showAlertDialog2(mContext, getString(R.string.app_name), getString(R.string.wrong_credentials))
                              }
                            }
                        }else{
                            // The outcome comes back through onTaskComplete with callFor
                            // "userLoginEncreption".
                            OptimizedServerCallAsyncTask(this, this, "userLoginEncreption").execute(userName, password, "password", "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
                        }
                    }
                } else {
                    showAlertDialog2(this, getString(R.string.network_error), getString(R.string.please_check_your_network_connection))
                }
            }
            R.id.btnForgotPassword -> {
                showForgotPasswordDialog()
                firebaseEventLogs("FORGOT_PASSWORD")
            }
            R.id.btnGoogle -> {
                loginGoogleUser()
                firebaseEventLogs("GOOGLE_SIGN_IN")
            }
        }
    }

    /**
     * Version check made at login time. It blocks login only when the installed version is older
     * and isForceUpdate is true. For example, installed 2.3 against latest 2.4 with isForceUpdate
     * false still logs in.
     */
    private fun populateLatestVersionLogin() {
        val service = NetworkCalls(mContext)
        val map = HashMap<String, String>()
        map["platform"] = "android"
        service.getResponseWithGetMethodWithoutHeader(mContext, "https://portal.university.example/rest/userAccountResource/findByPlatform", false, map)
        { status, message, response ->
            if (status) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    if (jsonObject.has("latestVersion")) {
                        val latestVersion = jsonObject.optString("latestVersion")
                        val isForceUpdate = jsonObject.optBoolean("isForceUpdate")
                        val info = packageManager.getPackageInfo(packageName, 0)
                        val currentVersion = info.versionName
                        val current = Version(currentVersion)
                        val latest = Version(latestVersion)
                        // A forced update closes the progress dialog and opens UpdateActivity. No
                        // login request is sent.
                        if (current.compareTo(latest) == -1 && isForceUpdate) {
                            hideProgressDialog()
                            showUpdatePopUp(jsonObject)
                        } else {
                            userName = binding!!.etUsername.text.toString().trim()
                            password = binding!!.etPassword.text.toString().trim()

                            password = RSAEncryption.encryptData(password)!!
                            val preSelectedUserId = sharedPrefrenceManager.getStringValue("selectedPUserName")
                            if (userName.equals(preSelectedUserId,true)) {
                                sharedPrefrenceManager.setBooleanValue("is_Sibling_Selected", true)
                            } else {
                                sharedPrefrenceManager.selectedParentPersonIDInSP = 0
                                sharedPrefrenceManager.selectedUserIDInSP=0
                                sharedPrefrenceManager.clearPreferences("selectedPUserName")
                                sharedPrefrenceManager.setBooleanValue("is_Sibling_Selected", false)
                            }
                            if(Flags.NEW_LOGIN){
                                val map:HashMap<String,String> = HashMap()
                                map["username"] = userName
                                map["password"] = password
                                map["grant_type"] = "password"
                                map["client_id"] = "YOUR_CLIENT_ID"
                                map["client_secret"] = "YOUR_CLIENT_SECRET"
                                loginManager!!.validateUserNameAndPassword(map) {                      isSuccess ->
                                    hideProgressDialog()
                                    if (isSuccess == LoginResponseType.TRUE) {
                                        sharedPrefrenceManager.versionInSP = binding!!.tvInstanceVersion.text.toString() + binding!!.tvAppVersion.text.toString() + binding!!.tvInstanceURL.text.toString()
                                        userName = binding!!.etUsername.text.toString()
                                        password = binding!!.etPassword.text.toString()
                                        sharedPrefrenceManager.userNameInSP=userName
                                        sharedPrefrenceManager.passwordInSP=password
                                        if(sharedPrefrenceManager.isFacultyStatusFromKey){
                                            redirectFaculty()
                                        }else{
                                            goToDashboard()
                                        }
                                    }
                                    else if (isSuccess == LoginResponseType.LICENSE_EXPIRE){
                                        showAlertDialog2(mContext, getString(R.string.app_name), getString(R.string.application_license_expired))
                                    }
                                    else {
                                        showAlertDialog2(mContext, getString(R.string.app_name), getString(R.string.wrong_credentials))
                                    }
                                }
                            }else{
                                OptimizedServerCallAsyncTask(this, this, "userLoginEncreption").execute(userName, password, "password", "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
                            }
                        }
                    } else {
                        hideProgressDialog()
                        this.showAlertDialog2(this, translationManager.INFORMATION_TITLE_KEY, getString(R.string.versioning_api_data_not_set))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    hideProgressDialog()
                    this.showAlertDialog2(this, translationManager.INFORMATION_TITLE_KEY, getString(R.string.versioning_api_data_not_set))
                }
            } else {
                ProjectUtils.showLog(TAG, message)
                hideProgressDialog()
                this.showAlertDialog2(this, translationManager.INFORMATION_TITLE_KEY, message)
            }
        }
    }
    /**
     * The dialog cannot be dismissed by back or an outside tap; only the close icon or a
     * successful send closes it.
     */
    private fun showForgotPasswordDialog() {
        val dialog = Dialog(mContext!!)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.forgot_password_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val tvTitle =  dialogView.findViewById<TextView>(R.id.titleTextView)
        val ivClose =  dialogView.findViewById<AppCompatImageView>(R.id.ivClose)
        val etUsername =  dialogView.findViewById<EditText>(R.id.etUsername)
        val btnSend =  dialogView.findViewById<Button>(R.id.btnSend)

        tvTitle.text = getString(R.string.forgot_password).uppercase()

        ivClose.setOnClickListener {
           dialog.dismiss()
        }
        btnSend.setOnClickListener {
            ProjectUtils.hideKeyboard(this)
            val usrName = etUsername.text.toString().trim()
            // An empty username shows a toast and leaves the dialog open. A non-empty one closes
            // the dialog and starts the request, whose result comes back as "forgotPassword" in
            // onTaskComplete.
            if (usrName.isNotEmpty()) {
                dialog.dismiss()
                showProgressDialog(this)
                OptimizedServerCallAsyncTask(this, this, "forgotPassword").execute(usrName)
            } else {
                ProjectUtils.showLong(mContext, "Please enter the username")
            }
        }
        // The current window attributes are copied and widened to the full width, then applied
        // after show().
        val dialogParams = WindowManager.LayoutParams()
        dialogParams.copyFrom(dialog.window!!.attributes)
        dialogParams.width = WindowManager.LayoutParams.FILL_PARENT
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = dialogParams
    }

    /**
     * Logs LOGIN_SUCCESSFUL and finishes this activity, so back does not return to the login form.
     */
    private fun goToDashboard() {
        val intent = Intent(this, DashboardActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left)
        firebaseEventLog("LOGIN_SUCCESSFUL")
        finish()
    }
    /**
     * Same transition and finish as goToDashboard, but no success event is logged.
     */
    private fun redirectFaculty() {
        val intent = Intent(mContext, FacultyMainActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left)
        finish()
    }
    /**
     * Passes the whole version response to UpdateActivity as a string extra named "json". This
     * activity is not finished and stays underneath.
     */
    private fun showUpdatePopUp(jsonObject: JSONObject) {
        val intent = Intent(this, UpdateActivity::class.java)
        intent.putExtra("json", jsonObject.toString())
        startActivity(intent)
    }

    /**
     * Dispatches async task results on the callFor entry. The map itself is forced non-null. A
     * missing callFor closes the dialog and shows the server error, and any callFor not listed
     * below is ignored.
     */
    override fun onTaskComplete(mapResultAsyncTask: HashMap<String, String>?) {
        super.onTaskComplete(mapResultAsyncTask)
        val callFor: String? = mapResultAsyncTask!!["callFor"]
        val result: String? = mapResultAsyncTask["returnResponse"]
        val returnResult: String? = mapResultAsyncTask["returnResult"]
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }
        when (callFor) {
            "forgotPassword" -> {
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(result.toString())
                    val message = jsonObject.optString("message")
                    // Only the messages "true", "false" and "error" produce an alert; any other
                    // message, or a parse failure, closes the dialog silently.
                    when (message) {
                        "true" -> showAlertDialog2(this, getString(R.string.login_details_sent), getString(R.string.please_check_your_registered_email))
                        "false" -> showAlertDialog2(this, translationManager.INFORMATION_TITLE_KEY, getString(R.string.user_not_found))
                        "error" -> showAlertDialog2(this, translationManager.WARNING_TITLE_KEY, translationManager.SERVER_ERROR_MESSAGE_KEY)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }
            "userLoginEncreption" -> {
                hideProgressDialog()
                // Only an exact "true" counts as success, and "wrong_portal_id" gets its own
                // alert. Every other result logs both failure events, then checks the error text
                // stored from the token call.
                if (returnResult == "true") {
                    sharedPrefrenceManager.versionInSP = binding!!.tvInstanceVersion.text.toString() + binding!!.tvAppVersion.text.toString() + binding!!.tvInstanceURL.text.toString()
                    userName = binding!!.etUsername.text.toString()
                    password = binding!!.etPassword.text.toString()
                    sharedPrefrenceManager.userNameInSP=userName
                    sharedPrefrenceManager.passwordInSP=password
                    if(sharedPrefrenceManager.isFacultyStatusFromKey){
                        redirectFaculty()
                    }else
                        goToDashboard()
                } else {
                    if (returnResult == "wrong_portal_id") {
                        showAlertDialog2(this, translationManager.INFORMATION_TITLE_KEY, getString(R.string.wrong_portal_id))
                    } else {
                        firebaseEventLog("LOGIN_FAIL_BY_WRONG_PASSWORD")
                        firebaseEventLog("LOGIN_FAIL_BY_SERVER_ERROR")
                        // If the stored token error equals the license-expired string,
                        // access-denied is shown instead of wrong credentials.
                        if(sharedPrefrenceManager.getErrorInToken().equals(getString(R.string.application_license_expired)))
                            showAlertDialog2(this, "Alert", getString(R.string.access_is_denied))
                        else
                            showAlertDialog2(this, translationManager.INFORMATION_TITLE_KEY, getString(R.string.wrong_credentials))
                    }
                }
            }
            "googleSignin" -> {
                hideProgressDialog()
                if (returnResult == "true") {
                    sharedPrefrenceManager.versionInSP = binding!!.tvInstanceVersion.text.toString() + binding!!.tvAppVersion.text.toString() + binding!!.tvInstanceURL.text.toString()
                    if(sharedPrefrenceManager.isFacultyStatusFromKey){
                        redirectFaculty()
                    }else{
                        goToDashboard()
                    }
                } else {
                    if (returnResult == "wrong_portal_id") {
                        showAlertDialog2(this, translationManager.INFORMATION_TITLE_KEY, getString(R.string.wrong_portal_id))
                    } else {
                        firebaseEventLog("LOGIN_FAIL_BY_WRONG_PASSWORD")
                        firebaseEventLog("LOGIN_FAIL_BY_SERVER_ERROR")
                        if(sharedPrefrenceManager.getErrorInToken().equals(getString(R.string.application_license_expired)))
                            showAlertDialog2(this, "Alert", getString(R.string.access_is_denied))
                        else
                            showAlertDialog2(this, translationManager.INFORMATION_TITLE_KEY, getString(R.string.wrong_credentials))
                    }
                }
            }
        }
    }

    /**
     * super.onBackPressed already finishes the activity by default; the extra finish() makes sure
     * it ends.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Signing out first makes Google offer the account chooser again instead of silently reusing
     * the last account.
     */
    private fun loginGoogleUser() {
        mGoogleSignInClient.signOut()
        val signInIntent: Intent = mGoogleSignInClient.signInIntent
        myLauncher.launch(signInIntent)
    }
    /**
     * Registered as a property initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. Cancelled or failed results do nothing.
     */
    private val myLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
        if (result != null && result.resultCode == RESULT_OK) {
            result.data?.let {
                val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(it)
                try {
                    // Only ApiException is caught here. The account's email is saved before the
                    // request, and its server auth code is sent as the token.
                    val account = task.getResult(ApiException::class.java)!!
                    val email = account.email
                    val authToken = account.serverAuthCode
                    sharedPrefrenceManager.userEmailInSP = email
                    showProgressDialog(this)
                    if(Flags.NEW_LOGIN){
                        // Uri.Builder percent-encodes each value into one query string. The
                        // password is sent as an empty value, and the portal code marks the
                        // request as Google SSO.
                        val encodedParm = Uri.Builder()
                            .appendQueryParameter("username",email)
                            .appendQueryParameter("password","")
                            .appendQueryParameter("grant_type","password")
                            .appendQueryParameter("client_id","YOUR_CLIENT_ID")
                            .appendQueryParameter("client_secret","YOUR_CLIENT_SECRET")
                            .appendQueryParameter("portal_code","SSO_GOOGLE")
                            .appendQueryParameter("googleAccessToken",authToken)
                            .build()
                            .encodedQuery

                        // On success this path saves whatever is typed in the username and
                        // password fields, not the Google email.
                        loginManager!!.googleSignIn(encodedParm) {                      isSuccess ->
                            hideProgressDialog()
                            if (isSuccess == LoginResponseType.TRUE) {
                                sharedPrefrenceManager.versionInSP = binding!!.tvInstanceVersion.text.toString() + binding!!.tvAppVersion.text.toString() + binding!!.tvInstanceURL.text.toString()
                                userName = binding!!.etUsername.text.toString()
                                password = binding!!.etPassword.text.toString()
                                sharedPrefrenceManager.userNameInSP=userName
                                sharedPrefrenceManager.passwordInSP=password
                                if(sharedPrefrenceManager.isFacultyStatusFromKey){
                                    redirectFaculty()
                                }else{
                                    goToDashboard()
                                }
                            }
                            else if (isSuccess == LoginResponseType.LICENSE_EXPIRE){
                                showAlertDialog2(mContext, getString(R.string.app_name), getString(R.string.application_license_expired))
                            }
                            else {
                                showAlertDialog2(mContext, getString(R.string.app_name), getString(R.string.wrong_credentials))
                            }
                        }

                    }else{
                        // Positional arguments match the password login, with two more at the end:
                        // the SSO portal code and the auth code. The result comes back as
                        // "googleSignin".
                        OptimizedServerCallAsyncTask(this, this, "googleSignin").execute(email, "", "password", "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET","SSO_GOOGLE",authToken)
                    }
                } catch (e: ApiException) {
                    Log.e(TAG, "Google sign in failed", e)
                    ProjectUtils.showLong(mContext,getString(R.string.something_went_wrong))
                }
            } ?: run {
                // Handle the case where the intent data is null
                ProjectUtils.showLong(mContext,getString(R.string.something_went_wrong))
            }
        }
    }

    /**
     * Toggles between masked and plain text and swaps the icon. Each branch moves the caret back
     * to the end of the text after the transformation change.
     */
    private fun showHidePassword() {
        if (isPasswordShown) {
            binding!!.etPassword.transformationMethod = PasswordTransformationMethod()
            binding!!.etPassword.requestFocus(0)
            binding!!.ivHideShowPassword.setImageResource(R.drawable.ic_hide)
            isPasswordShown = false
            binding!!.etPassword.setSelection(binding!!.etPassword.text.length)
        } else {
            // Show password
            binding!!.etPassword.transformationMethod = null
            binding!!.etPassword.requestFocus(0)
            binding!!.ivHideShowPassword.setImageResource(R.drawable.ic_show)
            isPasswordShown = true
            binding!!.etPassword.setSelection(binding!!.etPassword.text.length)
        }
    }

    /**
     * Sends the named analytics event with an empty parameter bundle.
     */
    private fun firebaseEventLogs(value: String) {
        val bundle = Bundle()
        firebaseAnalytics.logEvent(value, bundle)
    }
}
