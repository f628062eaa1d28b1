/*
 * Robolectric tests of MainActivity's start. With agent 7 signed in, it shows today's date and
 * weekday, the agent, six tabs and a ten-item menu, with no dialog. A service version other than
 * the app's brings an update dialog, and confirming it opens the download and finishes the screen.
 * An agent the service reports as inactive closes the app. Offline, each failed call is counted
 * and the screen stays open. The phone tool dials the number the service gives for the agent.
 */
package cn.midedor.houseagent1

import android.app.AlertDialog
import android.content.Intent
import android.support.v7.widget.Toolbar
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class StartJobTest : ServiceTest() {

    @Test
    fun mainScreenShowsDateAgentTabsAndMenu() {
        signIn("7", "李明")
        val main = start(MainActivity::class.java)
        rows(tab(main, 0))
        assertTrue(main.textView4.text.matches(Regex("\\d{4}年\\d{2}月\\d{2}日")))
        assertEquals(java.text.SimpleDateFormat("EEEE").format(java.util.Date()), main.textView5.text.toString())
        assertEquals("置业顾问：李明", main.textView_mes.text.toString())
        assertEquals(listOf("推荐出售", "推荐出租", "收藏出售", "收藏出租", "新房项目", "过期房源"),
            (0 until 6).map { main.tabLayout_type.getTabAt(it)!!.text.toString() })
        val menu = main.findViewById<Toolbar>(android.support.v7.appcompat.R.id.action_bar).menu
        assertEquals(10, menu.size())
        assertNull(ShadowAlertDialog.getLatestDialog())
        assertFalse(main.isFinishing)
    }

    @Test
    fun anotherVersionAsksForTheUpdate() {
        // Raising the data file's version from 1039 makes getAppVersion disagree with the app.
        editData { it.replace("version|1039", "version|1040") }
        val main = start(MainActivity::class.java)
        idleUntil("update dialog") { ShadowAlertDialog.getLatestDialog() != null }
        assertEquals("软件更新啦，旧版无法正常工作，马上开始下载吧", shadowOf(ShadowAlertDialog.getLatestDialog() as AlertDialog).title)
        confirm()
        assertView("http://203.0.113.10/SoftUpdate/houseAgent.apk")
        assertTrue(main.isFinishing)
    }

    @Test
    fun anInactiveAgentClosesTheApp() {
        // The service answers checkUserActive with "wrong" for an agent whose active field is not
        // "1", and agent 9 is expected to be such an agent.
        signIn("9", "赵强")
        val main = start(MainActivity::class.java)
        idleUntil("close") { main.isFinishing }
    }

    @Test
    fun offlineTheStartReportsEachFailedCallAndStaysOpen() {
        signIn("7", "李明")
        offline()
        val main = start(MainActivity::class.java)
        awaitFailures(4) // checkUserActive, getAppVersion, tabs 0 and 1
        shadowOf(main).clickMenuItem(R.id.menu_phone)
        // The phone tool's own service call makes the fifth failure.
        awaitFailures(5)
        assertFalse(main.isFinishing)
        assertNull(ShadowAlertDialog.getLatestDialog())
    }

    @Test
    fun phoneToolDialsTheAgentsNumberAndNothingFor086() {
        signIn("7", "李明")
        val main = start(MainActivity::class.java)
        shadowOf(main).clickMenuItem(R.id.menu_phone)
        var dial: Intent? = null
        idleUntil("dialer") { started()?.also { dial = it } != null }
        assertEquals(Intent.ACTION_DIAL, dial!!.action)
        assertEquals("tel:13900000007", dial!!.dataString)

        signIn("8", "张红")
        val other = start(MainActivity::class.java)
        shadowOf(other).clickMenuItem(R.id.menu_phone)
        // The sleep and idle pass let a late answer arrive, so the null check below is not just
        // winning a race.
        Thread.sleep(500)
        idleUntil { true }
        assertNull(started())
    }
}
