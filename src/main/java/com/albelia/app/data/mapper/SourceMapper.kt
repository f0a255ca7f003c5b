/*
 * Maps a stream-source transfer object to its domain model, turning the string type code into a
 * SourceType.
 */
package com.albelia.app.data.mapper

import app.catalog.Source
import app.catalog.SourceType
import com.albelia.app.data.dto.SourceDto

fun SourceDto.toDomain(): Source {
  // Any code not listed here yields UNKNOWN.
  val sourceType = when (type) {
    "0" -> SourceType.INTERNAL
    "1" -> SourceType.EXTERNAL
    "2" -> SourceType.WEBVIEW
    "7" -> SourceType.WIDEVINE
    "8" -> SourceType.CLEARKEY
    "9" -> SourceType.WIDEVINE_AUTO
    else -> SourceType.UNKNOWN
  }

  // Null headers become an empty map, and the license, manifest and token fields pass through as
  // given.
  return Source(
    id = id,
    title = title,
    type = sourceType,
    url = url,
    headers = headers ?: emptyMap(),
    isPriority = is_priority,
    streamUrl = streamUrl,
    authToken = authToken,
    cdnToken = cdnToken,
    licenseServer = licenseServer,
    licenseHeaders = licenseHeaders,
    manifestHeaders = manifestHeaders,
    store = store,
    drmType = drm_type,
    clearkeyToken = clearkey_token
  )
}
