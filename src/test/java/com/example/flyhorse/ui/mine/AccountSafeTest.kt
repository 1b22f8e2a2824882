/*
 * Drives the account-safety screens under Robolectric against the server object inherited from
 * AppTest: resetting the login password by SMS code, changing the phone, managing bank cards and
 * setting the payment password. Each test types into views through the synthetic accessors,
 * clicks, and then follows the activity the click starts, so screens must be followed in the order
 * the app starts them. Results are checked on screen (toasts, the masked phone, list rows) and in
 * the server's driver record once the app's requests have landed.
 */
package com.example.flyhorse.ui.mine

import android.app.Activity
import android.widget.TextView
import com.example.flyhorse.AppTest
import com.example.flyhorse.R
import com.example.flyhorse.ui.card.AddCardActivity
import com.example.flyhorse.ui.card.CardListActivity
import com.example.flyhorse.ui.card.CommitPwdActivity
import com.example.flyhorse.ui.card.VerifyCardPwdActivity
import com.example.flyhorse.ui.pub.LoginActivity
import com.example.flyhorse.utils.Cache.CacheKey
import kotlinx.android.synthetic.main.activity_add_card.*
import kotlinx.android.synthetic.main.activity_base_recycler.recycler_view
import kotlinx.android.synthetic.main.activity_base_title.tv_Right
import kotlinx.android.synthetic.main.activity_change_phone_one.*
import kotlinx.android.synthetic.main.activity_login.btn_login
import kotlinx.android.synthetic.main.activity_login.et_phone
import kotlinx.android.synthetic.main.activity_safe_acount.*
import kotlinx.android.synthetic.main.activity_safe_verify.et_login_pwd
import kotlinx.android.synthetic.main.activity_safe_verify.tv_next
import kotlinx.android.synthetic.main.activity_setting_pwd.*
import kotlinx.android.synthetic.main.activity_setting_pwd.tv_sure
import kotlinx.android.synthetic.main.item_card_list.view.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.md5

class AccountSafeTest : AppTest() {

    /** The screen the app starts once a network answer arrives. */
    private fun <T : Activity> next(cls: Class<T>): T {
        // The start comes only after a reply, so this first waits until one is queued;
        // peekNextStartedActivity only looks and leaves the intent for follow to take.
        waitUntil(cls.simpleName) { shadowOf(app).peekNextStartedActivity() != null }
        return follow(cls)
    }

    @Test
    fun loginPasswordBySmsCode() {
        val safe = open(AcountSafeActivity::class.java)
        // The phone 13800005678 is shown masked: the first three and last four digits are kept and
        // the middle four are starred.
        assertEquals("138****5678", safe.text(R.id.tv_phone))
        click(safe.tv_login_pwd)
        val v = follow(SafeVerifyActivity::class.java)
        // With no code entered the refusal comes at once, so toast() can read it without waiting.
        click(v.tv_next)
        assertEquals("请输入验证码", toast())
        click(v.et_login_code_send)
        // The countdown label is awaited before lastCaptcha reads the code the server issued for
        // this phone.
        waitUntil("countdown") { v.et_login_code_send.text == "59秒后重新获取" }
        v.et_login_pwd.setText("1")
        click(v.tv_next)
        // The wrong code "1" is refused only after a reply, so the toast is awaited rather than
        // read at once.
        waitToast("验证码错误")
        v.et_login_pwd.setText(server.lastCaptcha("13800005678"))
        click(v.tv_next)
        // SettingLoginPwdActivity opens only after the right code is accepted, so next() waits for
        // it.
        val s = next(SettingLoginPwdActivity::class.java)
        s.et_pwd.setText("654321")
        s.et_pwd_again.setText("654321")
        click(s.tv_sure)
        // Confirming the new password closes both the password screen and the verify screen behind
        // it.
        waitUntil("both closed") { s.isFinishing && v.isFinishing }
        // Clearing the cache drops the local login, so the login below can only finish if the
        // server now accepts 654321.
        CacheKey.clear()
        val l = open(LoginActivity::class.java)
        l.et_phone.setText("13800005678")
        l.et_pwd.setText("654321")
        click(l.btn_login)
        waitUntil("logged in") { l.isFinishing }
    }

