/*
 * Tests the follow-up screen that MainActivity's follow button opens for agent 7, its checkbox
 * that filters for unfinished follow-ups, and NewFollowActivity, which completes one of them.
 * Changing the checkbox reloads the list from the service, so each test waits on the adapter's
 * count before reading rows. NewFollowActivity is started for a result and is built from the
 * recorded intent. Handing its result back to the follow-up screen makes that screen reload its
 * list. When offline, each screen's start makes a fixed number of failing calls, which the failure
 * counts rely on.
 */
package cn.midedor.houseagent1

import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FollowTest : ServiceTest() {

    private fun followScreen(): FollowActivity {
        signIn("7", "李明")
        start(MainActivity::class.java).button_follow.performClick()
        return next(FollowActivity::class.java)
    }

    private fun FollowActivity.list() = findViewById<ListView>(R.id.lv_follow)

    /**
     * Builds the row view afresh from the current adapter on each call, so it always reads the
     * list as it is now and not as it was at an earlier reload.
     */
    private fun text(screen: FollowActivity, position: Int, id: Int) =
        screen.list().adapter.getView(position, null, screen.list()).findViewById<TextView>(id).text.toString()

    @Test
    fun followUpsShowCountsFinishedAndUnfinished() {
        val screen = followScreen()
        idleUntil("count") { screen.findViewById<TextView>(R.id.textView15).text.isNotEmpty() }
        // The header shows one unfinished follow-up and a limit of two; after the completion
        // below, the service answers "0^2".
        assertEquals("未完成跟进： 1  跟进上限：2", screen.findViewById<TextView>(R.id.textView15).text.toString())
        assertEquals(listOf("天洋城", "福成五期"), rows(screen.list(), 2).map { it.findViewById<TextView>(R.id.twf_name).text.toString() })
        assertEquals("电话回访  出售", text(screen, 0, R.id.twf_type))
        assertEquals("燕郊迎宾路88号", text(screen, 0, R.id.twf_address))
        // Checking the box reloads the list with only the one unfinished follow-up, an estate that
        // does not appear in the full list.
        screen.findViewById<CheckBox>(R.id.checkBox_unfollow).isChecked = true
        idleUntil("unfinished") { screen.list().adapter.count == 1 }
        assertEquals("燕顺路小区", text(screen, 0, R.id.twf_name))
        assertEquals("燕郊燕顺路12号23-101", text(screen, 0, R.id.twf_address))
    }

    @Test
    fun aNewFollowUpCompletesTheUnfinishedOne() {
        val screen = followScreen()
        screen.findViewById<CheckBox>(R.id.checkBox_unfollow).isChecked = true
        // The wait covers both the filtered list and unFollowFlage "1", so the long press that
        // follows acts in unfinished mode.
        idleUntil("unfinished") { screen.list().adapter?.count == 1 && screen.unFollowFlage == "1" }
        // The row view is passed as null, so the listener can rely only on the position to find
        // the listing.
        screen.list().onItemLongClickListener.onItemLongClick(screen.list(), null, 0, 0)
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals("1003", request.intent.getStringExtra("HouseID"))
        val follow = Robolectric.buildActivity(NewFollowActivity::class.java, request.intent).setup().get()
        val types = follow.findViewById<Spinner>(R.id.spinner_followType)
        idleUntil("follow-up types") { types.adapter?.count == 4 }
        assertEquals("李明", follow.findViewById<TextView>(R.id.textView40).text.toString())
        types.setSelection(2)
        // ftPos is one more than the selected position, as a string: position 2 gives "3".
        idleUntil("type") { follow.ftPos == "3" }
        follow.findViewById<Button>(R.id.button_update_follow).performClick()
        // Empty content is refused before any call is made.
        assertEquals("请输入跟进内容", toast())

        follow.findViewById<EditText>(R.id.etf_followContent).setText("业主同意降价")
        follow.findViewById<Button>(R.id.button_update_follow).performClick()
        awaitToast("补写跟进成功")
        assertTrue(follow.isFinishing)
        // The unfinished count has dropped from 1 to 0, and the limit is still 2.
        assertEquals("0^2", service.answer("GetUserUnfinishFollowNum", mapOf("uID" to "7")))
        shadowOf(screen).receiveResult(request.intent, shadowOf(follow).resultCode, shadowOf(follow).resultIntent)
        // The reloaded list has three rows, with the new follow-up's content and type in row 0.
        idleUntil("refreshed list") { screen.list().adapter.count == 3 }
        assertEquals("业主同意降价", text(screen, 0, R.id.twf_content))
        assertEquals("面谈  出售", text(screen, 0, R.id.twf_type))
    }

    @Test
    fun offlineFollowUpsReportEachFailure() {
        signIn("7", "李明")
        offline()
        start(FollowActivity::class.java)
        // Starting the screen offline makes two calls and both fail, so two toasts are expected.
        awaitFailures(2)
        val follow = start(NewFollowActivity::class.java, Intent().putExtra("HouseID", "1003"))
        // The new follow-up screen's type request makes the third failure.
        awaitFailures(3)
        follow.findViewById<EditText>(R.id.etf_followContent).setText("业主同意降价")
        follow.findViewById<Button>(R.id.button_update_follow).performClick()
        awaitFailures(4)
        // A failed save leaves the screen open.
        assertFalse(follow.isFinishing)
    }
}
