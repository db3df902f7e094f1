/*
 * Home screen shown after login: a list of module tiles for the signed-in student or parent, and a
 * side drawer with profile, requests, feedback, switching and logout. onCreate picks the parent or
 * student layout, builds the full module catalogue, and then asks the server for privilege codes.
 * The reply filters the catalogue into the visible tiles and is stored in preferences as
 * "module_permission". That stored list is read back later to show drawer items and to route the
 * assignment and examination tiles. Separate requests fill the logo, version check, currency table
 * and voice-assistant key. Their replies can arrive in any order, and each one writes only its own
 * views or fields.
 */
package com.oblaro.academiaanantu.Modules.Dashboard

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.cipolat.superstateview.SuperStateView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.FastNetworking.SwitchStudentManager
import com.oblaro.academiaanantu.Helpers.Enums.ClientType
import com.oblaro.academiaanantu.Helpers.Enums.LoginResponseType
import com.oblaro.academiaanantu.Helpers.Enums.RegistrationStatusType
import com.oblaro.academiaanantu.Helpers.Enums.RegistrationType
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.AssignmentCourseActivity
import com.oblaro.academiaanantu.Modules.Assignments.AssignmentMainActivity
import com.oblaro.academiaanantu.Modules.Assignments.SessionDiary.SessionDiaryCourseActivity
import com.oblaro.academiaanantu.Modules.Dashboard.Adapters.DashboardAdapter
import com.oblaro.academiaanantu.Modules.Dashboard.Adapters.SwitchCampusAdapter
import com.oblaro.academiaanantu.Modules.Dashboard.Adapters.SwitchStudentAdapter
import com.oblaro.academiaanantu.Modules.Dashboard.Models.CurrencyDto
import com.oblaro.academiaanantu.Modules.Dashboard.Models.ModuleData
import com.oblaro.academiaanantu.Modules.Exam.ExamDocActivity
import com.oblaro.academiaanantu.Modules.Exam.ExamMainActivity
import com.oblaro.academiaanantu.Modules.Exam.MarksheetActivity
import com.oblaro.academiaanantu.Modules.Exam.Models.ExamResult_Dto
import com.oblaro.academiaanantu.Modules.Exam.ResultReportActivity
import com.oblaro.academiaanantu.Modules.Login.LoginActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Main.MyRequestMainActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.ReRegistrationActivity
import com.oblaro.academiaanantu.Modules.UserProfile.UserInfoActivity
import com.oblaro.academiaanantu.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ConnectionDetector
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.Utils.Version
import com.oblaro.academiaanantu.Widgets.CustomNavigationView
import com.oblaro.academiaanantu.Widgets.ProfileCircularImage
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Acts as its own drawer item listener, which navigationHeader registers again on every resume.
 * Most state lives in mutable fields that network callbacks write, so what a field holds depends
 * on which replies have already come back.
 */
class DashboardActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {
    private val TAG = "DashboardActivity"

    private var userNameDrawer: TextView? = null
    private var userEmailIdHeader: TextView? = null
    private var mDrawerLayout: DrawerLayout? = null
    private var mToggle: ActionBarDrawerToggle? = null
    private var navigationView: CustomNavigationView? = null
    /**
     * Anchor view for the exit Snackbar in onBackPressed. It is force-unwrapped there, so both the
     * parent and the student layouts need a view with the id linearLayout.
     */
    var linearLayout: LinearLayout? = null
    private var ivAcademyLocation: ImageView? = null
    private var rvModules: RecyclerView? = null
    /**
     * Holds the drawer's menu, not the toolbar options menu. Initialize sets it only when
     * navigationView is found, and permissionSetupSideDrawer and onCreateOptionsMenu both
     * force-unwrap it.
     */
    var myMenu: Menu? = null
    private var toolbar: Toolbar? = null
    /**
     * Privilege codes reloaded from preferences at the start of each permissionSetup method.
     * Because it is shared, it holds whatever the most recent of those calls read.
     */
    var list: ArrayList<Int> = ArrayList()
    var superStateView: SuperStateView? = null
    /**
     * Full catalogue for the current role, built by allModules. It is never shown directly; the
     * privilege reply filters it into moduleTempList.
     */
    var moduleList: ArrayList<ModuleData>? = null
    /**
     * Tiles actually shown: catalogue entries whose id is among the granted codes, after sorting.
     * For VELOCITY parents the re-registration tile may be inserted at index 0.
     */
    var moduleTempList: ArrayList<ModuleData>? = null
    /**
     * Every integer from every featurePrivileges array in the last privilege reply, in reply
     * order. The same list is saved under "module_permission" for the permissionSetup methods.
     */
    var moduleCodeList: ArrayList<Int> = ArrayList()
    private var profilePicHeader: ProfileCircularImage? = null
    var linearLayoutManager: LinearLayoutManager? = null
    private var swipeContainer: SwipeRefreshLayout? = null
    private var tvVersion: TextView? = null
    var currencyList: ArrayList<CurrencyDto>? = null
    /**
     * Read from preferences in Initialize. The switch_brand drawer item is visible only when this
     * count is above 1, e.g. 2 shows it and 1 hides it.
     */
    var brandCampusCount: Int = 0
    private var tvAcademyLocationName: TextView? = null
    private var vaButton: AppCompatImageView? = null
    /**
     * Raw CURRENT_PAYMENT_TERM object from the payment-term reply. Its programBatchSeatConfigId
     * and newRegisteredStudentEndDate feed the registration values stored in preferences.
     */
    var currentTermRegistrationObject: JSONObject? = null
    var currentTermEndDateInLong: Long? = 0L
    /**
     * Set to true only when the current time is before this term's newRegisteredStudentEndDate.
     * populateCurrentAndNextPaymentTerm assigns only true to it and never false.
     */
    var currentTermRegistrationAvailable: Boolean? = false
    var currentTermRegistrationStatus: RegistrationStatusType = RegistrationStatusType.COMPLETED
    var programBatchSeatTypeID: Int = 0
    /**
     * Raw NEXT_PAYMENT_TERM object. Its succeedingProgramBatchSeatConfigId,
     * programBatchSeatConfigId, returningToSchool and end date are read when registration runs for
     * the next term.
     */
    var nextTermRegistrationObject: JSONObject? = null
    var nextTermEndDateInLong: Long? = 0L
    var nextTermRegistrationAvailable: Boolean? = false
    var nextTermRegistrationStatus: RegistrationStatusType = RegistrationStatusType.COMPLETED
    var succeedingProgramBatchSeatTypeID: Int = 0
    /**
     * PENDING when either available term is pending, otherwise COMPLETED. This chooses the
     * subtitle text on the re-registration tile.
     */
    var overallRegistrationStatus: RegistrationStatusType = RegistrationStatusType.COMPLETED
    var showRegistrationTile: Boolean? = false
    /**
     * The term ReRegistrationActivity is opened for. It defaults to NEXT and changes only when at
     * least one term is available.
     */
    var executingRegistrationFor: RegistrationType = RegistrationType.NEXT
    var isReturningToSchool: String = "Yes"
    /**
     * The local variable with the same name in populateCurrentAndNextPaymentTerm shadows this
     * field, so that method leaves the field unchanged.
     */
    var registrationStatus: String = "Completed"
    var dashboardAdapter: DashboardAdapter? = null
    /**
     * True only when the sibling lookup returns more than one row. For parents it controls whether
     * the switch_student drawer item is visible.
     */
    private var isSwitchStudent: Boolean = false
    /**
     * Written by populateVAContent. The toolbar voice button opens VoiceAssistantActivity only
     * while this is true; otherwise it shows an information dialog.
     */
    private var isVoiceAssistant: Boolean = false

    /**
     * Request code passed with the storage permission check in Initialize and matched again in
     * onRequestPermissionsResult.
     */
    private val MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 100
    /**
     * Prefix for the web store page, opened when no app handles the market: URI. The package name
     * is appended to it.
     */
    private val PLAYSTORE_URL = "http://play.google.com/store/apps/details?id="
    var switchStudentManager: SwitchStudentManager? = null
    /**
     * Armed by the first back press and cleared 2000 ms later by a posted Runnable. A second press
     * while it is armed exits.
     */
    var doubleBackToExitPressedOnce = false
    var isRegistrationUpdateAvailable: Boolean? = false

    /**
     * Each flag is 0 or 1 and is set from the stored codes by the permissionSetup methods. Those
     * methods reset the flags to 0 on every call, so a privilege that was removed does not carry
     * over.
     */
    var HOMEWORK_VIEW = 0
    var SESSION_DIARY_VIEW = 0
    var RESULT_REPORT_VIEW = 0
    var EXAM_DOCS_VIEW = 0

    lateinit var mContext: Context

