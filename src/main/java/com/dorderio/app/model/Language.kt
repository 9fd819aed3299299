/*
 * Loads the language list from the bundled languages.json asset with Gson and caches it in the
 * companion object, so later calls return the same list. getAll hands back the cache when present,
 * first sorting it if sorting is requested and it is not sorted yet. Otherwise it parses the
 * asset, retrying through an untyped tree when Gson reports a duplicate key. It then optionally
 * filters by the supported-languages preference, optionally sorts, and caches the result. Errors
 * other than cancellation are logged and end in onError plus a null return.
 */
package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.utilities.Constants
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.gson
import com.dorderio.core.base.gsonInstance
import com.dorderio.core.util.logException
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.logWarning
import com.dorderio.core.util.readStream
import com.dorderio.core.util.toJsonString
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException

class Language(
    @SerializedName("code")
    val code: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("nativeName")
    val nativeName: String,
    @SerializedName("extraNames")
    val extraNames: List<String>?
) {
    companion object {
        /**
         * Stays null until a parse succeeds. A null context or missing stream yields a successful
         * null result, which is neither cached nor reported through onError.
         */
        private var languages: List<Language>? = null

        /**
         * Tells whether the cached list is already ordered. A later unsorted request never undoes
         * a sort.
         */
        private var sorted = false

        /**
         * @param sorted If `true` then the language list will be sorted by [Constants.codeOrder] indexes.
         * @param supportedOnWeb If `true` then only languages whose code is in the supported languages preference are kept.
         */
        fun getAll(context: Context?, sorted: Boolean = false, supportedOnWeb: Boolean = false, onError: (() -> Unit)? = null): List<Language>? {
            // Once cached, supportedOnWeb is not applied again, so the filtering chosen on the
            // first successful call persists.
            languages?.also { languages ->
                if (sorted && !Companion.sorted) {
                    Language.languages = languages.sortedWith(CodeIndexComparator())
                    Companion.sorted = true
                }
            }
            Language.languages?.let { return it }

            val result: Result<List<Language>?> = try {
                Result.success(context?.assets?.open("languages.json")?.readStream()?.let { json ->
                    val type = object : TypeToken<MutableList<Language>>() {}.type
                    // If both parse attempts end in null, the trailing non-null assertion throws.
                    // The outer catch then turns that into a failure that triggers onError.
                    val languages = try {
                        gson.fromJson<MutableList<Language>>(json, type)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (t: Throwable) {
                        // Duplicate keys are recognised only by this text in the exception
                        // message.
                        if (t is JsonSyntaxException && t.message?.contains("duplicate key") == true) {
                            logWarning(Exception("Duplicate JSON key, falling back to remove duplicates and retry", t))
                            try {
                                // Retry through an untyped tree that is written back to JSON
                                gson.fromJson(json, object : TypeToken<Any>() {})?.toJsonString()?.let {
                                    gsonInstance.fromJson<MutableList<Language>>(it, type)
                                }
                            } catch (e: CancellationException) {
                                throw e
                            } catch (t1: Throwable) {
                                logException(Exception("$type cannot be deserialized from $json", t1))
                                null
                            }
                        } else {
                            logException(Exception("$type cannot be deserialized from $json", t))
                            null
                        }
                    }!!

                    if (supportedOnWeb) {
                        // Falls back to Constants.defaultSupportedLanguages when the preference is
                        // absent.
                        val supportedLanguages = getDefaultPreferences().getStringSet("prefsKeySupportedLanguages", Constants.defaultSupportedLanguages)!!
                        languages.removeAll { !supportedLanguages.contains(it.code) }
                    }

                    if (sorted && languages.size > 1) {
                        languages.sortWith(CodeIndexSortComparator())
                    }

                    Language.languages = languages
                    Companion.sorted = sorted
                    languages
                })
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation is not turned into an ordinary failure.
                throw e
            } catch (t: Throwable) {
                logThrowable(6, t)
                Result.failure(t)
            }

            // A failure runs onError, then yields null.
            return result.getOrElse {
                onError?.invoke()
                null
            }
        }

        /**
         * Orders by the index of each code's first two characters in Constants.codeOrder. With
         * codeOrder ["en","de"], "de-AT" against "en" compares 1 with 0, so "en" comes first.
         * Prefixes not listed get -1 and sort ahead of listed ones, and codes shorter than two
         * characters make substring throw.
         */
        private class CodeIndexSortComparator : Comparator<Language> {
            override fun compare(l1: Language, l2: Language): Int {
                val cO = Constants.codeOrder

                val o1 = cO.indexOf(l1.code.substring(0, 2))
                val o2 = cO.indexOf(l2.code.substring(0, 2))

                return o1 compareTo o2
            }
        }

        /**
         * Gives the same ordering as CodeIndexSortComparator and is used only when re-sorting the
         * cached list.
         */
        private class CodeIndexComparator : Comparator<Language> {
            override fun compare(l1: Language, l2: Language): Int {
                val cO = Constants.codeOrder

                return cO.indexOf(l1.code.substring(0, 2)) compareTo cO.indexOf(l2.code.substring(0, 2))
            }
        }
    }
}
