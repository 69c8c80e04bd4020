/*
 * Shows the account balance split into bonus and principal, lets the user reset the account, and
 * shows notice dialogs on entry. onCreate fills the views from AccountSummary.accountData, wires
 * the reset and deposit buttons, then runs the dialog checks. Both dialogs are built through lazy
 * delegates read by getter properties, so each one is created once per activity, on first use.
 * Confirming the reset dialog calls AccountApi.resetAccount, and a successful reply rewrites the
 * same views to zero.
 */
package com.solbetia.xcfd.ui.activity.kt

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.ruffian.library.widget.RTextView
import com.solbetia.app.R
import com.solbetia.xcfd.model.BaseModel
import com.solbetia.xcfd.model.HeaderModel
import com.solbetia.xcfd.model.WildDogDataModel
import com.solbetia.xcfd.network.ResponseCallback
import com.solbetia.xcfd.net.api.AccountApi
import com.solbetia.xcfd.trade.AccountSummary
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog
import com.solbetia.xcfd.ui.toast.StaticToast
import com.solbetia.xcfd.util.DensityUtils
import com.solbetia.xcfd.util.Logger
import com.solbetia.xcfd.util.MathUtils
import org.apache.commons.lang3.StringUtils
import com.solbetia.xcfd.widget.DefButton
import retrofit2.Call

class CDepositActivity : ExtendBaseActivity() {

    companion object

    //重置账户请求
    private var resetRequest: Call<BaseModel>? = null

    //首存赠金说明dialog
    private val firstDepositNotesDialogLazy = lazy {
        val dialog = Dialog(mActivity, R.style.DialogStyle)
        dialog.setContentView(R.layout.deposit_bouns_notes)
        val window = dialog.window
        window?.setWindowAnimations(R.style.notes_dialog_animation)
        dialog.setCanceledOnTouchOutside(true)
        val button = dialog.findViewById<View>(R.id.btn_i_know) as Button
        val tvContent1 = dialog.findViewById<View>(R.id.tv_content_1) as TextView
        val tvContent2 = dialog.findViewById<View>(R.id.tv_content_2) as TextView

        //首次充值赠金
        tvContent1.text = getString(R.string.recharge_first_success_bonus)
        //主题色
        tvContent1.setTextColor(getCompatColor(R.color.theme_color))
        //咨询客服 + 客服号码
        tvContent2.text = getString(R.string.question_to_contact_customer_service) + getString(R.string.customer_service_number)
        button.setOnClickListener {
            dialog.dismiss()
        }
        dialog
    }

    //重置账户确认
    private val resetDialogLazy = lazy {
        //重置dialog
        val dialog = SmallAlertDialog(mActivity)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        // The title is made visible but left empty with zero top margin, so it takes no extra
        // space above the message.
        val tvTitle = dialog.titleView
        tvTitle.visibility = View.VISIBLE
        tvTitle.text = ""
        val layoutParams = tvTitle.layoutParams as LinearLayout.LayoutParams
        layoutParams.topMargin = DensityUtils.dp2px(0f)
        tvTitle.layoutParams = layoutParams
        //您的账户将被重置，且余额将被设为USD  0.00
        val tvMessage =dialog.messageView
        tvMessage.visibility = View.VISIBLE
        SpanUtils.with(tvMessage)
                .append("您的账户将被重置，且余额将被设为USD  ")
                .setForegroundColor(getSkinCompatColor(R.color.txt_333_skin))
                .append("0.00")
                .setForegroundColor(getSkinCompatColor(R.color.red_skin))
                .create()


        val btmCancel = dialog.cancelView
        val btmSure = dialog.sureView
        btmCancel.visibility = View.VISIBLE
        btmSure.visibility = View.VISIBLE

        //分割线
        val horizontalLine = dialog.horizontalLine
        horizontalLine.visibility = View.VISIBLE
        val verticalLine = dialog.verticalLine
        verticalLine.visibility = View.VISIBLE

        val color = getCompatColor(R.color.charge_i_know_color)

        btmCancel.setTextColor(color)
        btmSure.setTextColor(color)
        //确认
        btmCancel.text = "确认"
        //取消
        btmSure.text = "取消"
        btmSure.setOnClickListener {
            dialog.dismiss()
        }
        btmCancel.setOnClickListener {
            //重置账户
            queryAccountStatus()

            dialog.dismiss()
        }
        dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the login check, so a logged-out user still sees the empty
        // screen with the toast.
        setContentView(R.layout.activity_c_deposit)



        //未登录
        if (checkUnLogin()) {
            StaticToast.showShort("请先登录")
            return
        }

        // Views are filled before listeners are bound and dialogs are checked, so any dialog opens
        // over a screen that already shows values.
        bindAccountValues()
        setupPlaceholder()
        bindClickListeners()
        checkDialogs()
    }