    /**
     * The order matters. setContentView must run before Initialize looks up views. allModules must
     * run before callModulesApi, because the privilege reply is matched against moduleList.
     * populateContents then starts the independent content requests.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProjectUtils.showLog(TAG, "onCreate start");
        this.mContext = this
        switchStudentManager = SwitchStudentManager(mContext)

        // The role decides the layout and whether the sibling lookup runs. That lookup is
        // asynchronous, and its callback uses safe calls on myMenu, which Initialize assigns
        // afterwards.
        if (sharedPrefrenceManager.isParentStatusFromKey) {
            setContentView(R.layout.dashboard_activity_parent);
            populateStudentAssociated2()
        } else {
            setContentView(R.layout.dashboard_activity_student);
        }

        Initialize()
        allModules()
        callModulesApi(true)
        eventDictionary();
        populateContents()
    }

    /**
     * Binds views, wires the voice button, toolbar, list, pull-to-refresh and drawer toggle, and
     * applies translated drawer titles. It also applies the privileges stored by the previous
     * session, so the drawer is consistent before the new reply arrives.
     */
    private fun Initialize() {
        vaButton = findViewById(R.id.vaButton)
        navigationView = findViewById(R.id.nav_view)
        ivAcademyLocation = findViewById<ImageView>(R.id.ivAcademyLocation)
        tvAcademyLocationName = findViewById<TextView>(R.id.tvAcademyLocationName)
        mDrawerLayout = findViewById(R.id.drawer_layout)
        rvModules = findViewById(R.id.rvModules)
        swipeContainer = findViewById(R.id.swipeContainer)
        superStateView = findViewById(R.id.superStateView)
        linearLayout = findViewById(R.id.linearLayout)
        tvVersion = findViewById(R.id.tvVersion);

        toolbar = findViewById(R.id.group_toolbar)
        // isVoiceAssistant stays false until the VA dropdown reply sets it. A tap before that
        // reply, or when no AimyboxKey row exists, shows the "not configured" dialog.
        vaButton!!.setOnClickListener {
            if (isVoiceAssistant) {
                startActivity(Intent(this, VoiceAssistantActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                firebaseEventLog("VOICE_ASSISTANT")
            } else {
                showAlertDialog(
                    mContext, translationManager.INFORMATION_TITLE_KEY,
                    getString(R.string.voice_assistant_settings_not_configured_dropdown_kindly_contact_the_admin)
                )

            }
        }
        // Locale.ROOT keeps the upper-casing independent of the device locale, so letters such as
        // the Turkish dotted i do not change form.
        toolbar!!.title = translationManager.DASHBOARD_TITLE_KEY.uppercase(Locale.ROOT)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        linearLayoutManager = LinearLayoutManager(mContext)
        rvModules!!.layoutManager = linearLayoutManager
        rvModules!!.itemAnimator = DefaultItemAnimator()
        rvModules!!.isNestedScrollingEnabled = false
        swipeContainer!!.setColorSchemeColors(
            ContextCompat.getColor(
                mContext, R.color.colorPrimary
            )
        )
        // A pull refreshes the logo, version, currency and VA content, reloads modules without the
        // loading flag, and fetches notifications. The spinner is cleared only inside the
        // privilege callback, so it keeps spinning until that reply arrives.
        swipeContainer!!.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            populateContents()
            callModulesApi(false)
            getNotifications()
        }
        // Drawer titles come from translationManager and replace the menu resource titles. The
        // switch_student title is set only for parents.
        if (navigationView != null) {
            myMenu = navigationView!!.menu
            myMenu!!.findItem(R.id.home_drawer).setTitle(translationManager.HOME_KEY)
            myMenu!!.findItem(R.id.myRequest).setTitle(translationManager.MY_REQUESTS_KEY)
            myMenu!!.findItem(R.id.logout_drawer).setTitle(translationManager.LOGOUT_KEY)
            myMenu!!.findItem(R.id.myProfile).setTitle(translationManager.MYPROFILE_KEY);
            myMenu!!.findItem(R.id.reset_drawer).setTitle(translationManager.RESET_PASSWORD_KEY)
            myMenu!!.findItem(R.id.rateReview).setTitle(translationManager.RATE_REVIEW_KEY)
            myMenu!!.findItem(R.id.feedback).setTitle(translationManager.FEEDBACK_KEY)
            if (sharedPrefrenceManager.isParentStatusFromKey) {
                myMenu!!.findItem(R.id.switch_student).title =
                    translationManager.SWITCH_STUDENT_KEY
            }
            // Uses the codes already in preferences. After the privilege reply stores a new list,
            // this is called again from the callback.
            permissionSetupSideDrawer()
        }
        tvVersion!!.text = sharedPrefrenceManager.getVersionFromKey()

        brandCampusCount = sharedPrefrenceManager.getBrandCampusCountInSP()
        // myMenu is force-unwrapped here, outside the null check on navigationView above.
        myMenu!!.findItem(R.id.switch_brand).isVisible = (brandCampusCount > 1)
        // The storage permission is checked only on API 29 and below, with request code 100, so
        // the result reaches onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            ProjectUtils.hasPermissionInManifest(
                this,
                MY_PERMISSIONS_REQUEST_WRITE_STORAGE,
                ScopedStorageHelper.permission
            )
        }
        // A 150x150 spinner fills the logo view until populateAcademyLogo replaces it. If the logo
        // reply has no "value" key, the spinner stays.
        Glide.with(mContext).load(R.drawable.loader_spin)
            .override(150, 150).fitCenter().into(ivAcademyLocation!!)
        // The toggle links the toolbar's home icon to the drawer. syncState makes the icon match
        // the drawer's current open or closed state.
        mToggle = ActionBarDrawerToggle(
            this,
            mDrawerLayout,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        mDrawerLayout!!.addDrawerListener(mToggle!!)
        mToggle!!.syncState()
    }

    /**
     * Both branches add the same eleven modules, with the same colours, icons and translated
     * labels, in the same order. Only the ids differ between the student and parent constants.
     * Those ids are what the privilege reply is matched against, so a module appears only if its
     * role-specific id is granted.
     */
    private fun allModules() {
        moduleList = ArrayList()
        if (sharedPrefrenceManager.isParentStatusFromKey) {
            moduleList!!.add(
                ModuleData(
                    MODULES_MYCOURSE_PARENTS,
                    ContextCompat.getColor(mContext, R.color.colorMyCourse),
                    R.mipmap.mycourses_white_2020,
                    translationManager.MYCOURSE_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_ATTENDANCE_PARENTS,
                    ContextCompat.getColor(mContext, R.color.colorAttendance),
                    R.mipmap.attendance_white_2018,
                    translationManager.ATTENDANCE_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_FEES_PARENTS,
                    ContextCompat.getColor(mContext, R.color.colorFees),
                    R.mipmap.fees_white_2018,
                    translationManager.FEES_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_ASSIGNMENT_PARENTS,
                    ContextCompat.getColor(mContext, R.color.colorAssignment),
                    R.mipmap.assignments_white_2018,
                    translationManager.ASSIGNMENT_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_EXAMINATION_PARENTS,
                    ContextCompat.getColor(mContext, R.color.colorResults),
                    R.mipmap.exam_white_2018,
                    translationManager.EXAMRESULT_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_EVENT_PARENTS,
                    ContextCompat.getColor(mContext, R.color.colorEvents),
                    R.mipmap.event_white_2021,
                    translationManager.EVENT_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_ACADEMYTIMETABLE_PARENTS,
                    ContextCompat.getColor(mContext, R.color.colorTimetable),
                    R.mipmap.timetable_white_2018,
                    translationManager.TIMETABLE_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_CIRCULAR_PARENTS,
                    ContextCompat.getColor(mContext, R.color.colorCircular),
                    R.mipmap.circulars_white_2018,
                    translationManager.CIRCULAR_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_ACADEMY_DRIVE_PARENTS,
                    ContextCompat.getColor(mContext, R.color.colorDrive),
                    R.mipmap.drive_white_2020,
                    translationManager.ACADEMIA_DRIVE_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_SERVICES_PARENTS,
                    ContextCompat.getColor(mContext, R.color.colorServices),
                    R.mipmap.services_2020,
                    translationManager.SERVICES_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_GROUPS_PARENTS,
                    ContextCompat.getColor(mContext, R.color.colorGroups),
                    R.mipmap.community_2020,
                    translationManager.GROUPS_KEY
                )
            )
        } else {
            moduleList!!.add(
                ModuleData(
                    MODULES_MYCOURSE_STUDENTS,
                    ContextCompat.getColor(mContext, R.color.colorMyCourse),
                    R.mipmap.mycourses_white_2020,
                    translationManager.MYCOURSE_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_ATTENDANCE_STUDENTS,
                    ContextCompat.getColor(mContext, R.color.colorAttendance),
                    R.mipmap.attendance_white_2018,
                    translationManager.ATTENDANCE_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_FEES_STUDENTS,
                    ContextCompat.getColor(mContext, R.color.colorFees),
                    R.mipmap.fees_white_2018,
                    translationManager.FEES_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_ASSIGNMENT_STUDENTS,
                    ContextCompat.getColor(mContext, R.color.colorAssignment),
                    R.mipmap.assignments_white_2018,
                    translationManager.ASSIGNMENT_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_EXAMINATION_STUDENTS,
                    ContextCompat.getColor(mContext, R.color.colorResults),
                    R.mipmap.exam_white_2018,
                    translationManager.EXAMRESULT_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_EVENT_STUDENTS,
                    ContextCompat.getColor(mContext, R.color.colorEvents),
                    R.mipmap.event_white_2021,
                    translationManager.EVENT_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_ACADEMYTIMETABLE_STUDENTS,
                    ContextCompat.getColor(mContext, R.color.colorTimetable),
                    R.mipmap.timetable_white_2018,
                    translationManager.TIMETABLE_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_CIRCULAR_STUDENTS,
                    ContextCompat.getColor(mContext, R.color.colorCircular),
                    R.mipmap.circulars_white_2018,
                    translationManager.CIRCULAR_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_ACADEMY_DRIVE_STUDENTS,
                    ContextCompat.getColor(mContext, R.color.colorDrive),
                    R.mipmap.drive_white_2020,
                    translationManager.ACADEMIA_DRIVE_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_SERVICES_STUDENTS,
                    ContextCompat.getColor(mContext, R.color.colorServices),
                    R.mipmap.services_2020,
                    translationManager.SERVICES_KEY
                )
            )
            moduleList!!.add(
                ModuleData(
                    MODULES_GROUPS_STUDENTS,
                    ContextCompat.getColor(mContext, R.color.colorGroups),
                    R.mipmap.community_2020,
                    translationManager.GROUPS_KEY
                )
            )
        }
    }

