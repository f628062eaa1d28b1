/*
 * Robolectric tests of signing in through LogInActivity against the service that the ServiceTest
 * base runs. With a correct password, the agent's ID and name are stored in preferences, and
 * MainActivity shows the name once it gets the result. With an empty or wrong password, the screen
 * stays open and the stored agent is reset. Offline, each failed call is counted.
 */
package cn.midedor.houseagent1

import kotlinx.android.synthetic.main.activity_log_in.*
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SignInTest : ServiceTest() {

    /**
     * Opens the login screen the way the app does. The menu item must start an activity for result
     * with code 1000, and building LogInActivity from that intent keeps its extras. The method
     * then waits for the agent spinner's adapter and for sPos to follow the selection.
     */
    private fun logIn(main: MainActivity, agent: Int): LogInActivity {
        shadowOf(main).clickMenuItem(R.id.menu_login)
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(1000, request.requestCode)
        val login = Robolectric.buildActivity(LogInActivity::class.java, request.intent).setup().get()
        idleUntil("agents") { login.spinnerUser.adapter != null }
        login.spinnerUser.setSelection(agent)
        idleUntil { login.sPos == agent }
        return login
    }

    @Test
    fun theRightPasswordStoresTheAgentAndShowsTheName() {
        val main = start(MainActivity::class.java)
        val login = logIn(main, 1)
        // The spinner lists the service's active agents in data order; index 1 is the agent stored
        // below as ID 7.
        assertEquals(listOf("王经理", "李明", "张红"), (0 until login.spinnerUser.count).map { login.spinnerUser.getItemAtPosition(it) })
        login.editText.setText("7777")
        login.bt_ok.performClick()
        idleUntil("sign-in") { login.isFinishing }
        assertEquals("验证密码成功", toast())
        assertEquals("7", prefs("userID"))
        assertEquals("李明", prefs("userName"))
        // MainActivity learns of the sign-in only through this result, and that result sets its
        // agent label.
        shadowOf(main).receiveResult(login.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        assertEquals("置业顾问：李明", main.textView_mes.text.toString())
    }

    @Test
    fun anEmptyOrWrongPasswordSignsNobodyIn() {
        // An agent is signed in first, so the prefs checked below show that the failed attempt
        // reset them.
        signIn("7", "李明")
        val login = logIn(start(MainActivity::class.java), 2)
        login.bt_ok.performClick()
        assertEquals("请输入正确的密码", toast())

        // 7777 is agent 7's password, but index 2 is another agent, so the service refuses it; the
        // refusal arrives asynchronously, hence the wait.
        login.editText.setText("7777")
        login.bt_ok.performClick()
        idleUntil("refusal") { toast() == "验证密码失败，请重新输入" }
        assertTrue(login.editText.text.isEmpty())
        assertEquals("0", prefs("userID"))
        assertEquals("", prefs("userName"))
        assertTrue(!login.isFinishing)
    }

    @Test
    fun offlineTheSignInReportsEachFailure() {
        offline()
        val login = start(LogInActivity::class.java)
        // Loading the agent list is the first failed call; the password check is the second.
        awaitFailures(1)
        login.editText.setText("7777")
        login.bt_ok.performClick()
        awaitFailures(2)
        assertFalse(login.isFinishing)
    }
}
