/*
 * Draws the sync settings layout and hands it five callbacks: toggle contact sync, toggle calendar
 * sync, reset calendar sync, open the reset dialog and start contact import. Each toggle first
 * checks its runtime permission. When the permission is missing it requests it and saves sync as
 * off, so the stored status never claims sync without permission. Calendar on and off change the
 * account's syncable flag, automatic sync and a periodic sync keyed by a bundle holding the
 * change-sync flag. For EU-domain trial users, turning calendar sync on shows a subscription offer
 * instead of enabling it.
 */
package lv.inbox.v2.settings.ui

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.util.Log

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.core.net.toUri

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import lv.inbox.mailapp.sync.calendar.syncadapter.CalendarSyncService
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.settings.SettingsViewModel

@Composable
fun SyncOptionsContent(
    isCalendarSyncIsOn: State<Boolean>,
    isContactSyncIsOn: State<Boolean?>,
    permissionViewModel: PermissionViewModel,
    settingsViewModel: SettingsViewModel,
    isEuDomain: Boolean,
    isTrial: Boolean,
    context: Context,
    onShowCalendarSubscription: () -> Unit,
    showSyncBottomSheet: MutableState<Boolean>,
    resetDialogShow: MutableState<Boolean>,
    showContactImport: MutableState<Boolean>,
    contactGrantedDelegate: State<Boolean>
) {


    // Delegated reads fetch the state's current value on every access, so the callbacks see the
    // status at the moment they run.
    val isCalendarSyncIsOn by isCalendarSyncIsOn
    val isContactSyncIsOn by isContactSyncIsOn

    // A null contact status, not yet known, is drawn as off.
    SyncLayout(isCalendarSyncIsOn,
        isContactSyncIsOn ?: false,
        {
            if (!permissionViewModel.contactPermissionGranted.value) {
                permissionViewModel.requestPermission(
                    listOf(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS
                    )
                )
                settingsViewModel.saveContactSyncStatus(false)
            } else {
                // The check is against true so that null counts as off, and the first tap enables
                // sync.
                if (isContactSyncIsOn != true) {
                    settingsViewModel.saveContactSyncStatus(true)
                    // An account is required here; a null from getAccount throws at this point.
                    enableContactsPeriodicSync(settingsViewModel.getAccount()!!)
                } else {
                    settingsViewModel.saveContactSyncStatus(false)
                    disableContactsPeriodicSync(settingsViewModel.getAccount()!!)
                }
            }
        },
        {
            if (!permissionViewModel.calendarPermissionGranted.value) {
                permissionViewModel.requestPermission(
                    listOf(
                        Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR
                    )
                )
                settingsViewModel.saveCalendarSyncStatus(false)
            } else {
                // Calendar sync is on, so this tap turns it off.
                if (isCalendarSyncIsOn) {
                    settingsViewModel.saveCalendarSyncStatus(false)

                    val settingsBundle = Bundle()
                    settingsBundle.putBoolean(CalendarSyncService.CHANGE_SYNC, true)
                    // Periodic syncs are matched by account, authority and extras, so this bundle
                    // must equal the one passed to addPeriodicSync below.
                    ContentResolver.removePeriodicSync(
                        settingsViewModel.getAccount(),
                        CalendarContract.AUTHORITY, settingsBundle
                    )
                    ContentResolver.setSyncAutomatically(
                        settingsViewModel.getAccount(),
                        CalendarContract.AUTHORITY, false
                    )
                    // Setting syncable to 0 keeps the sync framework from running calendar sync
                    // for this account at all.
                    ContentResolver.setIsSyncable(
                        settingsViewModel.getAccount(),
                        CalendarContract.AUTHORITY, 0
                    )
                } else {
                    // EU-domain trial accounts are offered a subscription instead, and no calendar
                    // sync is turned on in this branch.
                    if (isEuDomain && isTrial) {

                        val gaStatus = GoogleApiAvailability.getInstance()
                            .isGooglePlayServicesAvailable(context)
                        // With Play services present, the in-app subscription flow is shown;
                        // otherwise the premium page opens in a browser.
                        if (gaStatus == ConnectionResult.SUCCESS) {
                            onShowCalendarSubscription()
                        } else {
                            try {
                                val intent = Intent(
                                    Intent.ACTION_VIEW,
                                    "https://billing.mailprovider.example/premium/mail".toUri()
                                )
                                // Starting an activity from a non-Activity context needs a new
                                // task flag, or the call fails.
                                if (context !is Activity) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                                context.startActivity(intent)
                            } catch (e: Exception) {
                                // Covers the case where no app can open the link; the tap then
                                // only logs.
                                Log.e("GeneralSettings", "Failed to open subscription URL", e)
                            }
                        }
                    } else {
                        settingsViewModel.saveCalendarSyncStatus(true)

                        val settingsBundle = Bundle()
                        settingsBundle.putBoolean(CalendarSyncService.CHANGE_SYNC, true)

                        // The account is made syncable first, because automatic and periodic sync
                        // do nothing while it is not syncable.
                        ContentResolver.setIsSyncable(
                            settingsViewModel.getAccount(),
                            CalendarContract.AUTHORITY,
                            1
                        )
                        ContentResolver.setSyncAutomatically(
                            settingsViewModel.getAccount(),
                            CalendarContract.AUTHORITY,
                            true
                        )
                        // The period is in seconds, so calendar sync repeats every 600 s, which is
                        // ten minutes.
                        ContentResolver.addPeriodicSync(
                            settingsViewModel.getAccount(),
                            CalendarContract.AUTHORITY,
                            settingsBundle,
                            600L
                        )
                    }
                }
                // Runs on every branch that had permission, including the subscription offer, but
                // not after a permission request.
                showSyncBottomSheet.value = false
            }
        },
        {
            // Reset repeats the disable steps without a permission check and leaves the bottom
            // sheet as it is.
            settingsViewModel.saveCalendarSyncStatus(false)
            val settingsBundle = Bundle()
            settingsBundle.putBoolean(CalendarSyncService.CHANGE_SYNC, true)
            ContentResolver.removePeriodicSync(
                settingsViewModel.getAccount(),
                CalendarContract.AUTHORITY, settingsBundle
            )
            ContentResolver.setSyncAutomatically(
                settingsViewModel.getAccount(),
                CalendarContract.AUTHORITY, false
            )
            ContentResolver.setIsSyncable(
                settingsViewModel.getAccount(),
                CalendarContract.AUTHORITY, 0
            )
        },  //reset  sync calendar
        {
            showSyncBottomSheet.value = false
            // The sheet closes before the reset dialog opens, so the two are never shown together.
            resetDialogShow.value = true
        },
        {
            showSyncBottomSheet.value = false
            // Contact permission is read from the passed delegate here rather than from the
            // permission view model.
            if (!contactGrantedDelegate.value) {
                permissionViewModel.requestPermission(
                    listOf(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS
                    )
                )
            } else {
                // The import sheet opens only once contact permission is already granted;
                // otherwise this tap only asks for it.
                showContactImport.value = true
            }
        }
    )
}
