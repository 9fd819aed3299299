package com.dorderio.app.viewmodel.credits

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The pack picked ([selectedId], with the price tracked for it) and the store's details of it. */
data class CreditPacksState(
    val selectedId: String? = null,
    val trackingPrice: String? = null,
    val selectedDetails: SkuDetails? = null
)

/** What the packs screen is told to do: reset the store connection ([Unit]), or credit a purchase ([Purchased]). */
sealed class CreditPacksEffect {
    object Unit : CreditPacksEffect()
    data class Purchased(val token: String?) : CreditPacksEffect()
}

/**
 * The credit packs' selection, shared by the packs screen and its activity: a tap selects a pack,
 * a tap on the selected one confirms it, and the activity buys the confirmed pack ([purchaseRequests]).
 */
class CreditPacksViewModel : ViewModel() {
    private val _state = MutableStateFlow(CreditPacksState())
    val state: StateFlow<CreditPacksState> = _state.asStateFlow()

    private val _effects = MutableSharedFlow<CreditPacksEffect>(extraBufferCapacity = 4)
    val effects: SharedFlow<CreditPacksEffect> = _effects.asSharedFlow()

    private val _purchaseRequests = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val purchaseRequests: SharedFlow<String> = _purchaseRequests.asSharedFlow()

    fun select(id: String, trackingPrice: String?) = _state.update { it.copy(selectedId = id, trackingPrice = trackingPrice) }

    fun setSelectedDetails(details: SkuDetails?) = _state.update { it.copy(selectedDetails = details) }

    /** Buys the selected pack. */
    fun confirmSelection() {
        val id = _state.value.selectedId ?: return
        viewModelScope.launch { _purchaseRequests.emit(id) }
    }

    /** The store's state may have changed (the user was away): the screen connects anew. */
    fun reset() = _effects.tryEmit(CreditPacksEffect.Unit)
}
