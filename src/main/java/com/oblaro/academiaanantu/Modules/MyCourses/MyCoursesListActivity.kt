/*
 * Shows the courses a student is enrolled in for one program, batch and period. On start it runs
 * three requests to the same endpoint in a chain: programs, then batches for the chosen program,
 * then periods for the chosen batch. Each callback picks one entry and starts the next step, and
 * the last step calls setData, which fills the header and requests the course rows. The shared
 * ProgramBatchPeriod_Dto collects the chosen names and ids along the way, and it is sent to
 * CourseFilterDialog and taken back from it to change the selection. A floating menu, shown only
 * with the right module permission, can also download a proof of registration PDF and open it.
 */
package com.oblaro.academiaanantu.Modules.MyCourses

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.oblaro.academiaanantu.FastNetworking.DownloadFileFromURLTask2
import com.oblaro.academiaanantu.FastNetworking.DownloadListener
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.Exam.Models.Batch_Dto
import com.oblaro.academiaanantu.Modules.Exam.Models.ExamResult_Dto
import com.oblaro.academiaanantu.Modules.Exam.Models.Period_Dto
import com.oblaro.academiaanantu.Modules.Exam.Models.Program_Dto
import com.oblaro.academiaanantu.Modules.MyCourses.Adapters.MyCoursesListAdapter
import com.oblaro.academiaanantu.Modules.MyCourses.Models.MyCourse_Dto
import com.oblaro.academiaanantu.Modules.MyCourses.Models.ProgramBatchPeriod_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ConnectionDetector
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.MycoursesListBinding

import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * The views register this activity as their click listener with setOnClickListener(this), so
 * BaseActivity must implement View.OnClickListener, and onClick below overrides it.
 */
class MyCoursesListActivity : BaseActivity() {

    private val TAG = "MyCoursesListActivity"
    var binding: MycoursesListBinding? = null
    private var mContext: Context? = null
    var academyType: String = ""
    private var isSchool: String = ""
    /**
     * Starts as an empty, non-null list so the refresh and filter handlers can call isEmpty and
     * clear on it before any load. Each course response replaces it with a new list.
     */
    var myCourseList: ArrayList<MyCourse_Dto>? = ArrayList<MyCourse_Dto>()
    var myCoursesListAdapter: MyCoursesListAdapter? = null
    var periodList: ArrayList<Period_Dto>? = null
    var programList: ArrayList<Program_Dto>? = null
    /**
     * The string ids programId, batchId and periodId stay "0" until a selection loop runs. After
     * that each holds the id of the entry the loop stopped on, as text.
     */
    var periodId: String = "0"
    var batchList: ArrayList<Batch_Dto>? = null
    var batchId: String = "0"
    var linearLayoutManager: LinearLayoutManager? = null
    var programId: String = "0"
    /**
     * Shared accumulator for the current selection. The three selection loops write its names and
     * ids, the filter result replaces it, and setData reads it.
     */
    var programBatchPeriod_dto: ProgramBatchPeriod_Dto = ProgramBatchPeriod_Dto()
    var list: ArrayList<Int> = ArrayList<Int>()
    /**
     * Set to 1 by permissionSetup when a matching module permission is found, otherwise 0.
     * Initialize reads it once to choose between the floating menu and the plain filter icon.
     */
    var PROOF_OF_REGISTRATION_VIEW: Int = 0
    var examResult_dto: ExamResult_Dto? = null
    /**
     * Ids taken from the stored exam result, or 0 when none is stored. The selection loops prefer
     * the entry whose id equals these.
     */
    var programId1 = 0
    var periodId1 = 0
    var batchId1 = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MycoursesListBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        ProjectUtils.showLog(TAG, "onCreate")
        this.mContext = this
        // permissionSetup must run before Initialize, because Initialize reads
        // PROOF_OF_REGISTRATION_VIEW to decide which filter control is visible.
        permissionSetup()
        Initialize()
        populateProgramContent()

