/*
 * Shows a screen that joins two recorded clips into one video, uploads it to Alibaba Cloud OSS and
 * then submits it for identity review. start packs the clip paths and lengths into intent extras,
 * getBundleExtras reads them back, and onCreate builds the views, wires the buttons and calls
 * prepareMergedVideo. That step fetches an upload token and merges the clips into mUploadModel,
 * and the upload button later hands that model to uploadVideo. Every stage reports through
 * updateButtonState, which sets the single button's label, border color and clickability; its
 * state 3 also posts the submit request, deletes the files and finishes the screen.
 */
package com.solbetia.xcfd.ui.activity.kt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.FileUtils
import com.solbetia.app.R
import com.solbetia.xcfd.network.HistoryCache
import com.solbetia.xcfd.event2.ValueEvent
import com.solbetia.xcfd.net.api.UserApi
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog
import com.solbetia.xcfd.ui.toast.StaticToast
import com.solbetia.xcfd.ui.widget.BorderTextView
import com.solbetia.xcfd.util.NumberFormatUtil
import com.solbetia.xcfd.util.RxBus
import com.solbetia.xcfd.util.RxSchedulers
import com.solbetia.xcfd.util.oss.OssClientFactory
import com.solbetia.xcfd.util.video.VideoKycHelper
import com.solbetia.xcfd.util.video.VideoMerger
import com.solbetia.xcfd.util.video.VideoUploadInfo
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.File

class VideoKycUploadActivity : ExtendBaseActivity() {
    companion object {
        /**
         * The extra keys here must match the ones read in getBundleExtras, and the two lengths are
         * what initViews formats as durations.
         */
        fun start(context: Context, path1: String, length1: Int, path2: String, length2: Int) {

            val intent = Intent(context, VideoKycUploadActivity::class.java)
            intent.putExtra("KEY_PATH1", path1)
            intent.putExtra("KEY_LENGTH1", length1)
            intent.putExtra("KEY_PATH2", path2)
            intent.putExtra("KEY_LENGTH2", length2)
            context.startActivity(intent)
        }
    }

    /**
     * Filled from the extras; they are lateinit, so reading them before getBundleExtras sets them
     * throws.
     */
    lateinit var mPath1: String
    lateinit var mPath2: String
    /**
     * Assigned first thing in prepareMergedVideo, before the upload button can be pressed; it
     * gathers the object key, token and merged file path that uploadVideo needs.
     */
    lateinit var mUploadModel: VideoUploadInfo
    private var length1 = 0
    private var length2 = 0
    /**
     * Holds the latest OSS put so that a repeated upload can cancel the previous one and onRelease
     * can stop it.
     */
    var uploadTask: OSSAsyncTask<PutObjectResult>? = null

    private var dialog: SmallAlertDialog? = null

