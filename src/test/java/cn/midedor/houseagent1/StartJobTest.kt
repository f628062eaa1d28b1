package cn.midedor.houseagent1

import android.app.AlertDialog
import android.support.v7.widget.Toolbar
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

class StartJobTest : ServiceTest() {

    @Test
    fun mainScreenShowsDateAgentTabsAndMenu() {
        signIn("7", "李明")
        val main = start(MainActivity::class.java)
        idleUntil("version answer") { main.tabLayout_type.tabCount == 6 }
        assertTrue(main.textView4.text.matches(Regex("\\d{4}年\\d{2}月\\d{2}日")))
        assertTrue(main.textView5.text.isNotEmpty())
        assertEquals("置业顾问：李明", main.textView_mes.text.toString())
        assertEquals(listOf("推荐出售", "推荐出租", "收藏出售", "收藏出租", "新房项目", "过期房源"),
            (0 until 6).map { main.tabLayout_type.getTabAt(it)!!.text.toString() })
        val menu = main.findViewById<Toolbar>(android.support.v7.appcompat.R.id.action_bar).menu
        assertEquals(10, menu.size())
        Thread.sleep(300)
        idleUntil { true }
        assertNull(ShadowAlertDialog.getLatestDialog())
        assertTrue(!main.isFinishing)
    }
}
