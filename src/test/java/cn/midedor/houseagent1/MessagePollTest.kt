package cn.midedor.houseagent1

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Alone in its class: the poll asks a minute after the start. */
class MessagePollTest : ServiceTest() {

    @Test
    fun newMessagesBecomeNotificationsOnce() {
        signIn("7", "李明")
        start(MainActivity::class.java)
        idleUntil("message notifications", 90000) { notifications().size == 4 }
        assertTrue(notifications().containsAll(listOf("福成五期收到新钥匙" to "福成五期12-1-1502钥匙已入库", "天洋城3-2-502成单" to "恭喜迎宾路店成交一套")))
        assertEquals("~~~", service.answer("GetAppMesList", mapOf("uID" to "7")))
    }
}