    /**
     * 重置账户
     */
    private fun queryAccountStatus() {
        val user = currentUser
        // With no current user no request is sent, and the dialog still closes.
        if (user == null) {
            //未登录则不请求
            return
        }
        val authenticationToken = user.authentication_token
        resetRequest = AccountApi.resetAccount(authenticationToken, object : ResponseCallback<BaseModel>() {
            override fun onResp(t: BaseModel?, baseModel: HeaderModel?) {
                handleResponse(t as BaseModel?, baseModel)
            }

            private fun handleResponse(baseModel: BaseModel?, headerModel: HeaderModel?) {
                // If activity finished
                if (isActivityFinish) {
                    return
                }

                if (baseModel != null && headerModel != null) {
                    val error = baseModel.error
                    // A non-blank error string means the reset failed: it is shown as a toast and
                    // the screen stays as it was.
                    if (!StringUtils.isBlank(error)) {
                        StaticToast.showLong(error)
                        return
                    }

                    // On success the screen shows what a reset account looks like: reset option
                    // and hint hidden, all amounts 0.00, progress full.
                    findViewById<RTextView>(R.id.acd_tv_reset).visibility = View.GONE
                    findViewById<TextView>(R.id.acd_tv_hint).visibility = View.GONE
                    findViewById<TextView>(R.id.acd_tv_money).text = "0.00"
                    findViewById<TextView>(R.id.acd_tv_convert).text = "赠金 0.00"
                    findViewById<TextView>(R.id.acd_tv_principal).text = "本金 0.00"
                    findViewById<ProgressBar>(R.id.acd_pb_progress).progress = 100
                } else {
                    // A reply missing either the body or the header lands here.
                    StaticToast.showLong("等级不足")
                    Logger.logError("RechargeWayFragment", "onResp:NPE ")
                }
            }
        })
    }

    private fun bindAccountValues() {
        findViewById<TextView>(R.id.tv_top_name).text = "入金"

        //绑定数据
        val cAccountValue: Double
        val cAccountValueFormat: String
        val cConvertedValue: Double
        val cConvertedValueFormat: String
        val cPrincipalValue: Double
        val cPrincipalValueFormat: String

        // All six values come from one shared AccountSummary snapshot taken when the screen is
        // created; they do not refresh while it is open.
        val accountSummaryData: WildDogDataModel = AccountSummary.accountData
        cAccountValue = accountSummaryData.cAccountValue
        cAccountValueFormat = accountSummaryData.cAccountValueFormat
        cConvertedValue = accountSummaryData.cConvertedValue
        cConvertedValueFormat = accountSummaryData.cConvertedValueFormat
        cPrincipalValue = accountSummaryData.cPrincipalValue
        cPrincipalValueFormat = accountSummaryData.cPrincipalValueFormat

        findViewById<TextView>(R.id.acd_tv_money).text = cAccountValueFormat
        findViewById<TextView>(R.id.acd_tv_convert).text = "赠金 $cConvertedValueFormat"
        findViewById<TextView>(R.id.acd_tv_principal).text = "本金 $cPrincipalValueFormat"

        //赠金占比，用于进度条
        val percent = MathUtils.divide(cConvertedValue, cConvertedValue + cPrincipalValue)*100.0
        findViewById<ProgressBar>(R.id.acd_pb_progress).progress = percent.toInt()

        // A negative principal shows the hint and the reset option; otherwise both keep the
        // visibility the layout gives them.
        if (cPrincipalValue < 0) {
            findViewById<TextView>(R.id.acd_tv_hint).visibility = View.VISIBLE
            findViewById<RTextView>(R.id.acd_tv_reset).visibility = View.VISIBLE
        }
    }

    private fun bindClickListeners() {
        findViewById<RTextView>(R.id.acd_tv_reset).setOnClickListener {

            // The first tap creates the confirmation dialog through the lazy getter.
            mResetDialog.show()
        }
        findViewById<DefButton>(R.id.acd_db_deposit).setOnClickListener {
            // The tap stops here when the realm dialog is shown.
            if (showRealmDialogIfNeeded()) {
                return@setOnClickListener
            }

        }
    }

    private fun checkDialogs() {
        showRealmDialogIfNeeded()
        showFirstDepositDialogIfNeeded()
    }

    private fun showRealmDialogIfNeeded(): Boolean {
        return showRealmDialog()
    }

    /**
     * Returns true only when it opens the dialog on this call.
     */
    private fun showFirstDepositDialogIfNeeded(): Boolean {
        val user = currentUser
        if (isActivityFinish) return false

        // If the dialog is already showing, it is not shown a second time.
        if (firstDepositNotesDialog.isShowing) {
            return false
        } else if (user != null && TextUtils.isEmpty(user.first_deposit_at)) {
            firstDepositNotesDialog.show()

            return true
        } else {
            return false
        }
    }

    private fun setupPlaceholder() {
    }

    private val firstDepositNotesDialog: Dialog
        get() = firstDepositNotesDialogLazy.value
    private val mResetDialog: SmallAlertDialog
        get() = resetDialogLazy.value
}
