/*
 * Runs an Alipay payment off the main thread and sends the SDK's result map back through a
 * Handler. On that Handler's thread, the status code decides between the aliPaySuccess hook and a
 * cancellation toast. Subclasses call payV2 with a signed order string and override aliPaySuccess
 * to react. Messages tagged with the auth code are parsed as AuthResult and shown in a dialog. The
 * remaining helpers format a Bundle and show dialogs or toasts for any caller.
 */
package com.example.flyhorse.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.alipay.sdk.app.PayTask
import com.example.flyhorse.utils.payutil.AuthResult
import com.example.flyhorse.utils.payutil.PayResult
import com.lljjcoder.style.citylist.Toast.ToastUtils

@SuppressLint("Registered")
abstract class BaseAlipayActivity: MyBaseActivity() {
    val APPID = ""
    val PID = ""
    val TARGET_ID = ""
    val RSA2_PRIVATE = ""
    val RSA_PRIVATE = ""
    /**
     * The two codes tag what msg.obj holds, so handleMessage knows whether to parse it as a
     * payment result or an auth result; nothing in this class posts the auth code.
     */
    private val SDK_PAY_FLAG = 1
    private val SDK_AUTH_FLAG = 2

    /**
     * PayTask.payV2 blocks until the user leaves the payment flow, so it runs on a new thread and
     * only the resulting map is passed to mHandler.
     */
    open fun payV2(orderInfo: String?) {
        val payRunnable = Runnable {
            // mContext must be a MyBaseActivity, otherwise this cast throws on the pay thread.
            val alipay = PayTask(mContext as MyBaseActivity)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        // 必须异步调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {

                    @Suppress("UNCHECKED_CAST")
                    val payResult = PayResult(msg.obj as Map<String?, String?>)
                    val resultInfo = payResult.result // 同步返回需要验证的信息
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        aliPaySuccess()

                    } else {

                        // Any status other than "9000" lands here and is reported with the same
                        // cancellation toast, whatever the actual reason.
                        ToastUtils.showShortToast(mContext, "支付取消")
                    }
                }
                SDK_AUTH_FLAG -> {

                    @Suppress("UNCHECKED_CAST")
                    val authResult = AuthResult(msg.obj as Map<String?, String?>, true)
                    val resultStatus = authResult.resultStatus
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000")
                        && TextUtils.equals(authResult.resultCode, "200")
                    ) {
                        showAlert(
                            mContext, ("auth success 认证成功" + authResult)
                        )
                    } else {
                        // 其他状态值则为授权失败
                        showAlert(
                            mContext, ("auth failed 认证失败" + authResult)
                        )
                    }
                }
            }
        }
    }

    // 支付宝支付成功
    open fun aliPaySuccess() {

    }

    /**
     * 将Bundle对象转换为String对象
     */
    open fun bundleToString(bundle: Bundle?): String? {
        // A null bundle yields the literal text "null" rather than null, so callers always get a
        // string.
        if (bundle == null) {
            return "null"
        }
        val sb = StringBuilder()
        for (key in bundle.keySet()) {
            // Each entry becomes key, "=>", value and a newline; for example, a bundle with a=1
            // and b=x gives "a=>1\nb=>x\n", in keySet order.
            sb.append(key).append("=>").append(bundle[key]).append("\n")
        }
        return sb.toString()
    }

    open fun showAlert(ctx: Context, info: String) {
        // Delegates with no dismiss listener.
        showAlert(ctx, info, null)
    }

    open fun showAlert(
        ctx: Context, info: String,
        onDismiss: DialogInterface.OnDismissListener?
    ) {
        // The positive button has no click handler, so tapping it only closes the dialog;
        // onDismiss, when given, fires on that close.
        AlertDialog.Builder(ctx)
            .setMessage(info)
            .setPositiveButton(
                "确认", null
            )
            .setOnDismissListener(onDismiss)
            .show()
    }

    open fun showToast(ctx: Context, msg: String) {
        // Uses the platform Toast with LENGTH_LONG, unlike the short ToastUtils toast used for a
        // cancelled payment.
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show()
    }
}
