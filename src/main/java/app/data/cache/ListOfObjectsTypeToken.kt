package app.data.cache

import com.google.gson.reflect.TypeToken

/** Gson type token for a list of arbitrary objects. */
class ListOfObjectsTypeToken : TypeToken<List<Any>>()
