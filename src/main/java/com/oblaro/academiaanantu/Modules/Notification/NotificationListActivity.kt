/*
 * Shows the current user's notification messages in a swipe-to-refresh list, fetched from a REST
 * endpoint, and opens a detail screen when one is tapped. onCreate inflates the binding, sets up
 * the toolbar and list in Initialize, then loads with a progress indicator. onResume reloads only
 * when the app-wide AcademiaApp.IS_UPDATE flag is set, and then clears it. Tapping an unread item
 * sends a PUT that marks it read and, on a parseable reply, sets that flag so a later onResume
 * refetches. Each successful fetch turns the "rows" array into NotificationDto objects, builds a
 * fresh adapter, and checkEmpty switches between the list and the empty-state view.
 */
package com.oblaro.academiaanantu.Modules.Notification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.Notification.Adapters.NotificationAdapter
import com.oblaro.academiaanantu.Modules.Notification.Models.MessageContentDto1
import com.oblaro.academiaanantu.Modules.Notification.Models.NotificationDto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.NotificationListBinding

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

class NotificationListActivity : BaseActivity() {

    /**
     * Assigned in onCreate. Every other method dereferences it with !!, so none of them may run
     * before onCreate.
     */
    var binding: NotificationListBinding? = null
    var mContext: Context? = null
    private val TAG = "NotificationListActivity"
    /**
     * Replaced by a new list on each fetch that returns rows. The click listener indexes into it
     * by adapter position, so it must stay the same list the current adapter was built from.
     */
    var notificationList: ArrayList<NotificationDto>? = null
    private var notificationAdapter: NotificationAdapter? = null
    var linearLayoutManager: LinearLayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NotificationListBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate Start")
        mContext = this
        Initialize()
        populateNotificationContents(true)
    }

    /**
     * onResume also runs right after onCreate. If IS_UPDATE is already true at first start, the
     * screen fetches twice. The flag is cleared whether or not it was set, so each set triggers at
     * most one reload here.
     */
    override fun onResume() {
        super.onResume()
        if (AcademiaApp.IS_UPDATE){
            populateNotificationContents(true)
        }
        AcademiaApp.IS_UPDATE = false
    }

    /**
     * Must run before the first fetch, because the fetch callback writes to the swipe container
     * and recycler view configured here.
     */
    private fun Initialize() {
        // Locale.ROOT keeps the uppercasing independent of the device language, avoiding
        // locale-specific case rules.
        binding!!.includeTB.groupToolbar.title =
            translationManager.NOTIFICATION_KEY.uppercase(Locale.ROOT)
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorNotification, binding!!.includeTB.groupToolbar)
        }

        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        // Disables the RecyclerView's own nested scrolling.
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false

        val color = ContextCompat.getColor(mContext!!, R.color.colorPrimary)
        binding!!.includeRV.swipeContainer.setColorSchemeColors(color)

        // A pull-to-refresh calls getNotifications and then reloads with is_progress false, so
        // only the swipe spinner shows and no progress dialog. The fetch callback stops the
        // spinner.
        binding!!.includeRV.swipeContainer.setOnRefreshListener {

            firebaseEventLog("REFRESH")

            getNotifications()
            populateNotificationContents(false)
        }
    }


    /**
     * Builds the query parameters, issues a GET, and rebuilds the list from the reply. onCreate
     * and onResume pass true for is_progress; the refresh path passes false. Every outcome ends
     * with the spinner stopped and hideProgressDialog called.
     */
    private fun populateNotificationContents(is_progress: Boolean) {
        val networkCalls = NetworkCalls(mContext)
        val hashMap = HashMap<String, String>()
        hashMap["whetherAdhoc"] = "TRUE"
        hashMap["messageType"] = "Notifications"
        val studentId = networkCalls.studentId
        hashMap["userId"] = studentId.toString()
        // parentUserId is sent only when the shared-preference parent status is set; otherwise the
        // request carries userId alone.
        if (sharedPrefrenceManager.isParentStatusFromKey) {
            val parentUserId = networkCalls.parentUserId
            hashMap["parentUserId"] = parentUserId.toString()
        }
        // These paging values are fixed, so every call asks for the same first page with the same
        // start and limit.
        hashMap["page"] = "1"
        hashMap["start"] = "0"
        hashMap["limit"] = "-1"

        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://academia.university.example/rest/systemInternalMessagesResource/findAllByUserIdAndType",
            is_progress,
            hashMap
        ) { status, message, `object` ->
                    binding!!.includeRV.swipeContainer.isRefreshing = false
                    // A false status shows the empty state, even if a list was shown before. The
                    // old adapter stays attached but the recycler view is hidden.
                    if (status) {
                        try {
                            val jsonString = `object`.toString()

                            val jsonObject = JSONObject(jsonString)

                            // A reply without "rows", or with an empty "rows" array, leads to the
                            // empty state via checkEmpty(true).
                            if (jsonObject.has("rows")) {

                                val jsonArray = jsonObject.getJSONArray("rows")

                                if (jsonArray.length() > 0) {
                                    checkEmpty(false)

                                    notificationList = ArrayList()

                                    val length = jsonArray.length()
                                    // The do-while body runs at least once, so this guard is what
                                    // keeps it off an empty array. For length 3, i takes 0, 1 and
                                    // 2, then 3 < 3 fails.
                                    if (length > 0) {
                                        var i = 0
                                        do {
                                            val jsonObject1 = jsonArray.getJSONObject(i)

                                            // The opt getters return defaults instead of throwing
                                            // when a key is missing, so one incomplete row does
                                            // not abort the whole list. getJSONObject above still
                                            // throws if an element is not an object.
                                            val messageId = jsonObject1.optInt("messageId")
                                            val subject = jsonObject1.optString("subject")
                                            val userName = jsonObject1.optString("userName")
                                            val imageUrl = jsonObject1.optString("imageUrl")
                                            val date = jsonObject1.optString("date")
                                            val creationTime = jsonObject1.optString("creationTime")
                                            val msgContent = jsonObject1.optString("msgContent")
                                            val whetherAttachment =
                                                jsonObject1.optBoolean("whetherAttachement")
                                            val whetherRead = jsonObject1.optBoolean("whetherRead")
                                            val date_long = jsonObject1.optLong("date_long")
                                            // optJSONArray yields null when "msgDocuments" is
                                            // absent or not an array. In that case documentList
                                            // stays empty, so NotificationDto always receives a
                                            // non-null list.
                                            val msgDocument: JSONArray? =
                                                jsonObject1.optJSONArray("msgDocuments")

                                            val documentList = ArrayList<MessageContentDto1>()
                                            if (msgDocument != null) {
                                                if (msgDocument.length() > 0) {
                                                    val length1 = msgDocument.length()
                                                    if (length1 > 0) {
                                                        var j = 0
                                                        do {
                                                            val jsonObject2 =
                                                                msgDocument.getJSONObject(j)
                                                            val id = jsonObject2.optInt("id")
                                                            val documentName =
                                                                jsonObject2.optString("documentName")
                                                            documentList.add(
                                                                MessageContentDto1(
                                                                    id,
                                                                    documentName
                                                                )
                                                            )
                                                            ++j
                                                        } while (j < length1)
                                                    }
                                                }

                                            }
                                            notificationList!!.add(
                                                NotificationDto(
                                                    messageId, subject, userName,
                                                    imageUrl, date, creationTime, msgContent, whetherAttachment, whetherRead, date_long,
                                                    documentList
                                                ))

                                            ++i
                                        } while (i < length)
                                    }

                                    // A new adapter is created on every fetch and replaces the old
                                    // one, so the list is redrawn from the top. The click listener
                                    // has to be attached again each time, as done below.
                                    notificationAdapter =
                                        NotificationAdapter(mContext, notificationList)
                                    binding!!.includeRV.recyclerView.adapter = notificationAdapter

                                    notificationAdapter!!.setOnItemClickListener(object :
                                        OnItemClickListener {
                                        override fun onItemClick(view: View, position: Int) {
                                            // The position comes from the adapter built on
                                            // notificationList, so it maps directly onto this
                                            // list.
                                            val dto = notificationList!!.get(position)
                                            // Only unread items trigger the mark-read call. The
                                            // local dto is not changed, so the row keeps its
                                            // unread state until a refetch, which IS_UPDATE
                                            // arranges on the next resume.
                                            if (!dto.whetherRead) {
                                                val id = dto.messageId.toString()
                                                populateReadMessage(id)
                                            }
                                            val intent =
                                                Intent(mContext, NotificationDetailActivity::class.java)
                                            // The item travels under the "object" key. The cast
                                            // throws ClassCastException at tap time unless
                                            // NotificationDto implements Serializable.
                                            intent.putExtra("object", dto as Serializable)
                                            startActivity(intent)
                                            overridePendingTransition(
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
                        } catch (e: Exception) {
                            binding!!.includeRV.swipeContainer.isRefreshing = false
                            hideProgressDialog()
                            e.printStackTrace()
                            ProjectUtils.showLog(TAG, e.message + "")
                            checkEmpty(true)
                        }
                    } else {
                        binding!!.includeRV.swipeContainer.isRefreshing = false
                        hideProgressDialog()
                        checkEmpty(true)
                        ProjectUtils.showLog(TAG, message)
                    }

                    binding!!.includeRV.swipeContainer.isRefreshing = false
                    hideProgressDialog()
        }
    }

    /**
     * Sends a PUT with only messageId and no progress indicator. The reply body is parsed just to
     * confirm it is a JSON object and its content is ignored. If parsing throws, IS_UPDATE stays
     * unset and no reload follows.
     */
    fun populateReadMessage(messageId: String) {
        val networkCalls = NetworkCalls(mContext)
        val hashMap = HashMap<String, String>()
        hashMap["messageId"] = messageId

        networkCalls.getResponseWithPutMethod(
            mContext,
            "https://academia.university.example/rest/systemInternalMessagesResource/changeMessageStatus",
            false,
            hashMap
        ) { status, message, `object` ->
                    if (status) {
                        try {
                            val jsonString = `object`.toString()

                            JSONObject(jsonString)
                            AcademiaApp.IS_UPDATE = true
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ProjectUtils.showLog(TAG, e.message + "")
                        }
                    } else {
                        ProjectUtils.showLog(TAG, message)
                    }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps both views' layout space, so switching between list and
     * empty state does not reflow the layout.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText("No Notification are available at the moment.")
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    /**
     * Relies on the menu built by super containing both notificationRL and refresh items. A
     * missing item would make findItem return null and throw here.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.notificationRL).isVisible = false
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    /**
     * Both handled items still fall through to super, whose return value is passed back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // NEW_TASK with CLEAR_TASK drops every activity in the current task, so the
                // dashboard becomes the only screen before this one finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Plays the reverse of the slide used when opening a detail screen, so leaving mirrors
        // entering.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
