/*
 * Shows two cards, one for positive incidents and one for negative incidents, and opens the
 * matching activity when either card is tapped. The Android lifecycle drives the order of work:
 * onCreateView inflates the binding, and onViewCreated then builds the context, translation,
 * preference and analytics helpers before it calls Initialize. Initialize depends on all of them
 * being set. It wires the card clicks, sets the card labels from translated strings and logs one
 * analytics event.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.IncidentNegativeActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.IncidentPositiveActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.DisciplinaryIncidentsFragmentBinding

class IncidentsFragment : Fragment() {

    /**
     * Set in onCreateView and read with !! everywhere else, so no method may touch it before the
     * view exists.
     */
    var binding: DisciplinaryIncidentsFragmentBinding? = null
    private val TAG = "IncidentsFragment"
    private var mContext: Context? = null
    var translationManager: TranslationManager? = null
    var sharedPrefrenceManager: SharedPrefrenceManager? = null
    var firebaseAnalytics: FirebaseAnalytics? = null
    var baseActivity: BaseActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DisciplinaryIncidentsFragmentBinding.inflate(layoutInflater)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ProjectUtils.showLog(TAG, "onViewCreated")

        // The host activity acts as the context for the helpers built below and for the intents
        // started by the cards.
        mContext = activity

        translationManager = TranslationManager(mContext)
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext!!)

        // Must run after the helpers above exist, because Initialize dereferences
        // translationManager with !! and its analytics call needs both sharedPrefrenceManager and
        // firebaseAnalytics.
        Initialize()

    }

    private fun Initialize() {
        binding!!.cardPositive.setOnClickListener {
            startActivity(Intent(mContext, IncidentPositiveActivity::class.java))
            // Called right after startActivity so the new screen slides in from the right while
            // this one slides out to the left.
            requireActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left)
        }
        binding!!.cardNegative.setOnClickListener {
            startActivity(Intent(mContext, IncidentNegativeActivity::class.java))
            requireActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left)
        }

        binding!!.tvPositive.text = translationManager!!.POSITIVE_INCIDENT_KEY
        binding!!.tvNegative.text = translationManager!!.NEGATIVE_INCEDENT_KEY

        // Logged once each time the view is created, not once per card tap.
        firebaseEventLog("INCIDENTS")
    }

    /**
     * Builds a bundle whose only entry is the stored user id under StudentId, then logs it with
     * the given key as the event name.
     */
    private fun firebaseEventLog(key: String) {
        val mBundle = Bundle()
        mBundle.putInt("StudentId", sharedPrefrenceManager!!.userIDFromKey)
        firebaseAnalytics!!.logEvent(key, mBundle)
    }
}
