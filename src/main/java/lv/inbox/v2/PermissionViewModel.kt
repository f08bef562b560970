/*
 * Keeps Android runtime permission state for the UI as flows that start out false. Requests are
 * sent out as lists on permissionEvent. Results come back through updatePermissionStatus. That
 * method either stores the reported value or re-reads the system state for a permission group.
 * checkPermissions reports single permissions as (name, granted) pairs on permissionStatus.
 */
package lv.inbox.v2

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PermissionViewModel(application: Application) : AndroidViewModel(application) {
    // Private MutableSharedFlow
    private val _permissionEvent = MutableSharedFlow<List<String>>()
    val permissionEvent = _permissionEvent.asSharedFlow()

    private val appContext: Context = application.applicationContext
    /**
     * A collector that subscribes late still gets the latest pair, but only the last one: after
     * checkPermissions(listOf(A, B)) a new collector sees B's result alone.
     */
    private val _permissionStatus = MutableSharedFlow<Pair<String, Boolean>>(replay = 1) // Add a replay of 1
    val permissionStatus = _permissionStatus.asSharedFlow()

    /**
     * Each flag stays false until one of the methods below sets it, and changing a permission in
     * system settings does not refresh it.
     */
    private val _contactPermissionGranted = MutableStateFlow(false)
    val contactPermissionGranted = _contactPermissionGranted.asStateFlow()

    private val _calendarPermissionGranted = MutableStateFlow(false)
    val calendarPermissionGranted = _calendarPermissionGranted.asStateFlow()

    private val _storagePermissionGranted = MutableStateFlow(false)
    val storagePermissionGranted = _storagePermissionGranted.asStateFlow()

    private val _cameraPermissionGranted = MutableStateFlow(false)
    val cameraPermissionGranted = _cameraPermissionGranted.asStateFlow()

    private val _recordPermissionGranted = MutableStateFlow(false)
    val recordPermissionGranted = _recordPermissionGranted.asStateFlow()

    private val _notificationPermissionGranted = MutableStateFlow(false)
    val notificationPermissionGranted = _notificationPermissionGranted.asStateFlow()

    fun updateCameraPermission(granted: Boolean) {
        _cameraPermissionGranted.value = granted
    }

    /**
     * Ignores any reported result and re-reads both contact permissions, so the flag is true only
     * when READ and WRITE are both held; granting READ alone leaves it false.
     */
    private fun updateContactPermissionStatus() {
        val readGranted = ContextCompat.checkSelfPermission(
            appContext, Manifest.permission.READ_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED

        val writeGranted = ContextCompat.checkSelfPermission(
            appContext, Manifest.permission.WRITE_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED

        _contactPermissionGranted.value = readGranted && writeGranted
    }

    /**
     * Uses the same two-permission rule as the contacts check, here for READ_CALENDAR and
     * WRITE_CALENDAR.
     */
    private fun updateCalendarPermissionStatus() {
        val readGranted = ContextCompat.checkSelfPermission(
            appContext, Manifest.permission.READ_CALENDAR
        ) == PackageManager.PERMISSION_GRANTED

        val writeGranted = ContextCompat.checkSelfPermission(
            appContext, Manifest.permission.WRITE_CALENDAR
        ) == PackageManager.PERMISSION_GRANTED

        _calendarPermissionGranted.value = readGranted && writeGranted
    }

    private fun updateStoragePermissionStatus() {
        // Both legacy checks run on every API level, although on API 33 and above only the
        // READ_MEDIA_IMAGES result is used.
        val writeGranted = ContextCompat.checkSelfPermission(
            appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        val readGranted = ContextCompat.checkSelfPermission(
            appContext, Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        // Android 13+ (API 33+) grants image access through READ_MEDIA_IMAGES instead.
        // Before that, both storage permissions are required; either one alone leaves the flag false.
        _storagePermissionGranted.value = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                appContext, Manifest.permission.READ_MEDIA_IMAGES
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            readGranted && writeGranted
        }
    }

    /**
     * Launched in viewModelScope because emit suspends until the collectors take the list, and the
     * coroutine is cancelled when the ViewModel is cleared.
     */
    fun requestPermission(permissions: List<String>) {
        viewModelScope.launch {
            _permissionEvent.emit(permissions)
        }
    }

    fun checkPermissions(permissions: List<String>) {
        // Emits the current grant state of each permission.
        viewModelScope.launch {
            // Pairs are emitted in list order, one per permission, and an empty list emits
            // nothing, so the replayed pair stays as it was.
            permissions.forEach { permission ->
                val granted = ContextCompat.checkSelfPermission(appContext, permission) ==
                        PackageManager.PERMISSION_GRANTED
                _permissionStatus.emit(permission to granted)
            }
        }
    }

    private fun updateNotificationPermissionStatus() {
        val granted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ (API 33+)
            ContextCompat.checkSelfPermission(
                appContext, 
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            // Pre-Android 13
            true // Notifications are enabled by default
        }
        _notificationPermissionGranted.value = granted
    }

    /**
     * Sets the flag directly without a system check, unlike the POST_NOTIFICATIONS branch of
     * updatePermissionStatus.
     */
    fun setNotificationPermissionGranted(granted: Boolean) {
        _notificationPermissionGranted.value = granted
    }

    // Callback to update the UI state when the permission result comes in
    fun updatePermissionStatus(permission: String, isGranted: Boolean) {
        // Camera and audio store isGranted as given, while the other listed permissions ignore it
        // and re-query their group; permissions not listed do nothing. For example, READ_CONTACTS
        // granted with WRITE_CONTACTS denied leaves contactPermissionGranted false even though
        // isGranted is true.
        when (permission) {
            Manifest.permission.CAMERA -> _cameraPermissionGranted.value = isGranted
            Manifest.permission.WRITE_CONTACTS -> updateContactPermissionStatus()
            Manifest.permission.RECORD_AUDIO -> _recordPermissionGranted.value = isGranted
            Manifest.permission.READ_CONTACTS -> updateContactPermissionStatus()
            Manifest.permission.WRITE_CALENDAR -> updateCalendarPermissionStatus()
            Manifest.permission.READ_CALENDAR -> updateCalendarPermissionStatus()
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> updateStoragePermissionStatus()
            Manifest.permission.READ_EXTERNAL_STORAGE -> updateStoragePermissionStatus()
            Manifest.permission.READ_MEDIA_IMAGES -> updateStoragePermissionStatus()
            Manifest.permission.POST_NOTIFICATIONS -> updateNotificationPermissionStatus()
        }
    }
}
