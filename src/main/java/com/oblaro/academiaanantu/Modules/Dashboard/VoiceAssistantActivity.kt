package com.oblaro.academiaanantu.Modules.Dashboard

import android.os.Bundle
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.HubActivity

/** The voice assistant. Its assistant (AimyBox) is not in this build, so the screen says so. */
class VoiceAssistantActivity : HubActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHub(getString(R.string.voice_assistant), R.color.colorPrimary, listOf())
        hubBinding.tvEmpty.text = getString(R.string.voice_assistant_not_available)
    }
}
