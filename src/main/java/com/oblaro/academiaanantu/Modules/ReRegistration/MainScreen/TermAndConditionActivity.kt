/*
 * Runs the last re-registration step: it lists the term documents for the stored fee plan, lets
 * the user download and open one, and submits the registration once three confirmation boxes are
 * ticked. onCreate inflates the binding, then initialize reads the payment plan, fee payer JSON,
 * medical JSON and consent flags from the launching Intent before getDocuments fills two lists
 * from the server. A tap on a document stores documentID and documentName in fields, and
 * callAPIWithPermission then reads them to build the download, so the tap must set them first.
 * Complete builds one JSON object per payment plan entry, posts the array after a confirmation
 * dialog, and on success clears preferences and restarts the task at the dashboard.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import com.oblaro.academiaanantu.FastNetworking.DownloadFileFromURLTask
import com.oblaro.academiaanantu.FastNetworking.DownloadListener
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.Adapters.TCDocumentAdapter
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.Models.TCDocument_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ConnectionDetector
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.RegistrationTermConditionBinding
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class TermAndConditionActivity : BaseActivity() {
    private lateinit var mContext: Context
    lateinit var binding: RegistrationTermConditionBinding
    /**
     * Maps a fee plan id (key) to a fee rule id (value); each entry becomes one object in the
     * submitted JSON array.
     */
    var paymentPlanList: HashMap<Int, Int>? = null
    /**
     * JSON object text from the Intent; an empty string is sent as JSON null rather than parsed.
     */
    var feePayerJson = ""
    var medicalDetailsJson = ""
    /**
     * Consent flags stay true when the Intent carries no such extra.
     */
    var isNewsletters = true
    var isSocialMedia = true
    /**
     * Filled in the same order as tcDocumentTextList, so a list position indexes both.
     */
    private var tcDocumentList: ArrayList<TCDocument_Dto>? = null
    var tcDocumentTextList: ArrayList<String>? = null
    var tcDocumentAdapter: TCDocumentAdapter? = null
    /**
     * Number of ticked confirmation boxes, moved up or down by each box's listener; Complete is
     * enabled only when it is exactly 3.
     */
    var count = 0
    private val TAG: String = "POPIActivity"
    /**
     * Set by a document tap and read by callAPIWithPermission to build the download URL and the
     * saved file name.
     */
    var documentID = ""
    var documentName = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProjectUtils.showLog(TAG, "OnCreate start")
        mContext = this
        // The binding must exist before initialize and getDocuments touch its views.
        binding = RegistrationTermConditionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initialize()
        getDocuments()
    }

    private fun initialize() {
        //region********************Setup-Toolbar**********************************************************************************************************************
        binding.includeTB.groupToolbar.title = translationManager.PAYMENT_TERM_DOCUMENTS_KEY
        // The toolbar must be the action bar before the up arrow is enabled on it.
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorReregistration, binding.includeTB.groupToolbar)
        }
        //endregion
        //region********************Values-Declaration*****************************************************************************************************************
        binding.tv1.text = translationManager.I_CONFIRM_TERMS_AND_CONDITIONS_KEY
        binding.tv2.text = translationManager.I_CONFIRM_MEDICAL_DETAILS_KEY
        binding.tv3.text = translationManager.I_CONFIRM_FEE_PAYER_DETAILS_KEY
        binding.btnComplete.text = translationManager.COMPLETE_KEY
        //endregion
        //region*******************Intents**************************************************************************************************************************
        paymentPlanList = intent.getSerializableExtra("Payment_Plan") as HashMap<Int, Int>?
        feePayerJson = intent.getSerializableExtra("Fee_Payer") as String
        medicalDetailsJson = intent.getSerializableExtra("Medical_Details") as String
        isNewsletters = intent.getBooleanExtra("isNewsLetters", true)
        isSocialMedia = intent.getBooleanExtra("isSocialMedia", true)
        //endregion
        //region*******************OnClick**************************************************************************************************************************
        binding.btnComplete.setOnClickListener(this)
        //endregion
        binding.cb1.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    binding.cb1.isChecked = true
                    count++
                } else {
                    binding.cb1.isChecked = false
                    count--
                }
                // The check runs after every change, so the button tracks the current total.
                if (count == 3) {
                    buttonEnable(true)
                } else {
                    buttonEnable(false)
                }
            }
        })
        binding.cb2.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    binding.cb2.isChecked = true
                    count++
                } else {
                    binding.cb2.isChecked = false
                    count--
                }
                if (count == 3) {
                    buttonEnable(true)
                } else {
                    buttonEnable(false)
                }
            }
        })
        binding.cb3.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    binding.cb3.isChecked = true
                    count++
                } else {
                    binding.cb3.isChecked = false
                    count--
                }
                if (count == 3) {
                    buttonEnable(true)
                } else {
                    buttonEnable(false)
                }
            }
        })

    }

    /**
     * Fetches the documents of the fee plan stored in preferences and shows them in two lists, or
     * hides both lists when none come back.
     */
    private fun getDocuments() {
        val feePlanId = sharedPrefrenceManager.getStringValue("feePlanId")
        val network = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["feePlanId"] = feePlanId.toString()
        network.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/FeePlanDocumentResource/findAllFeePlanDocumentByFeePlanId",
            true,
            params
        ) { status: Boolean, message: String?, response: String? ->
            if (status == true) {
                try {
                    val json = JSONObject(response.toString())
                    // A response without "rows", or with an empty array, hides both lists.
                    if (json.has("rows")) {
                        val rows = json.getJSONArray("rows")
                        if (rows.length() > 0) {
                            checkEmpty(false)
                            // Fresh lists are built on every successful response, so earlier
                            // entries are not kept.
                            tcDocumentList = ArrayList()
                            tcDocumentTextList = ArrayList()
                            // Builds the DTO list and the plain-name list in one pass, keeping
                            // their positions aligned.
                            for (i in 0..<rows.length()) {
                                val jsonObject = rows.getJSONObject(i)
                                val documentName = jsonObject.optString("documentName")
                                val documentId = jsonObject.optString("documentId")
                                val path = jsonObject.optString("path")
                                val documentDto = TCDocument_Dto(
                                    documentName, documentId, path
                                )
                                tcDocumentList!!.add(documentDto)
                                tcDocumentTextList!!.add(documentName)
                            }
                            tcDocumentAdapter = TCDocumentAdapter(mContext, tcDocumentList!!)
                            binding.lvDocumentWithText.setAdapter(tcDocumentAdapter)
                            // The second list shows names only, through the document_with_dot row
                            // layout, and has no click handler.
                            val arrayAdapter: ArrayAdapter<String?> = ArrayAdapter<String?>(
                                mContext, R.layout.document_with_dot, R.id.tvDocName,
                                tcDocumentTextList!!
                            )
                            binding.lvText.setAdapter(arrayAdapter)
                            // Position indexes tcDocumentList, which matches the adapter's order
                            // because the adapter was built from it.
                            binding.lvDocumentWithText.setOnItemClickListener { adapterView, view, position, id ->
                                val documentDtoSpecificItem: TCDocument_Dto =
                                    tcDocumentList!!.get(position)
                                documentID =
                                    documentDtoSpecificItem.documentId.toString()
                                val path = documentDtoSpecificItem.documentPath
                                // A document with an empty path does nothing on tap.
                                if (!path.equals("", ignoreCase = true)) {
                                    // Keeps the text after the last "/", e.g. "docs/Fee Terms.pdf"
                                    // gives "Fee Terms.pdf", then "Fee_Terms.pdf"; with no slash
                                    // lastIndexOf is -1, so the whole path is kept.
                                    val documentPath = path.substring(path.lastIndexOf("/") + 1)
                                    documentName = documentPath.trim()
                                    if (documentName.contains(" ")) {
                                        documentName = documentName.replace(" ", "_")
                                    }
                                    // On Android 10 and later the download starts at once; on
                                    // older versions it starts only if the permission check with
                                    // request code 100 returns true.
                                    if (ProjectUtils.hasAndroid10()) {
                                        callAPIWithPermission()
                                    } else {
                                        if (ProjectUtils.hasPermissionInManifest(
                                                this@TermAndConditionActivity,
                                                100,
                                                ScopedStorageHelper.permission3
                                            )
                                        ) {
                                            callAPIWithPermission()
                                        }
                                    }
                                }

                            }
                        } else {
                            checkEmpty(true)
                        }
                    } else {
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }

            } else {
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Downloads the document named by documentID and saves it as documentName, or shows a toast
     * when there is no connection.
     */
    private fun callAPIWithPermission() {
        val isNetworkAvailable = ConnectionDetector.isConnectingToInternet(this@TermAndConditionActivity)
        if (isNetworkAvailable) {
            val url = "https://portal.example/rest/documents/downloadFile/" + documentID
            // The progress dialog is hidden in both listener callbacks, so every outcome of the
            // download closes it.
            showProgressDialog(mContext)
            val downloadListener: DownloadListener = object : DownloadListener {
                override fun onSuccess(path: String) {
                    hideProgressDialog()
                    firebaseEventLog("DOCUMENT_VIEW_ATTACHMENT")
                    ProjectUtils.showLong(
                        mContext, "File is downloaded successfully at " + path
                    )
                    // Opens the saved file straight away through the base activity's openFile.
                    openFile(File(path), mContext)
                }

                override fun onFailure(error: String) {
                    hideProgressDialog()
                    ProjectUtils.showLong(mContext, error)
                    firebaseEventLog("NOT_FOUND_DOCUMENT_ATTACHMENT")
                }
            }
            DownloadFileFromURLTask(
                mContext, url, "Registration Document", documentName, downloadListener
            ).execute()
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Complete builds the submission array and asks for confirmation; nothing is sent until the
     * positive button is pressed.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.btnComplete -> {
                val network = NetworkCalls(mContext)
                val finalJsonArray = JSONArray()
                try {
                    // One object per map entry; e.g. {12→5, 13→0} yields two objects, with
                    // feeRuleId 5 and 0.
                    for (mapElement in paymentPlanList!!.entries) {
                        val feePlanId = mapElement.key
                        val feeRuleId = mapElement.value
                        val jsonObject = JSONObject()
                        jsonObject.put("feePlanId", feePlanId)
                        // A rule id of zero or less is sent as 0, e.g. -1 becomes 0.
                        if (feeRuleId > 0) {
                            jsonObject.put("feeRuleId", feeRuleId)
                        } else {
                            jsonObject.put("feeRuleId", 0)
                        }
                        // Every object in the array carries the same student, next seat config,
                        // consent and detail fields; only feePlanId and feeRuleId differ.
                        jsonObject.put("studentId", network.studentId)
                        jsonObject.put(
                            "nextPBSId",
                            sharedPrefrenceManager.getNextProgramBatchSeatTypeConfigId()
                        )
                        jsonObject.put("whetherStudentContinueInNAY", true)

                        if (feePayerJson != "") {
                            // The fee payer text is parsed here, so malformed JSON throws, the
                            // catch below logs it, and no dialog appears.
                            jsonObject.put("wsFeePayerDetail", JSONObject(feePayerJson))
                        } else {
                            jsonObject.put("wsFeePayerDetail", JSONObject.NULL)
                        }

                        if (medicalDetailsJson != "") {
                            jsonObject.put("wsMedicalDetails", JSONObject(medicalDetailsJson))
                        } else {
                            jsonObject.put("wsMedicalDetails", JSONObject.NULL)
                        }
                        jsonObject.put("forNextYearHaveSibiling", false)
                        jsonObject.put("currentYearBursary", false)
                        jsonObject.put("nextYearBursary", false)
                        // Carries the preference flag that submitRegistrationForm clears after a
                        // successful submit.
                        jsonObject.put(
                            "whetherFeePayerDetailsUpdated",
                            sharedPrefrenceManager.getBooleanValue("isFeePayerUpdate")
                        )
                        jsonObject.put("whetherAdvtechStaffChild", false)
                        jsonObject.put(
                            "whetherAllowedPhotoForYearBookAndNewsletter",
                            isNewsletters
                        )
                        jsonObject.put("whetherAllowedPhotoForSocialMedia", isSocialMedia)

                        finalJsonArray.put(jsonObject)
                    }
                    ProjectUtils.showLog(TAG, "" + finalJsonArray)
                    // The positive button dismisses the dialog and submits the array built above;
                    // the negative button only dismisses it.
                    ProjectUtils.showDialog(mContext, "",
                        getString(R.string.registration_confirmation_message),
                        { dialogInterface: DialogInterface, i: Int ->
                            dialogInterface.dismiss()
                            submitRegistrationForm(finalJsonArray)
                        },
                        { dialogInterface: DialogInterface, i: Int ->
                            dialogInterface.dismiss()
                        }, false
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message,)
                }
            }
        }
    }

    /**
     * Posts the array and handles the reply: "0" means the form was already submitted, and
     * anything else is treated as success.
     */
    private fun submitRegistrationForm(finalJsonArray: JSONArray) {
        val network = NetworkCalls(mContext)
        network.getResponseWithPostJSONArrayMethod(
            mContext,
            "https://portal.example/rest/gradePaymentTermsResource/create",
            true,
            finalJsonArray
        ) { status: Boolean, message: String?, response: String? ->
            if (status == true) {
                val json = JSONObject(response.toString())
                // optString gives "" when the field is missing, so a reply without "response" also
                // takes the success branch.
                when (json.optString("response")) {
                    "0" -> {
                        ProjectUtils.showLong(mContext, getString(R.string.already_submitted))
                    }

                    else -> {
                        ProjectUtils.showLong(mContext, translationManager.SUCCESSFUL_REGISTRATION_KEY)
                        // Clears the stored re-registration state, including the fee payer update
                        // flag sent in the payload.
                        sharedPrefrenceManager.clearPreferences("time_in_long")
                        sharedPrefrenceManager.clearPreferences("IsCurrentTerm")
                        sharedPrefrenceManager.clearPreferences("isFeePayerUpdate");
                        val intent = Intent(mContext, DashboardActivity::class.java)
                        // NEW_TASK with CLEAR_TASK removes the re-registration screens from the
                        // back stack, so Back from the dashboard cannot return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                        finish()
                    }
                }
            } else {
                // On failure the callback's message is shown and the form stays open for another
                // try.
                ProjectUtils.showLong(mContext, message)
            }
        }
    }

    /**
     * true hides both document lists and false shows them.
     */
    private fun checkEmpty(status: Boolean) {
        if (status) {
            binding.lvDocumentWithText.visibility = View.GONE
            binding.lvText.visibility = View.GONE
        } else {
            binding.lvDocumentWithText.visibility = View.VISIBLE
            binding.lvText.visibility = View.VISIBLE
        }
    }

    /**
     * Swaps the background drawable along with the enabled state, so the look matches whether
     * Complete can be pressed.
     */
    fun buttonEnable(status: Boolean) {
        if (status) {
            binding.btnComplete.isEnabled = true
            binding.btnComplete.setBackgroundResource(R.drawable.bg_submit)
        } else {
            binding.btnComplete.isEnabled = false
            binding.btnComplete.setBackgroundResource(R.drawable.bg_submit_disable)
        }
    }

    /**
     * ACTION BAR
     **/
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow goes through onBackPressed, so it gets the same closing animation.
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Hides these three items on this screen after the base class has built the menu.
        menu.findItem(R.id.refresh).isVisible = false
        menu.findItem(R.id.dashboardMenu).isVisible = false
        menu.findItem(R.id.notificationRL).isVisible = false
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Slides in the reverse direction of the forward transition used when moving to the
        // dashboard.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
