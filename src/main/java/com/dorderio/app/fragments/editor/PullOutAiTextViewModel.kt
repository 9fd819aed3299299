package com.dorderio.app.fragments.editor

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorderio.app.network.ConfigRepository
import com.dorderio.app.network.Repository
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.Utilities
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.pdf.R
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The AI write pull-out: texts written by the backend (brand/companies/{id}/ai/text) from the user's prompt. The
 * screen's arguments ("argReason": where it was opened from) come in through [savedStateHandle].
 */
@HiltViewModel
class PullOutAiTextViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val repository: Repository,
    private val networkService: ConfigRepository,
    private val analytics: Analytics,
    private val utilities: Utilities
) : ViewModel() {
    private val _texts = MutableStateFlow<List<String>>(emptyList())
    val texts: StateFlow<List<String>> = _texts

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy

    /** The message of the last failed request, null while none failed. */
    private val _error = MutableStateFlow<Int?>(null)
    val error: StateFlow<Int?> = _error

    /**
     * Asks for texts written from [prompt].
     *
     * @return null when the request is sent, otherwise the message to show at the prompt.
     */
    fun generate(prompt: String): Int? {
        if (prompt.isBlank()) return R.string.must_not_be_empty
        if (!utilities.isOnline()) return R.string.please_check_your_connection

        analytics.track("AI write", mapOf("from" to savedStateHandle.get<String>("argReason")))
        _busy.value = true
        _error.value = null
        viewModelScope.launch {
            val body = JSONObject().put("prompt", prompt.trim())
                .put("language", Locale.getDefault().language)
            val response = repository.execute<JSONObject>("brand/companies/${getActiveCompanyIdBase()}/ai/text", body.toString().toRequestBody())
            val texts = response.data?.optJSONArray("texts")
            if (response.success && texts != null)
                _texts.value = (0 until texts.length()).map { texts.getString(it) }
            else
                _error.value = R.string.please_check_your_connection
            _busy.value = false
        }
        return null
    }
}
