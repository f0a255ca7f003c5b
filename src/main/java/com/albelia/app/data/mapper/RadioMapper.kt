/*
 * Maps a radio transfer object to its domain model.
 */
package com.albelia.app.data.mapper

import app.catalog.Radio
import com.albelia.app.data.dto.RadioDto

/**
 * Only a status of exactly 1 marks the station active.
 */
fun RadioDto.toDomain(): Radio {
  return Radio(
    id = id,
    name = name,
    logo = logo,
    sourceUrl = source_url,
    isActive = status == 1,
    order = order,
  )
}
