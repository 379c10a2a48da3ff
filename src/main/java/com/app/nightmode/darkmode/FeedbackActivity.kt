/*
 * Collects free-text feedback and hands it, with device details, to an email app. onCreate lays
 * out the screen edge to edge, pads the root view by the system-bar insets and wires the two
 * buttons. Submit either builds the message body and calls sendFeedbackEmail, or, when the text is
 * blank, marks the field with an error and opens the keyboard on it.
 */
package com.app.nightmode.darkmode

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.app.nightmode.darkmode.filtermodels.LanguageHelper

import ads.Navigator

import app.resources.IdRes
import app.resources.LayoutRes
import app.resources.StringIds

class FeedbackActivity : AppCompatActivity() {
    /**
     * The lazy views are looked up on first use, so they must not be read before setContentView in
     * onCreate.
     */
    val submitButton: LinearLayout by lazy { findViewById<LinearLayout>(IdRes.btnSubmit) }
    val feedbackEditText: EditText by lazy { findViewById<EditText>(IdRes.feedbackEditText) }
    val backButton: ImageView by lazy { findViewById<ImageView>(IdRes.imgBackk) }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(LayoutRes.activity_feedback)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(IdRes.main), OnApplyWindowInsetsListener { v: View, insets: WindowInsetsCompat ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Padding by the system-bar insets keeps content out from under the status and
            // navigation bars that enableEdgeToEdge lets the layout draw behind.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        })

        backButton.setOnClickListener(View.OnClickListener { view: View? ->
            this@FeedbackActivity.onBackPressed()
            // The event is logged after the back action has been requested.
            DNWS_MyApplication.logCustomEvent("FeedbackScreen", "BackPress")
        })

        submitButton.setOnClickListener(View.OnClickListener { view: View? ->
            try {
                val osVersion = Build.VERSION.RELEASE
                val deviceModel = Build.MODEL
                val manufacturer = Build.MANUFACTURER
                // Logged on every tap, including taps with empty text.
                DNWS_MyApplication.logCustomEvent("FeedbackScreen", "Submit")
                // Trimming makes text made only of spaces or newlines count as empty.
                val feedback = feedbackEditText.text.toString().trim()
                if (feedback.isNotEmpty()) {
                    // trimIndent removes the shared leading indent, so each line of the body
                    // starts at the left margin.
                    sendFeedbackEmail(
                        """
                    Feedback: $feedback
                    
                    App Version: ${Navigator.VERSION_CODE}
                    Device Version: $osVersion
                    Device Name: $manufacturer
                    Device Model: $deviceModel
                """.trimIndent())
                } else {
                    feedbackEditText.error = LanguageHelper.getRealStringFromRes(
                        this@FeedbackActivity, StringIds.please_write_something
                    )
                    try {
                        // Focus comes first because the soft keyboard only opens for a focused
                        // view.
                        feedbackEditText.requestFocus()
                        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                            feedbackEditText, InputMethodManager.SHOW_IMPLICIT
                        )
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {
            }
        })
    }

    private fun sendFeedbackEmail(body: String?) {
        try {
            // ACTION_SEND fills in the recipient, subject and body as extras. The intent is
            // limited to one app package, so if that app is missing startActivity throws and the
            // toast below is shown.
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String?>("support@feedback.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback : Dark mode")
            intent.putExtra(Intent.EXTRA_TEXT, body)
            intent.setType("text/html")
            intent.setPackage("com.google.android.gm")
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show()
        }
    }
}
