/*
 * Supplies navigation config items, either read synchronously with getCached or fetched with
 * getNavConfig.
 */
package com.albelia.app.domain.repository

import com.albelia.app.data.dto.NavConfigItemDto

interface NavConfigRepository {
    fun getCached(): List<NavConfigItemDto>
    suspend fun getNavConfig(): List<NavConfigItemDto>
}
