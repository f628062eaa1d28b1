/*
 * Tests the listing search that MainActivity's button3 opens for agent 7. A search button in
 * HouseSelectActivity starts HouseInfoActivity with the query in the "HouseType" extra. The test
 * takes that screen with next() and reads its rows. Other buttons open the recommended list, the
 * favourites list or a page shown by a view intent. The listing screen's own switch, row taps and
 * icons are tested last, including the estate name that it returns to MainActivity's tab 5.
 */
package cn.midedor.houseagent1

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchTest : ServiceTest() {

    private fun searchScreen(): HouseSelectActivity {
        signIn("7", "李明")
        start(MainActivity::class.java).button3.performClick()
        return next(HouseSelectActivity::class.java)
    }

    /**
     * Waits for at least count rows of the listing list and returns their estate names.
     */
    private fun names(screen: HouseInfoActivity, count: Int) =
        rows(screen.findViewById(R.id.tv_houseList), count).map { it.findViewById<TextView>(R.id.tvitem_name).text.toString() }

    private fun HouseSelectActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun searchFindsListingsAndOpensRecommendedFavouritesAndMyPage() {
        val select = searchScreen()
        select.findViewById<EditText>(R.id.ethf_Name).setText("天洋")
        select.click(R.id.button_hf)
        val found = next(HouseInfoActivity::class.java)
        // Rows for listings with keys carry a suffix after the estate name.
        assertEquals(listOf("天洋城（钥匙）"), names(found, 1))
        select.click(R.id.button_ch_tj)
        assertEquals(listOf("天洋城（钥匙）", "福成五期"), names(next(HouseInfoActivity::class.java), 2))
        select.click(R.id.button_ch_sc)
        assertEquals(listOf("福成五期", "燕顺路小区"), names(next(HouseInfoActivity::class.java), 2))
        select.click(R.id.button_ch_pos)
        // This button starts the view intent directly, with no confirm dialog.
        assertView("http://www.agency.example/WebHousePictureById.aspx?posPic=7")
    }

    @Test
    fun theQueryCarriesEveryFilterInItsPlace() {
        val select = searchScreen()
        val spinners = listOf(R.id.spinner_tradeType to 1, R.id.spinner_houseKind to 2, R.id.spinner_houseSize to 2, R.id.spinner_houseZX to 4)
        spinners.forEach { (id, position) -> select.findViewById<Spinner>(id).setSelection(position) }
        // Only houseZXs, the last of the four selections, is waited on.
        idleUntil("selections") { select.houseZXs == 4 }
        select.findViewById<Switch>(R.id.switch2).isChecked = true
        // Checking switch2 changes its label.
        assertEquals("所有房源", select.findViewById<Switch>(R.id.switch2).text.toString())
        select.findViewById<EditText>(R.id.editText_building).setText("A")
        select.findViewById<EditText>(R.id.editText_unit).setText("1")
        select.click(R.id.button_hf)
        val found = next(HouseInfoActivity::class.java)
        // The whole query string is compared, so adding, dropping or reordering any filter field
        // fails the test even if the list of results stays the same.
        assertEquals("3~#2#2#0#2#0#4##A#1##0", found.intent.getStringExtra("HouseType"))
        assertEquals(listOf("东贸国际（钥匙）"), names(found, 1))
    }

    @Test
    fun offlineTheListingListReportsTheFailure() {
        signIn("7", "李明")
        offline()
        // Started with a fixed query, the screen makes exactly one call, which fails.
        start(HouseInfoActivity::class.java, Intent().putExtra("HouseType", "1~empty"))
        awaitFailures(1)
    }

    @Test
    fun theListingListSwitchesShowsFollowUpsAndOwnerAndReturnsAnEstate() {
        val select = searchScreen()
        select.click(R.id.button_ch_tj)
        val list = next(HouseInfoActivity::class.java)
        val switch = list.findViewById<Switch>(R.id.switch1)
        // The switch's label names the recommended sale list that this screen opens in.
        assertEquals("推荐出售房源  ", switch.text.toString())
        val listView = list.findViewById<ListView>(R.id.tv_houseList)
        val row = rows(listView, 2)[0]
        listView.performItemClick(row, 0, 0)
        confirm()
        // Confirming the row tap loads that listing's follow-ups into tv_follow.
        idleUntil("follow-ups") { list.findViewById<TextView>(R.id.tv_follow).text.isNotEmpty() }
        assertTrue(list.findViewById<TextView>(R.id.tv_follow).text.startsWith("2026-11-20 王经理 带看"))
        row.findViewById<View>(R.id.iv_itme_house_info).performClick()
        confirm()
        idleUntil("owner details") { started()?.component?.className == detailActivity::class.java.name }
        assertPages(row, R.id.iv_item_position to "http://www.agency.example/HousePictureRoot/小区楼分布图/天洋城.jpeg",
            R.id.iv_item_camera to "http://www.agency.example/WebHousePictureById.aspx?1001=7",
            R.id.iv_item_lianjia to "https://lf.lianjia.com/ershoufang/rs燕郊天洋城/", R.id.iv_item_beike to "https://lf.ke.com/ershoufang/rs燕郊天洋城/")
        row.findViewById<View>(R.id.iv_item_wx_share).performClick()
        confirm()
        assertWeChat("http://www.agency.example/HouseRecommend.aspx?1001=7")

        row.findViewById<View>(R.id.tvitem_name).performClick()
        confirm()
        assertEquals("天洋城", prefs("zoneName"))
        // Confirming the tap on the name stores the estate as zoneName and finishes the listing
        // screen, and MainActivity's tab 5 then lists that estate.
        assertTrue(list.isFinishing)
        assertEquals(listOf("天洋城", "天洋城"), rows(tab(start(MainActivity::class.java), 5), 2).map { it.findViewById<TextView>(R.id.tvitem_name).text.toString() })

        switch.isChecked = false
        assertEquals("推荐出租房源  ", switch.text.toString())
        // Unchecking the switch reloads the list with rentals, whose first row shows a monthly
        // price.
        idleUntil("rentals") { listView.adapter.getView(0, null, listView).findViewById<TextView>(R.id.tvitem_price).text == "2600/月" }
    }
}
