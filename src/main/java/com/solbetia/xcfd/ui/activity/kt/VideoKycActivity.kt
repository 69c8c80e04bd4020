/*
 * Runs a multi-step video identity verification flow inside one activity by swapping three
 * fragments in a single container. Setup checks that a user is logged in. It then requests camera,
 * audio and storage permissions, and only a full grant loads the identity details that show the
 * first fragment. The hosted fragments call back into onStepResult, showRecordFragment and
 * onVideoRecorded to move between the preview, record and result fragments. The recorded front and
 * back paths, the chosen type and the status are kept here. Once both paths exist, they are handed
 * to VideoKycUploadActivity.
 */
package com.solbetia.xcfd.ui.activity.kt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.util.Log
import android.view.KeyEvent
import android.view.View
import com.jmolsmobile.landscapevideocapture.VideoFile
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solbetia.app.ApiUrls
import com.solbetia.app.R
import com.solbetia.xcfd.model.ApiVideoIdentity
import com.solbetia.xcfd.model.BaseModel
import com.solbetia.xcfd.model.HeaderModel
import com.solbetia.xcfd.network.ResponseCallback
import com.solbetia.xcfd.net.api.UserApi
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity
import com.solbetia.xcfd.ui.activity.VideoPlayerActivity
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog
import com.solbetia.xcfd.ui.fragment.kt.VideoKycPreViewFragment
import com.solbetia.xcfd.ui.fragment.kt.VideoKycRecordFragment
import com.solbetia.xcfd.ui.fragment.kt.VideoKycResultFragment
import com.solbetia.xcfd.ui.toast.StaticToast
import com.solbetia.xcfd.util.video.VideoKycHelper
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_video_kyc.*

class VideoKycActivity : ExtendBaseActivity() {

    // 真实身份
    var advancedIdentity: ApiVideoIdentity.AdvancedIdentityBean? = null

    // Each reference holds the instance most recently created by showFragment, and detachFragments
    // uses them to detach whatever is currently shown.
    private var previewFragment: VideoKycPreViewFragment? = null
    private var recordFragment: VideoKycRecordFragment? = null
    private var resultFragment: VideoKycResultFragment? = null