    /**
     * Parent sessions send portalId "9" with appPortal "PARENT_MOBILE_APP"; all others send "8"
     * with "STUDENT_MOBILE_APP". isLoading is passed straight through: onCreate passes true and
     * the swipe refresh passes false.
     */
    private fun callModulesApi(isLoading: Boolean) {
        if (sharedPrefrenceManager.isParentStatusFromKey) {
            populateFeaturePrivilegesContent("9", "PARENT_MOBILE_APP", isLoading)
        } else {
            populateFeaturePrivilegesContent("8", "STUDENT_MOBILE_APP", isLoading)
        }
    }

    /**
     * Fetches privilege codes for every academy location, collects them, stores them, filters the
     * catalogue into moduleTempList and shows it. It then updates the drawer. Any exception while
     * parsing shows the error state instead of the list.
     */
    private fun populateFeaturePrivilegesContent(portalId: String, appPortal: String, isLoading: Boolean) {
        val networkCalls = NetworkCalls(mContext)
        val nameValuePairs: HashMap<String, String> = HashMap()
        nameValuePairs["portalId"] = portalId
        nameValuePairs["appPortal"] = appPortal
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://academia.campus.example/rest/authentication/featurePrivilegesForMobileApp",
            isLoading,
            nameValuePairs
        ) { result, resultType, responseData ->
            swipeContainer!!.isRefreshing = false
            if (result) {
                try {
                    val jsonObject = JSONObject(responseData.toString())
                    val jsonArray = jsonObject.getJSONArray("academyLocationPrivileges")
                    // The list is reset once before the loop, so codes accumulate across all
                    // locations. For example, [9020] from one location and [9021] from the next
                    // give [9020, 9021].
                    moduleCodeList = ArrayList()
                    if (jsonArray.length() > 0) {
                        // Shows the list first. The isMainModule check below can switch back to
                        // the error state when no granted code matches a catalogue id.
                        checkEmpty(false, "")
                        for (i in 0 until jsonArray.length()) {
                            val academyLocationPrivilegesObject = jsonArray.getJSONObject(i)
                            val featurePrivilegesArray =
                                academyLocationPrivilegesObject.getJSONArray("featurePrivileges")
                            for (j in 0 until featurePrivilegesArray.length()) {
                                val FeaturePrivileges = featurePrivilegesArray.getInt(j)
                                moduleCodeList!!.add(FeaturePrivileges)
                            }
                            if (isMainModule(moduleCodeList!!, moduleList!!)) {
                                checkEmpty(false, "")
                            } else {
                                checkEmpty(true, getString(R.string.error_msg))
                            }
                            // Called on every location pass with the accumulated list, so the last
                            // write holds the codes from all locations.
                            sharedPrefrenceManager.setModulePermissionList("module_permission", moduleCodeList!!)
                            // Rebuilt on each pass from the accumulated codes, so the list left
                            // after the final pass is the one passed to showModuleData below.
                            moduleTempList = ArrayList()
                            // Keep the first module matching each granted privilege code
                            for (k in moduleCodeList.indices) {
                                for (l in moduleList!!.indices) {
                                    if (moduleList!![l].id != moduleCodeList!![k]) continue
                                    moduleTempList!!.add(moduleList!![l])
                                    break
                                }
                            }
                            // The filtered list is sorted with the ModuleData.sortModuleId
                            // comparator. The results of the two DashboardSort.sortColors calls
                            // then replace moduleTempList in turn.
                            Collections.sort(moduleTempList, ModuleData.sortModuleId)
                            moduleTempList = DashboardSort.sortColors(this, moduleList, moduleTempList)
                            moduleTempList = DashboardSort.sortColors(this, moduleTempList)
                        }
                        // Shown with an empty subtitle. The registration check below may rebuild
                        // the adapter with a status subtitle.
                        showModuleData(moduleTempList!!, "")

                        // Runs only for VELOCITY clients in a parent session, and only after
                        // moduleTempList exists, because that method inserts into it.
                        if (Flags.clientType == ClientType.VELOCITY && sharedPrefrenceManager.isParentStatusFromKey) {
                            populateCurrentAndNextPaymentTerm()
                        }
                    } else {
                        checkEmpty(true, getString(R.string.error_msg))
                        sharedPrefrenceManager.setModulePermissionList("module_permission", moduleCodeList!!)
                    }
                    permissionSetupSideDrawer()
                } catch (e: Exception) {
                    e.printStackTrace()
                    checkEmpty(true, getString(R.string.error_msg))
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                ProjectUtils.showLog(TAG, resultType)
                checkEmpty(true, resultType)
            }
        }
    }

    /**
     * Returns true as soon as one catalogue module's id is in the granted codes. For example,
     * codes [9021, 1] with the student catalogue give true through the fees module. An empty
     * catalogue or no match gives false.
     */
    private fun isMainModule(moduleCodeList: ArrayList<Int>, moduleList: ArrayList<ModuleData>): Boolean {
        var response = false
        for (item in moduleList) {
            response = moduleCodeList.contains(item.id)
            if (response) break
        }
        return response
    }