    override fun getBundleExtras(bundle: Bundle?) {
        super.getBundleExtras(bundle)
        // With no bundle nothing is set, and the lateinit paths stay unset.
        if (bundle == null) return
        mPath1 = bundle.getString("KEY_PATH1")
        mPath2 = bundle.getString("KEY_PATH2")
        length1 = bundle.getInt("KEY_LENGTH1")
        length2 = bundle.getInt("KEY_LENGTH2")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent == null) {
            StaticToast.showLong("参数不完整")
            return
        }
        // The order matters: initViews and setupListeners look up views that exist only after
        // setContentView, and prepareMergedVideo calls updateButtonState, which also looks up the
        // button.
        setContentView(R.layout.activity_video_kyc_upload)
        initViews()
        setupListeners()
        prepareMergedVideo()
    }

    /**
     * Opened by both the top-left back button and the hardware back key; when the dialog field is
     * null, the helper builds the dialog.
     */
    fun showDialog() {
        (dialog ?: VideoKycHelper.getInstance().createLogoutDialog(mActivity)).show()
    }

    /**
     * Creates an OSS client from the model's token, then starts an async put of the merged file
     * under the model's object key. The button moves to -2 while the client is built, to 1 once
     * the put is issued, to 2 with a fraction as bytes arrive, and to 3 or 4 at the end; a failure
     * to build the client gives state 5 with the retry-later text.
     */
    private fun uploadVideo(model: VideoUploadInfo) {
        updateButtonState(-2)
        addDisposable(Observable.just(0)
            .map<OSS> {
                OssClientFactory.getInstance().createOss(
                    application,
                    model.aliyunToken
                )
            }
            .compose(RxSchedulers.applySchedulers())
            .subscribe({

                val put =
                    VideoKycHelper.getInstance()
                        .createPutRequest(model.objectKey, model.videoPath)
                // Reports with an unknown total or a finished size are dropped, and the rest
                // become a fraction from 0 to 1. For example, 2500 of 5000 bytes gives 0.5, which
                // state 2 shows as 50.0 percent.
                put.progressCallback = OSSProgressCallback<PutObjectRequest> { request,
                                                                               currentSize,
                                                                               totalSize ->// 在UI线程更新状态
                    if (totalSize == 0L || currentSize >= totalSize)
                        return@OSSProgressCallback
                    runOnUiThread {
                        updateButtonState(
                            2,
                            progress = 1.0 * currentSize.toDouble() / totalSize.toDouble()
                        )
                    }
                }


                // A put that is still live is cancelled before a new one replaces it, so a retry
                // does not leave two uploads running.
                uploadTask?.let {
                    if (!it.isCanceled) {
                        it.cancel()
                    }
                }
                updateButtonState(1)
                // The completion callbacks also arrive off the UI thread, so updateButtonState is
                // posted back to it.
                uploadTask = it.asyncPutObject(put,
                    object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                        override fun onSuccess(
                            request: PutObjectRequest,
                            result: PutObjectResult
                        ) {
                            Log.d(TAG, "onSuccess1: ")

                            runOnUiThread { updateButtonState(3) }
                        }

                        override fun onFailure(
                            request: PutObjectRequest,
                            ce: ClientException?,
                            se: ServiceException?
                        ) {
                            Log.e(TAG, "onFailure1: ${ce?.localizedMessage},${se?.localizedMessage}")
                            // State 4 makes the button clickable again. A click passes the check
                            // in setupListeners and calls uploadVideo with the same model, because
                            // its path and token are already set.
                            runOnUiThread { updateButtonState(4) }

                        }
                    })
            }, {
                updateButtonState(5, "稍后重试")
            })
        )
    }

    /**
     * Without a logged-in user it returns after creating an empty model, so the button keeps the
     * -2 label set by initViews. Otherwise the object key becomes the user id, the button shows
     * state 0, and the token from the STS call is stored before the merge.
     */
    private fun prepareMergedVideo() {
        mUploadModel = VideoUploadInfo()

        val user = currentUser ?: return

        mUploadModel.objectKey = user.id
        updateButtonState(0)

        addDisposable(HistoryCache.getInstance()
            .getRetrofit(user.authentication_token)
            .create<UserApi.UserApiService>(UserApi.UserApiService::class.java)
            .getIdentityVideoSts("")
            .map { t ->
                mUploadModel.aliyunToken = t.aliyun_token
                // The map step posts state -1 through runOnUiThread because it touches views from
                // inside the Rx chain, while the subscribe callbacks below update the button
                // directly.
                runOnUiThread {
                    updateButtonState(-1)
                }
                // The merged file goes into the app files directory under a name built from
                // "merge_" plus the current millis, so each run writes a new file.
                val s = mContext.filesDir.path.toString() + "/" +
                        VideoKycHelper.getInstance()
                            .buildFileName("merge_" + System.currentTimeMillis())
                VideoMerger(arrayOf(mPath1, mPath2), s).merge()
                Log.d(TAG, "map: $s,${File(s).length()},${File(mPath1).length()},${File(mPath2).length()}")
                // videoPath is set only after merge returns; together with aliyunToken, it is what
                // the upload button checks before uploading.
                mUploadModel.videoPath = s
                mUploadModel
            }
            .compose(RxSchedulers.applySchedulers())
            .subscribe({
                updateButtonState(1)

            }, {
                it.printStackTrace()
                // A token or merge failure leaves the button at state 5, unclickable, with the
                // retry-later text.
                updateButtonState(5, "稍后重试")

            }, NoOpAction()))
    }


    private fun setupListeners() {
        val backButton = findViewById<ImageButton>(R.id.ib_top_left)
        backButton.setOnClickListener {

            showDialog()
        }

        val uploadButton = findViewById<BorderTextView>(R.id.avku_btv_update)

        uploadButton.setOnClickListener {

            // Guards against a click before prepareMergedVideo has stored both the token and the
            // merged path; until then only a toast is shown.
            if (mUploadModel.videoPath == null || mUploadModel.aliyunToken == null) {

                StaticToast.showLong("请稍后...")
                return@setOnClickListener
            }
            uploadVideo(mUploadModel)
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Back goes to the same dialog as the top-left button, and super is not called, so the
        // default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun initViews() {

        val tvTitle = findViewById<TextView>(R.id.tv_top_name)
        tvTitle.text = "视频认证"
        // set duration
        val textView1 = findViewById<TextView>(R.id.avu_tv_length1)
        // The first label shows the combined length (for example, lengths 3 and 5 give 8), and the
        // next two show each clip in whatever unit formatDuration takes.
        textView1.text = VideoKycHelper.getInstance().formatDuration((length1 + length2).toLong())
        val textView2 = findViewById<TextView>(R.id.avu_tv_length2)
        textView2.text = VideoKycHelper.getInstance().formatDuration(length1.toLong())
        val textView3 = findViewById<TextView>(R.id.avu_tv_length3)
        textView3.text = VideoKycHelper.getInstance().formatDuration(length2.toLong())
        // The button starts in the disabled preparing state until prepareMergedVideo moves it on.
        updateButtonState(-2)
    }


    /**
     * [state1] -2: prepare;-1: merge;0: requesting token;1: upload prepare;2: uploading
     * 3: complete;4: error(retry);5: extra error
     */

    fun updateButtonState(state1: Int, text: String = "", progress: Double = 0.toDouble()) {
        // Any progress of 1.0 or more is turned into state 3. The upload progress callback skips
        // a report with currentSize equal to totalSize, so only onSuccess starts the submit step.
        // For example, 5000 of 5000 bytes gives 1.0 and jumps straight to state 3.
        var state = state1
        if (progress >= 1) {
            state = 3
        }
        val btv = findViewById<BorderTextView>(R.id.avku_btv_update)
        // Every branch sets the same four view properties. Only 1 (start upload) and 4 (retry)
        // leave the button clickable, and a state number with no branch leaves the button as it
        // was.
        when (state) {
            5 -> {
                btv.visibility = View.VISIBLE
                btv.text = text
                btv.borderColor = this.mDisableColor
                btv.isClickable = false
            }
            -2 -> {
                btv.visibility = View.VISIBLE
                btv.text = "准备中..."
                btv.borderColor = this.mDisableColor
                btv.isClickable = false
            }
            -1 -> {
                btv.visibility = View.VISIBLE
                btv.text = "合并视频..."
                btv.borderColor = this.mDisableColor
                btv.isClickable = false
            }
            0 -> {
                btv.visibility = View.VISIBLE
                btv.text = "鉴权中..."
                btv.borderColor = this.mDisableColor
                btv.isClickable = false
            }
            1 -> {
                btv.visibility = View.VISIBLE
                btv.text = "开始上传"
                btv.borderColor = this.mRedColor
                btv.isClickable = true
            }
            2 -> {
                //正在上传
                btv.visibility = View.VISIBLE
                // progress is a fraction from 0 to 1 and is scaled to a percent here.
                btv.text = "正在上传(" + NumberFormatUtil.formatPercentSigned(false, 2, 100.0 * progress) + ")..."
                btv.borderColor = this.mDisableColor
                btv.isClickable = false
            }
            // State 3 is not just a label. It also posts the video identity request, and on
            // success it deletes the two source clips and the merged file, then finishes. It is
            // reached from onSuccess.
            3 -> {
                btv.visibility = View.VISIBLE
                btv.text = "上传成功"
                btv.borderColor = this.mDisableColor
                btv.isClickable = false
                // Without a user, the label stays at the success text and no submit request is
                // sent.
                val user = currentUser ?: return

                val api = HistoryCache.getInstance()
                    .getRetrofit(user.authentication_token)
                    .create<UserApi.UserApiService>(UserApi.UserApiService::class.java)
                    .submitVideoKyc("mp4")

                // States 6, 8 and 7 are nested calls that only change the label; none of them
                // reaches this branch again.
                updateButtonState(6)
                addDisposable(
                    api.compose(RxSchedulers.applySchedulers())
                        .subscribe({

                            // File deletion errors are logged and swallowed, so the screen still
                            // reports success and finishes.
                            try {
                                updateButtonState(8)

                                FileUtils.delete(mPath1)
                                FileUtils.delete(mPath2)
                                FileUtils.delete(mUploadModel.videoPath)

                            } catch (e: Exception) {
                                Log.e(TAG, "delete: ${e.message}")
                            }
                            updateButtonState(7)

                            StaticToast.showLong("信息已经提交，等待审核")


                            finish()
                            // The event is posted after finish, so subscribers on the bus can
                            // react to the submitted video.
                            RxBus.getInstance().post(ValueEvent<Any>(ValueEvent.CODE_VIDEO_KYC))
                        }, ErrorToastConsumer(), NoOpCompleteAction())
                )

            }
            4 -> {

                btv.visibility = View.VISIBLE
                btv.text = "点击重试"
                btv.borderColor = this.mRedColor
                btv.isClickable = true
            }

            6 -> {

                btv.visibility = View.VISIBLE
                btv.text = "提交资料..."
                btv.borderColor = this.mDisableColor
                btv.isClickable = false
            }
            7 -> {

                btv.visibility = View.VISIBLE
                btv.text = "操作成功"
                btv.borderColor = this.mDisableColor
                btv.isClickable = false
            }
            8 -> {

                btv.visibility = View.VISIBLE
                btv.text = "删除垃圾文件..."
                btv.borderColor = this.mDisableColor
                btv.isClickable = false
            }
        }
    }


    override fun onRelease() {
        super.onRelease()
        // Stops an upload that is still in flight when the screen is released.
        uploadTask?.cancel()
    }


    /**
     * Colors are read lazily, on first use by updateButtonState, when the activity can resolve
     * skin resources.
     */
    val mRedColor by lazy { getSkinCompatColor(R.color.red_skin) }
    val mRedBgColor by lazy { getSkinCompatColor(R.color.red_bg_skin) }
    val mDisableColor by lazy { getSkinCompatColor(R.color.item_disabled_skin) }
    val mTxt666Color by lazy { getSkinCompatColor(R.color.txt_666_skin) }
    private val mGreenColor by lazy { getSkinCompatColor(R.color.green_skin) }


    /**
     * Passed as the completion handler of the token request, because the result handler already
     * does all the work.
     */
    private class NoOpAction : Action {
        override fun run() {}
    }

    private class NoOpCompleteAction : Action {
        override fun run() {}
    }

    /**
     * Shows the same toast for any submit error and ignores the throwable, so the button stays at
     * state 6.
     */
    private class ErrorToastConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            StaticToast.showLong("提交信息异常，请稍后再试")

        }
    }
}
