/*
 * Lets a logged-in user pick a payment channel and an amount, then posts a checkout request and
 * opens the returned payment page in a web view. onCreate sets up the views, then initData shows
 * the realm and first-deposit prompts, fills the balance from AccountSummary and fetches the
 * channels. bindDeposit flattens the gateways into mDataList, which the adapter renders and item
 * clicks keep to a single checked row. The deposit button checks the input against that row and
 * sends the checkout over OkHttp, keeping each call in mCallList so onDestroy can cancel it. A
 * negative equity balance opens a reset dialog whose confirm button calls resetBalance.
 */
package com.solbetia.xcfd.ui.activity.kt

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.solbetia.app.ApiUrls
import com.solbetia.app.R
import com.solbetia.xcfd.adapter.MBaseQuickAdapter
import com.solbetia.xcfd.network.ResponseCallback
import com.solbetia.xcfd.model.ApiCDeposit
import com.solbetia.xcfd.model.BaseModel
import com.solbetia.xcfd.model.WildDogDataModel
import com.solbetia.xcfd.model.cxm.ApiCheckout
import com.solbetia.xcfd.model.inter.InterCDeposit
import com.solbetia.xcfd.net.api.AccountApi
import com.solbetia.xcfd.net.api.DepositApi
import com.solbetia.xcfd.trade.AccountSummary
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog
import com.solbetia.xcfd.ui.toast.StaticToast
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration
import com.solbetia.xcfd.util.DensityUtils
import com.solbetia.xcfd.util.JsonUtils
import com.solbetia.xcfd.util.Logger
import com.solbetia.xcfd.util.NumberFormatUtil
import org.apache.commons.lang3.StringUtils
import org.apache.commons.lang3.math.NumberUtils
import com.solbetia.xcfd.widget.DefButton
import java.io.IOException
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import retrofit2.Call

/**
 * Screen state lives in mDataList and mRealName, and both stay empty or null until loadDeposit's
 * callback arrives. A deposit tapped before then stops at the payment-method check.
 */
class CDeposit2Activity : ExtendBaseActivity() {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun startActivityForResult(context: Activity, requestCode: Int = -1) {
            // A requestCode of -1, the default, means no result is wanted, so start() uses plain
            // startActivity. startForResult with any other code goes through
            // startActivityForResult.
            if (requestCode != -1) {
                context
                        .startActivityForResult(
                                Intent(context, CDeposit2Activity::class.java),
                                requestCode
                        )
            } else {
                context.startActivity(Intent(context, CDeposit2Activity::class.java))
            }
        }

        @JvmStatic
        fun start(context: Activity) = startActivityForResult(context)

