/*
 * Tests the tabs of MainActivity's view pager for agent 7 and, in two tests, agent 8. Tabs 0 to 3
 * hold listing lists, tab 4 holds projects, and tab 5 holds the lapsed listings of an estate,
 * picked by tapping an estate name. Each row control opens a confirm dialog. Once it is confirmed,
 * the test checks what follows: a view intent, a text placed on the clipboard followed by a WeChat
 * launch, a toast of follow-ups, or the owner detail screen. tab() selects a page and waits for
 * its fragment's view, so rows are read only once that page exists.
 */
package cn.midedor.houseagent1

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_detail.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ListingTabsTest : ServiceTest() {

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * Selects page, waits for at least count rows and returns the estate name of every row.
     */
    private fun names(main: MainActivity, page: Int, count: Int) = rows(tab(main, page), count).map { text(it, R.id.tvitem_name) }

    private fun mainOf(agent: String, name: String): MainActivity {
        signIn(agent, name)
        return start(MainActivity::class.java)
    }

    @Test
    fun tabsZeroToThreeListRecommendedAndFavouriteListings() {
        val main = mainOf("7", "李明")
        val sale = rows(tab(main, 0), 2)
        assertEquals(listOf("天洋城", "福成五期"), sale.map { text(it, R.id.tvitem_name) })
        assertEquals("89平米 120万", text(sale[0], R.id.tvitem_price))
        assertEquals("2室1厅1卫  5层", text(sale[0], R.id.tvitem_room))
        // The row's time label shows the date of the last follow-up.
        assertEquals("最后跟进:  2026-11-20", text(sale[0], R.id.tvitem_time))
        val rent = rows(tab(main, 1), 2)
        assertEquals("2600/月", text(rent[0], R.id.tvitem_price))
        assertEquals(listOf("东贸国际", "首尔甜城"), rent.map { text(it, R.id.tvitem_name) })
        assertEquals(listOf("福成五期", "燕顺路小区"), names(main, 2, 2))
        assertEquals(listOf("首尔甜城"), names(main, 3, 1))
    }

    @Test
    fun tabFourListsProjectsThatOpenAndShare() {
        val main = mainOf("7", "李明")
        val projects = rows(tab(main, 4), 3)
        assertEquals("潮白河孔雀城", text(projects[0], R.id.project_item_spname))
        assertEquals("在售", text(projects[0], R.id.project_item_phstatic))
        assertEquals("停售", text(projects[2], R.id.project_item_phstatic))
        assertEquals("约180万元", text(projects[0], R.id.project_item_phzprice))
        // The view and share controls of a project row each open a confirm dialog before any
        // intent is started.
        projects[0].findViewById<View>(R.id.project_item_view).performClick()
        confirm()
        assertView("http://www.houseagent.example/lf.aspx?kqc=7&89")
        projects[1].findViewById<View>(R.id.project_item_wx).performClick()
        confirm()
        assertWeChat("http://www.houseagent.example/lf.aspx?yjhc=7&110")
    }

    @Test
    fun anEstateTapListsItsLapsedListingsInTabFive() {
        val main = mainOf("7", "李明")
        rows(tab(main, 0), 2)[0].findViewById<View>(R.id.tvitem_name).performClick()
        confirm()
        // Confirming the tap on the name stores the estate in prefs "config" as zoneName, and tab
        // 5 loads the lapsed listings of that estate.
        assertEquals("天洋城", prefs("zoneName"))
        val lapsed = rows(tab(main, 5), 2)
        assertEquals(listOf("天洋城", "天洋城"), lapsed.map { text(it, R.id.tvitem_name) })
        // The second lapsed listing has a price of zero, and it is still shown with the unit.
        assertEquals(listOf("102平米 150万", "60平米 0万"), lapsed.map { text(it, R.id.tvitem_price) })
        // The time of a lapsed row is shown in red.
        assertEquals(Color.RED, lapsed[0].findViewById<TextView>(R.id.tvitem_time).currentTextColor)
    }

    @Test
    fun rowActionsOpenPagesShareAndShowFollowUpsAndOwner() {
        val main = mainOf("7", "李明")
        val row = rows(tab(main, 0), 2)[0]
        fun tap(id: Int) { row.findViewById<View>(id).performClick(); confirm() }
        assertPages(row, R.id.iv_item_position to "http://www.houseagent.example/HousePictureRoot/小区楼分布图/天洋城.jpeg",
            R.id.iv_item_camera to "http://www.houseagent.example/WebHousePictureById.aspx?1001=7",
            R.id.iv_item_lianjia to "https://lf.lianjia.com/ershoufang/rs燕郊天洋城/", R.id.iv_item_beike to "https://lf.ke.com/ershoufang/rs燕郊天洋城/")
        tap(R.id.iv_item_wx_share)
        assertWeChat("http://www.houseagent.example/HouseRecommend.aspx?1001=7")
        tap(R.id.iv_item_follow)
        // The follow-ups come back as one toast, one line per follow-up, the newest first.
        awaitToast("2026-11-20 王经理 带看：带客户看房，客户满意采光\n2026-11-02 李明 电话回访：业主电话回访，价格可谈")
        tap(R.id.iv_itme_house_info)
        var detail: Intent? = null
        // started() removes the intent from Robolectric's queue, so the loop keeps the intent it
        // finds instead of asking a second time.
        idleUntil("owner details") { started()?.also { detail = it } != null }
        assertEquals(detailActivity::class.java.name, detail!!.component!!.className)
        // Afterwards the service gives agent 7 two unfinished follow-ups against a limit of two,
        // one more than the follow-up screen's header shows for the same data.
        assertEquals("2^2", service.answer("GetUserUnfinishFollowNum", mapOf("uID" to "7")))
    }

    @Test
    fun ownerDetailsShowEveryFieldAndDialTheOwner() {
        val main = mainOf("7", "李明")
        rows(tab(main, 0), 2)[1].findViewById<View>(R.id.iv_itme_house_info).performClick()
        confirm()
        // peekNextStartedActivity leaves the intent in the queue, so next() can still take it.
        idleUntil("owner details") { shadowOf(main).peekNextStartedActivity() != null }
        val detail = next(detailActivity::class.java)
        assertEquals(listOf("福成五期", "燕郊福成路6号", "12层 共26层", "3室2厅2卫", "看房提前一天约", "125平米", "210万", "16800", "0", "出售", "福成店王经理", "2026-10-15", "陈先生"),
            listOf(detail.tvd_name, detail.tvd_address, detail.tvd_floor, detail.tvd_type, detail.tvd_memo, detail.tvd_size, detail.tvd_salePriceAll,
                detail.tvd_sailPrice, detail.tvd_rentPrice, detail.tvd_tradType, detail.tvd_belong, detail.tvd_followDate, detail.tvd_owner).map { it.text.toString() })
        detail.button_tel.performClick()
        val dial = started()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13811110003", dial.dataString)
        detail.button_tel1.performClick()
        // The second owner number is empty, so the tap shows a toast instead of dialing.
        assertEquals("此电话为空", toast())
    }

    @Test
    fun tooManyUnfinishedFollowUpsRefuseOwnerDetails() {
        val main = mainOf("8", "张红")
        rows(tab(main, 0), 2)[1].findViewById<View>(R.id.iv_itme_house_info).performClick()
        confirm()
        // Agent 8 is already at the unfinished limit, so the details are refused with a toast and
        // no activity is started.
        awaitToast("未完成跟进超限，请在电脑端完善未完成跟进，才能继续查询房源详情")
        assertEquals(null, started())
    }
}
