/*
 * Provides a base screen that the app's activities extend. onCreate builds the preference,
 * translation, analytics, database and Google sign-in helpers, and most later methods depend on
 * those lateinit fields already being set. The options menu drives an unread-message badge:
 * onResume invalidates the menu, and onCreateOptionsMenu first shows the stored count and then
 * starts a network fetch. The reply either updates the stored count and the badge, or, if it
 * carries an error message, clears the session and opens the login screen. The other methods are
 * helpers that subclasses call directly: alert and attendance dialogs, a progress spinner kept in
 * one field, image compression, opening files in other apps, theme colouring and analytics
 * logging.
 */
package com.oblaro.academiaanantu.Utils

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import cc.cloudist.acplibrary.ACProgressFlower

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Interfaces.AsyncTaskCompleteListener
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.Attendance.Adapters.MultipleAttendanceDialogAdapter
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.Login.LoginActivity
import com.oblaro.academiaanantu.Modules.Notification.NotificationListActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.SqliteDB.DbHelper

import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.resolution

import java.io.File
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import org.json.JSONObject

/**
 * Acts as its own network-completion listener and click listener. The empty onClick lets
 * subclasses override only the callbacks they need.
 */
open class BaseActivity : AppCompatActivity(), AsyncTaskCompleteListener, View.OnClickListener {
    
    lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var dbHelper: DbHelper
    lateinit var sharedPrefrenceManager: SharedPrefrenceManager
    lateinit var translationManager: TranslationManager
    /**
     * Holds only the most recently built spinner. Each showProgressDialog call replaces it, so
     * hideProgressDialog can dismiss only the last one shown.
     */
    var acProgressFlowerDialog: ACProgressFlower? = null
    lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Kept from onCreateOptionsMenu so that showNotificationCount, which runs later in a network
     * callback, can reach the notification item.
     */
    var newMenu: Menu? = null
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread. openFile uses it to post a delayed toast.
     */
    var handler = Handler()
    private val TAG = "BaseActivity"
    /**
     * Badge text view taken from the notification item's action view. It stays null until the menu
     * has been inflated.
     */
    var tvUnreadCount: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Has to run before onStart, because onStart reads sharedPrefrenceManager, and a lateinit
        // field that is read before it is assigned throws.
        Initialization()
    }

    fun Initialization() {
        sharedPrefrenceManager = SharedPrefrenceManager(this)
        translationManager = TranslationManager(this)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        dbHelper = DbHelper(this)
        // Requests the email scope so that getLastSignedInAccount in onStart can return an account
        // whose email is set.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    override fun onClick(v: View?) {}
    override fun onStart() {
        // Only users who signed in with Google have their stored email refreshed from the last
        // signed-in account. A null account leaves the stored value unchanged.
        if (sharedPrefrenceManager.userGLoginStatusFromKey) {
            val account = GoogleSignIn.getLastSignedInAccount(this)
            if (account != null) {
                val emailId = account.email
                sharedPrefrenceManager.setUserEmailInSP(emailId)
            }
        }
        super.onStart()
    }


    /**
     * Asks the server for the unread message count of the current student. The callback splits
     * into three cases: success updates the badge; a failed call whose JSON body has error_message
     * ends the session; any other failure is only logged.
     */
    fun getNotifications() {
        val networkCalls = NetworkCalls(this)
        val urlParameter = HashMap<String, String>()
        // Appending an empty string turns the student id into the string value that the parameter
        // map requires.
        urlParameter["userId"] = networkCalls.studentId.toString() + ""
        networkCalls.getResponseWithGetMethod(this, "https://portal.example/rest/systemInternalMessagesResource/findUnreadMessageCount", false, urlParameter) { result: Boolean, message: String?, response: String? ->
            if (result) {
                showNotificationCount(response.toString())
            } else if (response != null) {
                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.has("error_message")) {
                        val errorCode = jsonObject.optString("error_message")
                        // Any failed reply whose body contains error_message is handled as an
                        // expired session, and its text is shown to the user before the user is
                        // sent to login.
                        handleExpiredSession(errorCode)
                    }
                } catch (e: Exception) {
                    // Reached when the failed reply is not valid JSON. Only the call's message is
                    // logged.
                    ProjectUtils.showLog(TAG, "" + message)
                }
            } else {
                ProjectUtils.showLog(TAG, "" + message)
            }
        }
    }

    /**
     * Reads the count from element index 1 of the response array and saves it to preferences
     * before drawing the badge. The badge is then drawn from the saved value, so the preference
     * stays the single source of truth. Parse errors are printed and leave both the badge and the
     * stored count unchanged.
     */
    private fun showNotificationCount(responseString: String) {
        try {
            val jsonObjectNotificationCount = JSONObject(responseString)
            val jsonArrayNotificationCount = jsonObjectNotificationCount.getJSONArray("whatever")
            val jsonObjectUnreadCount = jsonArrayNotificationCount.getJSONObject(1)
            val notificationCount = jsonObjectUnreadCount.getInt("unreadCount")
            sharedPrefrenceManager.setNotificationCountsInSP(notificationCount)
            // If the menu has not been created yet, the count is only stored, and it is shown the
            // next time onCreateOptionsMenu runs.
            if (newMenu != null) {
                val item = newMenu!!.findItem(R.id.notificationRL)
                val view = item.actionView
                tvUnreadCount = view.findViewById(R.id.tvUnreadCount)
                setupBadge(sharedPrefrenceManager.notificationCountsFromKey)
                // A custom action view does not pass its clicks to the menu item, so the click is
                // sent to onOptionsItemSelected by hand.
                view.setOnClickListener { onOptionsItemSelected(item) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    } 

    override fun onResume() {
        super.onResume()
        // Causes onCreateOptionsMenu to run again, which shows the stored count and starts a new
        // fetch each time the screen comes back to the front.
        invalidateOptionsMenu() 
    } 

    /**
     * Shows the badge and caps the number at two characters. For example, 4 shows as "  4  " and
     * 12 shows as "  9+  ". Zero or a negative count hides the badge.
     */
    private fun setupBadge(mCount: Int) {
        if (tvUnreadCount != null) {
            if (tvUnreadCount!!.visibility != View.VISIBLE) {
                tvUnreadCount!!.visibility = View.VISIBLE
            }
            if (mCount in 1..9) {
                tvUnreadCount!!.text = "  $mCount  "
            } else if (mCount >= 10) {
                tvUnreadCount!!.text = "  9+  "
            } else if (mCount <= 0) {
                if (tvUnreadCount!!.visibility != View.GONE) {
                    tvUnreadCount!!.visibility = View.GONE
                }
            }
        } else {
            if (tvUnreadCount!!.visibility != View.GONE) {
                tvUnreadCount!!.visibility = View.GONE
            }
        }
    } 

    /**
     * Logs the user out locally, except that the saved user name and password are kept. They are
     * read first and written back after the preferences may have been cleared. The task is then
     * rebuilt with LoginActivity at its root.
     */
    private fun handleExpiredSession(errorCode: String?) {
        // Dismisses any open spinner first, because this activity is about to be finished.
        hideProgressDialog()
        val userName = sharedPrefrenceManager.userNameFromKey
        val password = sharedPrefrenceManager.passwordFromKey
        sharedPrefrenceManager.setUserLoginStatusInSP(false)
        sharedPrefrenceManager.setUserGLoginStatusInSP(false)
        // The whole preference file is deleted only when the parent status flag is false. In the
        // parent case the other stored values stay in place.
        if (!sharedPrefrenceManager.isParentStatusFromKey) {
            sharedPrefrenceManager.deletePreferences()
        }
        dbHelper.deleteCurrencyDB()
        dbHelper.deleteTranslationDB()
        sharedPrefrenceManager.setUserNameInSP(userName)
        sharedPrefrenceManager.setPasswordInSP(password)
        ProjectUtils.showLong(this, errorCode)
        val loginpage = Intent(this, LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back cannot
        // return to a screen that was signed in.
        loginpage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(loginpage)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
 
    /**
     * Shows a title-less, non-cancelable message box sized to its content with a transparent
     * window background. The title is shown in upper case. A null context or title, or a context
     * that is not an Activity, throws inside the try, and the failure is logged instead of shown.
     */
    fun showAlertDialog(context: Context?, title: String?, message: String?) {
        try {
            val dialog = Dialog(context!!)
            val window = dialog.window
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.custom_dialog)
            window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val errorMessageTextView = window.findViewById<TextView>(R.id.errorMessageTextView)
            val titleTextView = window.findViewById<TextView>(R.id.titleTextView)
            val okTextView = window.findViewById<TextView>(R.id.okTextView)
            errorMessageTextView.text = message
            titleTextView.text = title!!.uppercase(Locale.ROOT)
            okTextView.setOnClickListener { dialog.dismiss() }
            // Showing a dialog for an activity that is finishing would fail, so in that case the
            // dialog is built but never displayed.
            if (!(context as Activity).isFinishing) {
                dialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ProjectUtils.showLog("BaseActivity", e.message)
        }
    } 

    /**
     * Same dialog as showAlertDialog, but stretched to full screen width. The activity's finishing
     * state is not checked here.
     */
    fun showAlertDialog2(context: Context?, title: String, message: String?) {
        try {
            val dialog = Dialog(context!!)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.custom_dialog)
            val errorMessageTextView = dialog.findViewById<TextView>(R.id.errorMessageTextView)
            val titleTextView = dialog.findViewById<TextView>(R.id.titleTextView)
            val okTextView = dialog.findViewById<TextView>(R.id.okTextView)
            errorMessageTextView.text = message
            titleTextView.text = title.uppercase(Locale.ROOT)
            okTextView.setOnClickListener { dialog.dismiss() }
            // Copies the window's current attributes and changes only the size, so the other
            // attributes of the window are kept.
            val matchParent = WindowManager.LayoutParams()
            val window = dialog.window
            matchParent.copyFrom(window!!.attributes)
            matchParent.width = WindowManager.LayoutParams.MATCH_PARENT
            matchParent.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.show()
            val windowForNotMatch = dialog.window
            // The full-width attributes are applied after show(), so they are the last values set
            // on the displayed window.
            windowForNotMatch!!.attributes = matchParent
        } catch (e: Exception) {
            e.printStackTrace()
            ProjectUtils.showLog("BaseActivity", e.message)
        }
    } 

    /**
     * Shows a full-width list of attendance JSON objects, with a close icon as the only way to
     * dismiss it. An empty list shows the empty-state text.
     */
    fun showMultipleAttendanceDialog(context: Context?, attendanceList: List<JSONObject>, title: String?, at: String?) {
        try {
            val dialog = Dialog(context!!)
            val view = layoutInflater.inflate(R.layout.multiple_attendance_dialog, null)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(view)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            val listViewForSwitchStudents = view.findViewById<ListView>(R.id.listViewForSwitchStudents)
            val ivClose = view.findViewById<AppCompatImageView>(R.id.ivClose)
            val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
            val emptyStateTextView = view.findViewById<TextView>(R.id.emptyStateTextView)
            // For an empty list, the list view keeps whatever visibility the layout gives it. Only
            // a non-empty list makes it visible here.
            if (attendanceList.size == 0) {
                emptyStateTextView.visibility = View.VISIBLE
            } else {
                emptyStateTextView.visibility = View.GONE
                listViewForSwitchStudents.visibility = View.VISIBLE
            }
            val mAdapter = MultipleAttendanceDialogAdapter(context, attendanceList as List<Any?>, "", at)
            listViewForSwitchStudents.adapter = mAdapter
            titleTextView.text = title
            ivClose.setOnClickListener { dialog.dismiss() }
            val matchParent = WindowManager.LayoutParams()
            val window = dialog.window
            matchParent.copyFrom(window!!.attributes)
            matchParent.width = WindowManager.LayoutParams.MATCH_PARENT
            matchParent.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.show()
            val windowForNotMatch = dialog.window
            windowForNotMatch!!.attributes = matchParent
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    
    /**
     * The color argument is a color resource id that is resolved through ContextCompat. The
     * toolbar is required, but the other four views are looked up in the current layout and are
     * skipped when absent.
     */
    fun setScreenThemeColor(color: Int, toolbar: Toolbar) {
        val usInfoLayout = findViewById<View>(R.id.user_info_layout)
        val stupidSubInfoLL = findViewById<View>(R.id.stupidSubInfoLL)
        val sub_info_layout = findViewById<View>(R.id.sub_info_layout)
        val drawer_layout = findViewById<View>(R.id.drawer_layout)
        // Lets the window draw the status bar background and removes the translucent flag. Without
        // these two flag changes, the statusBarColor setting below would have no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this@BaseActivity, color)
        }
        toolbar.setBackgroundColor(ContextCompat.getColor(this@BaseActivity, color))
        usInfoLayout?.setBackgroundColor(ContextCompat.getColor(this@BaseActivity, color))
        stupidSubInfoLL?.setBackgroundColor(ContextCompat.getColor(this@BaseActivity, color))
        sub_info_layout?.setBackgroundColor(ContextCompat.getColor(this@BaseActivity, color))
        drawer_layout?.setBackgroundColor(ContextCompat.getColor(this@BaseActivity, color))
    } 

    /**
     * Picks a compression quality from the file size in KB, then compresses the file to at most
     * 1920x1080. For example, a 7,500 KB file falls in 5001..10000 and gets quality 85, and a
     * 25,000 KB file gets 60.
     */
    fun compressMediaFile(mContext: Context?, filePath: File?): File? {
        var compressedFile: File? = null
        // Compression quality chosen from the file size in KB
        var quality: Int? = null
        // Integer division by 1024 converts the byte count to whole KB. A file smaller than 1 KB
        // gives 0 and falls into the first range.
        val fileSiz = (filePath!!.length() / 1024).toString().toInt()
        when (fileSiz) {
            in Int.MIN_VALUE..5000 -> {
                quality = 90
            }
            in 5001..10000 -> {
                quality = 85
            }
            in 10001..15000 -> {
                quality = 80
            }
            in 15001..20000 -> {
                quality = 75
            }
            in 20001..Int.MAX_VALUE -> {
                quality = 60
            }
        }
        // runBlocking holds the calling thread until Compressor finishes its work on the IO
        // dispatcher, so the method can return the compressed file directly.
        runBlocking {
            compressedFile = Compressor.compress(mContext!!, filePath, Dispatchers.IO) {
                quality(quality!!)
                resolution(1920, 1080)
            }
        }
        return compressedFile
    } 

    /**
     * Opens a file in another app through a chooser. The MIME type is guessed from the path, and
     * the original file is used for the URI.
     */
    fun openFile(mainUrl: File, context: Context?) {
        val originalFile = mainUrl
        var mainUrl = mainUrl
        // The lowercased copy is used only for extension matching. "Report.PDF" becomes
        // "report.pdf" and matches the pdf branch, while the URI still uses the original path,
        // because file paths are case-sensitive.
        mainUrl = File(mainUrl.toString().lowercase(Locale.ROOT))
        var uri: Uri? = null
        try {
            uri = if (ProjectUtils.hasNougat()) {
                FileProvider.getUriForFile(this@BaseActivity,
                        "com.oblaro.academiaanantu.fileprovider", originalFile)
            } else {
                Uri.fromFile(originalFile)
            }
            val intent = Intent(Intent.ACTION_VIEW)
            // Grants the receiving app read access to the content URI. NEW_TASK lets a
            // non-activity context start the chooser.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The checks use contains, so the first match wins. .docx must stay ahead of .doc,
            // because "a.docx" also contains ".doc". A later branch is reached only when no
            // earlier pattern matched.
            if (mainUrl.toString().contains(".docx")) {
                intent.setDataAndType(uri, "application" +
                        "/vnd.openxmlformats-officedocument.wordprocessingml.document")
            } else if (mainUrl.toString().contains(".doc")) {
                intent.setDataAndType(uri, "application/msword")
            } else if (mainUrl.toString().contains(".doct")) {
                intent.setDataAndType(uri, "application/msword")
            } else if (mainUrl.toString().contains(".pdf")) {
                intent.setDataAndType(uri, "application/pdf")
            } else if (mainUrl.toString().contains(".ppt")) {
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint")
            } else if (mainUrl.toString().contains(".pptx")) {
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint")
            } else if (mainUrl.toString().contains(".xls")) {
                intent.setDataAndType(uri, "application/vnd.ms-excel")
            } else if (mainUrl.toString().contains(".xlsx")) {
                intent.setDataAndType(uri, "application/vnd.ms-excel")
            } else if (mainUrl.toString().contains(".zip")) {
                intent.setDataAndType(uri, "application/zip")
            } else if (mainUrl.toString().contains(".rar")) {
                intent.setDataAndType(uri, "application/zip")
            } else if (mainUrl.toString().contains(".rtf")) {
                intent.setDataAndType(uri, "application/rtf")
            } else if (mainUrl.toString().contains(".wav")) {
                intent.setDataAndType(uri, "audio/x-wav")
            } else if (mainUrl.toString().contains(".mp3")) {
                intent.setDataAndType(uri, "audio/x-wav")
            } else if (mainUrl.toString().contains(".gif")) {
                intent.setDataAndType(uri, "image/gif")
            } else if (mainUrl.toString().contains(".jpg")) {
                intent.setDataAndType(uri, "image/jpeg")
            } else if (mainUrl.toString().contains(".jpeg")) {
                intent.setDataAndType(uri, "image/jpeg")
            } else if (mainUrl.toString().contains(".png")) {
                intent.setDataAndType(uri, "image/jpeg")
            } else if (mainUrl.toString().contains(".txt")) {
                intent.setDataAndType(uri, "text/plain")
            } else if (mainUrl.toString().contains(".3gp")) {
                intent.setDataAndType(uri, "video/*")
            } else if (mainUrl.toString().contains(".mpg")) {
                intent.setDataAndType(uri, "video/*")
            } else if (mainUrl.toString().contains(".mpeg")) {
                intent.setDataAndType(uri, "video/*")
            } else if (mainUrl.toString().contains(".mpe")) {
                intent.setDataAndType(uri, "video/*")
            } else if (mainUrl.toString().contains(".mp4")) {
                intent.setDataAndType(uri, "video/*")
            } else if (mainUrl.toString().contains(".avi")) {
                intent.setDataAndType(uri, "video/*")
            } else {
                intent.setDataAndType(uri, "*/*")
            }
            context!!.startActivity(Intent.createChooser(intent, "Select"))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            // The 500 ms delay posts the toast on the handler's thread once the failed
            // startActivity call has returned.
            handler.postDelayed({
                ProjectUtils.showLong(context, "No application found which can open the file")
            }, 500)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    } 

    /**
     * Inflates the shared menu with translated titles and starts a count fetch. Until the reply
     * arrives, the badge shows the count last stored in preferences.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu, menu)
        newMenu = menu
        menu.findItem(R.id.refresh).title = translationManager.REFREASH_KEY
        menu.findItem(R.id.dashboardMenu).title = translationManager.DASHBOARD_KEY
        getNotifications()
        val item = menu.findItem(R.id.notificationRL)
        val view = item.actionView
        tvUnreadCount = view.findViewById(R.id.tvUnreadCount)
        setupBadge(sharedPrefrenceManager.getNotificationCountsFromKey())
        view.setOnClickListener { onOptionsItemSelected(item) }
        return true
    }
    /**
     * The dashboard item logs an analytics event and restarts the task at DashboardActivity. The
     * notification item opens the list on top of the current screen. Every item is still passed to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.dashboardMenu -> {
                firebaseEventLog("GO_TO_DASHBOARD")
                val intent = Intent(this, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            }
            R.id.notificationRL -> {
                val notificationintent = Intent(this, NotificationListActivity::class.java)
                startActivity(notificationintent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Default completion handler for network calls. A reply without a callFor entry is treated as
     * a server failure, which hides the spinner and shows the error dialog. A null map throws.
     */
    override fun onTaskComplete(response: HashMap<String, String>?) {
        val callfor = response!!["callFor"]
        val returnResponse = response["returnResponse"]
        if (callfor == null) {
            hideProgressDialog()
            showServerErrorDialog()
        }
    } 

    /**
     * Builds and shows a spinner that cannot be canceled, and stores it in acProgressFlowerDialog
     * so that hideProgressDialog can dismiss it later.
     */
    fun showProgressDialog(context: Context?) {
        acProgressFlowerDialog = ACProgressFlower.Builder(context)
                .direction(100)
                .themeColor(Color.WHITE)
                .petalThickness(3)
                .speed(15f)
                .fadeColor(Color.DKGRAY).build()
        acProgressFlowerDialog!!.setCancelable(false)
        acProgressFlowerDialog!!.setCanceledOnTouchOutside(false)
        acProgressFlowerDialog!!.show()
    } 

    /**
     * Does nothing if no spinner was ever shown, or if the stored spinner is already dismissed.
     * Any error while dismissing is logged.
     */
    fun hideProgressDialog() {
        try {
            if (acProgressFlowerDialog != null) {
                if (acProgressFlowerDialog!!.isShowing) {
                    acProgressFlowerDialog!!.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ProjectUtils.showLog("BaseActivity", e.message)
        }
    } 

    fun showShimmerEffect(shimmerFrameLayout: ShimmerFrameLayout) {
        shimmerFrameLayout.visibility = View.VISIBLE
        // Visibility is set before the animation starts, so the shimmer is already on screen when
        // it begins.
        shimmerFrameLayout.startShimmerAnimation()
    } 

    fun hideShimmerEffect(shimmerFrameLayout: ShimmerFrameLayout) {
        shimmerFrameLayout.visibility = View.GONE
        shimmerFrameLayout.stopShimmerAnimation()
    } 

    fun touchEnable(window: Window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    } 

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore all touches until touchEnable clears the flag
     * again.
     */
    fun touchDisable(window: Window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    } 

    /**
     * Every event carries the stored user id under the StudentId key.
     */
    fun firebaseEventLog(key: String) {
        val bundle = Bundle()
        bundle.putInt("StudentId", sharedPrefrenceManager.userIDFromKey)
        firebaseAnalytics.logEvent(key, bundle)
    } 

    /**
     * Shows the translated warning dialog and records a SERVER_ERROR analytics event.
     */
    fun showServerErrorDialog() {
        showAlertDialog(this, translationManager.WARNING_TITLE_KEY,
                translationManager.SERVER_ERROR_MESSAGE_KEY)
        firebaseEventLog("SERVER_ERROR")
    } 

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a spinner that is still open, so that no dialog window outlives the destroyed
        // activity.
        hideProgressDialog()
    } 

}
