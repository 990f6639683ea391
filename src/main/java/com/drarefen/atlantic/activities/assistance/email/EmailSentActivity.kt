/*
 * Confirms that a confirmation email was sent by showing the address from the "userId" extra
 * inside the edit_email_address_confirm string. Both links finish this screen: one reopens
 * EmailNotReceivedActivity to retry and the other opens LoginActivity.
 */
package com.drarefen.atlantic.activities.assistance.email

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.widget.Button
import android.widget.TextView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.LoginActivity
import com.drarefen.atlantic.utils.StringUtils

class EmailSentActivity : DefaultActivity() {
    private lateinit var mEmailNotReceivedTxt: TextView
    private lateinit var mConnectBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_sent)
        initToolbar(getString(R.string.migration_email_not_received))
        mEmailNotReceivedTxt = findViewById(R.id.email_not_received_textView)
        mConnectBtn = findViewById(R.id.connect_button)
        // Stays empty when there are no extras or no "userId" key, so the formatter always
        // receives a non-null value.
        var email = ""
        intent.extras?.let {
            email = it.getString("userId", "")
        }
        findViewById<TextView>(R.id.result_textView).text =
            StringUtils.formatString(
                R.string.edit_email_address_confirm,
                Pair("email", email)
            )
        mEmailNotReceivedTxt.setOnClickListener {
            startActivity(Intent(this@EmailSentActivity, EmailNotReceivedActivity::class.java))
            // After a retry succeeds, EmailNotReceivedActivity opens a new copy of this screen and
            // finishes itself.
            finish()
        }
        mConnectBtn.setOnClickListener {
            startActivity(Intent(this@EmailSentActivity, LoginActivity::class.java))
            finish()
        }
    }
}
