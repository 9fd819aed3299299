// Stand-in for moko-mvvm's Compose helpers (dev.icerock.moko.mvvm.compose, not served here): hands
// on to androidx.lifecycle's viewModel(), which keeps one view model per key in the owner's store.
package dev.icerock.moko.mvvm.compose

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel

fun interface ViewModelFactory<T : ViewModel> {
    fun createViewModel(): T
}

fun <T : ViewModel> viewModelFactory(createViewModel: () -> T): ViewModelFactory<T> =
    ViewModelFactory(createViewModel)

@Composable
inline fun <reified T : ViewModel> getViewModel(key: Any, factory: ViewModelFactory<T>): T =
    viewModel(key = key.toString(), factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = factory.createViewModel() as VM
    })
