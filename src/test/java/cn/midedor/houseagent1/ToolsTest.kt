/*
 * Robolectric tests of the tools that MainActivity's menu opens with agent 7 signed in: the WeChat
 * list page, the info texts, and the tax and loan calculators. They check the shown values and
 * toasts, the clipboard text, the WeChat launch, and the buttons that lead from one calculator to
 * the other and to the tax notes. fromMenu signs in, opens main, clicks the item and returns the
 * next started activity of the wanted type.
 */
package cn.midedor.houseagent1

import android.app.Activity
import android.view.ViewGroup
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_dai_kuan.*
import kotlinx.android.synthetic.main.activity_tax.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ToolsTest : ServiceTest() {

    private fun <T : Activity> fromMenu(item: Int, type: Class<T>): T {
        signIn("7", "李明")
        shadowOf(start(MainActivity::class.java)).clickMenuItem(item)
        return next(type)
    }

    /**
     * Idles first so a pending snackbar is shown; returns null when the design library's snackbar
     * text view is absent.
     */
    private fun snackbar(activity: Activity): String? {
        idleUntil { true }
        return activity.window.decorView.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()
    }

    @Test
    fun theWeChatListLoadsTheAgentsPage() {
        val page = fromMenu(R.id.menu_wx, WX_ListActivity::class.java)
        // The page address carries the signed-in agent's ID.
        assertEquals("http://www.agency.example/HouseRecommend_wxList.aspx?wx=7", shadowOf(page.findViewById<android.webkit.WebView>(R.id.wx_list_web)).lastLoadedUrl)
    }

    @Test
    fun infoTextsListAndGoToWeChat() {
        val texts = fromMenu(R.id.menu_info, TextActivity::class.java)
        val list = texts.findViewById<ListView>(R.id.viewTextList)
        val rows = rows(list, 3)
        assertEquals("首付比例", rows[1].findViewById<TextView>(R.id.tv_app_mes_title).text.toString())
        assertEquals("王经理--贷款", rows[1].findViewById<TextView>(R.id.tv_app_mes_date).text.toString())
        // Clicking row 1 and confirming the dialog sends that text's title and body, joined by
        // CRLF, to WeChat.
        list.performItemClick(rows[1], 1, 1)
        confirm()
        assertWeChat("首付比例\r\n首套首付30%，二套首付40%")

        offline()
        start(TextActivity::class.java)
        awaitFailures(1)
    }

    @Test
    fun theTaxCalculatorShowsSendsAndLeadsOn() {
        val tax = fromMenu(R.id.menu_tex, TaxActivity::class.java)
        tax.button_tax.performClick()
        assertEquals("请输入正确的成交总价", toast())
        // The price is entered in units of 10,000 yuan: 100 gives 1,000,000, whose 1% is 10000,
        // and adding 80 makes 10080.
        tax.editText2.setText("100")
        tax.button_tax.performClick()
        assertTrue(toast()!!.contains("契税：10000（首套小于90平米 税率1%）\r\n工本费：80\r\n总计：10080元"))
        assertEquals(listOf("10000（税率1%）", "0", "0", "80", "10080"),
            listOf(tax.textView_tax_qs, tax.textView_tax_gs, tax.textView_tax_zz, tax.textView_djf, tax.textView_tax_sum).map { it.text.toString() })
        tax.button_send_wx.performClick()
        assertTrue(clip().endsWith("税费计算：李明  示例地产"))
        assertEquals("com.tencent.mm", started()!!.component!!.packageName)
        tax.button_dkjs.performClick()
        next(DaiKuanActivity::class.java)
        tax.button_tax_info.performClick()
        val notes = next(TaxInfoActivity::class.java).findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView
        val text = (notes.getChildAt(0) as TextView).text.toString()
        assertTrue(text.contains("140平米以上：首套1.5%，二套2%，三套4%") && text.contains("不满二年：5.6%"))
    }

    @Test
    fun taxFunAppliesEachRate() {
        val tax = fromMenu(R.id.menu_tex, TaxActivity::class.java)
        // Calls taxFun directly with a 1,000,000 price and keeps only the total line; the call
        // also refreshes the screen's fields, which are read right after the first case.
        fun sum(size: Int, home: Int, held: Int, loan: Int) =
            tax.taxFun(1000000, loan, size, home, held).lines().first { it.startsWith("总计") }
        // 106160 − 10000 − 56000 − 80 leaves 40000, which is 4% of the price, for the remaining
        // charge.
        assertEquals("总计：106160元", sum(2, 2, 2, 1))
        assertEquals("10000（税率1%）", tax.textView_tax_gs.text.toString())
        assertEquals("56000（税率5.6%）", tax.textView_tax_zz.text.toString())
        // In the cases below, each total less 80 is, in turn, 2.5%, 3%, 1.5%, 3%, 1%, 3% and 2% of
        // the price.
        assertEquals("总计：25080元", sum(2, 0, 1, 0))
        assertEquals("总计：30080元", sum(1, 1, 1, 0))
        assertEquals("总计：15080元", sum(1, 0, 0, 0))
        assertEquals("总计：30080元", sum(1, 2, 0, 0))
        assertEquals("总计：10080元", sum(0, 1, 0, 0))
        assertEquals("总计：30080元", sum(0, 2, 0, 0))
        assertEquals("总计：20080元", sum(2, 1, 0, 0))
    }

    @Test
    fun theLoanCalculatorGivesBothRepaymentsAndShares() {
        val loan = fromMenu(R.id.menu_tex, TaxActivity::class.java).let { it.button_dkjs.performClick(); next(DaiKuanActivity::class.java) }
        loan.et_dk_Num.setText("100")
        loan.rt_dk_year.setText("30")
        loan.button_dk_ok.performClick()
        // 5307.27 is the level monthly payment on 1,000,000 over 360 months at the default rate.
        assertEquals("5307.27", loan.tv_dk_result.text.toString())
        loan.bn_dk_wx.performClick()
        assertTrue(clip().contains("贷款金额：100万元  30年\r\n贷款利率:基准  等额本息\r\n月还款额：\r\n5307.27"))
        assertEquals("com.tencent.mm", started()!!.component!!.packageName)
        loan.button_sfjs.performClick()
        next(TaxActivity::class.java)
    }

    @Test
    fun loanRulesEqualPrincipalDiscountsAndEmptyFields() {
        val loan = fromMenu(R.id.menu_tex, TaxActivity::class.java).let { it.button_dkjs.performClick(); next(DaiKuanActivity::class.java) }
        loan.et_dk_Num.setText("100")
        loan.rt_dk_year.setText("30")
        loan.spinner_hk_type.setSelection(1)
        // With repayment type 1, each line is one month of equal principal, and only the first 12
        // months come back.
        val months = loan.cacualte_dk().trimEnd().lines()
        assertEquals(12, months.size)
        // 1,000,000 / 360 = 2777.78 principal a month. 6861.11 adds 4083.33 interest, which is
        // 4.9%/12 of the whole. By month 12, the balance is 969444.44, whose interest of 3958.56
        // gives 6736.34.
        assertEquals("第1月  6861.11", months[0])
        assertEquals("第12月  6736.34", months[11])
        loan.spinner_hk_type.setSelection(0)
        loan.spinner_hk_discount.setSelection(0)
        assertEquals("4588.70", loan.cacualte_dk())
        loan.et_dk_Num.setText("100.5")
        loan.spinner_hk_discount.setSelection(4)
        // 5333.80 is the unrounded 5307.27 times 1.005, so discount entry 4 prices at the default
        // rate; the same holds for 6861.11 × 1.005 = 6895.42.
        assertEquals("5333.80", loan.cacualte_dk())
        loan.spinner_hk_type.setSelection(1)
        assertEquals("第1月  6895.42", loan.cacualte_dk().lines()[0])

        loan.rt_dk_year.setText("")
        loan.button_dk_ok.performClick()
        // An empty term is refused with no result written, so the share button has nothing to send
        // and starts nothing.
        assertEquals("请输入正确的贷款年限", snackbar(loan))
        assertEquals("", loan.tv_dk_result.text.toString())
        loan.bn_dk_wx.performClick()
        assertNull(started())
    }
}
