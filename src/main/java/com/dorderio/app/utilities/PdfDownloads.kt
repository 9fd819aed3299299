package com.dorderio.app.utilities

import android.app.Activity
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Project
import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.app.network.refreshUser
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import kotlinx.coroutines.launch

/** Whether the PDF of a design (not only of an imported PDF) takes a paid plan to download (Remote Config). */
fun isPdfDownloadPaidForDesigns(): Boolean = Firebase.remoteConfig.getBoolean("pdf_download_paid_for_designs")

/** Fetches the user's plan anew, then tells [onDone] whether that worked. Nothing runs without an activity. */
fun Activity?.refreshUsage(onDone: (Boolean) -> Unit) {
    val activity = this as? ComponentActivity ?: return
    activity.lifecycleScope.launch {
        onDone(refreshUser(activity, "usage") is UserDetailsResponse.Success)
    }
}

/** The project passed in these arguments as JSON ("argProject"), null when there is none. */
fun Bundle.readProject(): Project? = getString("argProject")?.let { Project.fromJson(it) }
