/*
 * notifications() reads the title and text of every notification posted through Robolectric's
 * NotificationManager. The tests check the key-loan notifications for agent 7, the toast that
 * agent 8 sees instead, the messages screen whose titles are coloured by kind, and that screen's
 * failure when offline.
 */
package cn.midedor.houseagent1

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.widget.ListView
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The notifications that the app has posted, title to text. */
fun ServiceTest.notifications(): List<Pair<String?, String?>> =
    shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        .map { it.extras.getString(Notification.EXTRA_TITLE) to it.extras.getString(Notification.EXTRA_TEXT) }

class MessagesTest : ServiceTest() {

    @Test
    fun eachLentKeyIsNotifiedOrAllKeysAreBack() {
        signIn("7", "李明")
        start(MainActivity::class.java)
        idleUntil("key notifications") { notifications().size == 2 }
        // The comparison uses a set, so the order in which the two notifications were posted does
        // not matter.
        assertEquals(setOf("钥匙借出情况" to "李明借出K12-天洋城  \r\n", "钥匙借出情况" to "李明借出K15-首尔甜城  \r\n"), notifications().toSet())

        signIn("8", "张红")
        start(MainActivity::class.java)
        // Agent 8 has no keys out, so a single toast is shown in place of notifications.
        awaitToast("所有钥匙都已归还")
    }

    @Test
    fun theMessagesScreenListsTheAgentsMessagesColouredByKind() {
        signIn("7", "李明")
        val main = start(MainActivity::class.java)
        main.button_ames.performClick()
        val screen = next(AppMesActivity::class.java)
        val titles = rows(screen.findViewById<ListView>(R.id.tv_app_mes), 4).map { it.findViewById<TextView>(R.id.tv_app_mes_title) }
        assertEquals(listOf("天洋城3-2-502成单", "福成五期收到新钥匙", "王经理归还钥匙", "李明借出钥匙"), titles.map { it.text.toString() })
        // The title colour follows the message kind: row 0 is blue, rows 1 and 2 are green, and
        // row 3 is red.
        assertEquals(listOf(Color.rgb(10, 60, 170), Color.rgb(30, 140, 10), Color.rgb(30, 140, 10), Color.rgb(170, 20, 10)),
            titles.map { it.currentTextColor })
    }

    @Test
    fun offlineTheMessagesScreenReportsTheFailure() {
        signIn("7", "李明")
        offline()
        start(AppMesActivity::class.java)
        // Starting the screen offline makes one call, which fails.
        awaitFailures(1)
    }
}
