/*
 * Shows the student's ad hoc notifications as a list of circulars and opens one in
 * CircularDetailActivity when it is tapped. onCreate inflates the binding, then Initialize sets up
 * the toolbar, the list and swipe-to-refresh, and then the first load runs. Each load makes a GET
 * request, turns the "rows" array into CircularDto objects (each with its document list), and puts
 * a new CircularAdapter on the RecyclerView. checkEmpty switches between the list and the
 * empty-state view after every reply. Menu and back handling close the screen with a reverse slide
 * animation.
 */
package com.oblaro.academiaanantu.Modules.Circular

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
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.Circular.Adapters.CircularAdapter
import com.oblaro.academiaanantu.Modules.Circular.Models.CircularDto
import com.oblaro.academiaanantu.Modules.Circular.Models.MessageContentDto1
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.CircularListBinding

import java.io.Serializable
import java.util.Locale

import org.json.JSONObject

class CircularActivity : BaseActivity() {
    var binding: CircularListBinding? = null
    var mContext: Context? = null
    private val TAG = "CircularActivity"
    /**
     * Replaced by a new list on every successful load. The item click handler indexes into it by
     * adapter position.
     */
    var circularList: ArrayList<CircularDto>? = null
    private var circularAdapter: CircularAdapter? = null

    var linearLayoutManager: LinearLayoutManager? = null

    /**
     * The binding must be assigned before Initialize, because Initialize and every later callback
     * use binding!!. The first load passes true so the loading indicator is shown.
     */
    override fun onCreate(savedInstanceStateate: Bundle?) {
        super.onCreate(savedInstanceStateate)
        binding = CircularListBinding.inflate(
            layoutInflater
        )
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate Start")
        mContext = this
        Initialize()
        populateCircularsContents(true)
    }

    /**
     * Initialize the views
     */
    private fun Initialize() {

        // Uppercasing with Locale.ROOT makes the title independent of the device locale.
        binding!!.includeTB.groupToolbar.title = translationManager.CIRCULAR_KEY.uppercase(Locale.ROOT)

        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null)
        {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // Theme colouring of the toolbar is applied only when this global flag is set.
        if (Flags.COLOR_FLAG)
        {
            setScreenThemeColor(R.color.colorCircular, binding!!.includeTB.groupToolbar)
        }

        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager

        binding!!.includeRV.recyclerView.setItemAnimator(DefaultItemAnimator())
        binding!!.includeRV.recyclerView.setNestedScrollingEnabled(false)

        val primary_color = ContextCompat.getColor(mContext!!, R.color.colorPrimary)
        binding!!.includeRV.swipeContainer.setColorSchemeColors(primary_color)
        // A swipe reloads with is_loading false, because the swipe spinner already shows progress.
        // The response callback turns that spinner off.
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            getNotifications()
            populateCircularsContents(false)
        }

