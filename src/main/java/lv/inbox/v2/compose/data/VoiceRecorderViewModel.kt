/*
 * Counts elapsed recording seconds in a coroutine that increments startTime and publishes it
 * through timerValue. Pausing cancels the counting job but keeps startTime, so resuming starts a
 * new job that continues from the same count. Stopping cancels the job and resets the count to
 * zero. isConnected is only exposed for observers and is not read by the timer.
 */
package lv.inbox.v2.compose.data

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class VoiceRecorderViewModel @Inject constructor(): ViewModel() {

    val isConnected = MutableStateFlow(false)
    private val _timerValue = MutableStateFlow(0L)
    val timerValue: StateFlow<Long> = _timerValue
    private var job: Job? = null
    private var startTime: Long = 0L

    fun startTimer() {
        // A new counting job is launched only when none exists or the previous one has been
        // cancelled or has finished.
        if(job==null || !job!!.isActive) {
            job = viewModelScope.launch {
                // The first tick waits a full second, so after three seconds timerValue reads 3.
                delay(1000L)
                while(true) {
                    startTime++
                    _timerValue.emit(startTime)
                    delay(1000L)
                }
            }
            job!!.start()
        } else {
            return
        }
    }

    fun stopTimer() {
        viewModelScope.launch {
            job?.cancel()
            startTime = 0
            _timerValue.emit(0L)
            if(job != null) {
                if (job!!.isCancelled) {
                    job = null
                }
            }
        }
    }
    fun toggleTimer(isPaused:Boolean) {
        viewModelScope.launch {
            if(isPaused) {
                job?.cancel()
                _timerValue.emit(startTime)
            } else {
                job?.start()
                startTimer()
                _timerValue.emit(startTime)
            }
        }
    }
}
