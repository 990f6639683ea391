/*
 * Builds one RequestLogDetails per call in two halves: the request line, headers and body are
 * filled in before chain.proceed, and the response line, headers and body after it. The record is
 * pushed to the companion's subject after the response has been read. When proceed throws, it is
 * pushed with a failure line before the exception is rethrown. That subject is shared by all
 * instances, so subscribers see calls from every client interleaved. level is the only
 * per-instance state; level() sets it and returns this, so the setting can be chained where the
 * interceptor is built.
 */
package fr.talvolin.middleware.model

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.EOFException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.HttpHeaders
import okio.Buffer
import okio.GzipSource

/**
 * OkHttp interceptor that records each call in a [RequestLogDetails], with the lines
 * HttpLoggingInterceptor prints, and publishes it on [subject] once the response has been read.
 * [level] chooses how much is recorded; at NONE nothing is.
 */
class HttpCustomLoggingInterceptor : Interceptor {

    /**
     * Each level includes everything of the one before it; intercept turns the level into the two
     * flags logHeaders and logBody.
     */
    enum class Level {
        /** No record. */
        NONE,
        /** Request and response lines. */
        BASIC,
        /** Request and response lines and their headers. */
        HEADERS,
        /** Request and response lines, their headers and bodies. */
        BODY
    }

    /**
     * Volatile so that a level set on one thread is seen by calls running on OkHttp's threads.
     */
    @Volatile
    private var level = Level.NONE

    fun level(level: Level): HttpCustomLoggingInterceptor {
        this.level = level
        return this
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Read once so the whole call is recorded at one level, even if level() changes it while
        // the call runs.
        val level = this.level
        val request = chain.request()
        // At NONE no RequestLogDetails is built and nothing reaches subject.
        if (level == Level.NONE) {
            return chain.proceed(request)
        }

        val logBody = level == Level.BODY
        // BODY sets both flags, HEADERS sets only logHeaders, and BASIC sets neither.
        val logHeaders = logBody || level == Level.HEADERS
        val requestBody = request.body()
        // name is the encoded path alone, without host or query: a call to /v1/setups?x=1 is named
        // /v1/setups.
        val details = RequestLogDetails(
            requestTime = System.currentTimeMillis(),
            name = request.url().encodedPath(),
            requestMethod = request.method()
        )

        var requestStartMessage = "--> ${request.method()} ${request.url()}"
        // connection() is null when this runs as an application interceptor, so the protocol is
        // then left out.
        chain.connection()?.let { requestStartMessage += " ${it.protocol()}" }
        // With headers on, the length appears in the Content-Length line instead, so it is only
        // added here at BASIC.
        if (!logHeaders && requestBody != null) {
            requestStartMessage += " (${requestBody.contentLength()}-byte body)"
        }
        details.requestStartMessage = requestStartMessage

        if (logHeaders) {
            val headers = StringBuilder()
            if (requestBody != null) {
                // The body's type and length are sent as headers but are not yet in the request.
                val contentType = requestBody.contentType()
                if (contentType != null && request.header("Content-Type") == null) {
                    headers.append("Content-Type: ").append(contentType).append('\n')
                }
                // contentLength() is -1 when the length is unknown, so no Content-Length line is
                // made then.
                if (requestBody.contentLength() != -1L && request.header("Content-Length") == null) {
                    headers.append("Content-Length: ").append(requestBody.contentLength()).append('\n')
                }
            }
            appendHeaders(headers, request.headers())
            details.requestHeaders = headers.toString()

            // Cases are checked in this order: not BODY or no body; a Content-Encoding other than
            // identity or gzip; a duplex body; otherwise the body is written out and recorded if
            // it looks like text.
            details.requestEndMessage = if (!logBody || requestBody == null) {
                "--> END ${request.method()}"
            } else if (bodyHasUnknownEncoding(request.headers())) {
                "--> END ${request.method()} (encoded body omitted)"
            } else if (requestBody.isDuplex) {
                "--> END ${request.method()} (duplex request body omitted)"
            } else {
                // The body is written into a local Buffer that only this record reads; the charset
                // falls back to UTF-8 when the content type names none.
                val buffer = Buffer()
                requestBody.writeTo(buffer)
                val charset = requestBody.contentType()?.charset(UTF8) ?: UTF8
                // Binary bodies leave requestBody unset; only the END line notes their size.
                if (isPlaintext(buffer)) {
                    details.requestBody = buffer.readString(charset)
                    "--> END ${request.method()} (${requestBody.contentLength()}-byte body)"
                } else {
                    "--> END ${request.method()} (binary ${requestBody.contentLength()}-byte body omitted)"
                }
            }
        }

        // Timing starts after the request half is recorded, so tookMs covers proceed alone.
        val startNs = System.nanoTime()
        val response: Response
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            // The record is published with only the request half and this line, and the exception
            // is rethrown unchanged, so the caller still sees it.
            details.responseStartMessage = "<-- HTTP FAILED: $e"
            subject.onNext(details)
            throw e
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)

