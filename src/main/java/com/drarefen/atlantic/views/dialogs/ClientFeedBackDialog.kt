/*
 * Shows one survey in a modal dialog, either as radio-button choices or as a ticked slider, and
 * sends the user's answer or a cancellation through SurveyManager. The init block binds the views
 * and attaches listeners, then calls setSurvey to choose the input mode. In either mode, each
 * selection replaces surveyAnswer through createSurveyAnswer and enables the validate button.
 * sendAnswer and sendCancelSurvey show the loading overlay only when
 * MiddlewareHelper.ifHasCredentials supplies user and gateway ids. On success they reveal the
 * success layout and update the survey preferences; on error they show a snackbar and hide the
 * overlay.
 */
package com.drarefen.atlantic.views.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Pair
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.drarefen.atlantic.R
import com.drarefen.atlantic.extensions.underline
import com.drarefen.atlantic.helpers.FlavorHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper
import com.drarefen.atlantic.middleware.manager.SurveyManager
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.ResultOutput
import com.drarefen.atlantic.middleware.model.output.SetSurveyAnswersInput
import com.drarefen.atlantic.middleware.model.output.Survey
import com.drarefen.atlantic.middleware.model.output.isChoiceType
import com.drarefen.atlantic.middleware.model.output.isSliderType
import com.drarefen.atlantic.utils.StringUtils
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams

/**
 * Dialog class to display client questions according to survey.type (CHOICE / SLIDER type)
 *
 * @param _context
 * @param survey, a survey object fetched from middleware.
 */
