package com.dorderio.core.activity

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.annotation.XmlRes
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.dorderio.core.R

/**
 * A [ToolbarActivity] that shows a preference screen: [preferencesResId] is filled into a
 * preference fragment in the container, then [onCreatePreferences] sets its preferences up.
 */
abstract class ToolbarPreferenceActivity : ToolbarActivity() {
    override val layoutId: Int get() = R.layout.activity_container_toolbar

    @get:XmlRes
    abstract val preferencesResId: Int

    /** Called once the preferences are filled in. */
    open fun onCreatePreferences() { }

    /** The shown preference whose key is the string [keyId], if any. */
    fun findPreference(@StringRes keyId: Int): Preference? =
        (supportFragmentManager.findFragmentById(R.id.container) as? PreferencesFragment)?.findPreference(getString(keyId))

    override fun onCreateView(savedInstanceState: Bundle?) {
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(R.id.container, PreferencesFragment()).commitNow()
    }

    class PreferencesFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            val activity = requireActivity() as ToolbarPreferenceActivity
            setPreferencesFromResource(activity.preferencesResId, rootKey)
            activity.onCreatePreferences()
        }
    }
}
