/*
 * A full-screen dialog shows a login form, swaps to a verification-code view and lets the user
 * pick an app language. It shares MainActivityViewModel with the host activity: it observes
 * loginSuccess to close itself and showVerifyView to switch between the two views. The resend
 * button calls twoStepLogin with the username and password held in the view model and the user
 * agent passed in through newInstance. onViewCreated builds the language list before langClick can
 * run, because the picker reads mLanguageNames and mSelectedLanguagePosition. Picking a language
 * saves it, sets the locale and recreates the activity.
 */
package com.selvetia.pwapp

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.Glide
import com.selvetia.pwapp.databinding.DialogLoginBinding

class LoginDialog : DialogFragment() {

    private val viewModel: MainActivityViewModel by activityViewModels()
    /**
     * Index into Config.languagesItems of the checked entry in the picker, or -1 for no checked
     * entry.
     */
    var mSelectedLanguagePosition: Int = -1
    /**
     * Filled by initLanguageDialog in the same order as Config.languagesItems, so a picked
     * position maps straight back to its item.
     */
    lateinit var mLanguageNames: Array<String?>
    private lateinit var binding: DialogLoginBinding
    /**
     * Kept so onDestroyView can cancel it and the resend listener set in onFinish can restart it.
     */
    private var mCountDownTimer: CountDownTimer? = null
    private var userAgent: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DialogLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun getTheme() = R.style.FullScreenDialog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        // Read from the arguments set by newInstance; it stays null if the dialog was built some
        // other way.
        userAgent = arguments?.getString(USER_AGENT_KEY)
        binding.userAgent = userAgent

        binding.backBtn.setOnClickListener {
            dismissAllowingStateLoss()
        }

        val languageSelectedTitle = initLanguageDialog()
        binding.textLanguage.text = languageSelectedTitle
        binding.textLanguage.setOnClickListener {
            langClick()
        }

        // SOCIAL MEDIA HANDLE
        binding.fb.setOnClickListener {
            val url = getString(R.string.facebook_url)
            if (url.isNotEmpty()) it.context.openFacebook(url)
        }

        binding.tv.setOnClickListener {
            val url = getString(R.string.twitter_url)
            if (url.isNotEmpty()) it.context.openTwitter(url)
        }

        binding.insta.setOnClickListener {
            val url = getString(R.string.instagram_url)
            if (url.isNotEmpty()) it.context.openInstagram(url)
        }

        binding.tel.setOnClickListener {
            val url = getString(R.string.telegram_url)
            if (url.isNotEmpty()) it.context.openTelegram(url)
        }

        // Any non-null result first resets to the login form, which also clears the activation
        // code, and then closes the dialog.
        viewModel.loginSuccess.observe(this) {
            if (it != null) {
                showVerifyView(false)
                dismiss()
            }
        }

        binding.toolbar.setNavigationOnClickListener {
            showVerifyView(false)
        }

        // Start with the login form shown; the verify view only when showVerifyView says so
        binding.loginView.visibility = View.VISIBLE
        binding.verifyView.visibility = View.GONE
        viewModel.showVerifyView.observe(this) {
            showVerifyView(it)
        }

        binding.usernameInput.setHint(R.string.username)
        binding.passwordInput.setHint(R.string.password)

        // Background Image
        Glide.with(this).load(Config.bgImageDownloadUrl).into(binding.bgImage)

