package lv.inbox.v2.push

import android.os.Bundle
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import lv.inbox.v2.MainActivity
import lv.inbox.v2.compose.data.ComposeAction
import lv.inbox.v2.messagelist.EnvelopeInteractor

@AndroidEntryPoint
class ReplyActionActivity : Hilt_ReplyActionActivity() {

    @Inject
    lateinit var envelopeInteractor: EnvelopeInteractor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 when absent, so no envelope matches and null is passed on.
        val msguid = intent.getLongExtra("msguid", -1)
        val folderName = intent.getStringExtra("folderName")
        val action = intent.getIntExtra("action", ComposeAction.REPLY.action)

        if (folderName == null) {
            finish()
            return
        }

        lifecycleScope.launch {
            envelopeInteractor.updateEnvelopeListDatabase(folderName = folderName)
                .onEach {
                    // Nothing to open until the envelope list has been loaded
                    val envelopes = it.data ?: return@onEach
                    val envelope = envelopes.find { it.msguid == msguid }
                    // Gson writes a missing envelope as "null". Uri.encode percent-escapes the
                    // JSON, so the receiver must decode it.
                    val encodedEnvelope =  Uri.encode(Gson().toJson(envelope))
                    val mainActivityIntent = Intent(this@ReplyActionActivity, MainActivity::class.java)
                    mainActivityIntent.putExtra("envelope", encodedEnvelope)
                    mainActivityIntent.putExtra("msguid", msguid)
                    mainActivityIntent.putExtra("action", action)
                    // Compose fills in the reply only once it has the message's time.
                    mainActivityIntent.putExtra("time", envelope?.recievedDateTime)
                    // Reuses an existing MainActivity and clears activities above it. Each emitted
                    // list starts it again.
                    mainActivityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(mainActivityIntent)
                }.collect()

            // Finishes once the lists have been loaded and handed on: finishing earlier ended this
            // scope, and with it the loading, before any list arrived.
            finish()
        }
    }
}