        val responseBody = response.body()
        // -1 covers both a missing body and an unknown length: 512 gives "512-byte" and -1 gives
        // "unknown-length".
        val contentLength = responseBody?.contentLength() ?: -1L
        val bodySize = if (contentLength != -1L) "$contentLength-byte" else "unknown-length"
        details.responseStartMessage = "<-- ${response.code()}" +
                (if (response.message().isEmpty()) "" else " ${response.message()}") +
                " ${response.request().url()} (${tookMs}ms" +
                (if (!logHeaders) ", $bodySize body" else "") + ")"

        if (logHeaders) {
            val headers = StringBuilder()
            appendHeaders(headers, response.headers())
            details.responseHeaders = headers.toString()

            // hasBody is false for answers that carry none, such as one to a HEAD request or a
            // 204, so those end with the plain line.
            details.responseEndMessage = if (!logBody || responseBody == null || !HttpHeaders.hasBody(response)) {
                "<-- END HTTP"
            } else if (bodyHasUnknownEncoding(response.headers())) {
                "<-- END HTTP (encoded body omitted)"
            } else {
                // The whole body is buffered so that it can be read here and still reach the
                // caller.
                val source = responseBody.source()
                source.request(Long.MAX_VALUE)
                // The reads below go through clones or a new buffer, because reading
                // source.buffer() itself would take the bytes away from the caller; the whole body
                // stays in memory meanwhile.
                var buffer = source.buffer()
                var gzippedLength: Long? = null
                // For gzip, gzippedLength keeps the compressed size and buffer is replaced by a
                // new one holding the inflated bytes; cloning leaves the caller's compressed bytes
                // in place.
                if ("gzip".equals(response.headers().get("Content-Encoding"), ignoreCase = true)) {
                    gzippedLength = buffer.size()
                    GzipSource(buffer.clone()).use { gzippedBody ->
                        buffer = Buffer()
                        buffer.writeAll(gzippedBody)
                    }
                }
                val charset = responseBody.contentType()?.charset(UTF8) ?: UTF8
                // When gzip was used, the text check and the sizes below refer to the inflated
                // bytes.
                if (!isPlaintext(buffer)) {
                    "<-- END HTTP (binary ${buffer.size()}-byte body omitted)"
                } else {
                    // A declared length of 0 skips the copy, while -1 (unknown) still reads the
                    // body.
                    if (contentLength != 0L) {
                        details.responseBody = buffer.clone().readString(charset)
                    }
                    // Example: a 300-byte gzip body that inflates to 1200 bytes gives "(1200-byte,
                    // 300-gzipped-byte body)".
                    if (gzippedLength != null) {
                        "<-- END HTTP (${buffer.size()}-byte, $gzippedLength-gzipped-byte body)"
                    } else {
                        "<-- END HTTP (${buffer.size()}-byte body)"
                    }
                }
            }
        }

        // Published before the caller reads the body, which is left as it was apart from the
        // buffering above.
        subject.onNext(details)
        return response
    }

    /**
     * Adds one "Name: value" line per entry, in order, so repeated headers give repeated lines.
     */
    private fun appendHeaders(builder: StringBuilder, headers: Headers) {
        for (i in 0 until headers.size()) {
            builder.append(headers.name(i)).append(": ").append(headers.value(i)).append('\n')
        }
    }

    /**
     * "br" gives true, while "gzip", "identity" (in any case) or no header give false.
     */
    private fun bodyHasUnknownEncoding(headers: Headers): Boolean {
        val contentEncoding = headers.get("Content-Encoding")
        return contentEncoding != null &&
                !contentEncoding.equals("identity", ignoreCase = true) &&
                !contentEncoding.equals("gzip", ignoreCase = true)
    }

    companion object {
        /**
         * Fallback charset used when a content type is absent or names no charset.
         */
        private val UTF8: Charset = Charset.forName("UTF-8")

        /**
         * Every call recorded by any instance, for the debug request log. Serialized, since calls
         * end on OkHttp's threads.
         */
        @JvmStatic
        val subject: Subject<RequestLogDetails> = PublishSubject.create<RequestLogDetails>().toSerialized()

        /**
         * True when the first 16 code points (within 64 bytes) hold no control character other than
         * whitespace.
         */
        private fun isPlaintext(buffer: Buffer): Boolean {
            try {
                val prefix = Buffer()
                // At most 64 bytes are copied, which is enough for 16 code points of up to 4 bytes
                // each; the original buffer is not read.
                val byteCount = if (buffer.size() < 64) buffer.size() else 64
                buffer.copyTo(prefix, 0, byteCount)
                // An empty or short buffer stops the loop early and counts as text.
                for (i in 0 until 16) {
                    if (prefix.exhausted()) {
                        break
                    }
                    val codePoint = prefix.readUtf8CodePoint()
                    // Tab, newline and carriage return pass as whitespace, while NUL or any other
                    // control code marks the body as binary.
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                }
                return true
            } catch (e: EOFException) {
                return false
            }
        }
    }
}
