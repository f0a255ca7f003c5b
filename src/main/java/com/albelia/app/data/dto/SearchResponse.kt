/*
 * Keeps each search item as a kotlinx JsonObject inside otherwise Gson-parsed data, using a custom
 * adapter as the bridge.
 */
package com.albelia.app.data.dto

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * The global search's answer: a flat list of typed items and the same items grouped.
 */
data class SearchResponse(
    val response: List<SearchUserResult>? = null,
    val searchList: List<List<SearchUserResult>>? = null,
)

/** One search item: its raw JSON object ("type", "subType", "searchInfo") and its outer type. */
data class SearchUserResult(
    @JsonAdapter(KotlinxJsonObjectAdapter::class) val item: JsonObject,
    val type: String? = null,
)

/** Reads a JSON object into kotlinx's tree (the item is read with kotlinx's accessors). */
class KotlinxJsonObjectAdapter : TypeAdapter<JsonObject>() {
    /**
     * Gson parses the next value into its own tree, which is printed to text and parsed again by
     * kotlinx. A value that is not an object, such as null or an array, makes jsonObject throw.
     */
    override fun read(reader: JsonReader): JsonObject =
        Json.parseToJsonElement(JsonParser.parseReader(reader).toString()).jsonObject

    override fun write(writer: JsonWriter, value: JsonObject?) {
        // jsonValue writes the object's text raw instead of quoting it as a string.
        writer.jsonValue(value?.toString())
    }
}
