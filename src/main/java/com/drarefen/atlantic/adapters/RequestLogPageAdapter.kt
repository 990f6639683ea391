/*
 * Shows a list of recorded HTTP request and response logs as cards, each with a collapsed summary
 * and a section that expands to show the details. The adapter renders the `RequestLogDetails`
 * entries it holds, and `setData` swaps them in place. Each view holder's click listener flips the
 * entry's own `expanded` flag and asks for that row to be redrawn, so `bind` is the only place
 * that turns the flag into visibility. `bind` also colours the method and status code by their
 * values and formats the request time.
 */
package com.drarefen.atlantic.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drarefen.atlantic.R
import fr.talvolin.middleware.model.RequestLogDetails
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

class RequestLogPageAdapter(val requestLogs: MutableList<RequestLogDetails>) :
    RecyclerView.Adapter<RequestLogPageAdapter.RequestLogViewHolder>() {

    /**
     * Replaces the contents of the constructor-supplied list rather than the reference, so any
     * caller holding `requestLogs` sees the new entries. Then every row is redrawn.
     */
    fun setData(places: List<RequestLogDetails>) {
        requestLogs.clear()
        requestLogs.addAll(places)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequestLogViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_request_log_page, parent, false)
        return RequestLogViewHolder(view)
    }

    override fun getItemCount(): Int {
        return requestLogs.size
    }

    override fun onBindViewHolder(holder: RequestLogViewHolder, position: Int) {
        holder.bind(requestLogs[position])
    }

    /**
     * Declared `inner` so the click handler can reach `requestLogs` and call `notifyItemChanged`
     * on the enclosing adapter.
     */
    inner class RequestLogViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val requestMethod: TextView = view.findViewById(R.id.request_method_text)
        private val cardViewResponseCode: TextView = view.findViewById(R.id.card_view_response_code)
        private val requestNameText: TextView = view.findViewById(R.id.request_name_text)
        private val requestDateTime: TextView = view.findViewById(R.id.date_time_text)
        private val requestStartMessageText: TextView =
            view.findViewById(R.id.request_start_message_text)
        private val requestHeadersText: TextView = view.findViewById(R.id.request_headers_text)
        private val requestBodyMessage: TextView = view.findViewById(R.id.request_body_text)
        private val requestEndMessageText: TextView =
            view.findViewById(R.id.request_end_message_text)
        private val responseStartMessageText: TextView =
            view.findViewById(R.id.response_start_message_text)
        private val responseHeadersText: TextView = view.findViewById(R.id.response_headers_text)
        private val responseBodyText: TextView = view.findViewById(R.id.response_body_text)
        private val responseEndMessageText: TextView =
            view.findViewById(R.id.response_end_message_text)
        private val expandableView: ConstraintLayout = view.findViewById(R.id.expandable_view)
        private val requestPageLayout: CardView = view.findViewById(R.id.request_page_item_layout)

        init {
            requestPageLayout.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The position can be NO_POSITION while the row is being removed or the
                        // data is still being laid out. Indexing with it would throw, so the click
                        // is dropped.
                        val position = adapterPosition
                        if (position == RecyclerView.NO_POSITION) return
                        val apiLogInfo: RequestLogDetails = requestLogs[position]
                        // The flag lives on the model, not the holder, so a recycled view shows
                        // the right state when `bind` runs again.
                        apiLogInfo.expanded = !apiLogInfo.expanded
                        notifyItemChanged(position)
                    }
                },
            )
        }

        private fun getMethodColor(method: String): Int {
            // Spaces are removed before matching, so " GET " counts as GET. Any method not listed,
            // such as PUT, gets the same colour as DELETE.
            return when (method.replace(" ", "")) {
                "GET" -> R.color.green_light
                "POST" -> R.color.air_orange_background
                "PATCH" -> R.color.absence_gray
                "DELETE" -> R.color.gradient_red
                else -> R.color.gradient_red
            }
        }

        private fun getResponseColor(responseCodeString: String): Int {
            // Only the listed codes get the light green or orange colour. Anything else, including
            // 0 when no digits are found, falls to the red colour.
            val number = getNumber(responseCodeString)

            return when (number) {
                200, 201, 202 -> R.color.green_light
                204 -> R.color.green_light
                400 -> R.color.air_orange_background
                403 -> R.color.air_orange_background
                404 -> R.color.air_orange_background
                else -> R.color.gradient_red
            }
        }

        /**
         * Returns the first run of digits in the text, for example 404 from "<-- 404 Not Found".
         * It returns 0 when the text has no digits, and any earlier digit run in the text is taken
         * instead of the status.
         */
        private fun getNumber(responseCodeString: String): Int {
            val pattern = "\\d+"
            val r = Pattern.compile(pattern)
            val m = r.matcher(responseCodeString)
            return if (m.find()) {
                m.group().toInt()
            } else {
                0
            }
        }

        fun bind(requestLogDetails: RequestLogDetails) {
            requestDateTime.text = getDate(requestLogDetails.requestTime)
            requestMethod.text = requestLogDetails.requestMethod
            requestNameText.text = requestLogDetails.name
            requestStartMessageText.text = requestLogDetails.requestStartMessage
            // In multiline mode, the first alternative removes each whitespace-only line along
            // with its line break. The second removes the final line break in the text and any
            // whitespace after it.
            requestHeadersText.text =
                requestLogDetails.requestHeaders.replace("(?m)^\\s*\\r?\\n|\\r?\\n\\s*(?!.*\\r?\\n)".toRegex(), "")
            requestBodyMessage.text = requestLogDetails.requestBody
            requestEndMessageText.text = requestLogDetails.requestEndMessage
            responseStartMessageText.text = requestLogDetails.responseStartMessage
            responseHeadersText.text =
                requestLogDetails.responseHeaders.replace("(?m)^\\s*\\r?\\n|\\r?\\n\\s*(?!.*\\r?\\n)".toRegex(), "")
            responseBodyText.text = requestLogDetails.responseBody
            responseEndMessageText.text = requestLogDetails.responseEndMessage
            // The colour is chosen from the text just set on the view, which is the raw
            // `requestMethod` value.
            requestMethod.setTextColor(ContextCompat.getColor(view.context, getMethodColor(requestMethod.text.toString())))

            responseStartMessageText.setTextColor(
                ContextCompat.getColor(view.context, getResponseColor(requestLogDetails.responseStartMessage)),
            )
            cardViewResponseCode.text = getNumber(requestLogDetails.responseStartMessage).toString()
            // Copies the full colour state list from the status line, so the badge always matches
            // whatever `getResponseColor` picked.
            cardViewResponseCode.setTextColor(responseStartMessageText.textColors)

            // Check if the layout is expanded
            expandableView.visibility = if (requestLogDetails.expanded) View.VISIBLE else View.GONE
        }

        /**
         * The milliseconds are read in the device's default time zone. They are printed in a fixed
         * day/month/year 24-hour pattern, for example 05/03/2024 14:07:09.
         */
        private fun getDate(milliSeconds: Long): String {
            val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE)
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = milliSeconds
            return formatter.format(calendar.time)
        }
    }
}
