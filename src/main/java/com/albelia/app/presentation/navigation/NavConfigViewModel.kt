package com.albelia.app.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.data.dto.NavConfigItemDto
import com.albelia.app.domain.repository.NavConfigRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * The bottom navigation's items: the cached copy at once, then the backend's when it answers with
 * items (an empty or failed fetch keeps what is shown).
 */
@HiltViewModel
class NavConfigViewModel @Inject constructor(
    private val repository: NavConfigRepository,
) : ViewModel() {

    private val _items = MutableStateFlow(repository.getCached())
    val items: StateFlow<List<NavConfigItemDto>> = _items.asStateFlow()

    init {
        viewModelScope.launch {
            val fresh = repository.getNavConfig()
            if (fresh.isNotEmpty()) _items.value = fresh
        }
    }
}
