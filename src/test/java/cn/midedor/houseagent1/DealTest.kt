/*
 * Tests the deal, customer-service and fee screens against the HouseService that ServiceTest
 * starts fresh for each test, driving activities with Robolectric and reading the row views their
 * adapters build. A screen opened by a menu tap is taken with next(). A screen started for a
 * result is built by hand from the recorded intent, and its result is then handed back with
 * receiveResult so the caller reacts as it would on a device. editData restarts the service with
 * changed data, so every edit is made before the screen that must see it is started. awaitFailures
 * counts every toast shown so far in a test, so each expected count assumes that each earlier step
 * produced exactly one failure toast.
 */
package cn.midedor.houseagent1

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_make_time.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DealTest : ServiceTest() {

    /**
     * The agent is written to prefs "config" before the start, because MainActivity reads who is
     * signed in while it is being created.
     */
    private fun mainOf(agent: String, name: String): MainActivity {
        signIn(agent, name)
        return start(MainActivity::class.java)
    }

    /**
     * Builds the list of texts by looking up one TextView per row by id, so every row's layout
     * must contain that id or the lookup throws.
     */
    private fun texts(rows: List<View>, id: Int) = rows.map { it.findViewById<TextView>(id).text.toString() }

    /**
     * Calls the list's long-click listener directly with a row view built fresh from the adapter,
     * so only the position ties the press to a row and no layout pass is needed.
     */
    private fun longPress(list: ListView, position: Int) =
        list.onItemLongClickListener.onItemLongClick(list, list.adapter.getView(position, null, list), position, 0)

    /** The deal picker that [from] started for a result: picks the deal at [position] and hands it back. */
    private fun pickDeal(from: Activity, position: Int) {
        // Takes the most recent start-for-result that from recorded, so this must run right after
        // the tap that opened the picker and before anything else is started.
        val request = shadowOf(from).nextStartedActivityForResult
        // The picker must have been opened in mode "6"; any other WorkType fails here before any
        // row is pressed.
        assertEquals("6", request.intent.getStringExtra("WorkType"))
        val picker = Robolectric.buildActivity(MakeListActivity::class.java, request.intent).setup().get()
        val list = picker.findViewById<ListView>(R.id.lv_ajzyList)
        // Rows arrive asynchronously through the main looper, so the press waits until at least
        // four are present.
        rows(list, 4)
        longPress(list, position)
        // In picker mode a long press finishes the picker, and its result code and intent are then
        // delivered to from.
        assertTrue(picker.isFinishing)
        shadowOf(from).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun dealListsShowDealsRentalsAndCustomerServiceProgress() {
        val main = mainOf("7", "李明")
        shadowOf(main).clickMenuItem(R.id.menu_list)
        val deals = rows(next(MakeListActivity::class.java).findViewById(R.id.lv_ajzyList), 4)
        assertEquals("2026-12-16 天洋城3-2502 贷款买卖", texts(deals, R.id.tvmk_title)[0])
        assertEquals(listOf("李明", "张红", "李明", "李明"), texts(deals, R.id.tvmk_persion))
        shadowOf(main).clickMenuItem(R.id.menu_rent)
        val rentals = rows(next(MakeListActivity::class.java).findViewById(R.id.lv_ajzyList))
        // The rental title ends with today's date plus twelve days, so the expected text is
        // computed from LocalDate.now() and not written out.
        assertEquals(listOf("东贸国际A-1808 租期至" + java.time.LocalDate.now().plusDays(12)), texts(rentals, R.id.tvmk_title))

        // Agent 1 is used because only that department may open the customer-service list.
        shadowOf(mainOf("1", "王经理")).clickMenuItem(R.id.menu_custem)
        val customer = next(MakeListActivity::class.java)
        val list = customer.findViewById<ListView>(R.id.lv_ajzyList)
        val rows = rows(list, 5)
        assertEquals("面积：89平米   成交总价：118万", texts(rows, R.id.tv_kf_size_price)[0])
        // Row 1's background is set to light grey by the adapter; only that row's colour is
        // checked.
        assertEquals(Color.LTGRAY, (rows[1].findViewById<View>(R.id.linearLayout_tv_kf).background as ColorDrawable).color)
        longPress(list, 0)
        // The negative button does not open the add screen; instead the deal's progress is loaded
        // into tv_kf_maketime as records of time, agent, kind and memo, each followed by a blank
        // line.
        confirm(AlertDialog.BUTTON_NEGATIVE)
        val progress = customer.findViewById<TextView>(R.id.tv_kf_maketime)
        idleUntil("progress") { progress.text.isNotEmpty() }
        assertEquals("2026-12-16 10:00:00\n李明\n签约\n买卖双方签约\n\n2026-12-17 09:30:00\n王经理\n网签\n网签已完成\n\n", progress.text.toString())

        longPress(list, 0)
        // The positive button answers the same long press by opening MakeTimeActivity, filled with
        // deal 501's number, kind, address and parties.
        confirm()
        val add = next(MakeTimeActivity::class.java)
        assertEquals(listOf("501", "贷款买卖", "天洋城", "房主：刘女士  买方：马先生  销售：李明"), listOf(add.mt_kf_ddid, add.mt_kf_tradetype, add.mt_kf_address, add.mt_kf_name).map { it.text.toString() })
        // The progress types load asynchronously, so a selection made before all six entries
        // arrive would not take effect.
        idleUntil("progress types") { add.spinner_kf_mt.adapter?.count == 6 }
        add.spinner_kf_mt.setSelection(3)
        // mt_pos is set by the spinner's selection callback, which runs only once the looper is
        // idled.
        idleUntil { add.mt_pos == 3 }
        add.editText_mt_memo.setText("过户完成")
        add.bn_mt_kf_ok.performClick()
        awaitToast("添加业务记录成功")
        assertTrue(add.isFinishing)
        val records = service.answer("GetItemTimeskf", mapOf("ddID" to "501"))
        // The service is asked directly, so the check proves the record was saved: the answer
        // begins with the count 3 and ends with the new record.
        assertTrue(records.startsWith("3^") && records.endsWith("~王经理~过户~过户完成"))
    }

    @Test
    fun offlineDealsProgressAndFeesReportEachFailure() {
        val customer = start(MakeListActivity::class.java, Intent().putExtra("WorkType", "2"))
        val list = customer.findViewById<ListView>(R.id.lv_ajzyList)
        // The list is loaded while online, so a row exists to press once the service is gone.
        rows(list, 5)
        offline()
        longPress(list, 0)
        confirm(AlertDialog.BUTTON_NEGATIVE)
        awaitFailures(1)
        start(MakeListActivity::class.java, Intent().putExtra("WorkType", "1"))
        awaitFailures(2)
        // kfStr carries the deal's fields joined by '#'; starting the screen with it alone still
        // makes one type request, which fails.
        val add = start(MakeTimeActivity::class.java, Intent().putExtra("kfStr", "501#贷款买卖#天洋城#房主：刘女士"))
        awaitFailures(3)
        add.bn_mt_kf_ok.performClick()
        awaitFailures(4)
        // A failed save leaves the add screen open.
        assertFalse(add.isFinishing)
        start(FeeActivity::class.java)
        awaitFailures(5)
    }

    @Test
    fun customerServiceDealsAreForTheDepartmentOnly() {
        // With no agent in prefs, the menu tap is refused with a toast instead of opening a
        // screen.
        shadowOf(start(MainActivity::class.java)).clickMenuItem(R.id.menu_custem)
        assertEquals("此功能需要登录后，确认全职销售身份才能使用", toast())
        shadowOf(mainOf("7", "李明")).clickMenuItem(R.id.menu_custem)
        assertEquals("此功能只有客服部才能使用", toast())
        signIn("8", "张红")
        // The edit moves agent 8 from department 3 to 17 in the service's data, and restarts the
        // service before MainActivity is started.
        editData { it.replace("agent|8|张红|8888|3|", "agent|8|张红|8888|17|") }
        val clerk = start(MainActivity::class.java)
        // userDeptID arrives asynchronously, and tapping before it is set would still be refused.
        idleUntil("department") { clerk.userDeptID == "17" }
        shadowOf(clerk).clickMenuItem(R.id.menu_custem)
        // Mode "2" is the customer-service list, the same mode that
        // offlineDealsProgressAndFeesReportEachFailure starts directly.
        assertEquals("2", next(MakeListActivity::class.java).intent.getStringExtra("WorkType"))
    }

    @Test
    fun feesListShowDealsAndTieAFeeToADeal() {
        // The fee record's last field, its deal, is set to 509, a number the deal lookup will not
        // find.
        editData { it.replace("福成五期服务费|1|5000|2|0|2026-11-08|1|0", "福成五期服务费|1|5000|2|0|2026-11-08|1|509") }
        shadowOf(mainOf("1", "王经理")).clickMenuItem(R.id.menu_fee)
        val fees = next(FeeActivity::class.java)
        val list = fees.findViewById<ListView>(R.id.listview_fee_list)
        val rows = rows(list, 3)
        assertEquals(listOf("3", "其他", "120", "现金  张红", "复印资料", "王经理", "0"), listOf(R.id.textView144_fee_id, R.id.textView137_fee_type,
            R.id.textView138_fee_money, R.id.textView140_fee_type_name, R.id.textView141_fee_memo, R.id.textView143_fee_op, R.id.textView142_fee_ddid)
            .map { rows[0].findViewById<TextView>(it).text.toString() })
        assertEquals(Color.rgb(170, 20, 10), rows[0].findViewById<TextView>(R.id.textView138_fee_money).currentTextColor)
        val info = fees.findViewById<TextView>(R.id.textView125_make_info)
        list.performItemClick(rows[1], 1, 1) // its deal, 509, is no longer known
        // For an unknown deal nothing changes on screen, so there is no condition to wait for; the
        // test sleeps so the app's thread can answer, idles once, and then expects the info to be
        // empty.
        Thread.sleep(500)
        idleUntil { true }
        assertEquals("", info.text.toString())
        list.performItemClick(rows[2], 2, 2)
        idleUntil("deal") { info.text.isNotEmpty() }
        // Row 2's deal is shown in four lines: address, then kind, price and area, then
        // performance and parties, then date.
        assertEquals("天洋城3-2502\n贷款买卖  118万 面积:89\n业绩：23600  刘女士  马先生\n2026-12-16", info.text.toString())

        longPress(list, 0)
        pickDeal(fees, 1)
        // Picking picker row 1 ties fee 0 to deal 503, and the reloaded list shows that deal
        // number in row 0.
        idleUntil("fee tied to the deal") { list.adapter.getView(0, null, list).findViewById<TextView>(R.id.textView142_fee_ddid).text == "503" }
    }

    @Test
    fun aNewFeeNeedsAnAmountAndJoinsTheList() {
        shadowOf(mainOf("7", "李明")).clickMenuItem(R.id.menu_fee)
        val fees = next(FeeActivity::class.java)
        val list = fees.findViewById<ListView>(R.id.listview_fee_list)
        rows(list, 3)
        fees.findViewById<Button>(R.id.button_fee_add1).performClick()
        val request = shadowOf(fees).nextStartedActivityForResult
        val add = Robolectric.buildActivity(FeeAddActivity::class.java, request.intent).setup().get()
        val user = add.findViewById<Spinner>(R.id.spinner2_fee_user)
        // Both spinners fill asynchronously, and a confirm made before each has three entries
        // would find no selection.
        idleUntil("lists") { add.findViewById<Spinner>(R.id.spinner4_fee_payType).adapter?.count == 3 && user.adapter?.count == 3 }
        add.findViewById<Button>(R.id.button6_fee_add_confim).performClick()
        // Confirming with no amount is refused by a toast before any call is made.
        assertEquals("请输入正确的金额", toast())

        add.findViewById<Button>(R.id.button4_fee_ddid).performClick()
        pickDeal(add, 0)
        // Picking picker row 0 writes its deal number, 501, into editText5_mID.
        assertEquals("501", add.findViewById<EditText>(R.id.editText5_mID).text.toString())
        user.setSelection(1)
        add.findViewById<EditText>(R.id.editText4_fee_num).setText("3000")
        add.findViewById<EditText>(R.id.editText6_fee_memo).setText("定金")
        // Signed in as agent "0" with no name, the save is refused; the test restores the real
        // agent before trying again.
        signIn("0", "")
        add.findViewById<Button>(R.id.button6_fee_add_confim).performClick()
        awaitToast("添加收费记录失败")
        assertFalse(add.isFinishing)
        signIn("7", "李明")
        add.findViewById<Button>(R.id.button6_fee_add_confim).performClick()
        awaitToast("添加收费记录成功")
        assertTrue(add.isFinishing)
        shadowOf(fees).receiveResult(request.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        // After the result is handed back, the list reloads to four rows with the new fee, number
        // 4, in row 0.
        idleUntil("new fee") { list.adapter.count == 4 }
        assertEquals(listOf("4", "佣金", "3000", "现金  李明", "定金", "李明", "501"), listOf(R.id.textView144_fee_id, R.id.textView137_fee_type,
            R.id.textView138_fee_money, R.id.textView140_fee_type_name, R.id.textView141_fee_memo, R.id.textView143_fee_op, R.id.textView142_fee_ddid)
            .map { list.adapter.getView(0, null, list).findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun theCustomerFilterKeepsTheChosenKindAndState() {
        shadowOf(mainOf("7", "李明")).clickMenuItem(R.id.menu_customer)
        val filter = next(CustomActivity::class.java)
        filter.findViewById<Spinner>(R.id.spinner_custem_type).setSelection(2)
        filter.findViewById<Spinner>(R.id.spinner_custom_state).setSelection(5)
        // The selection callbacks store the chosen positions in custemKind and custemState, so
        // positions 2 and 5 must read back unchanged.
        idleUntil("selections") { filter.custemKind == 2 && filter.custemState == 5 }
    }
}
