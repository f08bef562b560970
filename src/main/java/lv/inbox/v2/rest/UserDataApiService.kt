/*
 * Declares the Retrofit calls that fetch the signed-in user's profile and upload an avatar, along
 * with the kotlinx-serializable models they exchange. A UserData received from the server is
 * written into an Android account's user-data strings with applyTo. fromAccountData later rebuilds
 * a UserData from those same strings. Both directions use the KEY_ constants, so the two methods
 * must stay in step. Companion helpers derive age from a birthday, map the gender code, and decide
 * from its finish time whether a Mail Plus transaction is still running.
 */
package lv.inbox.v2.rest

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

interface UserDataApiService {

    /**
     * Suspends until the profile arrives and returns it as UserData, so it must be called from a
     * coroutine.
     */
    @GET("/api/pub/user/data")
    suspend fun read(): UserData

    /**
     * Sends the AvatarUpload as the request body of a PUT and returns nothing on success.
     */
    @PUT("/api/pub/user/avatar")
    suspend fun upload(@Body image: AvatarUpload)

    companion object {

        // Server profile model; status, avatarDirty, lastSync and age have defaults that are used
        // when decoding finds no value for them.
        @Serializable
        data class UserData(
            val id: Long,
            val username: String,
            val domainName: String,
            val domainId: Long,
            val status: String? = null,
            val forename: String,
            val surname: String,
            val avatarUrl: String,
            val avatarDirty: Boolean? = true,
            val lastSync: Long? = 0,
            val privacy: Privacy,
            val gender: String?,
            val language: String,
            val birthday: Long?,
            val age: Int? = 0,
            val activeTransaction: ActiveTransaction?,
        ) {
            /**
             * lastSync is compared in milliseconds against a 300000 ms window; with lastSync = now
             * − 400000, 400000 > 300000 gives true, and the default of 0 always gives true.
             */
            fun haveToSync(): Boolean = System.currentTimeMillis() - lastSync!! > 5 * 60 * 1000

            /**
             * Copies every field into the account as strings, so that fromAccountData can rebuild
             * the object without a network call.
             */
            fun applyTo(account: Account, am: AccountManager) {
                // Reading the old value first means an account whose stored data already matches
                // gets no setUserData call.
                fun setIfChanged(am: AccountManager, account: Account, key: String, value: String?) {
                    val oldValue = am.getUserData(account, key)
                    if (oldValue != value) {
                        am.setUserData(account, key, value)
                    }
                }

                setIfChanged(am, account, KEY_ID, id.toString())
                setIfChanged(am, account, KEY_USERNAME, username)
                setIfChanged(am, account, KEY_DOMAIN_NAME, domainName)
                setIfChanged(am, account, KEY_DOMAIN_ID, domainId.toString())
                setIfChanged(am, account, KEY_STATUS, status)
                setIfChanged(am, account, KEY_FORENAME, forename)
                setIfChanged(am, account, KEY_SURNAME, surname)
                setIfChanged(am, account, KEY_AVATAR_URL, avatarUrl)
                // A null avatarDirty is stored as the text "null", which fromAccountData later
                // reads back as false.
                setIfChanged(am, account, KEY_AVATAR_DIRTY, avatarDirty.toString())
                setIfChanged(am, account, KEY_LAST_SYNC, lastSync.toString())
                setIfChanged(am, account, KEY_IS_LOCATION_ACCEPTED, "${privacy.isLocationAccepted}")
                setIfChanged(am, account, KEY_IS_NAME_ACCEPTED, "${privacy.isNameAccepted}")
                setIfChanged(am, account, KEY_IS_AGE_ACCEPTED, "${privacy.isAgeAccepted}")
                setIfChanged(
                    am,
                    account,
                    KEY_IS_GENDER_ACCEPTED,
                    "${privacy.isGenderAccepted}"
                )
                // The stored gender is the mapped "m" or "f", not the server code, so a rebuilt
                // UserData carries the mapped letter.
                setIfChanged(
                    am,
                    account,
                    KEY_GENDER,
                    gender?.run { getGender(this) }
                )
                setIfChanged(am, account, KEY_LANGUAGE, language)
                // Birthday is stored as Unix seconds, which is the unit getAge expects; a null
                // birthday stores null.
                setIfChanged(am, account, KEY_BIRTHDAY, try { birthday?.toString() } catch (e: Exception) { "0" })
                // The stored age is recomputed from birthday at write time, and the server's age
                // field is ignored.
                setIfChanged(am, account, KEY_AGE, birthday?.run { getAge(this).toString() })
                // A missing transaction is stored as an empty string, which fromAccountData's
                // isNotBlank check turns back into null.
                setIfChanged(am, account, KEY_MAIL_PLUS, if (activeTransaction != null) Json.encodeToString(ActiveTransaction.serializer(), activeTransaction) else "")
            }

            companion object {
                /**
                 * Any required key that is absent makes toLong or !! throw, and the whole result
                 * then becomes null rather than a partial object.
                 */
                fun fromAccountData(account: Account, am: AccountManager): UserData? {
                    return try {
                        // A blank or malformed JSON value yields null here instead of failing the
                        // whole rebuild.
                        val isMailPlus = am.getUserData(account, KEY_MAIL_PLUS)
                            ?.takeIf { it.isNotBlank() }
                            ?.let {
                                try {
                                    Json.decodeFromString<ActiveTransaction>(it)
                                } catch (e: Exception) {
                                    null
                                }
                            }

                        // Birthday and age fall back to 0 on any read or parse failure, so a
                        // rebuilt object has 0 where the original had null.
                        val userData = UserData(
                            id = am.getUserData(account, KEY_ID).toLong(),
                            username = am.getUserData(account, KEY_USERNAME)!!,
                            domainName = am.getUserData(account, KEY_DOMAIN_NAME)!!,
                            domainId = am.getUserData(account, KEY_DOMAIN_ID).toLong(),
                            status = am.getUserData(account, KEY_STATUS),
                            forename = am.getUserData(account, KEY_FORENAME)!!,
                            surname = am.getUserData(account, KEY_SURNAME)!!,
                            avatarUrl = am.getUserData(account, KEY_AVATAR_URL)!!,
                            avatarDirty = am.getUserData(account, KEY_AVATAR_DIRTY)?.toBoolean() ?: false,
                            lastSync = am.getUserData(account, KEY_LAST_SYNC).toLong(),
                            privacy = Privacy(
                                isLocationAccepted = am.getUserData(account, KEY_IS_LOCATION_ACCEPTED).toBoolean(),
                                isAgeAccepted = am.getUserData(account, KEY_IS_AGE_ACCEPTED).toBoolean(),
                                isGenderAccepted = am.getUserData(account, KEY_IS_GENDER_ACCEPTED).toBoolean(),
                                isNameAccepted = am.getUserData(account, KEY_IS_NAME_ACCEPTED).toBoolean()
                            ),
                            gender = am.getUserData(account, KEY_GENDER),
                            language = am.getUserData(account, KEY_LANGUAGE)!!,
                            birthday = try { am.getUserData(account, KEY_BIRTHDAY).toLong() } catch (e: Exception) { 0 },
                            age = try { am.getUserData(account, KEY_AGE).toInt() } catch (e: Exception) { 0 },
                            activeTransaction = isMailPlus
                        )
                        userData
                    } catch (e: Exception) {
                        // Callers only see null and cannot tell which key was missing or
                        // malformed.
                        null
                    }
                }

                /**
                 * Only builds the path of a per-account file under the app's files directory;
                 * nothing is created or read.
                 */
                fun avatarFile(context: Context, account: Account) = context.filesDir.resolve("avatar-${account.name}")

                /**
                 * birthdate is in Unix seconds; any failure yields 0.
                 */
                fun getAge(birthdate: Long): Int {
                    return try {
                        val yearOfBirth = Calendar.getInstance().apply {
                            // Seconds are multiplied by 1000 because Date takes milliseconds.
                            time = java.util.Date((birthdate * 1000))
                        }
                        val yearNow = Calendar.getInstance()
                        // Calendar years are compared, less one while this year's birthday
                        // has not yet been reached.
                        val years = yearNow.get(Calendar.YEAR) - yearOfBirth.get(Calendar.YEAR)
                        // Example: a year difference of 24, birth month index 5 and day 15,
                        // current month index 5 and day 10: the months are equal and 10 < 15, so
                        // the result is 23.
                        val monthNow = yearNow.get(Calendar.MONTH)
                        val monthOfBirth = yearOfBirth.get(Calendar.MONTH)
                        if (monthNow < monthOfBirth || (monthNow == monthOfBirth &&
                                yearNow.get(Calendar.DAY_OF_MONTH) < yearOfBirth.get(Calendar.DAY_OF_MONTH))) {
                            years - 1
                        } else {
                            years
                        }
                    } catch (e: Exception) {
                        0
                    }
                }

                /**
                 * Only the exact MEN code maps to "m"; every other string, including unknown
                 * codes, maps to "f".
                 */
                fun getGender(gender: String) = if (gender == MEN) {
                    "m"
                } else {
                    "f"
                }

                /**
                 * Check if [ActiveTransaction] was defined.
                 */
                fun isMailPlusAccount(status: ActiveTransaction?): String {
                    return if (status != null) {
                        "mail_plus"
                    } else {
                        "0"
                    }
                }

                /**
                 * Parse the finish value of [activeTransaction] and see if now is before it.
                 */
                fun isMailPlusActive(activeTransaction: ActiveTransaction?): Boolean {
                    // A null transaction counts as inactive without any parsing.
                    if (activeTransaction == null) return false
                    return try {
                        val finishRaw = activeTransaction.finish
                        // Strip the zone suffix; the rest is parsed as UTC
                        val cleanDateStr = finishRaw.substringBefore('+').substringBefore('Z')
                        // The pattern has no fraction or zone, and DateFormat.parse(String) stops
                        // at the first unmatched character, so fractional seconds or a leftover
                        // "-hh:mm" after the seconds do not cause a failure.
                        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                        sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
                        val finishDate = sdf.parse(cleanDateStr)
                        val now = Date()
                        finishDate != null && now.before(finishDate)
                    } catch (e: Exception) {
                        // Any parse failure is logged and treated as inactive, so a bad finish
                        // value never grants Mail Plus.
                        Log.e("UserDataApiService", "Failed to parse Mail Plus finish date", e)
                        false
                    }
                }
            }
        }

        // Request body for upload, carrying the image as a single string field.
        @Serializable
        data class AvatarUpload(
            val image: String,
        )

        // applyTo stores these flags as four separate "true"/"false" strings rather than as one
        // object.
        @Serializable
        data class Privacy(
            val isNameAccepted: Boolean,
            val isAgeAccepted: Boolean,
            val isGenderAccepted: Boolean,
            val isLocationAccepted: Boolean,
        )

        // applyTo stores the whole object as JSON under KEY_MAIL_PLUS, and isMailPlusActive reads
        // only its finish field.
        @Serializable
        data class ActiveTransaction(
            val apiKey: String,
            val start: String,
            val finish: String,
            val isRecurrent: Boolean,
            val paymentType: String,
        )

        // These are the account user-data keys that both applyTo and fromAccountData use; renaming
        // a required one makes values already stored under the old name unreadable, and
        // fromAccountData then returns null.
        const val KEY_ID = "id"
        const val KEY_USERNAME = "username"
        const val KEY_DOMAIN_NAME = "domain_name"
        const val KEY_DOMAIN_ID = "domain_id"
        const val KEY_STATUS = "status"
        const val KEY_FORENAME = "forename"
        const val KEY_SURNAME = "surname"
        const val KEY_AVATAR_URL = "avatar_url"
        const val KEY_AVATAR_DIRTY = "avatar_dirty"
        const val KEY_LAST_SYNC = "last_sync"
        const val KEY_IS_NAME_ACCEPTED = "is_name_accepted"
        const val KEY_IS_AGE_ACCEPTED = "is_age_accepted"
        const val KEY_IS_GENDER_ACCEPTED = "is_gender_accepted"
        const val KEY_IS_LOCATION_ACCEPTED = "is_location_accepted"
        const val KEY_GENDER = "gender"
        const val KEY_LANGUAGE = "language"
        const val KEY_AGE = "age"
        const val KEY_BIRTHDAY = "birthday"
        const val KEY_MAIL_PLUS = "mail_plus"
        // The server gender code that getGender maps to "m".
        const val MEN = "1"
    }
}