class ClientFeedBackDialog(
    private val _context: Context,
    private val survey: Survey
) : Dialog(_context) {

    private lateinit var description: TextView
    private lateinit var radioGroup: RadioGroup
    private lateinit var doNotShowAgain: CheckBox
    private lateinit var validate: Button
    private lateinit var closeImg: ImageView
    private lateinit var seekBar: IndicatorSeekBar
    private lateinit var seekBarLayout: LinearLayout
    private lateinit var loadingLayout: FrameLayout
    private lateinit var successLayout: LinearLayout
    private lateinit var surveyDetailTxt: TextView
    private lateinit var successCloseImg: ImageView
    private lateinit var successValidateBtn: Button
    private lateinit var successDescriptionTxt: TextView

    /**
     * Stays null until the user picks a choice or moves the slider; the validate listener uses
     * this null to choose between cancelling and answering.
     */
    private var surveyAnswer: SetSurveyAnswersInput? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_client_feedback)
        // Back presses and outside touches do not close the dialog, so only the close images and
        // the success button dismiss it.
        setCancelable(false)

        window?.run {
            setLayout(MATCH_PARENT, WRAP_CONTENT)
        }

        description = findViewById(R.id.text_description)
        radioGroup = findViewById(R.id.layout_feedback)
        doNotShowAgain = findViewById(R.id.checkBox_do_not_show_again)
        validate = findViewById(R.id.button_validate)
        closeImg = findViewById(R.id.close_imageView)
        seekBar = findViewById(R.id.seek_bar)
        seekBarLayout = findViewById(R.id.seekbar_layout)
        loadingLayout = findViewById(R.id.loading_layout)
        successLayout = findViewById(R.id.success_layout)
        surveyDetailTxt = findViewById(R.id.survey_detail_textView)
        successCloseImg = findViewById(R.id.success_close_imageView)
        successValidateBtn = findViewById(R.id.success_button_validate)
        successDescriptionTxt = findViewById(R.id.success_description_textView)

        // With no selection and the checkbox ticked, only a cancellation is sent; in every other
        // case sendAnswer runs, and it sends nothing while surveyAnswer is still null.
        validate.setOnClickListener {
            if (surveyAnswer == null && doNotShowAgain.isChecked) {
                sendCancelSurvey()
            } else {
                sendAnswer()
            }
        }

        // Closing without answering still records the survey through updateSurveyPreferences,
        // after the dialog is dismissed.
        closeImg.setOnClickListener {
            dismiss()
            SurveyManager.getInstance().updateSurveyPreferences(survey)
        }

        successCloseImg.setOnClickListener {
            dismiss()
        }

        successValidateBtn.setOnClickListener {
            dismiss()
        }

        // Ticking the checkbox enables validate; unticking keeps it enabled only while the current
        // answer holds ids, so a slider position that matched no answer value disables it.
        doNotShowAgain.setOnCheckedChangeListener { _, isChecked ->
            validate.isEnabled = if (isChecked) true else !surveyAnswer?.answersId.isNullOrEmpty()
        }

        // The completion message is built from a string resource with the flavor's brand
        // substituted for the "brand" key.
        successDescriptionTxt.text = StringUtils.formatString(R.string.survey_completion, Pair("brand", FlavorHelper.getBrand().toString()))
        surveyDetailTxt.underline()
        surveyDetailTxt.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(FlavorHelper.getTermsOfUseURL()))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("openUrl", true)
            context.startActivity(intent)
        }

        // Each slider movement rebuilds the answer from the possible answers whose value string
        // equals the progress as text, e.g. progress 3 matches value "3"; validate is enabled even
        // when nothing matches and the id list is empty.
        seekBar.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams?) {
                seekParams?.run {

                    if (!survey.possibleAnswers.isNullOrEmpty()) {
                        val answers = survey.possibleAnswers.filter { it.value == this.progress.toString() }
                        createSurveyAnswer(answers = answers.map { answer -> answer.id })
                        validate.isEnabled = true
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar?) {}
            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar?) {}
        })

        // Runs after all listeners are attached, so the views it builds are already wired to the
        // validate button.
        setSurvey(survey)
    }

    /**
     * Method to send message as a response to the Dialog displayed.
     */
    private fun sendAnswer() {

        // The request is made only when credentials exist and an answer has been built; otherwise
        // the click has no visible effect.
        MiddlewareHelper.ifHasCredentials { userId, gatewayId ->

            surveyAnswer?.let { answer ->

                loadingLayout.visibility = View.VISIBLE

                SurveyManager.getInstance().startSetSurveyAnswer(userId, gatewayId, answer, object : SoapCallback<ResultOutput> {
                    override fun onSuccess(result: ResultOutput?) {
                        // With the checkbox ticked, a successful answer chains into the cancel
                        // request, whose own success handler reveals the success layout and
                        // updates preferences; the loading overlay stays visible between the two
                        // requests.
                        if (doNotShowAgain.isChecked) sendCancelSurvey() else {
                            loadingLayout.visibility = View.INVISIBLE
                            successLayout.visibility = View.VISIBLE
                            SurveyManager.getInstance().updateSurveyPreferences(survey)
                        }
                    }

                    // The form stays in place after an error, so the user can press validate
                    // again.
                    override fun onError(error: MiddlewareError) {
                        SnackBarHelper.showErrorSnackBar(closeImg, error)
                        loadingLayout.visibility = View.INVISIBLE
                    }
                })
            }
        }
    }

    /**
     * Method that sends a cancel survey request to Middleware.
     */
    internal fun sendCancelSurvey() {

        // Sends the survey itself rather than an answer, and runs only when credentials are
        // available.
        MiddlewareHelper.ifHasCredentials { userId, gatewayId ->

            loadingLayout.visibility = View.VISIBLE

            SurveyManager.getInstance().startCancelSurveyRequest(userId, gatewayId, survey, object: SoapCallback<ResultOutput> {
                override fun onSuccess(result: ResultOutput?) {
                    loadingLayout.visibility = View.INVISIBLE
                    successLayout.visibility = View.VISIBLE
                    SurveyManager.getInstance().updateSurveyPreferences(survey)
                }

                override fun onError(error: MiddlewareError) {
                    SnackBarHelper.showErrorSnackBar(closeImg, error)
                    loadingLayout.visibility = View.INVISIBLE
                }
            })
        }
    }

    private fun setSurvey(survey: Survey) {

        // Clears radio buttons from any earlier call before the choice list is rebuilt.
        radioGroup.removeAllViews()

        description.text = survey.value

        // The two type checks are independent; a survey of neither type shows only its
        // description, with both input layouts left at their layout defaults.
        if (survey.isChoiceType()) setChoiceType(survey)

        if (survey.isSliderType()) setSeekBarType(survey)
    }

    @SuppressLint("RestrictedApi")
    private fun setSeekBarType(survey: Survey) {

        seekBarLayout.visibility = View.VISIBLE
        radioGroup.visibility = View.GONE

        // With no possible answers the slider is shown but keeps its default range and ticks.
        if (survey.possibleAnswers.isNullOrEmpty()) return

        try {

            // The range comes from the first and last answers, not from the smallest and largest
            // values; values "1" through "5" give min 1, max 5 and five ticks. A non-numeric value
            // throws NumberFormatException, which is caught below and leaves the slider partly
            // configured.
            val startValue = survey.possibleAnswers[0].value.toInt()
            val endValue = survey.possibleAnswers[survey.possibleAnswers.size - 1].value.toInt()

            seekBar.setMin(startValue)
            seekBar.setMax(endValue)
            seekBar.tickCount = survey.possibleAnswers.size

        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun setChoiceType(survey: Survey) {

        seekBarLayout.visibility = View.GONE
        radioGroup.visibility = View.VISIBLE

        // Converts dp to pixels, so 12 dp at density 2.0 becomes a left margin of 24 px.
        val dpi = context.resources.displayMetrics.density
        val leftSpace = (12 * dpi).toInt()
        val space = (8 * dpi).toInt()

        val questions = mutableListOf<Int>()

        survey.possibleAnswers.forEach { possibleAnswer ->
            val radioButton = RadioButton(context)
            radioButton.text = possibleAnswer.value
            // The button id is the answer id, so the id passed to the group's checked-change
            // listener can be used directly as the answer id.
            radioButton.id = possibleAnswer.id

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(leftSpace, space, radioButton.right, radioButton.bottom)

            radioButton.layoutParams = layoutParams
            radioButton.setTextColor(ContextCompat.getColor(radioButton.context, R.color.colorPrimary))

            radioGroup.addView(radioButton)

            // The listener is set again on every iteration and the last assignment wins; since all
            // are identical, a checked button always produces a one-element answer list.
            radioGroup.setOnCheckedChangeListener { _, id ->
                validate.isEnabled = true
                createSurveyAnswer(answers = listOf(id))
            }
        }
    }

    /**
     * Each call replaces the whole answer object rather than merging ids; the comment defaults to
     * an empty string because neither caller supplies one.
     */
    private fun createSurveyAnswer(answers: List<Int> = emptyList(), comment: String = ""){
        surveyAnswer = SetSurveyAnswersInput(survey.campaignId, survey.id, answers, comment)
    }
}
