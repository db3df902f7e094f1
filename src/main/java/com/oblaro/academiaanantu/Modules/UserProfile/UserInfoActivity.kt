/*
 * Shows the user's profile screen with name, ID, email and photo, plus cards that open detail
 * screens, each card shown only when the stored module permission list contains a matching id.
 * onCreate runs permissionSetup before Initialize, so PROFILE_INFO_VIEW and PROFILE_PHOTO_VIEW are
 * set before the info panel and photo button read them; setValues then fills the header from
 * shared preferences. A photo change goes from a bottom sheet to the gallery or camera launcher,
 * which turns the image into a Base64 PNG and hands it to uploadProfilePicture; for parent
 * accounts updateProfilePicture then fetches the stored Base64 back. Pull-to-refresh re-validates
 * the login either through callback managers or through OptimizedServerCallAsyncTask, whose
 * results, like photo removal, return in onTaskComplete keyed by callFor.
 */
package com.oblaro.academiaanantu.Modules.UserProfile

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.oblaro.academiaanantu.FastNetworking.LoginManager
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.FastNetworking.SwitchStudentManager
import com.oblaro.academiaanantu.Helpers.Enums.LoginResponseType
import com.oblaro.academiaanantu.Helpers.Objects.FileUtils
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.DisciplinaryActionMainActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.Documents.DocumentsActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers.FeePayersActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.MedicalConditions.MedicalConditionActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.ParentDetails.ParentsDetailActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.PersonalDetails.PersonalInformationActivity
import com.oblaro.academiaanantu.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ConnectionDetector
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ImageRotation
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.Utils.RSAEncryption
import com.oblaro.academiaanantu.Widgets.BottomDialog
import com.oblaro.academiaanantu.databinding.UserInfoActivityBinding

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

/**
 * Uses members it does not declare here, such as sharedPrefrenceManager, translationManager, the
 * progress and alert dialog helpers, firebaseEventLog, getNotifications, and the onClick and
 * onTaskComplete hooks it overrides from BaseActivity.
 */