        // Every press sends the code again and starts the countdown. The listener is replaced
        // once the countdown finishes.
        binding.btnResend.setOnClickListener {
            // The first press sends the code, and countDownForVerify creates a new timer that
            // disables this button while it counts.
            viewModel.twoStepLogin(User(viewModel.username.value!!, viewModel.password.value!!), userAgent!!)
            countDownForVerify()
        }
    }

    override fun onDestroyView() {
        // Cancelled first so onTick and onFinish cannot touch the binding after the view is gone.
        mCountDownTimer?.cancel()
        super.onDestroyView()
    }

    // Switches between the login form and the verify code view
    private fun showVerifyView(showWithVerify: Boolean) {
        if (showWithVerify) {
            binding.loginView.visibility = View.GONE
            binding.verifyView.visibility = View.VISIBLE
        } else {
            // Clearing the code means a later return to the verify view starts with an empty
            // field.
            viewModel.activationCode.value = ""
            binding.loginView.visibility = View.VISIBLE
            binding.verifyView.visibility = View.GONE
        }
    }


    private fun langClick() {
        showSingleChoiceDialog(
            requireActivity(),
            R.string.choose_language,
            mSelectedLanguagePosition,
            mLanguageNames,
            object : OnSingleChoiceItemClickListener {

                override fun onItemClick(
                    dialogInterface: DialogInterface,
                    position: Int
                ) {
                    // The position indexes Config.languagesItems directly, which only works
                    // because mLanguageNames was built in the same order.
                    val languageItem = Config.languagesItems[position]
                    val languageCode = languageItem.iso
                    val languageId = languageItem.id

                    // A null iso skips the content reload, but the null code and the id are still
                    // saved below.
                    if (languageCode != null) {
                        viewModel.loadJsStaticContent(languageCode, languageId)
                    }

                    binding.textLanguage.text = languageItem.name
                    PrefsManager.putLanguageCode(languageCode)
                    PrefsManager.putLanguageId(languageId)
                    LocaleHelper.setLocale(requireContext(), languageCode)

                    // Recreating the activity applies the new locale to every screen.
                    activity?.recreate()

                    mSelectedLanguagePosition = position
                }
            }
        )
    }

    private fun initLanguageDialog(): String? {
        mLanguageNames = arrayOfNulls(Config.languagesItems.size)
        var defaultLang: String? = null
        var defaultLanguageItem: LanguagesItem? = null

        for (i in Config.languagesItems.indices) {
            val languageItem = Config.languagesItems[i]
            mLanguageNames[i] = languageItem.name

            if (languageItem.isDefault) {
                defaultLanguageItem = languageItem
            }
        }

        // For example, with a stored code of "de" matching index 2, the position is 2 and that
        // item's name is shown. With no match, the position is -1 and the item is null.
        val selectedLangAndPosition = getSelectedLangAndPosition(PrefsManager.getLanguageCode())

        selectedLangAndPosition.first?.let {
            defaultLang = it.name
        }
        mSelectedLanguagePosition = selectedLangAndPosition.second

        // If no stored language matched, or its name is empty, the default item's name is shown
        // with no checked entry. If there is no default either, null is returned.
        if (defaultLang.isNullOrEmpty() && defaultLanguageItem != null) {
            defaultLang = defaultLanguageItem.name
            mSelectedLanguagePosition = -1
        }
        return defaultLang
    }

    private fun countDownForVerify() {
        // Runs for 60000 ms with a tick every 1000 ms, so the label counts down in whole seconds.
        // For example, a millisUntilFinished of 42500 shows 42.
        mCountDownTimer = object : CountDownTimer(COUNTDOWN_DURATION, COUNTDOWN_INTERVAL) {
            override fun onTick(millisUntilFinished: Long) {
                binding.btnResend.isEnabled = false
                val text = String.format(resources.getString(R.string.text_resend_code), (millisUntilFinished / 1000))
                binding.btnResend.text = text
            }

            override fun onFinish() {
                binding.btnResend.isEnabled = true
                binding.btnResend.text = getString(R.string.text_pass_resend_code)
                // After the first countdown, each press restarts this same timer instead of
                // creating a new one.
                binding.btnResend.setOnClickListener{
                    // The !! calls throw if the username, password or user agent was never set.
                    viewModel.twoStepLogin(User(viewModel.username.value!!, viewModel.password.value!!), userAgent!!)
                    mCountDownTimer?.start()
                }
            }
        }.start()
    }

    private fun getSelectedLangAndPosition(languageCode: String?): Pair<LanguagesItem?, Int> {
        // Returns -1 when nothing matches. A null languageCode matches an item whose iso is also
        // null.
        val positionOfLang = Config.languagesItems.indexOfFirst {
            languageCode == it.iso
        }
        // getOrNull turns the -1 from a failed match into a null item instead of throwing.
        val langItem = Config.languagesItems.getOrNull(positionOfLang)
        return Pair(langItem, positionOfLang)
    }

    companion object {

        private const val COUNTDOWN_DURATION = 60000L
        private const val COUNTDOWN_INTERVAL = 1000L

        const val USER_AGENT_KEY = "userAgent"

        fun newInstance(userAgent: String): LoginDialog {
            return LoginDialog().apply {
                arguments = Bundle(1).apply {
                    putString(USER_AGENT_KEY, userAgent)
                }
            }
        }
    }
}
