/*
 * Shows a student's exam result report for one program, batch and period, built from a tree the
 * server returns. On view creation the saved selection is read from SharedPrefrenceManager,
 * written into the header labels and sent to getResultReport. Its callback parses the tree five
 * levels deep, keeps only published nodes and hands the top level to ResultReportAdapter1. The
 * filter icon opens ExamFilterDialog with the current selection, and an OK result reloads the
 * report with the returned one. Tapping a row opens ResultReportDetailActivity with that row's
 * subtree.
 */
package com.oblaro.academiaanantu.Modules.Exam.Fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Context
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.Exam.Adapters.ResultReportAdapter1
import com.oblaro.academiaanantu.Modules.Exam.Models.ExamResult_Dto
import com.oblaro.academiaanantu.Modules.Exam.Models.ResultReportEvent_Dto
import com.oblaro.academiaanantu.Modules.Exam.Models.ResultReportMethod_Dto
import com.oblaro.academiaanantu.Modules.Exam.Models.ResultReportSubType_Dto
import com.oblaro.academiaanantu.Modules.Exam.Models.ResultReportType_Dto
import com.oblaro.academiaanantu.Modules.Exam.Models.ResultReport_Dto
import com.oblaro.academiaanantu.Modules.Exam.ResultReportDetailActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.ExamResultReportBinding
import java.io.Serializable
import org.json.JSONObject

/**
 * Keeps the view binding, managers and parsed lists as nullable fields. binding is set in
 * onCreateView and the managers in onViewCreated, so the methods below rely on both having run
 * before they are called.
 */
class ResultReportFragment : Fragment() {

    var binding: ExamResultReportBinding? = null
    var mContext: Context? = null
    var sharedPrefrenceManager: SharedPrefrenceManager? = null
    var resultReportAdapter1: ResultReportAdapter1? = null
    /**
     * Top level of the parsed tree. The adapter and the click handler share this same list
     * instance, so an adapter position indexes it directly.
     */
    var resultReportList: ArrayList<ResultReport_Dto>? = null
    /**
     * Each per-level list field is replaced by a new list before a node's children are parsed, so
     * every parent DTO receives its own list. After parsing, the field holds only the last list
     * built.
     */
    private var resultReportTypeList: ArrayList<ResultReportType_Dto>? = null
    private var resultReportSubTypeList: ArrayList<ResultReportSubType_Dto>? = null
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Current selection sent to the filter dialog. It is replaced by the dialog's result, and by
     * the saved value on each setValue.
     */
    var examResult_dto: ExamResult_Dto? = null
    var translationManager: TranslationManager? = null
    var firebaseAnalytics: FirebaseAnalytics? = null

    private var resultReportMethodList: ArrayList<ResultReportMethod_Dto>? = null
    private var resultReportEventList: ArrayList<ResultReportEvent_Dto>? = null
    private val TAG = "ResultReportFragment"

