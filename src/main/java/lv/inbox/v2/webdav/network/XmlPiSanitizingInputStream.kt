package lv.inbox.v2.webdav.network

import java.io.FilterInputStream
import java.io.InputStream
import java.io.PushbackInputStream

/**
 * Strips `<?xml ...?>` declarations that appear anywhere except at the
 * very beginning of the document, and a leading UTF-8 BOM.
 *
 * Strategy: keep the FIRST `<?xml` block verbatim. Replace every
 * subsequent `<?xml ...?>` with the same number of spaces so that the
 * byte positions of the real content after it are preserved.
 */
class XmlPiSanitizingInputStream(source: InputStream) :
    FilterInputStream(PushbackInputStream(source, PUSHBACK_BUF)) {

    private val src: PushbackInputStream get() = `in` as PushbackInputStream

    private var phase = Phase.START
    /**
     * Any emitted byte counts, so a declaration that comes after even a single space is blanked
     * rather than kept.
     */
    private var emittedAnything = false
    private var prevByteInPi = -1 // last byte observed inside a PI, for `?>` detection
    private var eof = false

    // 8-byte ring buffer for bytes we want to emit on subsequent calls to read()
    private val out = IntArray(8)
    private var outHead = 0
    private var outTail = 0

    enum class Phase { START, TOP, IN_FIRST_DECL, IN_STRAY_DECL }

    override fun read(): Int {
        // A pump may emit nothing, because START only strips the BOM, so pumping repeats until
        // output or end of input.
        while (!eof && outHead == outTail) pumpOnce()
        if (outHead == outTail) return -1
        val b = out[outHead]
        outHead = (outHead + 1) % out.size
        return b
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (len <= 0) return 0
        var i = 0
        while (i < len) {
            val v = read()
            // Returns -1 only when no byte was copied; otherwise it returns the partial count.
            if (v < 0) return if (i == 0) -1 else i
            b[off + i] = v.toByte()
            i++
        }
        return i
    }

    override fun available(): Int {
        // Example: head 6 and tail 2 give 8 - (6 - 2) = 4 buffered values.
        val ring = if (outTail >= outHead) outTail - outHead else out.size - (outHead - outTail)
        // Buffered output plus what the source reports as readable without blocking.
        return ring + src.available()
    }

    /**
     * The state machine cannot rewind, so mark and reset are refused.
     */
    override fun markSupported(): Boolean = false
    override fun mark(readlimit: Int) { /* unsupported, no-op */ }
    override fun reset() { throw UnsupportedOperationException() }

    // ---- internals ---------------------------------------------------------

    private fun pushOut(b: Int) {
        out[outTail] = b
        outTail = (outTail + 1) % out.size
    }

    private fun pumpOnce() {
        when (phase) {
            Phase.START -> { consumeBomIfPresent(); phase = Phase.TOP }
            Phase.TOP -> pumpTop()
            Phase.IN_FIRST_DECL -> pumpInsidePi(passThrough = true)
            Phase.IN_STRAY_DECL -> pumpInsidePi(passThrough = false)
        }
    }

    private fun pumpTop() {
        val b = src.read()
        if (b == -1) { eof = true; return }
        if (b != '<'.code) { pushOut(b); emittedAnything = true; return }

        val buf = IntArray(4) { -1 }
        var got = 0
        while (got < 4) {
            val r = src.read()
            if (r == -1) break
            buf[got++] = r
        }

        if (got == 4 && buf[0] == '?'.code && buf[1] == 'x'.code &&
            buf[2] == 'm'.code && buf[3] == 'l'.code
        ) {
            prevByteInPi = -1
            if (!emittedAnything) {
                pushOut('<'.code); pushOut('?'.code)
                pushOut('x'.code); pushOut('m'.code); pushOut('l'.code)
                emittedAnything = true
                phase = Phase.IN_FIRST_DECL
            } else {
                // `<?xml` is 5 bytes: replace whole token with spaces.
                repeat(5) { pushOut(' '.code) }
                phase = Phase.IN_STRAY_DECL
            }
        } else {
            // Not a PI we care about — push back the lookahead bytes and emit the `<`
            // so the caller (typically XmlPullParser) sees the original stream.
            for (i in got - 1 downTo 0) src.unread(buf[i])
            pushOut(b)
            emittedAnything = true
        }
    }

    private fun pumpInsidePi(passThrough: Boolean) {
        val b = src.read()
        if (b == -1) { eof = true; return }
        pushOut(if (passThrough) b else ' '.code)
        // The closing '>' is still emitted or blanked before the phase returns to TOP. End of
        // input inside a declaration ends the stream.
        if (prevByteInPi == '?'.code && b == '>'.code) {
            phase = Phase.TOP
            prevByteInPi = -1
        } else {
            prevByteInPi = b
        }
    }

    /** Strip a leading UTF-8 BOM (EF BB BF) if present. */
    private fun consumeBomIfPresent() {
        val b0 = src.read()
        if (b0 == -1) { eof = true; return }
        if (b0 != 0xEF) { src.unread(b0); return }
        // A partial BOM is pushed back in reverse order; a full EF BB BF is dropped.
        val b1 = src.read()
        if (b1 != 0xBB) {
            if (b1 != -1) src.unread(b1)
            src.unread(b0)
            return
        }
        val b2 = src.read()
        if (b2 != 0xBF) {
            if (b2 != -1) src.unread(b2)
            src.unread(b1); src.unread(b0)
        }
    }

    /**
     * At most 4 bytes are unread at once after '<', and 3 for a partial BOM.
     */
    companion object {
        // Room for the lookahead bytes that may be unread.
        private const val PUSHBACK_BUF = 5
    }
}