    @Test
    fun changedPhoneShowsOnReturn() {
        // launch keeps the controller so that this screen can be paused and resumed later.
        val c = launch(AcountSafeActivity::class.java)
        click(c.get().ll_change_phone)
        val p = follow(ChangePhoneOneActivity::class.java)
        p.et_login_phone.setText("13912345678")
        click(p.et_login_code_send)
        waitUntil("code") { p.et_login_code_send.text == "59秒后重新获取" }
        // The code issued for the new number 13912345678 is read back from the server.
        p.et_login_code.setText(server.lastCaptcha("13912345678"))
        click(p.tv_sure)
        waitToast("修改成功")
        assertEquals("13912345678", server.driver.phone)
        // Resuming the first screen shows the new number, masked the same way as 139****5678.
        c.pause().resume()
        assertEquals("139****5678", c.get().text(R.id.tv_phone))
    }

    @Test
    fun cardsAreListedCheckedAddedAndDeleted() {
        // The server starts with two cards, and waiting on childCount waits for both rows to be
        // laid out.
        val c = launch(CardListActivity::class.java)
        val list = c.get()
        waitUntil("cards") { list.recycler_view.childCount == 2 }
        assertEquals("6217000011192222", list.recycler_view.getChildAt(0).tv_card_num.text)
        click(list.tv_Right)
        val a = follow(AddCardActivity::class.java)
        // Each refusal comes at once as a toast, and the calls below follow the order in which the
        // form checks its fields: name, number, valid number, bank, then branch.
        fun refused(msg: String) {
            click(a.tv_add_card)
            assertEquals(msg, toast())
        }
        refused("请输入姓名")
        a.et_card_name.setText("王建国")
        refused("请输入银行卡号码")
        a.et_card_num.setText("6227003811223345")
        // This number differs from the accepted one below only in its last digit.
        refused("银行卡号码错误")
        a.et_card_num.setText("6227003811223344")
        refused("请选择银行卡")
        click(a.tv_card_site)
        // Choosing the entry tv_car_info_js in the bank popup sets the bank that the server
        // records below.
        click(shadowOf(app).latestPopupWindow!!.contentView.findViewById(R.id.tv_car_info_js))
        refused("请填写开户行名称")
        a.et_card_bank_name.setText("成都高新支行")
        click(a.tv_add_card)
        waitToast("成功")
        assertEquals("建设银行", server.driver.acct.cards.last().bank)
        // Resuming the list reloads it, now with the added card as a third row.
        c.pause().resume()
        waitUntil("3 cards") { list.recycler_view.childCount == 3 }
        // Deleting the first row leaves only ids 2 and 3 on the server, and the adapter drops to
        // two items.
        click(list.recycler_view.getChildAt(0).btn_delete)
        waitToast("删除成功")
        assertEquals(listOf(2, 3), server.driver.acct.cards.map { it.id })
        assertEquals(2, list.recycler_view.adapter!!.itemCount)
    }

    @Test
    fun paymentPasswordGuardsCardEdit() {
        click(open(AcountSafeActivity::class.java).tv_money_pwd)
        val p = follow(CommitPwdActivity::class.java)
        p.et_pwd.setText("246810")
        p.et_pwd_again.setText("246810")
        click(p.tv_sure)
        waitToast("设置成功")
        // lowercase() makes the compare independent of the letter case of the stored hex digest.
        assertEquals(md5("246810"), server.driver.payPassword.lowercase())
        val list = open(CardListActivity::class.java)
        waitUntil("cards") { list.recycler_view.childCount == 2 }
        // The change button on the first card asks for the payment password before the card can be
        // edited.
        click(list.recycler_view.getChildAt(0).btn_change)
        val v = follow(VerifyCardPwdActivity::class.java)
        v.et_pwd.setText("111111")
        click(v.tv_sure)
        // 111111 is not the password just set, and the refusal comes after a reply.
        waitToast("密码错误")
        v.et_pwd.setText("246810")
        click(v.tv_sure)
        // The right password opens AddCardActivity for that card with its fields already filled,
        // since only the branch name is set before the add goes through.
        val a = next(AddCardActivity::class.java)
        a.et_card_bank_name.setText("成都天府支行")
        click(a.tv_add_card)
        waitToast("成功")
        // The first card on the server now carries the new branch name.
        assertEquals("成都天府支行", server.driver.acct.cards[0].bankName)
    }
}