class UserInfoActivity() : BaseActivity() {
    lateinit var binding: UserInfoActivityBinding
    private lateinit var mContext: Context
    /**
     * Shared between bottomSheetMenu and both launchers: the camera action sets it to the
     * FileProvider uri before launching, and the camera callback checks it for null to choose its
     * fallback source.
     */
    private var picUri: Uri? = null
    var loginManager: LoginManager? = null
    var switchStudentManager: SwitchStudentManager? = null
    private var userName = ""
    private var password = ""
    /**
     * Module permission ids read from preferences in permissionSetup and scanned once to decide
     * which cards appear.
     */
    var list: ArrayList<Int> = ArrayList()
    /**
     * Holds 0 or 1. permissionSetup sets it to 1 only for the photo id pair, and Initialize shows
     * the edit-photo button only when it is 1.
     */
    var PROFILE_PHOTO_VIEW = 0
    /**
     * Holds 0 or 1. Any detail card's id pair sets it to 1, and setupProfileInfo shows the info
     * panel only in that case; otherwise it shows the error state view.
     */
    var PROFILE_INFO_VIEW = 0
    private var bottomDialog: BottomDialog? = null
    /**
     * Base64 text of the last picked or captured image. It is sent to the server and decoded again
     * to draw the photo once the upload succeeds.
     */
    private var encodedImageData = ""
    /**
     * Assigned only in createImageFile, with a "file:" prefix. Reading it before any camera launch
     * throws UninitializedPropertyAccessException.
     */
    lateinit var currentPhotoPath: String
    /**
     * Temp file that receives the camera's full-size output through the FileProvider uri built in
     * bottomSheetMenu.
     */
    var cameraFile: File? = null
    private val TAG = "UserInfoActivity"
    /**
     * Handles the gallery pick result
     */
    private val myImagePickLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result != null && result.resultCode == RESULT_OK) {
            // A RESULT_OK with no data intent falls through silently, with no toast and no upload.
            if (result.data != null) {
                picUri = result.data!!.data
                if (picUri != null) {
                    // Only the last path segment is kept as the upload file name, e.g.
                    // "/storage/emulated/0/DCIM/pic.jpg" becomes "pic.jpg". With no slash,
                    // lastIndexOf gives -1 and +1 gives 0, so the whole string is kept.
                    var uriString = ProjectUtils.getRealFileName(picUri, mContext)
                    uriString = uriString.substring(uriString.lastIndexOf("/") + 1)
                    try {
                        // Only IOException is caught here, and it is logged without a toast, so
                        // the user sees nothing on that failure.
                        val bitmap = ProjectUtils.uriToBitmap(mContext, picUri)
                        encodedImageData = bitMapToString(bitmap)
                        uploadProfilePicture(uriString, encodedImageData)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        ProjectUtils.showLog(TAG, "" + e.message)
                    }
                } else {
                    // The picker returned a result but no content uri.
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
        } else {
            // Reached on cancel or any non-OK result code.
            ProjectUtils.showLong(mContext, getString(R.string.cant_take_image))
        }
    }

    /**
     * Handles the camera capture result
     */
    private val myCameraLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result != null && result.resultCode == RESULT_OK) {
            // The intent's own uri is preferred. When the camera app returns none, which is common
            // when EXTRA_OUTPUT was supplied, the code falls back to a saved location.
            val data: Uri? = if (result.data != null && result.data!!.data != null) {
                result.data!!.data
            } else {
                // A null picUri means the field was lost, for example after the activity was
                // recreated while the camera was open. The uri string persisted under
                // "image_uri_camera" before launch is used instead.
                if (picUri == null) {
                    Uri.parse(sharedPrefrenceManager.getStringValue("image_uri_camera"))
                } else {
                    // currentPhotoPath carries the "file:" scheme, so this parse gives a file uri
                    // to the temp image.
                    Uri.parse(currentPhotoPath)
                }
            }
            // The !! here and on path below throw NullPointerException when no uri or no
            // resolvable path is available, and the IOException catch further down does not cover
            // that.
            picUri = data!!
            val path = FileUtils.getPath(mContext, picUri!!)
            // Same last-segment trimming as the gallery branch, applied to the path FileUtils
            // resolves.
            val uriString = path!!.substring(path.lastIndexOf("/") + 1)
            try {
                // Unlike the gallery branch, which uses ProjectUtils.uriToBitmap, the camera image
                // is loaded through ImageRotation.handleSamplingAndRotationBitmap.
                val bitmap = ImageRotation.handleSamplingAndRotationBitmap(mContext, picUri)
                encodedImageData = bitMapToString(bitmap)
                uploadProfilePicture(uriString, encodedImageData)
            } catch (e: IOException) {
                e.printStackTrace()
                ProjectUtils.showLog(TAG, "" + e.message)
            }
        } else {
            ProjectUtils.showLong(mContext, getString(R.string.cant_take_image))
        }
    }

    /**
     * Order matters here: the binding must be inflated before permissionSetup touches its views,
     * and the managers must exist before a refresh calls populateContents.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = UserInfoActivityBinding.inflate(layoutInflater)
        val rootView = binding.root
        setContentView(rootView)
        ProjectUtils.showLog(TAG, "onCreate")
        // The launcher callbacks and all helpers read mContext, so it is assigned before any of
        // them can run.
        mContext = this@UserInfoActivity
        loginManager = LoginManager(mContext)
        switchStudentManager = SwitchStudentManager(mContext)
        // Must run before Initialize, which reads the two view flags this sets.
        permissionSetup()
        Initialize()
        setValues()
    }

    /**
     * Sets up the toolbar, the photo button, the card click routing, the translated labels and
     * pull-to-refresh. It is called once from onCreate.
     */
    private fun Initialize() {

        /**
         * Setup tool bar
         */
        binding.includeTB.groupToolbar.title = translationManager.MYPROFILE_KEY.uppercase()
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Tints the toolbar with the primary color only when the global COLOR_FLAG switch is on.
        if (Flags.COLOR_FLAG) setScreenThemeColor(
                R.color.colorPrimary,
                binding.includeTB.groupToolbar
        )
        // Reads PROFILE_INFO_VIEW, so it depends on permissionSetup having already run.
        setupProfileInfo()
        // INVISIBLE rather than GONE keeps the button's layout space when photo editing is not
        // permitted.
        if (PROFILE_PHOTO_VIEW == 1) {
            binding.ivTakePicture.visibility = View.VISIBLE
            binding.ivTakePicture.setOnClickListener { v: View? ->
                firebaseEventLog("EDIT_PROFILE_PICTURE")
                // Checks a different permission set on Android 10 and later than on older
                // versions. When hasPermissionInManifest returns false, the menu is opened later
                // from onRequestPermissionsResult under request code 100.
                if (ProjectUtils.hasAndroid10()) {
                    if (ProjectUtils.hasPermissionInManifest(
                                    this@UserInfoActivity,
                                    100,
                                    ScopedStorageHelper.permission1
                            )
                    ) {
                        bottomSheetMenu()
                    }
                } else {
                    if (ProjectUtils.hasPermissionInManifest(
                                    this@UserInfoActivity,
                                    100,
                                    ScopedStorageHelper.permission2
                            )
                    ) {
                        bottomSheetMenu()
                    }
                }
            }
        } else binding.ivTakePicture.visibility = View.INVISIBLE
        // Every card routes to this activity's onClick, which switches on the view id.
        binding.llProfileInfo.cardPersonalDetails.setOnClickListener(this)
        binding.llProfileInfo.cardParentsDetails.setOnClickListener(this)
        binding.llProfileInfo.cardMedicalCondition.setOnClickListener(this)
        binding.llProfileInfo.cardDisciplinaryAction.setOnClickListener(this)
        binding.llProfileInfo.cardDocuments.setOnClickListener(this)
        binding.llProfileInfo.cardFeePayer.setOnClickListener(this)
        // Card titles come from translationManager keys rather than string resources, so they
        // follow the server-side translations.
        binding.llProfileInfo.tvPersonalDetails1.text =
                translationManager.PERSONAL_DETAILS_KEY
        binding.llProfileInfo.tvParentsDetails1.text =
                translationManager.PARENTS_DETAILS_KEY
        binding.llProfileInfo.tvMedicalCondition1.text =
                translationManager.MEDICAL_CONDITIONS_KEY
        binding.llProfileInfo.tvDocuments1.text = translationManager.DOCUMENTS_KEY
        binding.llProfileInfo.tvDisciplinaryAction1.text =
                translationManager.DISCIPLINARY_ACTIVITIES_KEY
        binding.llProfileInfo.tvFeePayer1.text =
                translationManager.FEE_PAYER_DETAILS_KEY
        /**
         * Set Color to refresh layout
         */
        val themeColor = ContextCompat.getColor(mContext, R.color.colorPrimary)
        // The refresh spinner uses the same primary color as the toolbar.
        binding.swipeContainer.setColorSchemeColors(themeColor)
        /**
         * Do refresh actions here
         */
        binding.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            getNotifications()
            populateContents()
        }

    }

    /**
     * Each card id starts its detail screen and applies a right-to-left slide. onBackPressed plays
     * the reverse slide when returning.
     */
    override fun onClick(v: View?) {
        // BaseActivity's onClick runs first, before the card routing below.
        super.onClick(v)
        when (v?.id) {
            // region Personal Information Activity
            R.id.cardPersonalDetails -> {
                // The tapped card is passed to preventTwoClick before the screen is started.
                ProjectUtils.preventTwoClick(binding.llProfileInfo.cardPersonalDetails)
                startActivity(
                        Intent(
                                mContext,
                                PersonalInformationActivity::class.java
                        )
                )
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            // endregion
            // region Parents Details Activity
            R.id.cardParentsDetails -> {
                ProjectUtils.preventTwoClick(binding.llProfileInfo.cardParentsDetails)
                startActivity(
                        Intent(
                                mContext,
                                ParentsDetailActivity::class.java
                        )
                )
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            // endregion
            // region Disciplinary Action Activity
            R.id.cardDisciplinaryAction -> {
                ProjectUtils.preventTwoClick(binding.llProfileInfo.cardDisciplinaryAction)
                startActivity(
                        Intent(
                                mContext,
                                DisciplinaryActionMainActivity::class.java
                        )
                )
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            // endregion
            // region  Medical Condition Activity
            R.id.cardMedicalCondition -> {
                ProjectUtils.preventTwoClick(binding.llProfileInfo.cardMedicalCondition)
                startActivity(
                        Intent(
                                mContext,
                                MedicalConditionActivity::class.java
                        )
                )
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            // endregion
            // region Documents Activity
            R.id.cardDocuments -> {
                ProjectUtils.preventTwoClick(binding.llProfileInfo.cardDocuments)
                startActivity(
                        Intent(
                                mContext,
                                DocumentsActivity::class.java
                        )
                )
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            // endregion
            // region Fee Payer Info
            R.id.cardFeePayer -> {
                ProjectUtils.preventTwoClick(binding.llProfileInfo.cardFeePayer)
                startActivity(
                        Intent(
                                mContext,
                                FeePayersActivity::class.java
                        )
                )
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            // endregion
        }
    }

    /**
     * it will set values on UI
     */
    private fun setValues() {
        // region Show User Full Name
        val middleName = ProjectUtils.getCorrectedString(sharedPrefrenceManager.userMiddleNameFromKey)
        // The middle name is inserted only when non-empty after getCorrectedString. For example,
        // "First", "Mid", "Last" gives "First Mid Last", and an empty middle name gives "First
        // Last".
        val userFullName: String = if (!middleName.equals("", ignoreCase = true)) {
            sharedPrefrenceManager.userFirstNameFromKey + " " + middleName + " " + sharedPrefrenceManager.userLastNameFromKey
        } else {
            sharedPrefrenceManager.userFirstNameFromKey + " " + sharedPrefrenceManager.userLastNameFromKey
        }
        binding.tvStudentName.text = userFullName
        // endregion
        // region Student ID
        binding.tvStudentId.text = (translationManager.STD_ID_KEY + " : " + sharedPrefrenceManager.userCodeFromKey)
        // endregion
        // region Student Email Address
        val studentEmail = ProjectUtils.getCorrectedString(sharedPrefrenceManager.userEmailFromKey)
        // With no email stored, the row is GONE so no blank line remains.
        if (!studentEmail.equals("", ignoreCase = true)) {
            binding.tvEmailId.visibility = View.VISIBLE
            binding.tvEmailId.text = studentEmail
        } else binding.tvEmailId.visibility = View.GONE
        // endregion
        // region Profile Photo
        val userImage = sharedPrefrenceManager.userImageLongFromKey
        // A stored Base64 image takes priority over the server image path. That saved copy is
        // written by uploadProfilePicture or updateProfilePicture and cleared on removal.
        if (userImage.isNotEmpty()) {
            // A flag of 0 equals Base64.DEFAULT, the same mode bitMapToString encodes with.
            val decodedBytes = Base64.decode(userImage, 0)
            // Both branches load the image the same way, fitted into 600x200 with icon_user shown
            // while it loads.
            Glide.with(mContext)
                    .asBitmap()
                    .load(decodedBytes)
                    .placeholder(R.drawable.icon_user)
                    .override(600, 200)
                    .fitCenter()
                    .into(binding.ivProfile)
            binding.ivProfile.borderWidth = 0
        } else {
            // The server base path is prefixed only when a stored relative image path exists.
            val studentUrl: String = if (!ProjectUtils.getCorrectedString(sharedPrefrenceManager.userImageURLFromKey).equals("", ignoreCase = true)) {
                "https://erp-portal.example/resources/images/uploads" + sharedPrefrenceManager.userImageURLFromKey
            } else {
                ""
            }
            Glide.with(mContext)
                    .asBitmap()
                    .load(studentUrl)
                    .placeholder(R.drawable.icon_user)
                    .override(600, 200)
                    .fitCenter()
                    .into(binding.ivProfile)
            binding.ivProfile.borderWidth = 0
        }
        // endregion
    }

    /**
     * Shows the info panel when at least one detail card is permitted, and otherwise shows the
     * state view with error_msg. ll2 is only made visible here and never hidden.
     */
    private fun setupProfileInfo() {
        if (PROFILE_INFO_VIEW == 1) {
            binding.ll2.visibility = View.VISIBLE
            binding.superStateView.visibility = View.INVISIBLE
        } else {
            binding.superStateView.visibility = View.VISIBLE
            binding.superStateView.titleText = getString(R.string.error_msg)
        }
    }

    // This method will server call to populate contents
    fun populateContents() {
        // Offline, only an alert is shown and no request is made.
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            // Parent accounts refresh through the associated-students call, and other accounts
            // re-validate their stored username and password.
            if (sharedPrefrenceManager.isParentStatusFromKey) {
                // NEW_LOGIN chooses between the callback-based managers and the older
                // OptimizedServerCallAsyncTask, whose result arrives in onTaskComplete instead.
                if (Flags.NEW_LOGIN) {
                    // On TRUE the header is redrawn from the refreshed preferences and
                    // notifications are reloaded. Any other response type shows the server error
                    // dialog.
                    switchStudentManager!!.getAssociatedStudentsFromServer { type: LoginResponseType ->
                        binding.swipeContainer.isRefreshing = false
                        hideProgressDialog()
                        if (type == LoginResponseType.TRUE) {
                            setValues()
                            getNotifications()
                        } else showServerErrorDialog()
                    }
                } else {
                    // The "switchStudent" tag is the callFor key that onTaskComplete matches.
                    OptimizedServerCallAsyncTask(
                            this@UserInfoActivity, this@UserInfoActivity,
                            "switchStudent",
                    ).execute()
                }
            } else {
                userName = sharedPrefrenceManager.userNameFromKey
                password = sharedPrefrenceManager.passwordFromKey
                // The stored password is RSA-encrypted before either login path sends it.
                password = RSAEncryption.encryptData(password)
                if (Flags.NEW_LOGIN) {
                    // The fields follow the OAuth 2 password grant: username, password,
                    // grant_type, client_id and client_secret.
                    val params: HashMap<String, String?> = HashMap()
                    params["username"] = userName
                    params["password"] = password
                    params["grant_type"] = "password"
                    params["client_id"] = "YOUR_CLIENT_ID"
                    params["client_secret"] = "YOUR_CLIENT_SECRET"
                    loginManager!!.validateUserNameAndPassword(params) { type: LoginResponseType ->
                        binding.swipeContainer.isRefreshing = false
                        hideProgressDialog()
                        if (type == LoginResponseType.TRUE) {
                            setValues()
                        } else showServerErrorDialog()
                    }
                } else {
                    // The positional arguments follow the same order as the map above: username,
                    // password, grant type, client id, client secret.
                    OptimizedServerCallAsyncTask(
                            this@UserInfoActivity, this@UserInfoActivity,
                            "userLoginEncreption"
                    ).execute(
                            userName, password, "password",
                            "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET"
                    )
                }
            }
        } else {
            showAlertDialog(
                    this@UserInfoActivity,
                    getString(R.string.network_error),
                    getString(R.string.please_check_your_network_connection)
            )
        }
    }

    /**
     * OnTask Complete Listener
     */
    override fun onTaskComplete(result: HashMap<String, String>?) {
        super.onTaskComplete(result)
        // callFor names which request produced this result. It is checked for null before anything
        // else.
        val callFor = result!!["callFor"]
        val returnResponse = result["returnResponse"]
        val returnResult = result["returnResult"]
        // This early return hides the progress dialog but skips the spinner reset at the end of
        // the method.
        if (callFor == null) {
            hideProgressDialog()
            return
        }
        when (callFor) {
            "userLoginEncreption" -> {
                hideProgressDialog()
                if (returnResult === "true") setValues() else showAlertDialog(
                        this@UserInfoActivity,
                        translationManager.WARNING_TITLE_KEY,
                        translationManager.SERVER_ERROR_MESSAGE_KEY!!
                )
            }
            "switchStudent" -> {
                hideProgressDialog()
                // A successful student switch also reloads notifications, matching the NEW_LOGIN
                // callback path.
                if (returnResult === "true") {
                    setValues()
                    getNotifications()
                } else showAlertDialog(
                        this@UserInfoActivity,
                        translationManager.INFORMATION_TITLE_KEY,
                        translationManager.SERVER_ERROR_MESSAGE_KEY!!
                )
            }
            "removeProfile" -> {
                hideProgressDialog()
                try {
                    // The remove call answers with JSON whose "response" field is compared
                    // case-insensitively with "Success". Any parse error lands in the catch and
                    // shows something_went_wrong.
                    val jsonObject = JSONObject(returnResponse.toString())
                    val response = jsonObject.optString("response")
                    if (response.equals("Success", ignoreCase = true)) {
                        ProjectUtils.showLong(mContext, "Profile photo removed successfully!")
                        // Both stored image fields are cleared so that setValues no longer finds a
                        // saved photo.
                        sharedPrefrenceManager.setUserImageURLInSP("")
                        sharedPrefrenceManager.setUserImageLongInSP("")
                        setValues()
                    } else ProjectUtils.showLong(
                            mContext,
                            "There is no profile photo to remove!"
                    )
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
        }
        // Reached for every non-null callFor, including tags not matched above, so the refresh
        // spinner always stops.
        binding.swipeContainer.isRefreshing = false
    }

    /// region Popup Window with profile photo options
    private fun bottomSheetMenu() {
        // Builds a dialog with gallery, camera and remove actions. The first two feed the
        // activity-result launchers, and remove goes through onTaskComplete.
        bottomDialog = BottomDialog.Builder(this@UserInfoActivity)
                .setTitle("Profile Photo")
                .setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
                .setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                .onGallery {
                    // Asks for any image through ACTION_GET_CONTENT. If launching throws, the
                    // app's system settings page is opened so permissions can be granted.
                    try {
                        val intent = Intent()
                        intent.type = "image/*"
                        intent.action = Intent.ACTION_GET_CONTENT
                        myImagePickLauncher.launch(intent)
                    } catch (e: java.lang.Exception) {
                        ProjectUtils.showLong(mContext, getString(R.string.please_give_permission))
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        startActivity(intent)
                    }
                }
                .onCamera {
                    // The camera writes into a temp file exposed through FileProvider. The
                    // authority packageName + ".fileprovider" must match the provider declared in
                    // the manifest, or getUriForFile throws.
                    val intent = Intent("android.media.action.IMAGE_CAPTURE")
                    try {
                        cameraFile = createImageFile()
                        // File.createTempFile already creates the file, so createNewFile only runs
                        // if it has since vanished.
                        if (!cameraFile!!.exists()) {
                            try {
                                cameraFile!!.createNewFile()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                        if (cameraFile != null) {
                            picUri = FileProvider.getUriForFile(
                                    this@UserInfoActivity, applicationContext.packageName + ".fileprovider", cameraFile!!)
                            // The uri is persisted so that the camera callback can rebuild it if
                            // picUri is lost before the result returns.
                            sharedPrefrenceManager.setStringValue("image_uri_camera", picUri.toString())

                            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri)

                            myCameraLauncher.launch(intent)
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        ProjectUtils.showLog(TAG, "" + e.message)
                    }
                }
                .onRemove {
                    // Removal needs a connection. The server reply is handled under
                    // "removeProfile" in onTaskComplete.
                    if (ConnectionDetector.isConnectingToInternet(mContext)) {
                        OptimizedServerCallAsyncTask(
                                mContext,
                                this@UserInfoActivity,
                                "removeProfile"
                        ).execute()
                    } else {
                        ProjectUtils.showLong(
                                mContext,
                                "Please Check Your Internet Connection!"
                        )
                    }
                }
                .build()
        if (bottomDialog != null) {
            bottomDialog!!.show()
        }
    }

    /**
     * Posts the Base64 image with the person id, then redraws the photo and saves it locally. The
     * progress dialog shown here is hidden on every path, or by updateProfilePicture for parent
     * accounts.
     */
    private fun uploadProfilePicture(uriString: String, encodedImageData: String) {
        val networkCalls = NetworkCalls(mContext)
        val access_token = sharedPrefrenceManager.getAccessTokenFromKey()
        val params: HashMap<String, String?> = HashMap()
        params["personId"] = networkCalls.personId.toString()
        params["fileName"] = uriString
        // The data URI declares image/png, matching the PNG compression in bitMapToString.
        params["file"] = "data:image/png;base64,$encodedImageData"
        val headerMap: HashMap<String, String?> = HashMap()
        val url = "https://erp-portal.example/rest/personImage/uploadeB64Image?access_token=$access_token"
        showProgressDialog(mContext)
        networkCalls.getResponseWithMultiPartMethod(
                mContext,
                url, false, params, headerMap
        ) { status, message, response ->
            if (status) {
                try {
                    val responseObj = JSONObject(response.toString())
                    // The JSON must carry success true and a "path". Anything else shows
                    // something_went_wrong.
                    val success = responseObj.optBoolean("success")
                    if (success) {
                        val imgPath = responseObj.optString("path")
                        // The photo is drawn from the local bytes that were just uploaded, not
                        // reloaded from the server.
                        val decodedBytes = Base64.decode(encodedImageData, 0)
                        Glide.with(applicationContext)
                                .asBitmap()
                                .load(decodedBytes)
                                .placeholder(R.drawable.icon_user)
                                .override(600, 200)
                                .fitCenter()
                                .into(binding.ivProfile)
                        binding.ivProfile.borderWidth = 0
                        // Parents get the stored copy fetched back by path, while students save
                        // the path and the local Base64 directly. The parent branch does not store
                        // the image path.
                        if (sharedPrefrenceManager.isParentStatusFromKey) {
                            updateProfilePicture(imgPath)
                        } else {
                            hideProgressDialog()
                            sharedPrefrenceManager.setUserImageURLInSP(imgPath)
                            sharedPrefrenceManager.setUserImageLongInSP(encodedImageData)
                            ProjectUtils.showLong(
                                    mContext,
                                    getString(R.string.profile_photo_uploaded_successfully)
                            )
                        }
                    } else {
                        hideProgressDialog()
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            } else {
                hideProgressDialog()
                showAlertDialog(mContext, getString(R.string.app_name), message)
            }
        }
    }

    /**
     * Fetches the server's Base64 copy of the uploaded image by path and stores it as the saved
     * image.
     */
    private fun updateProfilePicture(path: String) {
        val networkCalls = NetworkCalls(mContext)
        val param: HashMap<String, String?> = HashMap()
        param["imagePath"] = path
        val urlString = "https://erp-portal.example/rest/users/downloadBase64Image"
        networkCalls.getResponseWithGetMethod(
                mContext, urlString, false, param
        ) { status, message, res ->
            hideProgressDialog()
            if (status) {
                try {
                    val jsonObject = JSONObject(res.toString())
                    // The success toast appears even when the response has no "value", in which
                    // case the saved image stays unchanged.
                    if (jsonObject.has("value")) {
                        val bStr = jsonObject.getString("value")
                        sharedPrefrenceManager.setUserImageLongInSP(bStr)
                    }
                    ProjectUtils.showLong(mContext, getString(R.string.profile_photo_uploaded_successfully))
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            } else {
                ProjectUtils.showLong(mContext, message)
            }
        }
    }

    /// region Bitmap to String
    private fun bitMapToString(userImage1: Bitmap): String {
        // PNG is lossless, so Bitmap.compress ignores the quality argument of 80. Base64.DEFAULT
        // inserts line breaks, which Base64.decode with flag 0 accepts when the image is read
        // back.
        val baos = ByteArrayOutputStream()
        userImage1.compress(Bitmap.CompressFormat.PNG, 80, baos)
        val imageBytes = baos.toByteArray()
        return Base64.encodeToString(imageBytes, Base64.DEFAULT)
    }

    /// endregion
    /// region Handle Permission Result
    /**
     * Handle Permission Result
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // 100 is the request code passed to hasPermissionInManifest in Initialize and below.
            100 -> {
                var permissionGranted = false
                // Only the first and last grant results are checked. With a single permission they
                // are the same entry, and for example [GRANTED, DENIED] counts as refused.
                if (grantResults.isNotEmpty() &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults.last() == PackageManager.PERMISSION_GRANTED
                ) {
                    permissionGranted = true
                } else {
                    // On refusal, a dialog explains that all permissions are needed. Its positive
                    // action repeats the version-specific check and opens the menu if the
                    // permissions are already held, and the negative action just dismisses it.
                    ProjectUtils.showDialog(
                            mContext,
                            getString(R.string.app_name),
                            getString(R.string.allow_all_permissions),
                            { dialog: DialogInterface?, which: Int ->
                                if (ProjectUtils.hasAndroid10()) {
                                    if (ProjectUtils.hasPermissionInManifest(
                                                    this@UserInfoActivity,
                                                    100,
                                                    ScopedStorageHelper.permission1
                                            )
                                    ) {
                                        bottomSheetMenu()
                                    }
                                } else {
                                    if (ProjectUtils.hasPermissionInManifest(
                                                    this@UserInfoActivity,
                                                    100,
                                                    ScopedStorageHelper.permission2
                                            )
                                    ) {
                                        bottomSheetMenu()
                                    }
                                }
                            },
                            { dialog: DialogInterface, which: Int -> dialog.dismiss() },
                            false
                    )
                }
                if (permissionGranted) {
                    bottomSheetMenu()
                }
            }
        }
    }

    /// endregion
    /// region ToolBar Menu Creation
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // super is expected to have filled the menu with a refresh item. findItem returns null
        // otherwise, and setting isVisible would then throw.
        super.onCreateOptionsMenu(menu)
        val item = menu.findItem(R.id.refresh)
        item.isVisible = false
        return true
    }

    /// endregion
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home arrow and dashboardMenu both leave the screen through onBackPressed.
        // The event is still passed on to super.
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Permission Check for This Screen
     */
    private fun permissionSetup() {
        // Everything is reset to hidden and 0 first, then each known id pair turns on its card and
        // marks the info panel as permitted. Unknown ids are ignored and duplicates are harmless.
        // For example, [9385, 10122] shows only the personal details card and sets both flags to
        // 1.
        list = sharedPrefrenceManager.getModulePermissionList("module_permission")
        PROFILE_INFO_VIEW = 0
        PROFILE_PHOTO_VIEW = 0
        binding.llProfileInfo.cardPersonalDetails.visibility = View.GONE
        binding.llProfileInfo.cardDocuments.visibility = View.GONE
        binding.llProfileInfo.cardMedicalCondition.visibility = View.GONE
        binding.llProfileInfo.cardParentsDetails.visibility = View.GONE
        binding.llProfileInfo.cardDisciplinaryAction.visibility = View.GONE
        binding.llProfileInfo.cardFeePayer.visibility = View.GONE
        for (i in list) {
            when (i) {
                9385, 9392 -> {
                    PROFILE_INFO_VIEW = 1
                    binding.llProfileInfo.cardPersonalDetails.visibility = View.VISIBLE
                }
                9386, 9393 -> {
                    PROFILE_INFO_VIEW = 1
                    binding.llProfileInfo.cardDocuments.visibility = View.VISIBLE
                }
                9518, 9557 -> {
                    binding.llProfileInfo.cardParentsDetails.visibility = View.VISIBLE
                    PROFILE_INFO_VIEW = 1
                }
                // This pair enables only the photo button. It shows no card and leaves
                // PROFILE_INFO_VIEW unchanged.
                10122, 10134 -> PROFILE_PHOTO_VIEW = 1
                10022, 10023 -> {
                    PROFILE_INFO_VIEW = 1
                    binding.llProfileInfo.cardFeePayer.visibility = View.VISIBLE
                }
                10017, 10018 -> {
                    PROFILE_INFO_VIEW = 1
                    binding.llProfileInfo.cardDisciplinaryAction.visibility = View.VISIBLE
                }
                9907, 9908 -> {
                    PROFILE_INFO_VIEW = 1
                    binding.llProfileInfo.cardMedicalCondition.visibility = View.VISIBLE
                }
            }
        }
    }

    /// region Create Temporary Image path
    /**
     * Create Temporary Image Path
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // The timestamp uses the yyyyMMdd_HHmmss pattern, and createTempFile then appends random
        // digits and ".jpg" so repeated captures do not collide.
        val imageFileName = "JPEG_" + timeStamp + "_"
        // getExternalFilesDir can return null, and File.createTempFile then uses the default
        // temporary directory.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // The resulting absolute path is kept in currentPhotoPath with a "file:" prefix for the
        // camera callback's fallback.
        val image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir /* directory */
        )

        // Save a file: path
        currentPhotoPath = "file:" + image.absolutePath
        return image
    }
    /// endregion

    /**
     * This method will finish this activity
     */
    override fun onBackPressed() {
        // The reverse slide animation is applied after super and before finish, mirroring the
        // forward transition used when opening the detail screens.
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