        firebaseEventLog("CIRCULARS")
    }

    /**
     * Loads all adhoc notifications of the student and shows them as circulars
     * @param is_loading whether the loading indicator is shown during the request
     */
    private fun populateCircularsContents(is_loading: Boolean) {
        val networkCalls = NetworkCalls(mContext)
        val RequestInfo = HashMap<String, String>()
        RequestInfo["whetherAdhoc"] = "TRUE"
        RequestInfo["messageType"] = "Notifications"
        // The request is scoped to the student id that NetworkCalls holds, converted to text.
        RequestInfo["userId"] = networkCalls.studentId.toString()
        RequestInfo["page"] = "1"
        RequestInfo["start"] = "0"
        RequestInfo["limit"] = "-1"

        val serviceURL = "https://academia.example/rest/systemInternalMessagesResource/findAdhocNotificationByUserId"

        networkCalls.getResponseWithGetMethod(
            mContext, serviceURL, is_loading, RequestInfo
        ) { success: Boolean, message: String?, response: String? ->
            binding!!.includeRV.swipeContainer.isRefreshing = false

            if (success)
            {
                try
                {
                    // If the response is null, toString gives the text "null". JSONObject then
                    // throws, and the catch below shows the empty state.
                    var joCircularContent = JSONObject(response.toString())

                    // A missing or empty "rows" array counts as no circulars. The labelled return
                    // leaves only this callback.
                    if (!joCircularContent.has("rows"))
                    {
                        checkEmpty(true)
                        return@getResponseWithGetMethod
                    }
                    val jaCircularList = joCircularContent.getJSONArray("rows")
                    if (jaCircularList.length() <= 0)
                    {
                        checkEmpty(true)
                        return@getResponseWithGetMethod
                    }
                    checkEmpty(false)
                    // A fresh list is built on each load, so a refresh never appends duplicates to
                    // earlier results.
                    circularList = ArrayList()
                    for (i in 0 until jaCircularList.length())
                    {
                        val joCircular = jaCircularList.getJSONObject(i)

                        // The opt* getters return defaults (0, "", false, 0L) for missing fields
                        // instead of throwing. A row that is not a JSON object still throws in
                        // getJSONObject and aborts the whole list.
                        val circular_id = joCircular.optInt("messageId")
                        val circular_subject = joCircular.optString("subject")
                        val circular_user_name = joCircular.optString("userName")
                        val circular_date = joCircular.optString("date")
                        val circular_created_at = joCircular.optString("creationTime")
                        val circular_content = joCircular.optString("msgContent")
                        val circular_has_attachment = joCircular.optBoolean("whetherAttachement")
                        val circular_is_read = joCircular.optBoolean("whetherRead")
                        val circular_date_long = joCircular.optLong("date_long")


                        val msg_documents : ArrayList< MessageContentDto1> = ArrayList()

                        // optJSONArray gives null when "msgDocuments" is absent, so that circular
                        // gets an empty document list.
                        val jaMsgDocuments = joCircular.optJSONArray("msgDocuments")

                        if (jaMsgDocuments != null && jaMsgDocuments.length() > 0)
                        {
                            for (j in 0 until jaMsgDocuments.length())
                            {
                                val joMsgDocuments = jaMsgDocuments.getJSONObject(j)

                                val doc_id = joMsgDocuments.optInt("id")
                                val doc_name = joMsgDocuments.optString("documentName")

                                val ccDto = MessageContentDto1(doc_id,doc_name)
                                msg_documents.add(ccDto)
                            }
                        }

                        // Arguments are passed by position to the CircularDto constructor, with an
                        // empty string fixed in the fourth slot.
                        val ccDto = CircularDto(circular_id,circular_subject,circular_user_name,"",circular_date,circular_created_at,circular_content,circular_has_attachment,circular_is_read,circular_date_long,msg_documents)
                        circularList!!.add(ccDto)
                    }

                    // A new adapter is created per load and bound to the newly built list. The
                    // click listener is attached to that adapter.
                    circularAdapter = CircularAdapter(mContext, circularList)
                    binding!!.includeRV.recyclerView.adapter = circularAdapter
                    circularAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(view: View?, position: Int) {
                            // position comes from the adapter, which was built from this same
                            // list, so it maps directly onto circularList.
                            val circularItem = circularList!![position]

                            val intent = Intent(mContext, CircularDetailActivity::class.java)
                            // The cast needs CircularDto to be Serializable. The detail screen
                            // reads the item under the key "object".
                            intent.putExtra("object", circularItem as Serializable?)
                            startActivity(intent)
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                        }
                    })
                }
                catch (e: Exception)
                {
                    // Any exception while parsing or building the list ends in the empty state
                    // instead of a partly shown list.
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    checkEmpty(true)
                }
            }
            else
            {
                // When the request fails, the empty state is shown and the message is only logged.
                checkEmpty(true)
                ProjectUtils.showLog(
                    TAG, message
                )
            }
        }
    }

    /**
     * Both views use INVISIBLE rather than GONE, so they keep their layout space when hidden. The
     * empty-state title is set only when it is shown.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty)
        {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText(translationManager.CIRCULAR_INFO_ERROR_KEY)
        }
        else
        {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Hides the refresh menu item, so reloading happens only through the swipe gesture.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    /**
     * The home arrow and the dashboard item both close the screen through onBackPressed. super
     * still receives the event afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide direction is the reverse of the one used when opening the detail screen.
        // finish follows super.onBackPressed.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

}