    /**
     * Logs ACADEMIA_INFO once per upgrade. That happens on first run, when nothing is stored, or
     * when the running version compared as a version is higher than the stored one (e.g. stored
     * "2.3", running "2.4"). The running version is then stored, so later launches of the same
     * build log nothing.
     */
    private fun eventDictionary() {
        var pInfo: PackageInfo? = null
        try {
            pInfo = this.packageManager.getPackageInfo(this.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Date and time are formatted separately by ProjectUtils and joined with a space to form
        // the date_of_log value.
        val currentDate = ProjectUtils.getAcademiaFormatLongDate(System.currentTimeMillis(), mContext)
        val currentTime = ProjectUtils.getAcademiaFormatLongTime(System.currentTimeMillis(), mContext)
        val currentDateAndTime = "$currentDate $currentTime"
        val currentVersionString: String = pInfo!!.versionName
        val currentVersion = Version(currentVersionString)
        val versionSP = sharedPrefrenceManager.getCurrentVersionFromKey()
        if (!versionSP.equals(
                "",
                ignoreCase = true
            )
        ) {
            if (currentVersion.compareTo(Version(versionSP)) > 0) {
                currentVersionEvent(currentVersion.get(), currentDateAndTime)
                sharedPrefrenceManager.setCurrentVersionSP(currentVersion.get())
            }
        } else {
            currentVersionEvent(currentVersion.get(), currentDateAndTime)
            sharedPrefrenceManager.setCurrentVersionSP(currentVersion.get())
        }
    }

    /**
     * Sends an ACADEMIA_INFO analytics event carrying the instance address, the user's id and
     * names from preferences, the version string and the formatted log date.
     */
    private fun currentVersionEvent(currentVersionString: String, currentDate: String) {
        val params = Bundle()
        params.putString("client_instance_url", "https://academia.campus.example/")
        params.putInt("user_id", sharedPrefrenceManager.getUserIDFromKey())
        params.putString("first_name", sharedPrefrenceManager.getUserFirstNameFromKey())
        params.putString("last_name", sharedPrefrenceManager.getUserLastNameFromKey())
        params.putString("current_version_installed", currentVersionString)
        params.putString("date_of_log", currentDate)
        firebaseAnalytics.logEvent("ACADEMIA_INFO", params)
    }

    /**
     * Starts up to four independent requests whose replies may arrive in any order. The version
     * check runs only when Flags.CHECK_VERSION is set. Module privileges are not requested here;
     * swipe refresh and onCreate do that separately.
     */
    fun populateContents() {
        populateAcademyLogo()
        if (Flags.CHECK_VERSION) {
            populateLatestVersionCurrency()
        }
        populateAllCurrency()
        populateVAContent()
    }

    /**
     * Reads the current and next payment terms and works out whether each is open and pending. It
     * may then prepend a re-registration tile. While an open term is still pending, it stores the
     * seat-config ids and end date in preferences and opens ReRegistrationActivity. Because this
     * runs after every privilege load for VELOCITY parents, a pending term reopens that screen on
     * each refresh too.
     */
    private fun populateCurrentAndNextPaymentTerm() {
        val networkCalls = NetworkCalls(mContext)
        val nameValuePairs: HashMap<String, String> = HashMap()
        nameValuePairs["studentId"] = networkCalls.studentId.toString()
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://academia.campus.example/rest/gradePaymentTermsResource/findLayoutCurrentAndNextPaymentTerm",
            false,
            nameValuePairs
        ) { result, resultType, responseData ->
            if (result) {
                var totalRecords: Int
                var jsonObject: JSONObject
                var currentTermJsonObject: JSONObject? = null
                var nextTermJsonObject: JSONObject? = null
                val currentTime = System.currentTimeMillis()
                val currentDate = Date(currentTime)
                try {
                    val response = responseData.toString()
                    val jsonObj = JSONObject(response)
                    // Rows are read from "whatever". A missing or empty array skips every step
                    // below, and the registration fields keep their earlier values.
                    val jsonArray = jsonObj.optJSONArray("whatever")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        totalRecords = jsonArray.length()
                        if (totalRecords > 0) {
                            // Rows are picked by paymentTermName. If two rows carry the same name,
                            // the later row overwrites the earlier one.
                            for (i in 0 until totalRecords) {
                                jsonObject =
                                    jsonArray.optJSONObject(i)
                                if (jsonObject.optString("paymentTermName") == "CURRENT_PAYMENT_TERM") {
                                    currentTermJsonObject = jsonObject
                                    currentTermRegistrationObject = currentTermJsonObject
                                }
                                if (jsonObject.optString("paymentTermName") == "NEXT_PAYMENT_TERM") {
                                    nextTermJsonObject = jsonObject
                                    nextTermRegistrationObject = nextTermJsonObject
                                }
                            }
                        }

                        // A term is available only while now is before its
                        // newRegisteredStudentEndDate. For example, with an end date one day ahead
                        // it is available, and with an end date one hour ago it is not. A missing
                        // key makes getLong throw, which jumps to the catch.
                        if (currentTermRegistrationObject != null) {
                            val currentTermEndTimeString = currentTermRegistrationObject!!.getLong("newRegisteredStudentEndDate")
                            val currentTermEndDate = Date(currentTermEndTimeString)
                            if (currentDate.before(currentTermEndDate)) {
                                currentTermRegistrationAvailable = true
                            }
                        }
                        if (nextTermRegistrationObject != null) {
                            val nextTermEndTimeLong = nextTermRegistrationObject!!.getLong("newRegisteredStudentEndDate")
                            val nextTermEndDate = Date(nextTermEndTimeLong)
                            if (currentDate.before(nextTermEndDate)) {
                                nextTermRegistrationAvailable = true
                            }
                        }

                        if (currentTermRegistrationAvailable == true || nextTermRegistrationAvailable == true) {
                            showRegistrationTile = true
                        }

                        // A null object counts as COMPLETED, so an absent term can never make the
                        // overall status PENDING.
                        currentTermRegistrationStatus = getRegistrationTermStatus(currentTermRegistrationObject)
                        nextTermRegistrationStatus = getRegistrationTermStatus(nextTermRegistrationObject)

                        // Example: current available and PENDING gives PENDING. Current
                        // unavailable and next available and PENDING also gives PENDING. Both
                        // available and both COMPLETED gives COMPLETED.
                        overallRegistrationStatus =
                            if (currentTermRegistrationAvailable == true && currentTermRegistrationStatus == RegistrationStatusType.PENDING) {
                                RegistrationStatusType.PENDING
                            } else if (nextTermRegistrationAvailable == true && nextTermRegistrationStatus == RegistrationStatusType.PENDING) {
                                RegistrationStatusType.PENDING
                            } else {
                                RegistrationStatusType.COMPLETED
                            }

                        // The re-registration tile goes at index 0, and the adapter is rebuilt
                        // with the translated PENDING or COMPLETED text as its subtitle. This
                        // local registrationStatus is a String that shadows the field of the same
                        // name.
                        if (showRegistrationTile == true) {
                            val registrationStatus =
                                if (overallRegistrationStatus == RegistrationStatusType.PENDING) {
                                    translationManager.PENDING_KEY
                                } else {
                                    translationManager.COMPLETED_KEY
                                }
                            moduleTempList!!.add(
                                0, ModuleData(
                                    MODULES_RE_REGISTRATION,
                                    ContextCompat.getColor(mContext, R.color.colorReregistration),
                                    R.drawable.registration_menu, translationManager.REREGISTRATION_KEY
                                )
                            )
                            showModuleData(moduleTempList!!, registrationStatus)
                        }

                        // Both blocks write NextProgramBatchSeatTypeConfigId. When both term
                        // objects exist, the current term's programBatchSeatConfigId is written
                        // last and is the value that remains.
                        if (nextTermRegistrationObject != null) {
                            succeedingProgramBatchSeatTypeID =
                                nextTermRegistrationObject!!.getInt("succeedingProgramBatchSeatConfigId")
                            val programBatchSeatTypeConfigIDValue =
                                nextTermRegistrationObject!!.getInt("programBatchSeatConfigId")
                            sharedPrefrenceManager.setNextProgramBatchSeatTypeConfigId(programBatchSeatTypeConfigIDValue)
                            isReturningToSchool = nextTermRegistrationObject!!.optString("returningToSchool")
                        }
                        if (currentTermRegistrationObject != null) {
                            programBatchSeatTypeID = currentTermRegistrationObject!!.getInt("programBatchSeatConfigId")
                            val nextTermIDValue = currentTermRegistrationObject!!.getInt("programBatchSeatConfigId")
                            sharedPrefrenceManager.setNextProgramBatchSeatTypeConfigId(nextTermIDValue)
                        }

                        // Example: only next available gives NEXT, and only current available
                        // gives CURRENT. When both are available, CURRENT is chosen only if
                        // current is PENDING and next is COMPLETED; every other status pair gives
                        // NEXT. When neither is available, the default value stays.
                        if (nextTermRegistrationAvailable == true && currentTermRegistrationAvailable != true) {
                            executingRegistrationFor = RegistrationType.NEXT
                        } else if (nextTermRegistrationAvailable != true && currentTermRegistrationAvailable == true) {
                            executingRegistrationFor = RegistrationType.CURRENT
                        } else if (nextTermRegistrationAvailable == true && currentTermRegistrationAvailable == true) {
                            if (currentTermRegistrationStatus == RegistrationStatusType.PENDING && nextTermRegistrationStatus == RegistrationStatusType.PENDING) {
                                executingRegistrationFor = RegistrationType.NEXT
                            } else if (currentTermRegistrationStatus == RegistrationStatusType.PENDING && nextTermRegistrationStatus == RegistrationStatusType.COMPLETED) {
                                executingRegistrationFor = RegistrationType.CURRENT
                            } else if (currentTermRegistrationStatus == RegistrationStatusType.COMPLETED && nextTermRegistrationStatus == RegistrationStatusType.PENDING) {
                                executingRegistrationFor = RegistrationType.NEXT
                            } else if (currentTermRegistrationStatus == RegistrationStatusType.COMPLETED && nextTermRegistrationStatus == RegistrationStatusType.COMPLETED) {
                                executingRegistrationFor = RegistrationType.NEXT
                            }
                        }
                        // Open re-registration right away while an available term is still pending
                        if ((nextTermRegistrationAvailable == true && nextTermRegistrationStatus == RegistrationStatusType.PENDING) ||
                            (currentTermRegistrationAvailable == true && currentTermRegistrationStatus == RegistrationStatusType.PENDING)
                        ) {
                            // For the next term, the student is flagged as not new. The succeeding
                            // and current seat-config ids and the formatted end date are stored,
                            // and IsCurrentTerm is set to false before ReRegistrationActivity
                            // starts.
                            if (executingRegistrationFor == RegistrationType.NEXT) {
                                var newRegistrationEndDate: String? = ""
                                if (nextTermRegistrationObject != null) {
                                    sharedPrefrenceManager.setNewStudent(false)
                                    val succeedingProgramBatchSeatTypeConfigResponse =
                                        nextTermRegistrationObject!!.getInt("succeedingProgramBatchSeatConfigId")
                                    sharedPrefrenceManager.setSucceedingProgramBatchSeatTypeConfigId(
                                        succeedingProgramBatchSeatTypeConfigResponse
                                    )
                                    val programBatchSeatTypeConfigIDValue =
                                        nextTermRegistrationObject!!.getInt("programBatchSeatConfigId")
                                    sharedPrefrenceManager.setNextProgramBatchSeatTypeConfigId(programBatchSeatTypeConfigIDValue)
                                    nextTermEndDateInLong =
                                        nextTermRegistrationObject!!.getLong("newRegisteredStudentEndDate")
                                    if (nextTermEndDateInLong != null) {
                                        newRegistrationEndDate = ProjectUtils.getAcademiaFormatLongDate(
                                            nextTermEndDateInLong!!,
                                            mContext
                                        )
                                    }
                                    sharedPrefrenceManager.setEndDateOfRegistration(newRegistrationEndDate)
                                }
                                sharedPrefrenceManager.setBooleanValue("IsCurrentTerm", false)
                                startActivity(Intent(mContext, ReRegistrationActivity::class.java))
                            } else {
                                // For the current term, the student is flagged as new.
                                // programBatchSeatConfigId is stored as both the succeeding and
                                // the next seat-config id, and IsCurrentTerm is set to true before
                                // the same activity starts.
                                var newRegistrationEndDate = ""
                                if (currentTermRegistrationObject != null) {
                                    sharedPrefrenceManager.setNewStudent(true)
                                    val succeedingProgramBatchSeatTypeConfigResponse =
                                        currentTermRegistrationObject!!.getInt("programBatchSeatConfigId")
                                    sharedPrefrenceManager.setSucceedingProgramBatchSeatTypeConfigId(
                                        succeedingProgramBatchSeatTypeConfigResponse
                                    )
                                    val programBatchSeatTypeConfigIDValue =
                                        currentTermRegistrationObject!!.getInt("programBatchSeatConfigId")
                                    sharedPrefrenceManager.setNextProgramBatchSeatTypeConfigId(programBatchSeatTypeConfigIDValue)
                                    currentTermEndDateInLong =
                                        currentTermRegistrationObject!!.getLong("newRegisteredStudentEndDate")
                                    if (currentTermEndDateInLong != null) {
                                        newRegistrationEndDate = ProjectUtils.getAcademiaFormatLongDate(
                                            currentTermEndDateInLong!!,
                                            mContext
                                        )
                                    }
                                    sharedPrefrenceManager.setEndDateOfRegistration(newRegistrationEndDate)
                                }
                                sharedPrefrenceManager.setBooleanValue("IsCurrentTerm", true)

                                startActivity(Intent(mContext, ReRegistrationActivity::class.java))
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()

                }
            } else {
                ProjectUtils.showLog(TAG, resultType);
            }
        }
    }

    /**
     * A null object returns COMPLETED. A present registrationStatus returns COMPLETED only when it
     * equals "Completed" ignoring case, so "completed" also counts. Any other value, including an
     * empty one, returns PENDING, and so does a missing key.
     */
    private fun getRegistrationTermStatus(nextTermRegistrationObject: JSONObject?): RegistrationStatusType {
        if (nextTermRegistrationObject == null) {
            return RegistrationStatusType.COMPLETED;
        }
        val registrationStatus: String
        if (nextTermRegistrationObject.has("registrationStatus")) {
            registrationStatus = nextTermRegistrationObject.optString("registrationStatus")
            return if (registrationStatus.equals("Completed", ignoreCase = true)) {
                RegistrationStatusType.COMPLETED
            } else {
                RegistrationStatusType.PENDING
            }
        } else {
            return RegistrationStatusType.PENDING;
        }
    }

    /**
     * Asks for the logo of the stored academyLocationId. A "value" field is decoded into the logo
     * view and the location name is shown. A failure or exception falls back to the bundled logo
     * and hides the name.
     */
    fun populateAcademyLogo() {
        val networkCalls = NetworkCalls(mContext)
        val nameValuePairs: HashMap<String, String> = HashMap()
        nameValuePairs["academyLocationId"] = networkCalls.academyLocationId.toString()
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://academia.campus.example/rest/academyLocation/downloadLogo",
            false,
            nameValuePairs
        ) { result, resultType, responseData ->
            if (result) {
                try {
                    val jsonObject = JSONObject(responseData.toString())
                    if (jsonObject.has("value")) {
                        val fileEntry = jsonObject.optString("value")
                        setInstituteLogo(fileEntry)
                        tvAcademyLocationName!!.visibility = View.VISIBLE
                        tvAcademyLocationName!!.text = sharedPrefrenceManager.getAcademyLocationNameInSP()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ivAcademyLocation!!.setImageResource(R.drawable.academia_logo)
                    tvAcademyLocationName!!.visibility = View.GONE
                }
            } else {
                ProjectUtils.showLog(TAG, resultType);
                ivAcademyLocation!!.setImageResource(R.drawable.academia_logo)
                tvAcademyLocationName!!.visibility = View.GONE
            }
        }
    }

    /**
     * Fetches the latest version published for ANDROID and compares it with the installed
     * versionName through Version. When the installed version is older, the update screen opens. A
     * missing latestVersion or any exception shows an information dialog instead.
     */
    private fun populateLatestVersionCurrency() {
        val networkCalls = NetworkCalls(mContext)
        val nameValuePairs: HashMap<String, String> = HashMap()
        nameValuePairs["platform"] = "ANDROID"
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://academia.campus.example/rest/mobilePlatformDetail/findByPlatform",
            false,
            nameValuePairs
        ) { result, resultType, responseData ->
            if (result) {
                try {
                    val jsonObject = JSONObject(responseData.toString())
                    if (jsonObject.has("latestVersion")) {
                        val latestVersionCode = jsonObject.optString("latestVersion")
                        val currentVersionCode = packageManager.getPackageInfo(packageName, 0).versionName
                        var appCurVersion: Version? = null
                        var appLatestVersion: Version? = null
                        appLatestVersion = Version(latestVersionCode)
                        appCurVersion = Version(currentVersionCode)
                        if (appCurVersion!!.compareTo(appLatestVersion) == -1) {
                            showUpdatePopUp(jsonObject)
                        }
                    } else {
                        showAlertDialog(
                            this, translationManager.INFORMATION_TITLE_KEY,
                            getString(R.string.versioning_api_data_not_set)
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()

                    showAlertDialog(
                        this,
                        translationManager.INFORMATION_TITLE_KEY,
                        getString(R.string.versioning_api_data_not_set)
                    )
                }
            } else {
                ProjectUtils.showLog(TAG, resultType);
            }
        }
    }

    /**
     * Fetches every active currency in one page and rebuilds currencyList. Each row becomes a
     * CurrencyDto with its id as a String; a missing id reads as "0" through optInt. Only
     * JSONException is caught here.
     */
    private fun populateAllCurrency() {
        val networkCalls = NetworkCalls(mContext)
        val nameValuePairs: HashMap<String, String> = HashMap()
        nameValuePairs["page"] = "1"
        nameValuePairs["start"] = "0"
        nameValuePairs["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://academia.campus.example/rest/feePlan/findAllActiveCurrency",
            false,
            nameValuePairs
        ) { result, resultType, responseData ->
            if (result) {
                try {
                    val jsonObject = JSONObject(responseData.toString())
                    val jsonArray = jsonObject.getJSONArray("whatever")
                    currencyList = ArrayList()
                    for (i in 0 until jsonArray.length()) {
                        val currencyObject = jsonArray.getJSONObject(i)
                        val currencyDto = CurrencyDto(currencyObject.optInt("id").toString(),currencyObject.optString("name"), currencyObject.optString("currencyCode"))
                        currencyList!!.add(currencyDto)
                    }
                    // The parsed list is handed to dbHelper, which logoutFromApp later clears with
                    // deleteCurrencyDB.
                    dbHelper!!.insertAllCurrency(currencyList!!)
                } catch (e: JSONException) {
                    e.printStackTrace()

                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                ProjectUtils.showLog(TAG, resultType);
            }
        }
    }

    /**
     * Loads the VAConfiguration dropdown rows to decide whether the voice assistant is configured.
     * Parse failures and empty results clear both the flag and the stored key. A failed request
     * changes neither.
     */
    private fun populateVAContent() {
        val networkCalls = NetworkCalls(mContext)
        val nameValuePairs: HashMap<String, String> = HashMap()
        nameValuePairs["type"] = "VAConfiguration"
        nameValuePairs["page"] = "1"
        nameValuePairs["start"] = "0"
        nameValuePairs["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://academia.campus.example/rest/dropDown/findAll",
            false,
            nameValuePairs
        ) { result, resultType, responseData ->
            if (result) {
                try {
                    val jsonObject = JSONObject(responseData.toString())
                    var jsonArray: JSONArray
                    // Rows come from "whatever" when that key is present and from "rows"
                    // otherwise. If neither exists, getJSONArray throws and the catch clears the
                    // flag.
                    if (jsonObject.has("whatever")) {
                        jsonArray = jsonObject.getJSONArray("whatever")
                    } else {
                        jsonArray = jsonObject.getJSONArray("rows")
                    }
                    if (jsonArray.length() > 0) {
                        // Every row overwrites the flag and the stored key, so the values left are
                        // those of the last row. For example, AimyboxKey followed by another code
                        // leaves the flag false.
                        for (i in 0 until jsonArray.length()) {
                            val langObject = jsonArray.getJSONObject(i)
                            val value = langObject.optString("value")
                            if (langObject.optString("code").equals("AimyboxKey", ignoreCase = true)) {
                                isVoiceAssistant = true
                                sharedPrefrenceManager.setVAKeyInSP(value)
                            } else {
                                isVoiceAssistant = false
                                sharedPrefrenceManager.setVAKeyInSP("")
                            }
                        }
                    } else {
                        isVoiceAssistant = false
                        sharedPrefrenceManager.setVAKeyInSP("")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    isVoiceAssistant = false
                    sharedPrefrenceManager.setVAKeyInSP("")

                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                ProjectUtils.showLog(TAG, resultType);
            }
        }
    }

    /**
     * The header is rebuilt on every resume, so profile changes or a student switch made elsewhere
     * appear when the user returns.
     */
    override fun onResume() {
        super.onResume()
        navigationHeader()
    }

    /**
     * Registers the drawer listener and fills the header's name, subtitle and photo from
     * preferences. It logs LEFT_MENU on every call, including each resume.
     */
    private fun navigationHeader() {
        navigationView!!.setNavigationItemSelectedListener(this)
        val headerView = navigationView!!.getHeaderView(0)
        firebaseEventLog("LEFT_MENU")
        profilePicHeader = headerView.findViewById(R.id.profilePicHeader)
        userNameDrawer = headerView.findViewById<TextView>(R.id.drawerHeaderUserName)
        userEmailIdHeader = headerView.findViewById<TextView>(R.id.drawerHeaderEmail)

        // With no middle name the result is "First Last"; otherwise it is "First Middle Last",
        // each part separated by one space.
        val middleName = ProjectUtils.getCorrectedString(sharedPrefrenceManager.getUserMiddleNameFromKey())
        if (middleName.equals("", ignoreCase = true)) {
            userNameDrawer!!.text = (sharedPrefrenceManager.getUserFirstNameFromKey() + " " +
                    sharedPrefrenceManager.getUserLastNameFromKey())
        } else {
            userNameDrawer!!.text = (sharedPrefrenceManager.getUserFirstNameFromKey() + " " + middleName + " " +
                    sharedPrefrenceManager.getUserLastNameFromKey())
        }
        // Parents see "C/o " followed by the parent's name; students see their email address.
        if (sharedPrefrenceManager.isParentStatusFromKey) {
            userEmailIdHeader!!.text =
                ("C/o " + ProjectUtils.getCorrectedString(sharedPrefrenceManager.getParentNameFromKey()))
        } else {
            userEmailIdHeader!!.text =
                ProjectUtils.getCorrectedString(sharedPrefrenceManager.getUserEmailFromKey())
        }
        // A stored Base64 image takes priority and is decoded with default flags into bytes for
        // Glide.
        val userImageBase64Format = sharedPrefrenceManager.getUserImageLongFromKey()
        if (userImageBase64Format.isNotEmpty()) {
            val userImageString = Base64.decode(userImageBase64Format, 0)
            Glide.with(mContext).asBitmap().load(userImageString)
                .placeholder(R.drawable.icon_user)
                .override(600, 200).fitCenter().into(
                    profilePicHeader!!
                )
            profilePicHeader!!.setBorderWidth(0)
        } else {
            // Without Base64 data, the stored image path is appended to the uploads base address.
            // An empty path is passed to Glide as an empty string, while icon_user serves as the
            // placeholder.
            val userImageUrl = if (ProjectUtils.getCorrectedString(
                    sharedPrefrenceManager.getUserImageURLFromKey()
                ).equals("", ignoreCase = true)
            ) {
                ""
            } else {
                "https://academia.campus.example/resources/images/uploads" + sharedPrefrenceManager.getUserImageURLFromKey()
            }
            Glide.with(mContext).asBitmap().load(userImageUrl)
                .placeholder(R.drawable.icon_user)
                .override(600, 200).fitCenter().into(profilePicHeader!!)
            profilePicHeader!!.setBorderWidth(0)
        }
    }

    /**
     * Hides the dashboard and refresh items in the options menu built by the superclass call. The
     * switch_student visibility is applied to the drawer menu, not to menuHide.
     */
    override fun onCreateOptionsMenu(menuHide: Menu): Boolean {
        super.onCreateOptionsMenu(menuHide)
        menuHide.findItem(R.id.dashboardMenu).isVisible = false
        menuHide.findItem(R.id.refresh).isVisible = false
        if (sharedPrefrenceManager.isParentStatusFromKey){
            myMenu!!.findItem(R.id.switch_student).isVisible = isSwitchStudent
        }
        return true
    }

    /**
     * Only student sessions wipe preferences; parent preferences stay. The saved username and
     * password are read first and written back after the wipe. The CLEAR_TASK and NEW_TASK flags
     * remove this activity's stack before the login screen opens.
     */
    private fun logoutFromApp() {
        val username = sharedPrefrenceManager.getUserNameFromKey()
        val password = sharedPrefrenceManager.getPasswordFromKey()
        sharedPrefrenceManager.setUserLoginStatusInSP(false)
        sharedPrefrenceManager.setUserGLoginStatusInSP(false)
        if (!sharedPrefrenceManager.isParentStatusFromKey) {
            sharedPrefrenceManager
                .deletePreferences()
        }
        dbHelper!!.deleteCurrencyDB()
        dbHelper!!.deleteTranslationDB()
        sharedPrefrenceManager.setUserNameInSP(username)
        sharedPrefrenceManager.setPasswordInSP(password)
        val intent = Intent(mContext, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

    /**
     * An empty string shows the bundled logo. Otherwise the Base64 bytes are decoded and loaded at
     * 250x150, with the bundled logo as the placeholder.
     */
    private fun setInstituteLogo(imageString: String) {
        if (imageString.isEmpty()) {
            ivAcademyLocation!!.setImageResource(R.drawable.academia_logo)
        } else {
            val imageBytes = Base64.decode(imageString, 0)
            Glide.with(mContext).asBitmap().load(imageBytes).override(250, 150)
                .fitCenter().placeholder(R.drawable.academia_logo).into(
                    ivAcademyLocation!!
                )
        }
    }

    /**
     * The whole version reply is passed as a JSON string extra under "json" for UpdateActivity to
     * read.
     */
    private fun showUpdatePopUp(jsonObject: JSONObject) {
        val intent = Intent(this, UpdateActivity::class.java)
        intent.putExtra("json", jsonObject.toString())
        startActivity(intent)
    }

    /**
     * A new adapter is built on each call. The click listener gets the same list instance, so
     * click positions line up with the tiles shown.
     */
    private fun showModuleData(moduleList: ArrayList<ModuleData>, subTitle: String?) {
        dashboardAdapter = DashboardAdapter(this@DashboardActivity, moduleList, subTitle)
        rvModules!!.adapter = dashboardAdapter
        dashboardAdapter!!.setOnItemClickListener(ModuleItemClickListener(moduleList, this@DashboardActivity))
    }

    /**
     * INVISIBLE rather than GONE keeps the list's layout space while the state view is shown.
     */
    private fun checkEmpty(is_empty: Boolean, subTitle: String?) {
        if (is_empty == true) {
            rvModules!!.visibility = View.INVISIBLE
            superStateView!!.visibility = View.VISIBLE
            superStateView!!.setSubTitleText(subTitle)
        } else {
            rvModules!!.visibility = View.VISIBLE
            superStateView!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Each item starts its screen or action, and most of them also log an analytics event. The
     * drawer is closed after any item. Returning false leaves the tapped item unhighlighted.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.myRequest -> {
                startActivity(Intent(this, MyRequestMainActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                firebaseEventLog("MY_REQUESTS")
            }
            R.id.feedback -> {
                val intent = Intent(mContext, FeedbackActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                firebaseEventLog("LEAVE_FEEDBACK")
            }
            R.id.reset_drawer -> {
                startActivity(Intent(this, ResetPassword::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                firebaseEventLog("RESET_PASSWORD")
            }
            R.id.myProfile -> {
                startActivity(Intent(this, UserInfoActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                firebaseEventLog("MY_PROFILE")
            }

        R.id.share_app -> {
                ProjectUtils.shareApp(mContext, translationManager.SHARE_APP_CONTENT_KEY)
                firebaseEventLog("SHARE_APP")
            }
            R.id.rateReview -> {
                // On live builds the market: URI is tried first. If no app handles it,
                // ActivityNotFoundException falls back to the web store page. Builds that are not
                // live open the instance website instead.
                if (Flags.IS_APP_LIVE) {
                    val uri = Uri.parse("market://details?id=" + mContext.packageName)
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                    goToMarket.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY or
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    )
                    try {
                        startActivity(goToMarket)
                    } catch (e: ActivityNotFoundException) {
                        val uri1 =
                            Uri.parse(PLAYSTORE_URL + mContext.packageName)
                        startActivity(Intent(Intent.ACTION_VIEW, uri1))
                    }
                } else {
                    ProjectUtils.openBrowser(mContext, "https://academia.campus.example/")
                }
                firebaseEventLog("RATE_AND_REVIEW_APPLICATION")
            }
            R.id.home_drawer -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.START)
            }
            R.id.logout_drawer -> {
                // The push-token logout runs without waiting for a reply. logoutAcademia leads to
                // local logout on every path except a Google sign-out that does not succeed.
                logoutFCM()
                logoutAcademia()
                firebaseEventLog("LOGOUT")
            }
            R.id.switch_student -> {
                populateStudentAssociated()
                firebaseEventLog("SWITCH_STUDENT")
            }
            R.id.switch_brand -> {
                populateSwitchBrandCampus()
                firebaseEventLog("SWITCH_BRAND_CAMPUS")
            }
        }
        mDrawerLayout!!.closeDrawer(GravityCompat.START)
        return false
    }

    /**
     * The dialog cannot be closed by back or an outside touch; only the close icon or a choice
     * dismisses it, and SwitchBrandCampusItemClickListener receives the dialog for that. A missing "whatever"
     * array throws into the catch, and no dialog appears.
     */
    private fun populateSwitchBrandCampus() {
        val networkCalls = NetworkCalls(mContext)
        val nameValuePairs: HashMap<String, String> = HashMap()
        nameValuePairs["admissionIds"] = networkCalls.admissionIds.toString()
        nameValuePairs["page"] = "1"
        nameValuePairs["start"] = "0"
        nameValuePairs["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://academia.campus.example/rest/programBatchStudent/findAcadmyLocationByAdmissionId",
            true,
            nameValuePairs
        ) { result, resultType, responseData ->
            if (result) {
                try {
                    val jsonObject = JSONObject(responseData.toString())
                    val jsonObjectArray = jsonObject.optJSONArray("whatever")
                    val dialog = Dialog(this)
                    val inflater = layoutInflater
                    val convertView = inflater.inflate(R.layout.switch_campus_dialog, null)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(convertView)
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    val jsonObjectList = ArrayList<JSONObject>()
                    for (i in 0 until jsonObjectArray!!.length()) {
                        val datesObject = jsonObjectArray.getJSONObject(i)
                        jsonObjectList.add(datesObject)
                    }
                    val textViewDialogTitle = convertView.findViewById<TextView>(R.id.titleTextView)
                    val listViewLanguages = convertView.findViewById<ListView>(R.id.listViewForSwitchCampus)
                    val imageViewClose = convertView.findViewById<AppCompatImageView>(R.id.ivClose)
                    listViewLanguages.adapter = SwitchCampusAdapter(this, jsonObjectList)
                    textViewDialogTitle.text =
                        getString(R.string.switch_brand).uppercase(Locale.ROOT)
                    imageViewClose.setOnClickListener { dialog.dismiss() }
                    listViewLanguages.onItemClickListener =
                        SwitchBrandCampusItemClickListener(dialog, jsonObjectList, this)
                    // The width and height are copied from the dialog window, set to full width
                    // and content height, and applied after show().
                    val lp = WindowManager.LayoutParams()
                    lp.copyFrom(dialog.window!!.attributes)
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    dialog.show()
                    dialog.window!!.attributes = lp
                } catch (e: Exception) {
                    e.printStackTrace()

                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                ProjectUtils.showLog(TAG, resultType);
            }
        }
    }

    /**
     * Requests only current programs for the stored student and location, then uses the first row.
     * It stores the program, period, section and batch ids in preferences. It also saves an
     * ExamResult_Dto under "exam_result", whose print names are copied from a freshly constructed
     * DTO.
     */
    fun populatePrograms() {
        val networkCalls = NetworkCalls(mContext)
        val nameValuePairs: HashMap<String, String> = HashMap()
        nameValuePairs["studentId"] = networkCalls.studentId.toString()
        nameValuePairs["academyLocationId"] = networkCalls.academyLocationId.toString()
        nameValuePairs["onlyCurrentRecords"] = "true"
        nameValuePairs["page"] = "1"
        nameValuePairs["start"] = "0"
        nameValuePairs["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://academia.campus.example/rest/programBatchStudent/findAllProgramsByStudentId",
            true,
            nameValuePairs
        ) { result, resultType, responseData ->
            if (result) {
                try {
                    val jsonObject = JSONObject(responseData.toString())
                    val jsonObjectArray = jsonObject.optJSONArray("whatever")
                    val programsDetailObject = jsonObjectArray!!.getJSONObject(0)

                    val programId = programsDetailObject.optInt("programId")
                    val programName = programsDetailObject.optString("programName")
                    val periodId = programsDetailObject.optInt("periodId")
                    val periodName = programsDetailObject.optString("periodName")
                    val sectionId = programsDetailObject.optInt("sectionId")
                    val batchId = programsDetailObject.optInt("batchId")
                    val batchName = programsDetailObject.optString("batchName")
                    sharedPrefrenceManager.setBatchIDInSP(batchId)
                    sharedPrefrenceManager.setProgramIDInSP(programId)
                    sharedPrefrenceManager.setPeriodIDInSP(periodId)
                    sharedPrefrenceManager.setSectionIDInSP(sectionId)
                    val objDTO = ExamResult_Dto()
                    val batchPrintName = objDTO.batchPrintName
                    val periodPrintName = objDTO.periodPrintName
                    objDTO.setProgramName(programName)
                    objDTO.setProgramId(programId.toString())
                    objDTO.setBatch(batchName)
                    objDTO.setBatchPrintName(batchPrintName)
                    objDTO.setBatchId(batchId.toString())
                    objDTO.setPeriod(periodName)
                    objDTO.setPeriodPrintName(periodPrintName)
                    objDTO.setPeriodId(periodId.toString())
                    sharedPrefrenceManager.setExamResult_Dto("exam_result", objDTO)
                } catch (e: Exception) {
                    e.printStackTrace()

                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                ProjectUtils.showLog(TAG, resultType)
            }
        }
    }

    /**
     * Fetches the parent's associated siblings and shows a dialog that cannot be cancelled,
     * listing them. Picking a row, while online, stores that student's ids, marks a sibling as
     * selected and reloads the content. The close icon only dismisses the dialog.
     */
    private fun populateStudentAssociated() {
        val networkCalls = NetworkCalls(mContext)
        val parentPersonID = sharedPrefrenceManager.getParentPersonIDFromKey()
        val parentUserID = sharedPrefrenceManager.getParentUserIDFromKey()
        val personID = sharedPrefrenceManager.getPersonIDFromKey()
        val nameValuePairs: HashMap<String, String> = HashMap()
        nameValuePairs["parentPersonId"] = parentPersonID.toString()
        nameValuePairs["parentUserId"] = parentUserID.toString()
        nameValuePairs["studentPersonId"] = personID.toString()
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://academia.campus.example/rest/parentStudentMapping/getAssociatedSibling",
            true,
            nameValuePairs
        ) { result, resultType, responseData ->
            if (result) {
                try {
                    val jsonObject = JSONObject(responseData.toString())
                    val jsonObjectArray = jsonObject.optJSONArray("whatever")
                    ProjectUtils.showLog(TAG, "" + jsonObjectArray!!.length())
                    val dialog = Dialog(this)
                    val inflater = layoutInflater
                    val convertView = inflater.inflate(R.layout.switch_student_dialog, null)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(convertView)
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    val jsonObjectList = ArrayList<JSONObject>()
                    for (i in 0 until jsonObjectArray.length()) {
                        val datesObject = jsonObjectArray.getJSONObject(i)
                        jsonObjectList.add(datesObject)
                    }
                    val textViewDialogTitle = convertView.findViewById<TextView>(R.id.titleTextView)
                    val listViewLanguages = convertView.findViewById<ListView>(R.id.listViewForSwitchStudents)
                    val imageViewClose = convertView.findViewById<AppCompatImageView>(R.id.ivClose)
                    listViewLanguages.adapter = SwitchStudentAdapter(mContext, jsonObjectList)
                    textViewDialogTitle.text = translationManager.SWITCH_STUDENT_KEY
                    imageViewClose.setOnClickListener { dialog.dismiss() }
                    // The position indexes jsonObjectArray, which holds the rows in the same order
                    // as jsonObjectList given to the adapter, so the tapped row and the stored ids
                    // match.
                    listViewLanguages.onItemClickListener =
                        AdapterView.OnItemClickListener { _, _, position, _ ->
                            dialog.dismiss()
                            if (ConnectionDetector.isConnectingToInternet(this)) {
                                val datesObject1 = jsonObjectArray.getJSONObject(position)
                                // parentPersonId and studentId are written both as the active ids
                                // and as the selected ids. The current username is kept as
                                // selectedPUserName.
                                sharedPrefrenceManager.setParentUserIDInSP(
                                    datesObject1
                                        .getInt("parentUserId")
                                )
                                sharedPrefrenceManager.setParentPersonIDInSP(
                                    datesObject1
                                        .getInt("parentPersonId")
                                )
                                sharedPrefrenceManager.setUserIDInSP(
                                    datesObject1.getInt("studentId")
                                )
                                sharedPrefrenceManager.setSelectedParentPersonIDInSP(
                                    datesObject1
                                        .getInt("parentPersonId")
                                )
                                sharedPrefrenceManager.setSelectedUserIDInSP(
                                    datesObject1.getInt("studentId")
                                )
                                sharedPrefrenceManager.setStringValue(
                                    "selectedPUserName",
                                    sharedPrefrenceManager.getUserNameFromKey()
                                )
                                sharedPrefrenceManager.setBooleanValue("is_Sibling_Selected", true)
                                showProgressDialog(this)
                                // With Flags.NEW_LOGIN, SwitchStudentManager reloads the data and
                                // its callback finishes the switch. Otherwise
                                // OptimizedServerCallAsyncTask runs and onTaskComplete finishes
                                // it. Either path hides the progress dialog and, on success,
                                // refreshes the content and the header.
                                if (Flags.NEW_LOGIN) {
                                    switchStudentManager!!.getAssociatedStudentsFromServer {
                                        hideProgressDialog()
                                        if (it == LoginResponseType.TRUE) {
                                            populateContents()
                                            navigationHeader()
                                        } else {
                                            showServerErrorDialog()
                                        }
                                    }
                                } else {
                                    OptimizedServerCallAsyncTask(
                                        this,
                                        this@DashboardActivity,
                                        "switchStudent"
                                    )
                                        .execute()
                                }
                            } else {
                                showAlertDialog(
                                    this,
                                    getString(R.string.network_error),
                                    getString(R.string.please_check_your_network_connection)
                                )
                            }
                        }
                    val lp = WindowManager.LayoutParams()
                    lp.copyFrom(dialog.window!!.attributes)
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    dialog.show()
                    dialog.window!!.attributes = lp
                } catch (e: Exception) {
                    e.printStackTrace()

                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                ProjectUtils.showLog(TAG, resultType)
            }
        }
    }

    /**
     * Runs silently at startup for parents, using the same sibling query as the switch dialog, but
     * only counts the rows. More than one row enables switching. Any failure disables it, and the
     * drawer item is updated when the reply arrives.
     */
    private fun populateStudentAssociated2() {
        val networkCalls = NetworkCalls(mContext)
        val parentPersonID = sharedPrefrenceManager.getParentPersonIDFromKey()
        val parentUserID = sharedPrefrenceManager.getParentUserIDFromKey()
        val personID = sharedPrefrenceManager.getPersonIDFromKey()
        val nameValuePairs: HashMap<String, String> = HashMap()
        nameValuePairs["parentPersonId"] = parentPersonID.toString()
        nameValuePairs["parentUserId"] = parentUserID.toString()
        nameValuePairs["studentPersonId"] = personID.toString()
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://academia.campus.example/rest/parentStudentMapping/getAssociatedSibling",
            true,
            nameValuePairs
        ) { result, resultType, responseData ->
            if (result) {
                try {
                    val jsonObject = JSONObject(responseData.toString())
                    val jsonObjectArray = jsonObject.optJSONArray("whatever")
                    isSwitchStudent = jsonObjectArray != null && jsonObjectArray.length() > 1
                } catch (e: Exception) {
                    e.printStackTrace()
                    isSwitchStudent = false
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                isSwitchStudent = false
                ProjectUtils.showLog(TAG, resultType)
            }
            myMenu?.findItem(R.id.switch_student)?.isVisible = isSwitchStudent
        }
    }

    /**
     * Handles the reply from the older switch-student path. A null callFor counts as a server
     * error. Only "switchStudent" is acted on, and its success depends on returnResult being
     * exactly "true".
     */
    override fun onTaskComplete(resultMap: HashMap<String, String>?) {
        val callFor = resultMap!!["callFor"]
        val returnedResult = resultMap["returnResult"]
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        } else if (callFor == "switchStudent") {
            hideProgressDialog()
            if (returnedResult == "true") {
                populateContents()
                navigationHeader()
            } else {
                showServerErrorDialog()
            }
        }
    }

    /**
     * Sends the stored firebaseID to the push-token logout endpoint without the loading flag. The
     * reply is only logged, and nothing waits for it.
     */
    private fun logoutFCM() {
        val networkCalls = NetworkCalls(mContext)
        val nameValuePairs: HashMap<String, String> = HashMap()
        nameValuePairs["id"] = networkCalls.firebaseID.toString()
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://academia.campus.example/rest/fireBasePersonInfo/logOutFireBase",
            false,
            nameValuePairs
        ) { result, resultType, responseData ->
            if (result) {
                try {
                    val jsonObject = JSONObject(responseData.toString())
                    ProjectUtils.showLog(TAG, "" + jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()

                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                ProjectUtils.showLog(TAG, resultType)
            }
        }
    }

    /**
     * Ends the server session, then logs out locally. A Google sign-in is signed out first, and
     * local logout follows only if that task succeeds. A failed request or a parse error still
     * logs out locally.
     */
    private fun logoutAcademia() {
        val networkCalls = NetworkCalls(mContext)
        val nameValuePairs: HashMap<String, String> = HashMap()
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://academia.campus.example/logout",
            true,
            nameValuePairs
        ) { result, resultType, responseData ->
            if (result) {
                try {
                    val jsonObject = JSONObject(responseData.toString())
                    ProjectUtils.showLog(TAG, "" + jsonObject)
                    if (sharedPrefrenceManager.getUserGLoginStatusFromKey()) {
                        mGoogleSignInClient.signOut().addOnCompleteListener(this@DashboardActivity) { task ->
                            if (task.isSuccessful) {
                                logoutFromApp()
                            }
                        }
                    } else {
                        logoutFromApp()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    logoutFromApp()

                }
            } else {
                logoutFromApp()
            }
        }
    }

    // A second back press within two seconds exits the app
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            this.finish()
            android.os.Process.killProcess(android.os.Process.myPid())
            super@DashboardActivity.onBackPressed()
            return
        }
        // The first press also closes an open drawer, and it still arms the exit flag.
        if (mDrawerLayout!!.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout!!.closeDrawer(GravityCompat.START)
        }
        doubleBackToExitPressedOnce = true
        Snackbar.make(linearLayout!!, getString(R.string.press_again_to_exit), Snackbar.LENGTH_SHORT).show()
        // The Handler posts the reset to this thread's looper after 2000 ms, so a second press 2.5
        // s later only arms the flag again.
        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    /**
     * Routes the assignment tile. Code 9030 or 9049 sets HOMEWORK_VIEW, and 9032 or 9051 sets
     * SESSION_DIARY_VIEW. Both flags open the combined screen, one flag opens the matching course
     * screen, and neither flag shows a dialog. For example, [9049] alone opens
     * AssignmentCourseActivity.
     */
    fun permissionSetupAssignment() {
        list = sharedPrefrenceManager.getModulePermissionList("module_permission")
        HOMEWORK_VIEW = 0
        SESSION_DIARY_VIEW = 0

        for (i in list.size - 1 downTo 0) {
            when (list[i]) {
                9030 -> HOMEWORK_VIEW = 1
                9049 -> HOMEWORK_VIEW = 1
                9032 -> SESSION_DIARY_VIEW = 1
                9051 -> SESSION_DIARY_VIEW = 1
            }
        }

        if (HOMEWORK_VIEW != 0 && SESSION_DIARY_VIEW != 0) {
            startActivity(Intent(mContext, AssignmentMainActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else if (SESSION_DIARY_VIEW != 0) {
            startActivity(Intent(mContext, SessionDiaryCourseActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else if (HOMEWORK_VIEW != 0) {
            startActivity(Intent(mContext, AssignmentCourseActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else {
            showAlertDialog(
                this,
                translationManager.INFORMATION_TITLE_KEY,
                getString(R.string.permission_for_submodule_not_set)
            )
        }
    }

    /**
     * VELOCITY clients always open MarksheetActivity, whatever their privileges. For other
     * clients, 9456 or 9460 sets RESULT_REPORT_VIEW and 9457 or 9461 sets EXAM_DOCS_VIEW, and the
     * routing mirrors the assignment method. For example, [9461] alone opens ExamDocActivity.
     */
    fun permissionSetupExamination() {
        if (Flags.clientType == ClientType.VELOCITY) {
            startActivity(Intent(mContext, MarksheetActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            return
        }

        list = sharedPrefrenceManager.getModulePermissionList("module_permission")
        RESULT_REPORT_VIEW = 0
        EXAM_DOCS_VIEW = 0

        for (i in list.size - 1 downTo 0) {
            when (list[i]) {
                9456 -> RESULT_REPORT_VIEW = 1
                9460 -> RESULT_REPORT_VIEW = 1
                9457 -> EXAM_DOCS_VIEW = 1
                9461 -> EXAM_DOCS_VIEW = 1
            }
        }

        if (RESULT_REPORT_VIEW != 0 && EXAM_DOCS_VIEW != 0) {
            startActivity(Intent(mContext, ExamMainActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else if (RESULT_REPORT_VIEW != 0) {
            startActivity(Intent(mContext, ResultReportActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else if (EXAM_DOCS_VIEW != 0) {
            startActivity(Intent(mContext, ExamDocActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else {
            showAlertDialog(
                this,
                translationManager.INFORMATION_TITLE_KEY,
                getString(R.string.permission_for_submodule_not_set)
            )
        }
    }

    /**
     * Hides My Requests, Rate and Review, Feedback and the voice button first, then shows each one
     * whose code appears in the stored list. Two alternative codes enable each item, e.g. 9653 or
     * 9787 for My Requests. For parents, switch_student follows isSwitchStudent.
     */
    private fun permissionSetupSideDrawer() {
        list = sharedPrefrenceManager.getModulePermissionList("module_permission")

        myMenu!!.findItem(R.id.myRequest).isVisible = false
        myMenu!!.findItem(R.id.rateReview).isVisible = false
        myMenu!!.findItem(R.id.feedback).isVisible = false
        if (sharedPrefrenceManager.isParentStatusFromKey){
            myMenu!!.findItem(R.id.switch_student).isVisible = isSwitchStudent
        }
        vaButton!!.visibility = View.INVISIBLE
        for (i in list.size - 1 downTo 0) {
            when (list[i]) {
                9653 -> myMenu!!.findItem(R.id.myRequest).isVisible = true
                9787 -> myMenu!!.findItem(R.id.myRequest).isVisible = true

                9565 -> myMenu!!.findItem(R.id.rateReview).isVisible = true
                9569 -> myMenu!!.findItem(R.id.rateReview).isVisible = true

                9566 -> myMenu!!.findItem(R.id.feedback).isVisible = true
                9570 -> myMenu!!.findItem(R.id.feedback).isVisible = true

                10480 -> vaButton!!.visibility = View.VISIBLE
                10481 -> vaButton!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only the storage request code is handled. An empty result array, as when the request is
     * interrupted, counts as denied, the same as a refusal.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_WRITE_STORAGE -> {
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ProjectUtils.showLong(mContext, "Permission Denied")
                }
            }
        }
    }

    /**
     * Catalogue ids that allModules assigns and that are matched against the server's privilege
     * codes. Each module has one student constant and one parent constant, and
     * MODULES_RE_REGISTRATION is used only for the tile inserted by the payment-term check.
     */
    companion object {
        private val MODULES_MYCOURSE_STUDENTS = 9559
        private val MODULES_MYCOURSE_PARENTS = 9558
        private val MODULES_ATTENDANCE_STUDENTS = 9020
        private val MODULES_ATTENDANCE_PARENTS = 9039
        private val MODULES_FEES_STUDENTS = 9021
        private val MODULES_FEES_PARENTS = 9040
        private val MODULES_ASSIGNMENT_STUDENTS = 9029
        private val MODULES_ASSIGNMENT_PARENTS = 9048
        private val MODULES_EXAMINATION_STUDENTS = 9033
        private val MODULES_EXAMINATION_PARENTS = 9052
        private val MODULES_EVENT_STUDENTS = 9034
        private val MODULES_EVENT_PARENTS = 9053
        private val MODULES_ACADEMYTIMETABLE_STUDENTS = 9035
        private val MODULES_ACADEMYTIMETABLE_PARENTS = 9054
        private val MODULES_CIRCULAR_STUDENTS = 9036
        private val MODULES_CIRCULAR_PARENTS = 9055
        private val MODULES_ACADEMY_DRIVE_STUDENTS = 9037
        private val MODULES_ACADEMY_DRIVE_PARENTS = 9056
        private val MODULES_SERVICES_STUDENTS = 10248
        private val MODULES_SERVICES_PARENTS = 10250
        private val MODULES_GROUPS_STUDENTS = 10249
        private val MODULES_GROUPS_PARENTS = 10251
        private val MODULES_RE_REGISTRATION = 10757
    }
}