        // The stored ids are strings turned into numbers with toInt, which throws
        // NumberFormatException for non-numeric text. When nothing is stored under "exam_result",
        // the three ids stay 0.
        examResult_dto = sharedPrefrenceManager.getExamResult_Dto("exam_result")
        if (examResult_dto != null) {
            programId1 = examResult_dto!!.programId.toInt()
            periodId1 = examResult_dto!!.periodId.toInt()
            batchId1 = examResult_dto!!.batchId.toInt()
        }
    }

    private fun Initialize() {

        binding!!.includeTB.groupToolbar.title = translationManager.MYCOURSE_KEY.uppercase()
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorMyCourse, binding!!.includeTB.groupToolbar)
        }

        binding!!.fabMenu.setClosedOnTouchOutside(true)

        linearLayoutManager = LinearLayoutManager(this@MyCoursesListActivity.mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false

        academyType = sharedPrefrenceManager.academyTypeFromKey
        // A "School" academy (compared without regard to case) hides the period row. The isSchool
        // text "true" or "false" is later sent as the wheatherSchool parameter of the course
        // request.
        if (academyType.equals("School", ignoreCase = true)) {
            binding!!.llPeriod.visibility = View.GONE
            isSchool = "true"
        } else {
            binding!!.llPeriod.visibility = View.VISIBLE
            isSchool = "false"
        }
        binding!!.ivFilter.setOnClickListener(this)
        binding!!.fabProofOfRegistration.setOnClickListener(this)
        binding!!.fabFilterBy.setOnClickListener(this)
        binding!!.tvBatch1.text = translationManager.BATCH_KEY
        binding!!.tvPeriod1.text = translationManager.PERIOD_KEY
        binding!!.fabProofOfRegistration.labelText = translationManager.PROOF_OF_REGISTRATION_KEY
        binding!!.fabFilterBy.labelText = translationManager.FILTER_BY_KEY
        // Exactly one of fabMenu and ivFilter is visible, and showHideFloating is attached to
        // whichever one is shown.
        if (PROOF_OF_REGISTRATION_VIEW == 1) {
            binding!!.fabMenu.visibility = View.VISIBLE
            binding!!.ivFilter.visibility = View.GONE
            ProjectUtils.showHideFloating(binding!!.includeRV.recyclerView, binding!!.fabMenu)
        } else {
            binding!!.fabMenu.visibility = View.GONE
            binding!!.ivFilter.visibility = View.VISIBLE
            ProjectUtils.showHideFloating(binding!!.includeRV.recyclerView, binding!!.ivFilter)
        }

        //Progress Bar Group
        val colors = ContextCompat.getColor(mContext!!, R.color.colorPrimary)
        binding!!.includeRV.swipeContainer.setColorSchemeColors(colors)
        // The spinner is cleared at once because the shimmer from populateProgramContent shows
        // progress instead. Refresh restarts the whole chain from programs, so the selection is
        // worked out again from the stored exam ids, and any filter choice is overwritten.
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            binding!!.includeRV.swipeContainer.isRefreshing = false
            firebaseEventLog("REFRESH")
            getNotifications()
            // Update List
            if (!myCourseList!!.isEmpty()) {
                myCourseList!!.clear()
            }
            checkEmpty(false)
            populateProgramContent()
        }
        firebaseEventLog("COURSES")
    } // Init Ends

    private fun populateProgramContent() {
        // Touch stays disabled through the whole chain. Touch comes back only at the start of the
        // course callback or in one of the failure branches, so any new path through the chain
        // must end in touchEnable.
        touchDisable(window)
        val networkCalls = NetworkCalls(mContext)
        val hashMap: HashMap<String, String> = HashMap<String, String>()
        hashMap["academyLocationId"] = networkCalls.academyLocationId.toString()
        hashMap["studentId"] = networkCalls.studentId.toString()
        hashMap["onlyCurrentRecord"] = "false"
        hashMap["page"] = "1"
        hashMap["start"] = "0"
        hashMap["limit"] = "-1"
        showShimmerEffect(binding!!.shimmerViewContainer)
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/programBatchStudent/getStudentProgramBatchPeriodSection",
            false,
            hashMap
        ) { success, string_response, response ->
            if (success) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    // Reads the array under the key shown. A missing or empty array goes to the
                    // empty state. For each element, "value" becomes the name and "id" becomes the
                    // id, and optInt gives 0 when the id is missing.
                    val jsonArray = jsonObject.optJSONArray("whatever")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        programList = ArrayList()
                        var i = 0
                        while (i < jsonArray.length()) {
                            val jsonObject1 = jsonArray.optJSONObject(i)
                            val name = jsonObject1.optString("value")
                            val id = jsonObject1.optInt("id")
                            val program_dto = Program_Dto(name, "", id)
                            programList!!.add(program_dto)
                            i++
                        }
                        if (programList != null && programList!!.size > 0) {
                            // Selection rule, the same for all three steps. With programId1 = 7
                            // and ids [3, 7, 9], the loop stops at 7. With programId1 = 5, each
                            // pass overwrites the choice, so it ends on 9, the last entry. When no
                            // exam result is stored, the id to match is 0, so the last entry wins
                            // unless one has id 0.
                            for (i1 in 0 until programList!!.size) {
                                val dto = programList!![i1]
                                if (dto!!.programId == programId1) {
                                    programId = dto.programId.toString()
                                    programBatchPeriod_dto.programName = dto.programName
                                    programBatchPeriod_dto.programId = programId
                                    break
                                } else {
                                    programId = dto.programId.toString()
                                    programBatchPeriod_dto.programName = dto.programName
                                    programBatchPeriod_dto.programId = programId
                                }
                            }
                            // Reached only when the list is non-empty, which always holds here
                            // because the loop above added one entry per array element.
                            populateBatchContent(programId)
                        }
                    } else {
                        touchEnable(window)
                        hideShimmerEffect(binding!!.shimmerViewContainer)
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    touchEnable(window)
                    hideShimmerEffect(binding!!.shimmerViewContainer)
                    checkEmpty(true)
                }
            } else {
                touchEnable(window)
                hideShimmerEffect(binding!!.shimmerViewContainer)
                checkEmpty(true)
                ProjectUtils.showLog(TAG, string_response)
            }
        }
    }

    /**
     * The second step is keyed by the chosen programId and the studentId, without
     * academyLocationId. It picks a batch against batchId1 by the same rule as the program loop.
     */
    private fun populateBatchContent(programId: String) {
        val networkCalls = NetworkCalls(mContext)
        val hashMap: HashMap<String, String> = HashMap<String, String>()
        hashMap["programId"] = programId
        hashMap["studentId"] = networkCalls.studentId.toString()
        hashMap["onlyCurrentRecord"] = "false"
        hashMap["page"] = "1"
        hashMap["start"] = "0"
        hashMap["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/programBatchStudent/getStudentProgramBatchPeriodSection",
            false,
            hashMap
        ) { success, string_response, response ->
            if (success) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    val jsonArray = jsonObject.optJSONArray("whatever")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        batchList = ArrayList()
                        var i = 0
                        while (i < jsonArray.length()) {
                            val jsonObject1 = jsonArray.optJSONObject(i)
                            val name = jsonObject1.optString("value")
                            val id = jsonObject1.optInt("id")
                            val batch = Batch_Dto(name, id)
                            batchList!!.add(batch)
                            i++
                        }
                        if (batchList != null && batchList!!.size > 0) {
                            for (i1 in 0 until batchList!!.size) {
                                val dto = batchList!![i1]
                                if (dto!!.batchId == batchId1) {
                                    batchId = dto.batchId.toString()
                                    programBatchPeriod_dto.batchName = dto.batchName
                                    programBatchPeriod_dto.batchId = batchId
                                    break
                                } else {
                                    batchId = dto.batchId.toString()
                                    programBatchPeriod_dto.batchName = dto.batchName
                                    programBatchPeriod_dto.batchId = batchId
                                }
                            }
                            // Passes the chosen batch id on. The period request is the last lookup
                            // before the course rows are loaded.
                            populatePeriodContent(batchId)
                        }
                    } else {
                        touchEnable(window)
                        hideShimmerEffect(binding!!.shimmerViewContainer)
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    touchEnable(window)
                    hideShimmerEffect(binding!!.shimmerViewContainer)
                    checkEmpty(true)
                }
            } else {
                touchEnable(window)
                hideShimmerEffect(binding!!.shimmerViewContainer)
                checkEmpty(true)
                ProjectUtils.showLog(TAG, string_response)
            }
        }
    }

    /**
     * The third step picks a period against periodId1 by the same rule as the program loop.
     */
    private fun populatePeriodContent(batchId: String) {
        val networkCalls = NetworkCalls(mContext)
        val hashMap: HashMap<String, String> = HashMap<String, String>()
        hashMap["batchId"] = batchId
        hashMap["studentId"] = networkCalls.studentId.toString()
        hashMap["onlyCurrentRecord"] = "false"
        hashMap["page"] = "1"
        hashMap["start"] = "0"
        hashMap["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/programBatchStudent/getStudentProgramBatchPeriodSection",
            false,
            hashMap
        ) { b, s, jsonObject ->
            if (b) {
                try {

                    // Inside its own initializer the new val is not yet in scope, so
                    // jsonObject.toString() on the right still refers to the lambda parameter.
                    val jsonObject = JSONObject(jsonObject.toString())
                    val jsonArray = jsonObject.optJSONArray("whatever")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        periodList = ArrayList()
                        var i = 0
                        while (i < jsonArray.length()) {
                            val jsonObject1 = jsonArray.optJSONObject(i)
                            val name = jsonObject1.optString("value")
                            val id = jsonObject1.optInt("id")
                            val dto = Period_Dto(name, id)
                            periodList!!.add(dto)
                            i++
                        }
                        if (periodList != null && periodList!!.size > 0) {
                            for (i1 in 0 until periodList!!.size) {
                                val dto = periodList!![i1]
                                if (dto!!.periodId == periodId1) {
                                    periodId = dto.periodId.toString()
                                    programBatchPeriod_dto.periodName = dto.periodName
                                    programBatchPeriod_dto.periodId = periodId
                                    break
                                } else {
                                    periodId = dto.periodId.toString()
                                    programBatchPeriod_dto.periodName = dto.periodName
                                    programBatchPeriod_dto.periodId = periodId
                                }
                            }
                            // Touch is not re-enabled here. The course request started by setData
                            // re-enables it when its callback runs.
                            setData(programBatchPeriod_dto)
                        }
                    } else {
                        touchEnable(window)
                        hideShimmerEffect(binding!!.shimmerViewContainer)
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    touchEnable(window)
                    hideShimmerEffect(binding!!.shimmerViewContainer)
                    checkEmpty(true)
                }
            } else {
                touchEnable(window)
                hideShimmerEffect(binding!!.shimmerViewContainer)
                checkEmpty(true)
                ProjectUtils.showLog(TAG, s)
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            // On Android 10 and newer the download starts at once. On older versions it starts
            // only when hasPermissionInManifest returns true. The request code 100 passed there is
            // the one onRequestPermissionsResult checks.
            R.id.fabProofOfRegistration ->                 if (ProjectUtils.hasAndroid10()) {
                callAPIWithPermission()
            } else {
                if (ProjectUtils.hasPermissionInManifest(
                        this@MyCoursesListActivity,
                        100,
                        ScopedStorageHelper.permission3
                    )
                ) {
                    callAPIWithPermission()
                }
            }
            // Both filter branches clear the course list and open CourseFilterDialog with the
            // current selection under "myCourses". The list is filled again by setData when the
            // dialog returns RESULT_OK. This branch also closes the floating menu first.
            R.id.fabFilterBy -> {
                binding!!.fabMenu.close(true)
                ProjectUtils.preventTwoClick(binding!!.ivFilter)
                val filterIntent = Intent(mContext, CourseFilterDialog::class.java)
                filterIntent.putExtra("myCourses", programBatchPeriod_dto as Serializable)
                if (!myCourseList!!.isEmpty()) {
                    myCourseList!!.clear()
                }
                myLauncher.launch(filterIntent)
            }
            R.id.ivFilter -> {

                firebaseEventLog("COURSES_FILTER")

                ProjectUtils.preventTwoClick(binding!!.ivFilter)
                val filterIntent = Intent(mContext, CourseFilterDialog::class.java)
                filterIntent.putExtra("myCourses", programBatchPeriod_dto as Serializable)
                if (!myCourseList!!.isEmpty()) {
                    myCourseList!!.clear()
                }
                myLauncher.launch(filterIntent)
            }

        }
    }

    /**
     * Registered as a property initializer, so registration happens while the activity is being
     * constructed, before it starts, as the Activity Result API requires. On RESULT_OK the
     * returned selection replaces the shared dto. If the intent or its extra is missing, data!! or
     * the cast throws. Touch is not disabled on this path, and the course callback's touchEnable
     * has no effect here.
     */
    private val myLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result != null && result.resultCode == RESULT_OK) {
            val data = result.data
            programBatchPeriod_dto = data!!.getSerializableExtra("myCourses") as ProgramBatchPeriod_Dto
            showShimmerEffect(binding!!.shimmerViewContainer)
            setData(programBatchPeriod_dto)
        }
    }

    /**
     * Downloads the proof of registration report and opens it.
     */
    private fun callAPIWithPermission() {
        // isConnectingToInternet returns a nullable Boolean, and !! throws if it returns null.
        if (ConnectionDetector.isConnectingToInternet(this@MyCoursesListActivity)!!) {

            // Build parameters
            try {
                val proofJSONObject = JSONObject()
                proofJSONObject.put("code", "PROOF_OF_REGISTRATION")
                proofJSONObject.put("userId", "sysadmin")
                val jsonObject = JSONObject()
                // The report ids come from shared preferences, not from programBatchPeriod_dto, so
                // the filter selection does not change which registration is downloaded.
                jsonObject.put("STUDENT_ID", sharedPrefrenceManager.userIDFromKey)
                jsonObject.put("BATCH_ID", sharedPrefrenceManager.batchIDFromKey)
                jsonObject.put("PROGRAM_ID", sharedPrefrenceManager.programIDFromKey)
                jsonObject.put("PERIOD_ID", sharedPrefrenceManager.periodIDFromKey)
                proofJSONObject.put("reportParams", jsonObject)
                proofJSONObject.put("academyLocationId", "" + sharedPrefrenceManager.getAcademyLocationIDFromKey())
                proofJSONObject.put("reportTitle", "PROOF OF REGISTRATION")
                val data = proofJSONObject.toString()
                // The body is one form field whose value is the JSON text. This matches the
                // application/x-www-form-urlencoded content type passed to the download task.
                val postParamsGeneratedReport = "exportDocumentData=$data"
                showProgressDialog(mContext)
                // The progress dialog shown above is hidden in both listener callbacks. On success
                // the saved path is shown in a toast and the file is opened. On failure the error
                // text is shown and a not-found event is logged.
                DownloadFileFromURLTask2(
                    mContext!!,
                    "https://portal.example/rest/studentCourseEnrollment/generateProofOfRegistrationReports",
                    "myCourses",
                    "proof_of_registration.pdf",
                    postParamsGeneratedReport,
                    "application/x-www-form-urlencoded",
                    object : DownloadListener {
                        override fun onSuccess(path: String) {
                            hideProgressDialog()
                            ProjectUtils.showLong(this@MyCoursesListActivity.mContext, translationManager.PROOF_OF_REGISTRATION_KEY + " is downloaded successfully at " + path)
                            openFile(File(path), this@MyCoursesListActivity.mContext)
                        }

                        override fun onFailure(error: String) {
                            hideProgressDialog()
                            ProjectUtils.showLong(this@MyCoursesListActivity.mContext, error)
                            firebaseEventLog("NOT_FOUND_PROOF_OF_REGISTRATION")
                        }
                    }).execute()
                // Logged as soon as the task is started, before its outcome is known.
                firebaseEventLog("COURSES_PROOF_OF_REGISTRATION")

            } catch (e: JSONException) {
                e.printStackTrace()
                ProjectUtils.showLong(this@MyCoursesListActivity.mContext, getString(R.string.something_went_wrong))
            }
        } else {
            ProjectUtils.showLong(this@MyCoursesListActivity.mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Only the first grant result is checked. On a denial a dialog explains the need, and its
     * positive button starts the download only if hasPermissionInManifest now returns true.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            var allow = false
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                allow = true
            } else {
                ProjectUtils.showDialog(mContext, getString(R.string.app_name), getString(R.string.allow_all_permissions), { dialog, which ->
                    dialog.dismiss()
                    if (ProjectUtils.hasPermissionInManifest(this@MyCoursesListActivity, 100, ScopedStorageHelper.permission3)) {
                        callAPIWithPermission()
                    }
                }, { dialog, which -> dialog.dismiss() }, false)
            }
            if (allow) {
                callAPIWithPermission()
            }
        }
    }

    /**
     * A blank name leaves that label's previous text in place. The period row is shown again only
     * for non-school academies, using the academy type re-read from preferences. The course
     * request then uses the dto's ids and the isSchool text set in Initialize.
     */
    private fun setData(programBatchPeriod_dto: ProgramBatchPeriod_Dto) {
        val programName = ProjectUtils.getCorrectedString(programBatchPeriod_dto.programName)
        if (!programName.equals("", ignoreCase = true)) {
            binding!!.tvProgramName.text = programName
        }
        val batchName = ProjectUtils.getCorrectedString(programBatchPeriod_dto.batchName)
        if (!batchName.equals("", ignoreCase = true)) {
            binding!!.tvBatch.text = batchName
        }
        val academyType = sharedPrefrenceManager.academyTypeFromKey
        if (academyType.equals("School", ignoreCase = true)) {
            binding!!.llPeriod.visibility = View.GONE
        } else {
            binding!!.llPeriod.visibility = View.VISIBLE
            val periodName = ProjectUtils.getCorrectedString(programBatchPeriod_dto.periodName)
            if (!periodName.equals("", ignoreCase = true)) {
                binding!!.tvPeriod.text = periodName
            }
        }
        populateMyCoursesListContent(programBatchPeriod_dto.programId,programBatchPeriod_dto.batchId,programBatchPeriod_dto.periodId,isSchool)
    }

    /**
     * The callback re-enables touch and hides the shimmer before looking at the result, so both
     * happen on success and on failure. This ends the lock begun in populateProgramContent.
     */
    private fun populateMyCoursesListContent(_programId: String, _batchId: String, _periodId: String, iSchool: String) {
        val networkCalls = NetworkCalls(mContext)
        val hashMap: HashMap<String, String> = HashMap<String, String>()
        hashMap["studentId"] = networkCalls.studentId.toString()
        hashMap["programId"] = _programId
        hashMap["batchId"] = _batchId
        hashMap["periodId"] = _periodId
        hashMap["wheatherSchool"] = iSchool
        hashMap["portalId"] = networkCalls.portalId.toString()
        hashMap["page"] = "1"
        hashMap["start"] = "0"
        hashMap["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/studentCourseEnrollment/findStudentCourseReport",
            false,
            hashMap
        ) { b, s, jsonObject ->
            touchEnable(window)
            hideShimmerEffect(binding!!.shimmerViewContainer)
            if (b) {
                try {
                    val jsonObject1 = JSONObject(jsonObject.toString())
                    val jsonArray = jsonObject1.optJSONArray("rows")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        checkEmpty(false)
                        // Each successful response builds a new list and a new adapter rather than
                        // updating the old ones.
                        myCourseList = ArrayList()
                        for (i in 0 until jsonArray.length()) {
                            // getJSONObject throws JSONException for an element that is not an
                            // object. The catch below turns that into the empty state.
                            val jsonObject2 = jsonArray.getJSONObject(i)
                            val courseName = jsonObject2.optString("courseName")
                            val courseCode = jsonObject2.optString("courseCode")
                            val variantCode = jsonObject2.optString("courseVariantCode")
                            val facultyName = jsonObject2.optString("faculty")
                            val courseId = jsonObject2.optInt("courseId")
                            val credits = jsonObject2.optInt("credits")
                            // Rows whose withDrawl flag is true are skipped, and a missing flag
                            // reads as false, so the row is kept. For example, 4 rows with 1
                            // withdrawn give 3 items. If every row is withdrawn, the list is empty
                            // and the empty state is shown.
                            if (!jsonObject2.optBoolean("withDrawl")) {
                                val myCourses = MyCourse_Dto(courseName, courseCode, facultyName, variantCode, courseId, credits)
                                myCourseList!!.add(myCourses)
                            }
                        }
                        if (myCourseList != null && myCourseList!!.size > 0) {
                            myCoursesListAdapter =
                                MyCoursesListAdapter(mContext, myCourseList)
                            binding!!.includeRV.recyclerView.adapter = myCoursesListAdapter
                        } else {
                            checkEmpty(true)
                        }
                    } else {
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    checkEmpty(true)
                }
            } else {
                checkEmpty(true)
                ProjectUtils.showLog(TAG, s)
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Relies on the menu built by super containing the refresh item. findItem returns null
        // otherwise, and setting isVisible would then throw.
        val refreshItem = menu.findItem(R.id.refresh)
        refreshItem.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // CLEAR_TASK together with NEW_TASK starts the dashboard as the root of a fresh
                // task, and finish closes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
        }
        // The result of super is returned even for the items handled above.
        return super.onOptionsItemSelected(item)
    }

    /**
     * INVISIBLE keeps the list's layout space while the state view is shown. The state view's
     * title comes from the translated courses error text.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.titleText = translationManager.COURSES_INFO_ERROR_KEY
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    private fun permissionSetup() {
        // The !! throws if no permission list is stored. Every entry is checked, and either of the
        // two ids sets the flag to 1. For example, [5, 10640] gives 1, and an empty list gives 0.
        list = sharedPrefrenceManager.getModulePermissionList("module_permission")!!
        PROOF_OF_REGISTRATION_VIEW = 0
        var k = 0
        val len = list.size - 1
        while (k <= len) {
            val permission = list[k]
            if (permission == 10639 || permission == 10640) {
                PROOF_OF_REGISTRATION_VIEW = 1
            }
            k++
        }
    }


    /**
     * Restarts the shimmer animation on every resume, whether or not a load is running.
     */
    override fun onResume() {
        super.onResume()
        binding!!.shimmerViewContainer.startShimmerAnimation();
    }

    /**
     * Applies the slide transition after super, then calls finish so the activity closes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
