/*
 * Hosts the voice assistant screen. A lazily built Aimybox instance supplies the assistant through
 * AimyboxProvider. A view model, obtained with the activity's factory, drives a recycler of
 * conversation widgets and a listening button. The view model publishes widgets and listening
 * state as observable data; the activity only renders them and forwards taps back to it.
 */
package com.oblaro.academiaanantu.Modules.Dashboard

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.oblaro.academiaanantu.AimyBox.Aimybox
import com.oblaro.academiaanantu.AimyBox.components.AimyboxAssistantViewModel
import com.oblaro.academiaanantu.AimyBox.components.AimyboxProvider
import com.oblaro.academiaanantu.AimyBox.components.adapter.AimyboxAssistantAdapter
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.databinding.FragmentAimyboxAssistantBinding

/**
 * The voice assistant: the conversation's widgets and the assistant button. The assistant is set up
 * with the key the dashboard stored from the VAConfiguration drop-down, and asks about the current
 * student.
 */
class VoiceAssistantActivity : BaseActivity(), AimyboxProvider {

    /**
     * The stored key and the student, location, program, batch and period ids are read once, on
     * first access. Later changes to them don't reach this instance.
     */
    override val aimybox: Aimybox by lazy {
        val calls = NetworkCalls(this)
        Aimybox("https://portal.example/aimybox/request", sharedPrefrenceManager.vaKeyFromKey, mapOf(
            "studentId" to calls.studentId, "academyLocationId" to calls.academyLocationId, "programId" to calls.programId,
            "batchId" to calls.batchId, "periodId" to calls.periodId))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = FragmentAimyboxAssistantBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val viewModel = ViewModelProvider(this, viewModelFactory).get(AimyboxAssistantViewModel::class.java)
        val adapter = AimyboxAssistantAdapter { viewModel.onButtonClick(it) }
        binding.fragmentAimyboxAssistantRecycler.layoutManager = LinearLayoutManager(this)
        binding.fragmentAimyboxAssistantRecycler.adapter = adapter
        // Each emission replaces the adapter's whole list. Observing with the activity as owner
        // stops updates once it is destroyed.
        viewModel.widgets.observe(this) { adapter.data = it }
        // The button's activated state follows the view model's listening state, not the tap
        // itself.
        viewModel.isListening.observe(this) { binding.fragmentAimyboxAssistantButton.isActivated = it }
        binding.fragmentAimyboxAssistantButton.setOnClickListener { viewModel.onAssistantButtonClick() }
    }
}
