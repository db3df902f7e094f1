package com.oblaro.academiaanantu.Modules.Event

import android.os.Bundle
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.HubActivity

/** Events home. The ongoing, past and upcoming event lists join as they come into the build. */
class EventsActivity : HubActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHub(translationManager.EVENT_KEY, R.color.colorEvents, listOf())
    }
}