        @JvmStatic
        fun startForResult(context: Activity, requestCode: Int) = startActivityForResult(context, requestCode)
    }

    /**
     * Set from the channel response in bindDeposit and passed to ApiCheckout.newIns with the
     * user's phone and email.
     */
    var mRealName: String? = null
        private set

    /**
     * Every checkout call from the deposit button is added here so onDestroy can cancel the ones
     * still running. The shown code only adds entries and never removes them.
     */
    val mCallList: MutableList<okhttp3.Call> by lazy { ArrayList<okhttp3.Call>() }

    /**
     * Built on first access, which in this class happens only from initData, after the views are
     * set up.
     */
    private val firstDepositNotesDialog by lazy { NotesDialogFactory().createNotesDialog() }

    /**
     * First touched either by updateBalance on a negative balance or by a tap on the reset link.
     */
    private val mResetDialog by lazy { ResetDialogFactory().createResetDialog() }

    /**
     * Holds one row per gateway and method pair. It is handed to the adapter at creation and
     * changed in place, each time followed by notifyDataSetChanged.
     */
    val mDataList: MutableList<InterCDeposit> by lazy { ArrayList<InterCDeposit>() }

    val mMBaseQuickAdapter: MBaseQuickAdapter<InterCDeposit, BaseViewHolder> by lazy { AdapterFactory().createAdapter() }

    private var depositCall: Call<BaseModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_c_deposit2)

        // When this check is true, only a toast is shown and setup stops: no views are wired, no
        // data is loaded and the screen is not finished.
        if (checkUnLogin()) {
            StaticToast.showShort("请先登录")
            return
        }

        initViews()
        initRecyclerView()
        initListeners()
        initData()
    }

    private fun initViews() {
        findViewById<View>(R.id.ib_top_left).setOnClickListener { finish() }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.acd_rv_recycle).layoutManager = LinearLayoutManager(mContext)

        findViewById<RecyclerView>(R.id.acd_rv_recycle).addItemDecoration(SkinDividerDecoration(mContext))

        findViewById<RecyclerView>(R.id.acd_rv_recycle).adapter = mMBaseQuickAdapter
    }

    private fun initListeners() {
        findViewById<TextView>(R.id.acd_tv_reset).setOnClickListener({
            mResetDialog.showDialog()
        })

        // Keeps exactly one row checked by clearing every flag before setting the tapped one,
        // which lets checkedDeposit return the first match. All rows are redrawn because the
        // previously checked row also changed.
        mMBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            mDataList.forEach {
                it.check = false
            }

            mDataList[position].check = true

            mMBaseQuickAdapter.notifyDataSetChanged()
        }

        findViewById<DefButton>(R.id.acd_db_deposit2).setOnClickListener {
            if (showRealmDialogForAllLevels()) {
                return@setOnClickListener
            }
            // The checks below run in a fixed order. A positive return from showRealmDialogForAllLevels stops
            // the flow before the input is read. The 10 USD floor applies to every channel, and
            // then the checked channel's own minimum and maximum apply. For example, an input of
            // 15 against a channel minimum of 20 passes the first check and fails the second.
            val str = findViewById<EditText>(R.id.acd_et_input).text.toString()

            val input = NumberUtils.toDouble(str.trim())

            if (input < 10) {
                toast("最低入金10美金")
                return@setOnClickListener
            }

            // checkedDeposit is null when mDataList is empty, because bindDeposit checks the first
            // row and item clicks leave one row checked.
            val deposit = checkedDeposit
            if (deposit == null) {
                toast("暂无支付方式")
                return@setOnClickListener
            }

            if (input < deposit.minAmountUsd) {
                toast("渠道要求最低入金：$${deposit.minAmountUsdFormat}")
                return@setOnClickListener
            }

            if (input > deposit.maxAmountUsd) {
                toast("渠道要求最高入金：$${deposit.maxAmountUsdFormat}")
                return@setOnClickListener
            }
            val user = currentUser
            if (user == null) {
                toast("请先登录")
                return@setOnClickListener
            }

            // The trading account ID comes from the shared AccountSummary state, not from this
            // screen's fetch. If that state has not loaded yet, the deposit stops here.
            val mtAccount = AccountSummary.accountData?.accountID
            if (mtAccount == null) {
                toast("交易未同步...")
                return@setOnClickListener
            }

            // The body carries the account, the checked row's gateway and method codes, the raw
            // input amount, the user's phone and email, and mRealName.
            val checkout =
                    ApiCheckout.newIns(
                            mtAccount, deposit.gateway, deposit.method, input, user
                            .phone, mRealName, user.email
                    )
            val bodyStr = JsonUtils.toJson(checkout)
            Log.d(TAG, "post data: $bodyStr")
            val mediaType = MediaType.parse("application/json;charset=UTF-8")
            val requestBody = RequestBody.create(mediaType, bodyStr)
            // A new client is built on each tap, and the request goes to a fixed path under
            // ApiUrls.baseUrl.
            val httpClient = OkHttpClient.Builder().build()
            val requestBuilder = Request.Builder()
            requestBuilder.url(ApiUrls.baseUrl + "cup/api/checkout")
            requestBuilder.post(requestBody)
            val request = requestBuilder.build()
            val newCall = httpClient.newCall(request)
            newCall.enqueue(object : Callback {
                override fun onFailure(call: okhttp3.Call, e: IOException) {
                    // OkHttp runs these callbacks off the main thread, so posting to the deposit
                    // button moves the toast onto the UI thread.
                    findViewById<DefButton>(R.id.acd_db_deposit2).post {
                        Log.e(TAG, "onFailure: ", e)
                        toast("操作异常，请稍后再试")
                    }
                }

                override fun onResponse(call: okhttp3.Call, response: Response) {
                    // The body is read here, off the main thread, before moving to the UI thread.
                    val bodyText: String? = try {
                        response.body()?.string()
                    } catch (e: java.lang.Exception) {
                        Log.e(TAG, "onResponse: ", e)
                        null
                    }
                    findViewById<DefButton>(R.id.acd_db_deposit2)
                            .post {
                                // Each missing piece is turned into an exception so that one catch
                                // handles them all. A null body, a false or absent success flag,
                                // or a missing params.url or params.data each end in the same
                                // toast. The web view opens only when url and data are both
                                // present.
                                try {
                                    val str = bodyText
                                            ?: throw NullPointerException("参数为null")
                                    Log.d(TAG, "onResponse: $str")
                                    val parseObject = JSONObject.parseObject(str)
                                    val success = parseObject.getBoolean("success")
                                            ?: false
                                    require(success) { "状态为失败" }
                                    val param = parseObject.getJSONObject("params")
                                    val url = param?.getString("url")
                                            ?: throw IllegalArgumentException("url获取失败")
                                    val data = param.getString("data")
                                            ?: throw IllegalArgumentException("data获取失败")
                                    CxmWebviewActivity.start(mContext, url, data)
                                } catch (e: java.lang.Exception) {
                                    Log.e(TAG, "onResponse: ", e)
                                    toast("操作异常，请稍后再试")
                                }
                            }
                }
            })
            // Registered so onDestroy can cancel the call if no response has arrived yet.
            mCallList.add(newCall)
        }
    }

    private fun resetBalance() {
        // Nothing is sent when no user is logged in.
        val user = currentUser ?: return

        depositCall =
                AccountApi.resetAccount(
                        user.authentication_token,
                        ResponseCallback { data, headerModel ->
                            if (isActivityFinish) {
                                return@ResponseCallback
                            }
                            val baseModel = data as BaseModel?

                            if (baseModel == null || headerModel == null) {
                                StaticToast.showLong("等级不足")
                                Logger.logError("RechargeWayFragment", "onResp:NPE ")
                                return@ResponseCallback
                            }

                            val error = baseModel.error

                            // A non-blank error from the server is shown as is, and the balance
                            // label is left unchanged.
                            if (!StringUtils.isBlank(error)) {
                                StaticToast.showLong(error)
                                return@ResponseCallback
                            }

                            // On success the reset link is hidden and the label is set to 0.00,
                            // matching the dialog text, without fetching the balance again.
                            findViewById<TextView>(R.id.acd_tv_reset).visibility = View.GONE

                            findViewById<TextView>(R.id.acd_tv_blance).text = "0.00"
                        }
                )
    }

    private fun updateBalance(headerModel: WildDogDataModel) {
        findViewById<TextView>(R.id.acd_tv_blance).text =
                NumberFormatUtil.formatDecimal(2, headerModel.account_value)

        // Negative equity: offer the account reset and show the shortfall
        val balance = headerModel.account_value - headerModel.converted_value
        // With account_value 50 and converted_value 80, the label first shows 50.00. Then balance
        // is -30, so the dialog opens, the reset link appears and the label is overwritten with
        // -30 at two decimals. With 80 and 50, the label stays at 80.00.
        if (balance < 0) {

            mResetDialog.showDialog()

            findViewById<TextView>(R.id.acd_tv_reset).visibility = View.VISIBLE

            findViewById<TextView>(R.id.acd_tv_blance)
                    .text = NumberFormatUtil.formatDecimal(2, balance)
        }
    }

    private fun initData() {

        // The return values of both prompt checks are ignored here, so the balance and the channel
        // fetch run whether or not a prompt was shown.
        showRealmDialogForAllLevels()

        showFirstDepositNotes()

        updateBalance(AccountSummary.accountData)

        loadDeposit()
    }

    private fun loadDeposit() {
        // A null token skips the fetch and leaves the list empty.
        val token = token ?: return

        addCall(
                DepositApi.fetchNewDeposit(
                        token,
                        ResponseCallback { data, headerModel ->
                            if (isActivityFinish) {
                                return@ResponseCallback
                            }
                            // A null result is ignored without showing the no-data text, unlike an
                            // empty channel list.
                            val deposit = data as ApiCDeposit? ?: return@ResponseCallback

                            bindDeposit(deposit)
                        }
                )
        )
    }

    private fun bindDeposit(deposit: ApiCDeposit) {
        mRealName = deposit.name
        deposit.gateway?.forEach { gateway ->
            gateway.methods?.forEach { method ->
                if (gateway.code != "cup2" && method.max_amount > 0.0) {
                    val info = InterCDeposit()
                    info.gateway = gateway.code
                    info.name = gateway.name
                    info.method = method.code
                    info.min_amount = method.min_amount
                    info.max_amount = method.max_amount
                    // usd_rate comes from the top level of the response, so every row shares one
                    // rate.
                    info.usd_rate = deposit.usd_rate
                    info.fee = method.fee
                    info.fees = method.fees

                    // Rows are appended without clearing the list, and loadDeposit is called once
                    // from initData.
                    mDataList.add(info)
                }
            }
        }

        if (mDataList.isEmpty()) {
            mMBaseQuickAdapter.showNoDataText()
        } else {
            // Pre-checking the first row lets a deposit go through without any item tap.
            mDataList[0].check = true
        }

        mMBaseQuickAdapter.notifyDataSetChanged()
    }

    private fun showRealmDialogForAllLevels(): Boolean = showRealmDialog(true)

    /**
     * Returns true only when it opens the notes at that moment. It never does so while the screen
     * is finishing or the notes are already showing. It opens them only for a logged-in user whose
     * first_deposit_at is null or empty.
     */
    private fun showFirstDepositNotes(): Boolean {
        val user = currentUser

        if (isActivityFinish || firstDepositNotesDialog.isShowing) {
            return false
        }

        if (user != null && TextUtils.isEmpty(user.first_deposit_at)) {
            firstDepositNotesDialog.show()
            return true
        }

        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every checkout call this screen started; calls that have already finished are
        // included too.
        for (call in mCallList) {
            call.cancel()
        }
    }

    private inner class NotesDialogFactory {

        fun createNotesDialog(): Dialog {
            // The notes close on an outside tap or on the button; no other action is wired to
            // them.
            val dialog = Dialog(mActivity, R.style.DialogStyle)
            dialog.setContentView(R.layout.deposit_bouns_notes)

            val window = dialog.window
            window?.setWindowAnimations(R.style.notes_dialog_animation)
            dialog.setCanceledOnTouchOutside(true)

            val btnInow = dialog.findViewById<Button>(R.id.btn_i_know)
            val tvReward = dialog.findViewById<TextView>(R.id.tv_content_1)
            val tvContent = dialog.findViewById<TextView>(R.id.tv_content_2)

            tvReward.text = getString(R.string.recharge_first_success_bonus)
            tvReward.setTextColor(getCompatColor(R.color.theme_color))

            tvContent.text = "如果有疑问请联系在线客服"

            btnInow.setOnClickListener(NotesDismissListener(dialog))

            return dialog
        }

        private inner class NotesDismissListener internal constructor(
                internal var dialog: Dialog
        ) : View.OnClickListener {

            override fun onClick(v: View) {
                dialog.dismiss()
            }
        }
    }

    private inner class ResetDialogFactory {

        fun createResetDialog(): SmallAlertDialog {
            val dialog = SmallAlertDialog(mActivity)
            // With both cancel paths off, neither back nor outside taps close the dialog, so the
            // user has to press one of its two buttons.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)

            val title = dialog.titleView
            title.visibility = View.VISIBLE
            // The title is made visible but given empty text and no top margin, so the message is
            // the only text shown.
            title.text = ""
            val titleLayoutParams =
                    title.layoutParams as LinearLayout.LayoutParams
            titleLayoutParams.topMargin = DensityUtils.dp2px(0f)
            title.layoutParams = titleLayoutParams

            val message = dialog.messageView
            message.visibility = View.VISIBLE

            // The message ends with 0.00 in a separate red span, the value resetBalance writes to
            // the label on success.
            SpanUtils.with(message)
                    .append("您的账户将被重置，且余额将被设为USD  ")
                    .setForegroundColor(getSkinCompatColor(R.color.txt_333_skin))
                    .append("0.00")
                    .setForegroundColor(getSkinCompatColor(R.color.red_skin))
                    .create()

            // cancelView serves as the confirm button here and sureView as the dismiss button;
            // both get the same text color.
            val resetButton = dialog.cancelView
            val dismissButton = dialog.sureView
            resetButton.visibility = View.VISIBLE
            dismissButton.visibility = View.VISIBLE
            dialog.horizontalLine.visibility = View.VISIBLE
            dialog.verticalLine.visibility = View.VISIBLE
            val iKnowColor = getCompatColor(R.color.charge_i_know_color)
            resetButton.setTextColor(iKnowColor)
            dismissButton.setTextColor(iKnowColor)

            resetButton.text = "确认"
            dismissButton.text = "取消"

            dismissButton.setOnClickListener(ResetDismissListener(dialog))

            // The dialog closes right after the request is sent, before any result. The outcome
            // then shows through resetBalance's toast or its label update.
            resetButton.setOnClickListener {
                resetBalance()
                dialog.dismiss()
            }

            return dialog
        }

        private inner class ResetDismissListener internal constructor(
                internal var dialog: SmallAlertDialog
        ) : View.OnClickListener {

            override fun onClick(v: View) {
                dialog.dismiss()
            }
        }
    }

    private inner class AdapterFactory {

        fun createAdapter(): MBaseQuickAdapter<InterCDeposit, BaseViewHolder> {
            // The adapter is built over mDataList, so the row order on screen follows the order of
            // the gateways and methods in the response.
            return object : MBaseQuickAdapter<InterCDeposit, BaseViewHolder>(R.layout.item_activity_cdeposit, mDataList, mActivity) {
                override fun convert(helper: BaseViewHolder, item: InterCDeposit) {
                    bindItem(helper, item)
                }

                private fun bindItem(helper: BaseViewHolder, it: InterCDeposit) {
                    val name = helper.getView<TextView>(R.id.iac_tv_name)
                    val hint = helper.getView<TextView>(R.id.iac_tv_hint)
                    val check = helper.getView<TextView>(R.id.iac_cb_check)

                    // For formats of 10 and 500, the hint reads $10~$500 followed by the fee label
                    // and feeFormat in parentheses.
                    val hintTxt = "$" + it.minAmountUsdFormat + "~$" + it.maxAmountUsdFormat + "(手续费" + it.feeFormat + ")"

                    // The visible channel name comes from ApiUrls by gateway and method code, not
                    // from the name field copied in bindDeposit.
                    name.text = ApiUrls.getPaymentChannelName(it.gateway, it.method)

                    hint.text = hintTxt

                    // INVISIBLE rather than GONE keeps the mark's space, so rows do not shift when
                    // the selection moves.
                    if (it.check) {
                        check.visibility = View.VISIBLE
                    } else {
                        check.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    /**
     * Scans the list in order and returns the first checked row, or null when none is checked,
     * which includes an empty list.
     */
    val checkedDeposit: InterCDeposit? get() {
        for (deposit in mDataList) {
            if (deposit.check){
                return deposit
            }
        }

        return null
    }
}