    // 正面视频地址
    private var temp_video_front_url: String? = null
    // 反面视频地址
    private var temp_video_back_url: String? = null
    // 验证类型
    private var temp_kyc_type = 0
    // 验证状态
    private var temp_kyc_status: Int = 0
    // While this stays null, showExitDialog builds a new dialog from VideoKycHelper on every call.
    private var dialog: SmallAlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_kyc)

        // When not logged in, setup stops after the toast, so there is no top bar text, no
        // listeners and no permission request, and the activity is not finished.
        if (checkUnLogin()) {
            StaticToast.showLong("请先登录")
            return
        }

        initTopBar()

        bindClickListeners()

        requestPermissions()
    }

    private fun loadIdentity() {
        // Without a current user, no request is made and the container stays empty.
        val user = currentUser ?: return

        addCall(UserApi.getVideoIdentityDetail(user.authentication_token, object : ResponseCallback<ApiVideoIdentity>() {
            override fun onResp(identity: ApiVideoIdentity?, model: HeaderModel?) {
                // Ignores a response that arrives after the activity is finishing, so no fragment
                // transaction is started on it.
                if (isActivityFinish) return

                // A null response or a null advanced_identity returns before any fragment is
                // shown.
                advancedIdentity = identity?.advanced_identity ?: return

                showFragment(0, 0)
            }

            // Any error shows the toast and closes the activity.
            override  fun handleErr(baseModel: BaseModel, code: Int) {
                StaticToast.showLong("请先完成实人认证")
                finish()
            }
        }))
    }

    fun showExitDialog() {
        (dialog ?: VideoKycHelper.getInstance().createLogoutDialog(mActivity)).show()
    }

    fun requestPermissions() {
        //获取权限
        val rxPermissions = RxPermissions(mActivity)
        rxPermissions.setLogging(true)
        // requestEachCombined emits one combined result. It is granted only if all four
        // permissions are granted, it flags the rationale if any denied permission may still be
        // asked for, and otherwise it falls to the else branch.
        addDisposable(rxPermissions
                .requestEachCombined("android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .subscribe({
                    when {
                        it!!.granted -> {
                            Log.d(TAG, "checkPremission: 全部被授权")
                            // 加载实人认证信息
                            loadIdentity()
                        }
                        it.shouldShowRequestPermissionRationale -> {
                            Log.d(TAG, "checkPremission: shouldShowRequestPermissionRationale")
                            // Passes true here and false in the branch below, and the flag is the
                            // only difference between the two dialogs.
                            val dialog = VideoKycHelper.getInstance().createAuthDialog(this, true)
                            dialog.show()
                        }
                        else -> {
                            // denied
                            Log.d(TAG, "checkPremission: go to the settings")
                            val dialog = VideoKycHelper.getInstance().createAuthDialog(this, false)
                            dialog.show()
                        }
                    }
                }, Consumer { it ->
                    it!!.printStackTrace()
                    Log.e(TAG, "subscribe: " + it.localizedMessage)
                }))
    }

    private fun initTopBar() {
        tv_top_name.text = "视频认证"

        tv_top_right.visibility = View.VISIBLE
        tv_top_right.text = "观看教程"
    }

    private fun bindClickListeners() {
        ib_top_left.setOnClickListener {
            showExitDialog()
        }

        tv_top_right.setOnClickListener {
            // The argument passed to the player differs between production and other builds.
            VideoPlayerActivity.start(mContext,
                    if (ApiUrls.isProduction()) 102 else 40)
        }
    }

    // Step 0 stores the mode as the type and shows preview mode 1. Any other step stores the mode
    // as the status and continues only if both paths are set. For example, onStepResult(1, 2) with
    // no back path stores status 2 and does nothing else.
    fun onStepResult(step: Int, mode: Int) {
        if (step == 0) {
            temp_kyc_type = mode

            showFragment(0, 1)
        } else {
            temp_kyc_status = mode

            val front = temp_video_front_url ?: return
            val back = temp_video_back_url ?: return

            finish()

            VideoKycUploadActivity.start(mContext,
                    front, temp_kyc_type,
                    back, temp_kyc_status)
        }
    }

    // A front recording shows result mode 0 and a back recording shows mode 1, and the path is
    // saved for onStepResult.
    fun onVideoRecorded(isFront: Boolean, videoFile: VideoFile, isLeftDirection: Boolean){
        if (isFront) {
            showFragment(2, 0, videoFile.fullPath, isLeftDirection)
            temp_video_front_url = videoFile.fullPath
        } else {
            showFragment(2, 1, videoFile.fullPath, isLeftDirection)
            temp_video_back_url = videoFile.fullPath
        }
    }

    fun showRecordFragment(mode: Int, isLeftDirection: Boolean) {
        // The direction is inverted, so a caller passing true gets a record fragment built with
        // false.
        showFragment(1, mode, "", !isLeftDirection)
    }

    // Fragments are only detached, not removed, so each showFragment call adds a new instance
    // while the older ones stay in the fragment manager.
    private fun detachFragments(transaction: FragmentTransaction) {
        previewFragment?.let { transaction.detach(it) }
        recordFragment?.let { transaction.detach(it) }
        resultFragment?.let { transaction.detach(it) }
    }

    // The index selects preview (0), record (1) or result (2). The mode goes to newInstance,
    // param1 is used only by the result fragment, and isLeftDirection is used by the record and
    // result fragments.
    fun showFragment(index: Int, mode: Int, param1: String = "",
                     isLeftDirection: Boolean = true) {

        // 录制页不显示教程入口
        if (index != 1) {
            tv_top_right.visibility = View.VISIBLE
        } else {
            tv_top_right.visibility = View.GONE
        }

        val transaction = supportFragmentManager.beginTransaction()
        detachFragments(transaction)

        when (index) {
            0 -> {
                previewFragment = VideoKycPreViewFragment
                        .newInstance(mode)
                transaction.add(R.id.avk_fl_videoKycContiner,
                        previewFragment!!)
            }
            1 -> {
                recordFragment = VideoKycRecordFragment
                        .newInstance(mode, isLeftDirection)
                transaction.add(R.id.avk_fl_videoKycContiner,
                        recordFragment!!)
            }
            2 -> {
                resultFragment = VideoKycResultFragment
                        .newInstance(mode, param1, isLeftDirection)
                transaction.add(R.id.avk_fl_videoKycContiner,
                        resultFragment!!)
            }
            else -> {
                // Any index outside 0 to 2 throws before commit, so the queued detaches never
                // apply, although the top-right visibility has already changed.
                throw IllegalArgumentException("index must <3")
            }
        }

        // Allows committing after the state is saved, such as when the identity response lands
        // while in the background. This transaction may then be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key opens the exit dialog instead of the default back handling, and every other
        // key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog()
            return false
        }else{
            return super.onKeyDown(keyCode, event)
        }
    }

    companion object {
        /**
         * Lets Java callers use VideoKycActivity.start(context) without going through Companion.
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context,
                    VideoKycActivity::class.java))
        }
    }
}
