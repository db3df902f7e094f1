/*
 * Runs a filter dialog, as a title-less activity, where a student narrows their courses by
 * program, batch and period through three chained spinners. It starts from a
 * ProgramBatchPeriod_Dto passed in the "myCourses" extra and loads the student's programs. Each
 * selection then fetches the next level from the same endpoint, sending the parent id: choosing a
 * program loads batches, and choosing a batch loads periods. Every selection writes its id and
 * name back into that DTO, which the apply button returns as RESULT_OK data. Apply is disabled
 * while a lower level is loading, and reset reloads the chain starting from the ids saved in
 * shared preferences.
 */
package com.oblaro.academiaanantu.Modules.MyCourses

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.Spinner

import androidx.core.content.ContextCompat

import com.google.firebase.analytics.FirebaseAnalytics
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.Exam.Adapters.BatchAdapter
import com.oblaro.academiaanantu.Modules.Exam.Adapters.PeriodAdapter
import com.oblaro.academiaanantu.Modules.Exam.Adapters.ProgramAdapter
import com.oblaro.academiaanantu.Modules.Exam.Models.Batch_Dto
import com.oblaro.academiaanantu.Modules.Exam.Models.Period_Dto
import com.oblaro.academiaanantu.Modules.Exam.Models.Program_Dto
import com.oblaro.academiaanantu.Modules.MyCourses.Models.ProgramBatchPeriod_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.MycoursesFilterLayoutBinding

import org.json.JSONObject

/**
 * Activity shown as a dialog. It can only be left through the close icon or the apply button,
 * because touches outside are ignored and back is swallowed.
 */
