/*
 * Checks MainActivity's message poll: once the key notifications are posted, the service is taken
 * offline so that the first poll fails. editData with an unchanged text then brings the service
 * back, and the retry turns the two messages into notifications. The service's empty answer shows
 * they are handed out once, and destroying the screen must end clockThread1 within five seconds.
 */
package cn.midedor.houseagent1

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Alone in its class: the poll asks a minute after the start, and a minute after a failed poll. */
class MessagePollTest : ServiceTest() {

    @Test
    fun newMessagesBecomeNotificationsOnceAfterAFailedPollAndThePollEndsWithTheScreen() {
        signIn("7", "李明")
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil("key notifications") { notifications().size == 2 }
        offline()
        val firstPoll = System.currentTimeMillis() + 65000
        idleUntil("the first poll", 70000) { System.currentTimeMillis() > firstPoll }
        // The edit returns the data unchanged, so this only restarts the service, online again and
        // with its original data.
        editData { it }
        idleUntil("message notifications", 90000) { notifications().size == 4 }
        assertTrue(notifications().containsAll(listOf("福成五期收到新钥匙" to "福成五期12-1-1502钥匙已入库", "天洋城3-2-502成单" to "恭喜迎宾路店成交一套")))
        assertEquals("~~~", service.answer("GetAppMesList", mapOf("uID" to "7")))
        screen.destroy()
        screen.get().clockThread1.join(5000)
        assertFalse(screen.get().clockThread1.isAlive)
    }
}
