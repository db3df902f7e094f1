package com.oblaro.academiaanantu.Modules.MyRequest.Main

import android.os.Bundle
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.HubActivity

/** My requests home. The request screens join as they come into the build. */
class MyRequestMainActivity : HubActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHub(translationManager.MY_REQUESTS_KEY, R.color.colorPrimary, listOf())
    }
}
