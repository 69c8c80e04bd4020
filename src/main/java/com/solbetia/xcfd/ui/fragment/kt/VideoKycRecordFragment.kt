/*
 * Records a video for an identity check and drives its on-screen state. onCreateView inflates the
 * layout once, binds the record and switch buttons, and builds a recorder that previews on the
 * layout's SurfaceView and writes into mVideoFile. The recorder's callbacks and a one-second Rx
 * timer feed updateViewState, which maps a state code (0 idle, 1 recording, 2 success, 3 failure)
 * onto views. fragmentType 0 selects one layout branch and any other value selects the second. On
 * success the host VideoKycActivity receives the file and the recorder is released.
 */
package com.solbetia.xcfd.ui.fragment.kt

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jmolsmobile.landscapevideocapture.recorder.VideoRecorder
import com.jmolsmobile.landscapevideocapture.recorder.VideoRecorderInterface
import com.solbetia.app.R
import com.solbetia.xcfd.model.ApiVideoIdentity
import com.solbetia.xcfd.ui.activity.kt.VideoKycActivity
import com.solbetia.xcfd.ui.fragment.ExtendBaseFragment
import com.solbetia.xcfd.ui.toast.StaticToast
import com.solbetia.xcfd.util.ButtonBinder
import com.solbetia.xcfd.util.RxSchedulers
import com.solbetia.xcfd.util.video.VideoKycHelper
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * Hosted by VideoKycActivity. The buttons, the identity text and the success hand-off only work
 * when the activity is of that type.
 */
class VideoKycRecordFragment : ExtendBaseFragment() {
    companion object {
        /**
         * param1 becomes fragmentType and param2 becomes previewEnabled when onCreate reads the
         * arguments back under the same keys.
         */
        fun newInstance(param1: Int, param2: Boolean): VideoKycRecordFragment {
            val fragment = VideoKycRecordFragment()
            val args = Bundle()
            args.putInt("param1", param1)
            args.putBoolean("param2", param2)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Kept after the first inflate, so a later onCreateView can return the same view tree.
     */
    lateinit var mRootView: View

    /**
     * Set once the view is inflated. It keeps onCreateView from inflating twice or building a
     * second recorder.
     */
    private var viewCreated = false
    /**
     * Both colors resolve on first access, which happens in updateViewState's call to
     * highlightStep.
     */
    val mRedColor by lazy { getSkinColor(R.color.red_skin) }
    val mBarTxtColor by lazy { getSkinColor(R.color.txt_bar_skin) }


    /**视频录制接口*/
    var recorder: VideoRecorder? = null
        private set

    /**
     * Created once on first access. The same value goes to the capture presenter and to
     * onVideoRecorded, so the activity receives the file the presenter was given.
     */
    val mVideoFile by lazy {
        VideoKycHelper.getInstance().createRecorder(null)
    }

    /**
     * 0 selects the first branch of updateViewState; any other value selects the else branch.
     */
    var fragmentType: Int = 0
        private set

    /**
     * Stays true when arguments are missing, or when the "param2" key is absent, because
     * getBoolean defaults to true.
     */
    var previewEnabled: Boolean = true
        private set

    private var mIdentity: ApiVideoIdentity.AdvancedIdentityBean? = null

    /**
     * Holds the running interval subscription so each recorder callback can stop it.
     */
    private var mTimer: Disposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            fragmentType = it.getInt("param1")
            previewEnabled = it.getBoolean("param2", true)
        }
    }

    /**
     * Changed only by the record button handler, so it reflects clicks rather than the recorder's
     * callbacks.
     */
    var recording = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returning the retained view skips loading the identity, binding the buttons and creating
        // the recorder again.
        if (viewCreated) {
            return mRootView
        }
        mRootView = inflater.inflate(R.layout.fragment_vide_kyc_record, container, false)
        viewCreated = true

        // This must run after the inflate because updateViewState looks up views in mRootView. It
        // must also set mIdentity before state 0 builds the statement text.
        loadIdentity()