    /**
     * Registered as a property initializer so registration happens while the fragment is being
     * created, before it is started, as the Activity Result API requires.
     */
    private val myLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result != null)
            // Only an OK result carries a new selection under "exam_result"; any other result code
            // leaves the current report as it is.
            if (result.resultCode == Activity.RESULT_OK) {
                examResult_dto = result.data!!.getSerializableExtra("exam_result") as ExamResult_Dto
                // Uses the filter-specific header logic, which reads the raw batch and period
                // names and ignores the print names.
                setExamResultNewData(examResult_dto!!)
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        ProjectUtils.showLog(TAG, "onCreateView")
        // Inflates with the fragment's own layoutInflater and no parent. binding stays set for the
        // life of the fragment and is dereferenced with !! everywhere below.
        binding = ExamResultReportBinding.inflate(layoutInflater)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mContext is the host activity; it is used for the managers, network calls, colours and
        // intents below.
        mContext = activity
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext!!)

        translationManager = TranslationManager(mContext)
        // Initialize runs before setValue so the labels, list layout and refresh listener exist
        // before the first response arrives and fills the list.
        Initialize()
        setValue()
    }

    /**
     * Reloads from the selection saved in preferences under "exam_result", not from
     * examResult_dto, so a pull-to-refresh drops any selection made through the filter dialog.
     */
    fun setValue() {
        examResult_dto = sharedPrefrenceManager!!.getExamResult_Dto("exam_result")
        setExamResultData(examResult_dto!!)
    }

    private fun Initialize() {
        // Static captions come from TranslationManager; the values next to them are set later from
        // the selection.
        binding!!.tvBatch1.text = translationManager!!.BATCH_KEY
        binding!!.tvPeriod1.text = translationManager!!.PERIOD_KEY

        binding!!.ivFilter.setOnClickListener {
            ProjectUtils.preventTwoClick(binding!!.ivFilter)
            val i = Intent(mContext, ExamFilterDialog::class.java)
            // Passes the current selection so the dialog can start from it; the result comes back
            // through myLauncher.
            i.putExtra("exam_result", examResult_dto as Serializable?)
            myLauncher.launch(i)
        }


        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager!!
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false
        ProjectUtils.showHideFloating(binding!!.includeRV.recyclerView, binding!!.ivFilter)

        val color = ContextCompat.getColor(mContext!!, R.color.colorPrimary)
        binding!!.swipeContainer.setColorSchemeColors(color)
        // A pull rereads the saved selection and refetches; the spinner is cleared at the end of
        // the network callback.
        binding!!.swipeContainer.setOnRefreshListener { setValue() }
        // Logged once each time the view is created, not on refresh or on filter changes.
        firebaseEventLog("RESULT_REPORT")
    }

    /**
     * Fills the header from a saved selection, preferring each print name and falling back to the
     * raw value. If both are blank the label keeps whatever text it had. For example,
     * batchPrintName "" and batch "B1" show "B1". It then requests the report for the selection's
     * ids.
     */
    private fun setExamResultData(examResult_dto: ExamResult_Dto) {
        val program = ProjectUtils.getCorrectedString(examResult_dto.programName)
        if (!program.equals("", ignoreCase = true)) {
            binding!!.tvProgramName.text = program
        }
        val batch_print_name = ProjectUtils.getCorrectedString(examResult_dto.batchPrintName)
        val batch = ProjectUtils.getCorrectedString(examResult_dto.batch)
        if (!batch_print_name.equals("", ignoreCase = true)) {
            binding!!.tvBatch.text = batch_print_name
        } else if (!batch.equals("", ignoreCase = true)) {
            binding!!.tvBatch.text = batch
        }
        // School academies have no period, so the whole period row is hidden; the period id is
        // still sent in the request.
        if (sharedPrefrenceManager!!.academyTypeFromKey.equals("School", ignoreCase = true)) {
            binding!!.llPeriod.visibility = View.GONE
        } else {
            binding!!.llPeriod.visibility = View.VISIBLE
            val period_print_name = ProjectUtils.getCorrectedString(examResult_dto.periodPrintName)
            val period = ProjectUtils.getCorrectedString(examResult_dto.period)
            if (!period_print_name.equals("", ignoreCase = true)) {
                binding!!.tvPeriod.text = period_print_name
            } else if (!period.equals("", ignoreCase = true)) {
                binding!!.tvPeriod.text = period
            }
        }
        val programId = examResult_dto.programId
        val batchId = examResult_dto.batchId
        val periodId = examResult_dto.periodId
        getResultReport(programId, batchId, periodId)
    }

    /**
     * Same as setExamResultData but for a selection returned by the filter dialog: batch and
     * period come only from the raw fields, with no print-name fallback.
     */
    private fun setExamResultNewData(examResult_dto: ExamResult_Dto) {
        val program = ProjectUtils.getCorrectedString(examResult_dto.programName)
        if (!program.equals("", ignoreCase = true)) {
            binding!!.tvProgramName.text = program
        }
        val batch = ProjectUtils.getCorrectedString(examResult_dto.batch)
        if (!batch.equals("", ignoreCase = true)) {
            binding!!.tvBatch.text = batch
        }
        if (sharedPrefrenceManager!!.academyTypeFromKey.equals("School", ignoreCase = true)) {
            binding!!.llPeriod.visibility = View.GONE
        } else {
            binding!!.llPeriod.visibility = View.VISIBLE
            val period = ProjectUtils.getCorrectedString(examResult_dto.period)
            if (!period.equals("", ignoreCase = true)) {
                binding!!.tvPeriod.text = period
            }
        }
        val programId = examResult_dto.programId
        val batchId = examResult_dto.batchId
        val periodId = examResult_dto.periodId
        getResultReport(programId, batchId, periodId)
    }

    /**
     * Requests the report tree for the given ids together with the admission and student ids from
     * NetworkCalls. On success it rebuilds the list and the adapter from scratch on every call.
     */
    private fun getResultReport(programId: String, batchId: String, periodId: String) {
        val networkCalls = NetworkCalls(mContext)
        var parameters = HashMap<String, String>()
        parameters["admissionId"] = "${networkCalls.admissionId}"
        parameters["studentId"] = "${networkCalls.studentId}"
        parameters["programId"] = programId
        parameters["batchId"] = batchId
        parameters["periodId"] = periodId
        // The sort value is sent exactly as written, already percent-encoded.
        parameters["sort"] = "%5B%7B%22property%22%3A%22leaf%22%2C%22direction%22%3A%22ASC%22%7D%5D"
        parameters["node"] = "src"

        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/examStudentAverage/findGridDataStudentResultReport",
            false,
            parameters
        ) { status: Boolean, message: String?, response: String? ->
            if (status) {
                try {
                    // The response is expected as a JSON object whose "children" array holds the
                    // top-level report rows. A missing or empty array shows the empty view
                    // instead.
                    val jsonObject = JSONObject(response.toString())
                    if (jsonObject.has("children")) {
                        val jsonArr = jsonObject.getJSONArray("children")
                        if (jsonArr != null && jsonArr.length()>0) {
                            // The empty view is hidden here, before filtering, so if every row
                            // turns out unpublished the list is shown with no items rather than
                            // the empty message.
                            checkEmpty(false)
                            resultReportList = ArrayList<ResultReport_Dto>()
                         for (i in 0 until jsonArr.length()) {
                                val jsonRes = jsonArr.optJSONObject(i)
                                // optString gives "" for a missing key, optDouble gives NaN and
                                // optBoolean gives false, so a node without isStudentResultPublish
                                // counts as unpublished. The same six fields are read at every
                                // level below.
                                val treeNode = jsonRes.optString("treeNode")
                                val maxMarksGrade = jsonRes.optString("maxMarksOrGrade")
                                val obtainedMarkGrade = jsonRes.optString("obtainedMarksGrade")
                                val effectiveMarkGrade = jsonRes.optString("effetiveMarksGrade")
                                val moderatedMarkGrade = jsonRes.optString("moderationMarksGrade")
                                val weightage = jsonRes.optDouble("weightage")
                                val isPublished = jsonRes.optBoolean("isStudentResultPublish")
                                val children = jsonRes.optJSONArray("children")

                                resultReportTypeList = ArrayList<ResultReportType_Dto>()

                                // Children are parsed before the parent's publish flag is checked,
                                // and an unpublished parent is dropped with its whole subtree even
                                // if its children are published. For example, a type with two
                                // subtypes, only the first published, gets a one-item list. If the
                                // type itself is unpublished, neither subtype reaches the report.
                                if (children != null && children.length()>0) {
                                    for (j in 0 until children.length()){
                                        val childrenObj = children.optJSONObject(j)
                                        val typeTreeNode = childrenObj.optString("treeNode")
                                        val typeMaxMarksGrade = childrenObj.optString("maxMarksOrGrade")
                                        val typeObtainedMarkGrade = childrenObj.optString("obtainedMarksGrade")
                                        val typeEffectiveMarkGrade = childrenObj.optString("effetiveMarksGrade")
                                        val typeModeratedMarkGrade = childrenObj.optString("moderationMarksGrade")
                                        val typeWeightage = childrenObj.optDouble("weightage")
                                        val typeIsPublished = childrenObj.optBoolean("isStudentResultPublish")
                                        val subTypeChildren = childrenObj.optJSONArray("children")

                                        resultReportSubTypeList = ArrayList<ResultReportSubType_Dto>()

                                        if (subTypeChildren != null && subTypeChildren.length()>0) {

                                            for (k in 0 until subTypeChildren.length()){

                                                val root = subTypeChildren.optJSONObject(k)
                                                val subTreeNode = root.optString("treeNode")
                                                val subMaxMarksGrade = root.optString("maxMarksOrGrade")
                                                val subObtainedMarkGrade = root.optString("obtainedMarksGrade")
                                                val subEffectiveMarkGrade = root.optString("effetiveMarksGrade")
                                                val subModeratedMarkGrade = root.optString("moderationMarksGrade")
                                                val subWeightage = root.optDouble("weightage")
                                                val subIsPublished = root.optBoolean("isStudentResultPublish")
                                                val subChildren = root.optJSONArray("children")

                                                resultReportMethodList = ArrayList<ResultReportMethod_Dto>()

                                                if(subChildren != null && subChildren.length()>0){

                                                    for (l in 0 until subChildren.length()){

                                                        val subJson = subChildren.optJSONObject(l)
                                                        val methodTreeNode = subJson.optString("treeNode")
                                                        val methodMaxMarksGrade = subJson.optString("maxMarksOrGrade")
                                                        val methodObtainedMarkGrade = subJson.optString("obtainedMarksGrade")
                                                        val methodEffectiveMarkGrade = subJson.optString("effetiveMarksGrade")
                                                        val methodModeratedMarkGrade = subJson.optString("moderationMarksGrade")
                                                        val methodWeightage = subJson.optDouble("weightage")
                                                        val methodIsPublished = subJson.optBoolean("isStudentResultPublish")
                                                        val methodChildren = subJson.optJSONArray("children")

                                                        resultReportEventList = ArrayList<ResultReportEvent_Dto>()

                                                        if (methodChildren != null && methodChildren.length()>0) {

                                                            for (m in 0 until methodChildren.length()){

                                                                val eventJson = methodChildren.optJSONObject(m)
                                                                val eventTreeNode = eventJson.optString("treeNode")
                                                                val eventMaxMarksGrade = eventJson.optString("maxMarksOrGrade")
                                                                val eventObtainedMarkGrade = eventJson.optString("obtainedMarksGrade")
                                                                val eventEffectiveMarkGrade = eventJson.optString("effetiveMarksGrade")
                                                                val eventModeratedMarkGrade = eventJson.optString("moderationMarksGrade")
                                                                val eventWeightage = eventJson.optDouble("weightage")
                                                                val eventIsPublished = eventJson.optBoolean("isStudentResultPublish")

                                                                if (eventIsPublished) {
                                                                    // Each constructor at every level takes effective
                                                                    // marks before obtained marks, the reverse of the
                                                                    // order in which they are read.
                                                                    val event = ResultReportEvent_Dto(eventTreeNode,eventMaxMarksGrade,eventEffectiveMarkGrade,eventObtainedMarkGrade, eventModeratedMarkGrade,eventWeightage)
                                                                    resultReportEventList!!.add(event)
                                                                }


                                                            }
                                                        }

                                                        if (methodIsPublished!=null && methodIsPublished==true){
                                                            // Each kept method carries the list of published
                                                            // events built just above for it.
                                                            val method = ResultReportMethod_Dto(methodTreeNode,methodMaxMarksGrade,methodEffectiveMarkGrade,methodObtainedMarkGrade, methodModeratedMarkGrade,methodWeightage,resultReportEventList)
                                                            resultReportMethodList!!.add(method)
                                                        }


                                                    }
                                                }


                                                if (subIsPublished) {
                                                    // Each kept subtype carries the list of published
                                                    // methods built for it in the loop above.
                                                    val root_dto = ResultReportSubType_Dto(subTreeNode,subMaxMarksGrade,subEffectiveMarkGrade,subObtainedMarkGrade, subModeratedMarkGrade,subWeightage,resultReportMethodList)
                                                    resultReportSubTypeList!!.add(root_dto)
                                                }



                                            }
                                        }
                                        if (typeIsPublished) {
                                            val type = ResultReportType_Dto(typeTreeNode, typeMaxMarksGrade, typeEffectiveMarkGrade, typeObtainedMarkGrade, typeModeratedMarkGrade, typeWeightage, resultReportSubTypeList)
                                            resultReportTypeList!!.add(type)
                                        }


                                    }
                                }





                                // Only published rows reach resultReportList, each with its type
                                // list attached.
                                if (isPublished !=null && isPublished==true) {
                                    val resultReported_dto = ResultReport_Dto(
                                        treeNode,
                                        maxMarksGrade,
                                        effectiveMarkGrade,
                                        obtainedMarkGrade,
                                        moderatedMarkGrade,
                                        weightage,
                                        resultReportTypeList
                                    )
                                    resultReportList!!.add(resultReported_dto)
                                }


                            }



                            // A new adapter is created on every load rather than updating the old
                            // one, so the list on screen always matches the latest response.
                            resultReportAdapter1 = ResultReportAdapter1(mContext, resultReportList)
                            binding!!.includeRV.recyclerView.adapter = resultReportAdapter1
                            resultReportAdapter1!!.notifyDataSetChanged()
                            // The listener is set after the adapter is attached. position indexes
                            // resultReportList, the same list passed to the adapter.
                            resultReportAdapter1!!.setOnItemClickListener(object : OnItemClickListener {
                                override fun onItemClick(view: View?, position: Int) {
                                    ProjectUtils.preventTwoClick(view)
                                    val resultReport_dto = resultReportList!![position]
                                    val intent =
                                        Intent(mContext, ResultReportDetailActivity::class.java)
                                    // The whole subtree of the tapped row goes to the detail
                                    // screen as one Serializable extra under "result_report_list".
                                    intent.putExtra(
                                        "result_report_list",
                                        resultReport_dto as Serializable?
                                    )
                                    startActivity(intent)
                                    // Slides the detail screen in from the right while this one
                                    // leaves to the left.
                                    requireActivity().overridePendingTransition(
                                        R.anim.slide_in_right,
                                        R.anim.slide_out_left
                                    )
                                }
                            })
                        } else {
                            checkEmpty(true)
                        }
                    } else {
                        checkEmpty(true)
                    }
                } catch (ex: Exception) {
                    // A parse failure, such as a malformed response, is printed and shown as the
                    // empty state, with the same message as an unpublished result.
                    binding!!.swipeContainer.isRefreshing = false
                    ex.printStackTrace()
                    checkEmpty(true)
                }
            } else {
                // On a failed call the server message is only logged; the user sees the
                // empty-state text.
                binding!!.swipeContainer.isRefreshing = false
                checkEmpty(true)
                ProjectUtils.showLog(TAG, message)
            }
            // Runs after every branch, so the refresh spinner stops whether or not the load
            // succeeded.
            binding!!.swipeContainer.isRefreshing = false
        }
    }

    /**
     * Swaps between the list and the empty panel; INVISIBLE keeps each view's layout space. With
     * true, the panel shows the "current result not published" string whatever the cause.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.llEmpty.visibility = View.VISIBLE
            binding!!.includeRV.tvEmptyDetails.text = mContext!!.getString(R.string.current_result_not_published)
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.llEmpty.visibility = View.INVISIBLE
        }
    }
       /**
        * Sends the event named by key with the StudentId read from preferences as its only
        * parameter.
        */
       private fun firebaseEventLog(key: String) {
        val bundle = Bundle()
        bundle.putInt("StudentId", sharedPrefrenceManager!!.getUserIDFromKey())
        firebaseAnalytics!!.logEvent(key, bundle)
    }
}