class CourseFilterDialog : Activity(), View.OnClickListener
{
    lateinit var  baseActivity: BaseActivity
    var binding: MycoursesFilterLayoutBinding? = null
    var programList: ArrayList<Program_Dto>? = null
    var batchList: ArrayList<Batch_Dto>? = null
    var periodList: ArrayList<Period_Dto>? = null
    lateinit var mContext: Context
    var sharedPrefrenceManager: SharedPrefrenceManager? = null
    var translationManager: TranslationManager? = null
    lateinit var firebaseAnalytics: FirebaseAnalytics
    var programAdapter: ProgramAdapter? = null
    var batchAdapter: BatchAdapter? = null
    var periodAdapter: PeriodAdapter? = null
    // Read from preferences in IntializeView. A value of "School", in any letter case, hides the
    // period row and makes the period be taken from the preselected entry instead of from a
    // listener.
    var academyType: String = ""
    // Working copy of the selection, taken from the intent. The spinner listeners overwrite its
    // ids and names, and it is the object sent back on apply.
    var programBatchPeriod_dto: ProgramBatchPeriod_Dto? = null
    // Ids of the entries currently chosen in the spinners, as strings, ready to be written into
    // the DTO and sent as request parameters.
    var periodId: String = ""
    var batchId: String = ""
    var programId: String = ""
    // Ids to preselect. They come from the intent DTO in onCreate and from shared preferences on
    // reset.
    var programId1: Int = 0
    var batchId1: Int = 0
    var periodId1: Int = 0
    // Indexes of the preselected entries within the loaded lists. Each one drives both
    // setSelection and the grey highlight of that row in the drop-down.
    var programId2: Int = 0
    var batchId2: Int = 0
    var periodId2: Int = 0
    private val TAG = "CourseFilterDialog"
    // Reads the starting selection, converts its ids to Int for matching against the loaded lists,
    // then starts the program load. The period and batch loads follow from the program spinner's
    // listener.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProjectUtils.showLog(TAG, "onCreate")
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mContext = this@CourseFilterDialog
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this@CourseFilterDialog)
        this@CourseFilterDialog.setFinishOnTouchOutside(false)
        binding = MycoursesFilterLayoutBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // Portrait is locked only on API levels below 26; from API 26 upward the requested
        // orientation is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        IntializeView()
        // Requires a ProgramBatchPeriod_Dto under "myCourses"; the cast throws if the extra is
        // missing or of another type.
        programBatchPeriod_dto = intent.getSerializableExtra("myCourses") as ProgramBatchPeriod_Dto
        // The DTO ids are strings and must hold whole numbers, or toInt throws a
        // NumberFormatException.
        programId1 = programBatchPeriod_dto!!.programId.toInt()
        periodId1 = programBatchPeriod_dto!!.periodId.toInt()
        batchId1 = programBatchPeriod_dto!!.batchId.toInt()
        // Runs after programId1 is set, because the program response is matched against it to pick
        // the preselected row.
        populateProgramContents()

    }

    // Sizes the window to full width and content height, applies the translated labels, wires the
    // three buttons to onClick, and shows or hides the period row by academy type.
    private fun IntializeView() {
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        translationManager = TranslationManager(this@CourseFilterDialog)
         academyType = sharedPrefrenceManager!!.academyTypeFromKey

        // The comparison ignores case, so "school" and "SCHOOL" also hide the period row.
        if(academyType.equals("School",true)){
            binding!!.llPeriod.visibility=View.GONE
        }else{
            binding!!.llPeriod.visibility=View.VISIBLE
        }
        binding!!.ivClose.setOnClickListener(this)
        binding!!.btnApply.setOnClickListener(this)
        binding!!.btnReset.setOnClickListener(this)
        binding!!.tvBatch1.setText(translationManager!!.BATCH_KEY)
        binding!!.tvProgram1.setText(translationManager!!.PROGRAM_KEY)
        binding!!.tvPeriod1.setText(translationManager!!.PERIOD_KEY)
        binding!!.tvTitle.setText(translationManager!!.FILTER_BY_KEY)
    }

    // Requests the student's programs for the stored academy location. It fills programList,
    // selects the entry whose id matches programId1, and installs a listener that loads batches
    // for whichever program is chosen.
    private fun populateProgramContents() {
        val networkCalls = NetworkCalls(mContext)
        var params= HashMap<String,String>()
        params["academyLocationId"]=networkCalls.academyLocationId.toString()
        params["studentId"]=networkCalls.studentId.toString()
        params["onlyCurrentRecord"]="false"
        params["page"]="1"
        params["start"]="0"
        params["limit"]="-1"
        networkCalls.getResponseWithGetMethod(mContext!!, "https://portal.school.example/rest/programBatchStudent/getStudentProgramBatchPeriodSection", false,
            params) { status, message, response ->
            if (status) {
                try {
                    val mainJSONObject: JSONObject = JSONObject(response.toString())
                    val jsonArray = mainJSONObject.optJSONArray("whatever")
                    // A missing or empty array disables the program spinner and leaves the batch
                    // and period spinners unloaded.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        programList = ArrayList()
                        for (count in 0 until jsonArray.length()) {
                            val timeTable = jsonArray.optJSONObject(count)
                            val modelClass =
                                Program_Dto(timeTable.optString("value"), "", timeTable.optInt("id"))
                            programList!!.add(modelClass)
                        }
                        // One or zero programs leaves the spinner disabled but still filled, so
                        // the single program is shown and selected.
                        spinnerModified(
                            programList!!.size,
                            binding!!.spnProgram
                        )
                        if (programList != null && programList!!.size > 0) {
                            // The loop does not break, so the last matching index wins. Example:
                            // ids [3, 8, 3] with programId1 = 3 give programId2 = 2. With no
                            // match, programId2 keeps its previous value, which is 0 on the first
                            // load.
                            for (i in 0 until programList!!.size) {
                                if (programList!![i]!!.programId == programId1) {
                                    programId2 = i
                                }
                            }
                            programAdapter =
                                object : ProgramAdapter(mContext, programList) {
                                    override fun getDropDownView(
                                        position: Int,
                                        convertView: View?,
                                        parent: ViewGroup
                                    ): View {

                                        val view =
                                            super.getDropDownView(position, null, parent)
                                        // Only the preselected row gets the light grey background;
                                        // every other row is set to white explicitly, so a
                                        // recycled row never keeps the grey.
                                        if (position == programId2) run {
                                            view.setBackgroundColor(
                                                ContextCompat.getColor(
                                                    mContext!!,
                                                    R.color.colorGreylight
                                                )
                                            )
                                        }
                                        else{view.setBackgroundColor(
                                                                    ContextCompat.getColor(
                                                                        mContext!!,
                                                                        R.color.colorWhite
                                                                    )
                                        )}
                                        return view
                                    }
                                }

                            binding!!.spnProgram.adapter = programAdapter
                            binding!!.spnProgram.setSelection(programId2)
                        }

                        // The listener is set after setSelection. The spinner still reports that
                        // initial selection once laid out, which starts the batch load without a
                        // tap.
                        binding!!.spnProgram.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    val programDto = binding!!.spnProgram.selectedItem as Program_Dto
                                    programId = programDto.programId.toString()
                                    programBatchPeriod_dto!!.programName=programDto.programName
                                    programBatchPeriod_dto!!.programId=programId
                                    // Apply stays disabled until the batch response for this
                                    // program arrives with at least one batch.
                                    ProjectUtils.enableButton(binding!!.btnApply, false)
                                    populateBatchContent(programId)
                                }


                                override fun onNothingSelected(parent: AdapterView<*>?) {}
                            }
                    } else {
                        binding!!.spnProgram.isEnabled = false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // A failed request disables the program spinner and logs the returned message.
                binding!!.spnProgram.isEnabled = false
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    // Loads the batches of the given program for the student, preselects the saved batch, and
    // chains to the period load when a batch is chosen. It follows the same pattern as the program
    // load.
    fun populateBatchContent(programId: String) {
        var networkCalls = NetworkCalls(mContext!!)
        var params= HashMap<String,String>()
        params["programId"]=programId
        params["studentId"]=networkCalls.studentId.toString()
        params["onlyCurrentRecord"]="false"
        params["page"]="1"
        params["start"]="0"
        params["limit"]="-1"
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.school.example/rest/programBatchStudent/getStudentProgramBatchPeriodSection", false,
            params) { status, message, response ->
            // Apply is enabled again only when batches arrive for the chosen program.
            if (status) {
                try {
                    val mainJSONObject = JSONObject(response.toString())
                    val jsonArray = mainJSONObject.optJSONArray("whatever")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        ProjectUtils.enableButton(binding!!.btnApply, true)
                        batchList = ArrayList()
                        for (count in 0 until jsonArray.length()) {
                            val timeTable = jsonArray.optJSONObject(count)
                            val modelClass =
                                Batch_Dto(timeTable.optString("value"), timeTable.optInt("id"))
                            batchList!!.add(modelClass)
                        }
                        spinnerModified(
                            batchList!!.size,
                            binding!!.spnBatch
                        )
                        if (batchList != null && batchList!!.size > 0) {
                            // Falls back to the last batch when the saved one is not found
                            for (i in 0 until batchList!!.size) {
                                // Example: ids [5, 7, 9] with batchId1 = 7. At i = 0 there is no
                                // match, so batchId2 becomes 2. At i = 1 it matches, so batchId2
                                // becomes 1 and the loop stops. With batchId1 = 4, the result is
                                // 2.
                                if (batchList!![i]!!.batchId == batchId1)
                                {batchId2 = i
                                    break
                                } else {
                                    batchId2 = batchList!!.size-1
                                }
                            }

                            batchAdapter =
                                object : BatchAdapter(mContext, batchList) {
                                    override fun getDropDownView(
                                        position: Int,
                                        convertView: View?,
                                        parent: ViewGroup
                                    ): View {

                                        val view =
                                            super.getDropDownView(position, null, parent)
                                        if (position == batchId2) run {
                                            view.setBackgroundColor(
                                                ContextCompat.getColor(
                                                    mContext!!,
                                                    R.color.colorGreylight
                                                )
                                            )
                                        }else{view.setBackgroundColor(
                                                            ContextCompat.getColor(
                                                                mContext!!,
                                                                R.color.colorWhite
                                                            )
                                            )}

                                        return view
                                    }
                                }

                            binding!!.spnBatch.adapter = batchAdapter
                            binding!!.spnBatch.setSelection(batchId2)
                        }

                        // As with programs, the initial selection reaches this listener and
                        // triggers the period load for the preselected batch.
                        binding!!.spnBatch.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    val batchDto = binding!!.spnBatch.selectedItem as Batch_Dto
                                    batchId = batchDto.batchId.toString()
                                    programBatchPeriod_dto!!.batchName=batchDto.batchName
                                    programBatchPeriod_dto!!.batchId=batchId
                                    // Apply is disabled here and re-enabled by the period
                                    // callback.
                                    ProjectUtils.enableButton(binding!!.btnApply, false)
                                    populatePeriodContent(batchId)
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {}
                            }
                    } else {
                        // With no batches, Apply stays disabled, because only a non-empty batch
                        // response enables it.
                        binding!!.spnBatch.isEnabled = false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                binding!!.spnBatch.setEnabled(false)
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    // Loads the periods of the given batch and preselects the saved one. How the chosen period
    // reaches the DTO depends on the academy type.
    fun populatePeriodContent(batchId: String) {
        val networkCalls = NetworkCalls(mContext)
        var params= HashMap<String,String>()
        params["batchId"]=batchId
        params["studentId"]=networkCalls.studentId.toString()
        params["onlyCurrentRecord"]="false"
        params["page"]="1"
        params["start"]="0"
        params["limit"]="-1"
        // The callback re-enables Apply before checking the status, so even a failed or empty
        // period load leaves Apply usable.
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.school.example/rest/programBatchStudent/getStudentProgramBatchPeriodSection", false,
            params) { status, message, response ->
            ProjectUtils.enableButton(binding!!.btnApply, true)
            if (status) {
                try {
                    val mainJSONObject = JSONObject(response.toString())
                    val jsonArray = mainJSONObject.optJSONArray("whatever")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        periodList = ArrayList()
                        for (count in 0 until jsonArray.length()) {
                            val timeTable = jsonArray.optJSONObject(count)
                            val modelClass =
                                Period_Dto(
                                    timeTable.optString("value"),
                                    timeTable.optInt("id")
                                )
                            periodList!!.add(modelClass)
                        }
                        spinnerModified(
                            periodList!!.size,
                            binding!!.spnPeriod
                        )
                        if (periodList != null && periodList!!.size > 0) {
                            // Falls back to the last period when the saved one is not found
                            for (i in 0 until periodList!!.size) {
                                // Example: ids [11, 12] with periodId1 = 12. At i = 0 periodId2
                                // becomes 1, then at i = 1 it matches and stays 1. With periodId1
                                // = 30, the result is also 1.
                                if (periodList!![i]!!.periodId == periodId1)
                                {periodId2 = i
                                    break
                                } else {
                                    periodId2 = periodList!!.size-1
                                }
                            }
                            periodAdapter =
                                object : PeriodAdapter(mContext, periodList) {
                                    override fun getDropDownView(
                                        position: Int,
                                        convertView: View?,
                                        parent: ViewGroup
                                    ): View {

                                        val view =
                                            super.getDropDownView(position, null, parent)
                                        if (position == periodId2) run {
                                            view.setBackgroundColor(
                                                ContextCompat.getColor(
                                                    mContext!!,
                                                    R.color.colorGreylight
                                                )
                                            )
                                        }else{view.setBackgroundColor(
                                                            ContextCompat.getColor(
                                                                mContext!!,
                                                                R.color.colorWhite
                                                            )
                                            )}

                                        return view
                                    }
                                }

                            binding!!.spnPeriod.adapter = periodAdapter
                            binding!!.spnPeriod.setSelection(periodId2)
                        }
                        // For schools the period row is hidden, so no listener is set. The period
                        // is read at once from the entry that setSelection just chose and written
                        // into the DTO.
                        if(academyType.equals("School",true)){
                            val periodDto = binding!!.spnPeriod.selectedItem as Period_Dto
                            periodId = periodDto.periodId.toString()
                            programBatchPeriod_dto!!.periodName=periodDto.periodName
                            programBatchPeriod_dto!!.periodId=periodId
                        }else{
                        // For other academy types the period is taken from user selection,
                        // including the initial one the spinner reports.
                        binding!!.spnPeriod.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    val periodDto = binding!!.spnPeriod.selectedItem as Period_Dto
                                    periodId = periodDto.periodId.toString()
                                    programBatchPeriod_dto!!.periodName=periodDto.periodName
                                    programBatchPeriod_dto!!.periodId=periodId
                                }
                                override fun onNothingSelected(parent: AdapterView<*>?) {}
                            }}
                    } else {
                        binding!!.spnPeriod.isEnabled = false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                binding!!.spnPeriod.isEnabled = false
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    // Dispatches the three buttons wired in IntializeView: apply returns the DTO, reset reloads
    // the chain, and close finishes without setting a result.
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnApply -> {
                val intent = Intent()

                // The DTO sent back already carries every id and name the listeners wrote into it
                // during this dialog.
                intent.putExtra("myCourses", programBatchPeriod_dto)
                setResult(Activity.RESULT_OK, intent)
                // Logs the apply event with the student id before closing.
                firebaseEventLog("COURSES_FILTER_APPLY")
                finish()
            }
            // Starts a fresh program load, discards the edits by re-reading the DTO from the
            // launching intent, and switches the preselection ids to the values saved in shared
            // preferences.
            R.id.btnReset -> {
                ProjectUtils.preventTwoClick2(binding!!.btnReset)
                populateProgramContents()
                programBatchPeriod_dto = intent.getSerializableExtra("myCourses") as ProgramBatchPeriod_Dto
                // These ids decide which rows the reloaded spinners select and highlight.
                this.programId1 = sharedPrefrenceManager!!.programIDFromKey
                this.batchId1 = sharedPrefrenceManager!!.batchIDFromKey
                this.periodId1 = sharedPrefrenceManager!!.periodIDFromKey
            }
            // Closing without setResult returns the default RESULT_CANCELED to the caller.
            R.id.ivClose -> finish()
        }
    }

    // A spinner is only worth opening with two or more entries. Example: size 1 disables it and
    // applies spinner_bg_normal, while size 3 enables it and applies spinner_bg.
    private fun spinnerModified(size: Int, spinner: Spinner) {
        if (size > 1) {
            spinner.isEnabled = true
            spinner.setBackgroundResource(R.drawable.spinner_bg)
        } else {
            spinner.isEnabled = false
            spinner.setBackgroundResource(R.drawable.spinner_bg_normal)
        }
    }

    // Intentionally empty, so the back key does not close the dialog.
    override fun onBackPressed() {}

    // Sends an analytics event named by key, with the current user id from preferences as the
    // "StudentId" integer parameter.
    private fun firebaseEventLog(key: String) {
        val params = Bundle()
        params.putInt("StudentId", sharedPrefrenceManager!!.userIDFromKey)
        firebaseAnalytics.logEvent(key, params)
    }
}