        setupButtons()
        setupCamera()
        return mRootView
    }

    /**
     * Takes the identity from the host activity and shows the idle state. Without a
     * VideoKycActivity host, mIdentity stays null.
     */
    private fun loadIdentity() {
        val activity = activity
        if (activity is VideoKycActivity) {
            mIdentity = activity.advancedIdentity
        }
        updateViewState(0, fragmentType, 0)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }


    /**
     * Also called from state 2 after the hand-off, so the recorder's resources are freed once the
     * file is delivered.
     */
    override fun onRelease() {
        super.onRelease()
        recorder?.releaseAllResources()
    }

    /**
     * Needs mRootView for the SurfaceView holder, so it runs after the inflate. The presenter gets
     * the capture configuration, the output file, a recorder built for the current display
     * rotation, and previewEnabled.
     */
    private fun setupCamera() {
        //create presenter
        recorder = VideoKycHelper.getInstance().createCapturePresenter(
                VideoKycHelper.getInstance().captureConfiguration,
                mVideoFile,
                VideoKycHelper.getInstance().createLimitedRecorder(VideoKycHelper.getDisplayRotation(hostActivity)),
                mRootView.findViewById<SurfaceView>(R.id.fvkr_sv_core).holder,
                previewEnabled,
                object : VideoRecorderInterface {
                    override fun onRecordingStopped(s: String?) {
                        Log.d(className, "onRecordingStopped" + s)
                        mTimer?.dispose()
                    }

                    override fun onRecordingFailed(s: String?) {
                        Log.e(className,"onRecordingFailed: "+s)
                        mTimer?.dispose()
                        // A null failure message falls back to a fixed default text before it
                        // reaches the toast in state 3.
                        updateViewState(3, fragmentType, 0, s ?: "未知错误")
                    }

                    override fun onRecordingStarted() {
                        Log.d(className,"onRecordingStarted: ")
                        // The interval emits 0, 1, 2 and so on, one per second. Ticks 0 through 60
                        // show elapsed times 1 to 61. Tick 61 stops the recording once and disposes
                        // the timer.
                        var timer = Observable.interval(1, TimeUnit.SECONDS)
                                .compose(RxSchedulers.applySchedulers())
                                .subscribe({
                                    when {
                                        it <= 60 -> updateViewState(1, fragmentType, it+1) //最后一秒超时
                                        else -> {
                                            recorder?.toggleRecording()
                                            mTimer?.dispose()
                                        }
                                    }
                                },{
                                    // timer errors are ignored
                                })
                        // The subscription is also registered with the base fragment's
                        // disposables, in addition to being held in mTimer.
                        addDisposable(timer)
                        // Any earlier timer is disposed before it is replaced, so only one
                        // interval updates the time label.
                        mTimer?.dispose()
                        mTimer = timer
                    }

                    // State 2 passes mVideoFile to the activity and then releases the recorder.
                    override fun onRecordingSuccess() {
                        Log.d(className,"onRecordingSuccess")
                        mTimer?.dispose()
                        updateViewState(2, fragmentType, 0)
                    }
                })

    }

    /**
     * timerSeconds is read only in state 1 and errMsg only in state 3. State codes other than 0 to
     * 3 change nothing except the step highlight.
     */
    fun updateViewState(state: Int, fragmentType: Int, timerSeconds: Long, errMsg: String = "") {
        when (fragmentType) {
            0 -> {
                // bar view
                val contiener = mRootView.findViewById<View>(R.id.fvkr_incl_continer)
                // Passes true here and false in the else branch, which sets the step marker
                // differently for the two fragment types.
                VideoKycHelper.getInstance().highlightStep(true, contiener.findViewById<TextView>(R.id.iavk_tv_index), mRedColor, mBarTxtColor)

                when (state) {
                    0 -> {
                        mRootView.findViewById<TextView>(R.id.fvkr_tv_time).visibility = View.GONE
                        mRootView.findViewById<LinearLayout>(R.id.fvkr_ll_hintContiner).visibility = View.VISIBLE
                        mRootView.findViewById<LinearLayout>(R.id.fvkr_ll_hintContiner2).visibility = View.GONE
                        // bar
                        contiener.findViewById<ImageView>(R.id.iavk_iv_record).setImageResource(R.drawable.kyc_camera_start)
                        contiener.findViewById<ImageView>(R.id.iavk_iv_switch).visibility = View.VISIBLE
                    }
                    1 -> {
                        val captureBtn = contiener.findViewById<ImageView>(R.id.iavk_iv_record)
                        // The stop button is not clickable for the first seconds. Tick 0 passes 1,
                        // so ticks 5 and later pass 6 or more and make it clickable. The click
                        // handler's own call with 0 keeps it disabled.
                        captureBtn.isClickable = timerSeconds >= 6
                        // Elapsed time is formatted by formatDuration and shown with the
                        // one-minute notice.
                        mRootView.findViewById<TextView>(R.id.fvkr_tv_time)
                                .text = "录制中${VideoKycHelper.getInstance().formatDuration(timerSeconds)}，本段时长不超过1分钟"

                        mRootView.findViewById<TextView>(R.id.fvkr_tv_time).visibility = View.VISIBLE

                        mRootView.findViewById<LinearLayout>(R.id.fvkr_ll_hintContiner).visibility = View.GONE
                        contiener.findViewById<ImageView>(R.id.iavk_iv_record).setImageResource(R.drawable.kyc_camera_over)
                        contiener.findViewById<ImageView>(R.id.iavk_iv_switch).visibility = View.GONE

                    }
                    2 -> {
                        // onVideoRecorded receives true for this fragment type and false in the
                        // else branch.
                        if (activity is VideoKycActivity) {
                            (activity as VideoKycActivity).onVideoRecorded(true, mVideoFile, previewEnabled)
                            onRelease()
                        }
                    }
                    3 -> {
                        StaticToast.showLong(errMsg)
                    }
                }

            }
            else -> {
                // Unlike type 0, this branch uses the second hint container for a spoken statement
                // built from the identity.
                val contiener = mRootView.findViewById<View>(R.id.fvkr_incl_continer)
                VideoKycHelper.getInstance().highlightStep(false, contiener.findViewById<TextView>(R.id.iavk_tv_index), mRedColor, mBarTxtColor)

                when (state) {
                    0 -> {
                        mRootView.findViewById<TextView>(R.id.fvkr_tv_time).visibility = View.GONE
                        mRootView.findViewById<LinearLayout>(R.id.fvkr_ll_hintContiner).visibility = View.GONE
                        mRootView.findViewById<LinearLayout>(R.id.fvkr_ll_hintContiner2).visibility = View.VISIBLE
                        // The statement text is filled from mIdentity's name and
                        // identification_number.
                        mRootView.findViewById<TextView>(R.id.fvkr_ll_hint2).text = "我是${mIdentity?.name}，身份证号码：${mIdentity?.identification_number}，我已完整阅读并同意《Acme用户使用协议》、《风险提示书》等法律文件。我承诺：我所有的实盘交易与跟单为自主决策，与Acme无关。我自愿承担实盘交易和跟单可能产生的一切损失和风险。"

                        contiener.findViewById<ImageView>(R.id.iavk_iv_record).setImageResource(R.drawable.kyc_camera_start)
                        contiener.findViewById<ImageView>(R.id.iavk_iv_switch).visibility = View.VISIBLE
                    }
                    1 -> {
                        val captureBtn = contiener.findViewById<ImageView>(R.id.iavk_iv_record)
                        captureBtn.isClickable = timerSeconds >= 6
                        mRootView.findViewById<TextView>(R.id.fvkr_tv_time)
                                .text = "录制中${VideoKycHelper.getInstance().formatDuration(timerSeconds)}，本段时长不超过1分钟"

                        mRootView.findViewById<TextView>(R.id.fvkr_tv_time).visibility = View.VISIBLE

                        mRootView.findViewById<LinearLayout>(R.id.fvkr_ll_hintContiner).visibility = View.GONE
                        // During recording the statement stays visible and is set again on every
                        // tick, while the first hint container is hidden.
                        mRootView.findViewById<LinearLayout>(R.id.fvkr_ll_hintContiner2).visibility = View.VISIBLE
                        mRootView.findViewById<TextView>(R.id.fvkr_ll_hint2).text = "我是${mIdentity?.name}，身份证号码：${mIdentity?.identification_number}，我已完整阅读并同意《Acme用户使用协议》、《风险提示书》等法律文件。我承诺：我所有的实盘交易与跟单为自主决策，与Acme无关。我自愿承担实盘交易和跟单可能产生的一切损失和风险。"
                        contiener.findViewById<ImageView>(R.id.iavk_iv_record).setImageResource(R.drawable.kyc_camera_over)
                        contiener.findViewById<ImageView>(R.id.iavk_iv_switch).visibility = View.GONE

                    }
                    2 -> {
                        if (activity is VideoKycActivity) {
                            (activity as VideoKycActivity).onVideoRecorded(false, mVideoFile, previewEnabled)
                            onRelease()
                        }
                    }
                    3 -> {
                        StaticToast.showLong(errMsg)
                    }
                }

            }
        }
    }

    /**
     * Both buttons are bound only when the host is a VideoKycActivity; otherwise they get no click
     * handlers.
     */
    private fun setupButtons() {
        val contiener = mRootView.findViewById<View>(R.id.fvkr_incl_continer)
        val activity = activity
        if (activity is VideoKycActivity) {
            //record===================================
            ButtonBinder.bindClickWithError(contiener.findViewById<ImageView>(R.id.iavk_iv_record), activity, Consumer {
                recorder?.also {
                    val captureBtn = contiener.findViewById<ImageView>(R.id.iavk_iv_record)
                    // The button is disabled on every click. State 1 ticks enable it again once
                    // timerSeconds reaches 6.
                    captureBtn.isClickable = false
                    if (!recording) {
                        it.toggleRecording()
                        updateViewState(1, fragmentType, 0)
                    } else {
                        it.toggleRecording()
                    }
                    // recording flips on every click that reaches here. Both branches call it.toggleRecording();
                    // only the first click also switches the view to state 1.
                    recording = !recording
                }
            }, Consumer { it.printStackTrace() })

            //switch=====================================
            ButtonBinder.bindClickWithError(contiener.findViewById<ImageView>(R.id.iavk_iv_switch), activity, Consumer {
                // Asks the activity to show a record fragment again with the same type and preview
                // flag.
                activity.showRecordFragment(fragmentType, previewEnabled)
            }, Consumer { it.printStackTrace() })
        }
    }


    /**
     * mRootView is kept here, so the next onCreateView returns the same view instead of inflating
     * a new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
