package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services

import android.os.Bundle
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.HubActivity

/** Services home: my services, hostel and transport details join as they come into the build. */
class ServiceActivity : HubActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHub(translationManager.SERVICES_KEY, R.color.colorServices, listOf())
    }
}
