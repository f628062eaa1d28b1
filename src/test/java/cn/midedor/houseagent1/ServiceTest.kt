package cn.midedor.houseagent1

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import houseservice.HouseService
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Every test runs against a fresh stand-in service, which the JVM's proxy setting points the app at. */
@RunWith(RobolectricTestRunner::class)
abstract class ServiceTest {
    lateinit var service: HouseService

    /** On a device an exception that no thread catches ends the app: here it fails the test. */
    private val crashes = java.util.Collections.synchronizedList(ArrayList<Throwable>())

    @Before
    fun startService() {
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        useService(HouseService())
    }

    @After
    fun stopService() {
        service.stop()
        assertEquals(emptyList<Throwable>(), crashes.toList())
    }

    /** The service is out of reach, as on a dropped network: each call fails to connect. */
    fun offline() = service.stop()

    /** Waits until the app has shown [count] toasts, the last of them a failed call. */
    fun awaitFailures(count: Int) = idleUntil("$count failures") {
        ShadowToast.shownToastCount() >= count && toast()!!.startsWith("java.net.ConnectException")
    }

    /** Replaces the service by one whose data file is houses.txt changed by [edit]. */
    fun editData(edit: (String) -> String) {
        service.stop()
        val file = File.createTempFile("houses", ".txt")
        file.writeText(edit(File("stubs/service/houses.txt").readText()))
        useService(HouseService(file))
    }

    private fun useService(next: HouseService) {
        service = next
        System.setProperty("http.proxyPort", service.start().toString())
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** As a sign-in leaves it: the agent in prefs "config". */
    fun signIn(id: String, name: String) {
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("userID", id).putString("userName", name).commit()
    }

    fun prefs(key: String): String? = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, null)

    /** Runs the main looper until [done] holds: the app's threads answer through it. */
    fun idleUntil(what: String = "condition", millis: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(type, intent.setClass(context, type)).setup().get()

    /** The intent that the app started last, by any of its activities. */
    fun started(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** The activity that the app started last, started as the system would. */
    fun <T : Activity> next(type: Class<T>): T {
        val intent = started()
        if (intent?.component?.className != type.name) fail("expected $type, started $intent")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun clip(): String = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /** The WeChat launch that follows putting a text on the clipboard. */
    fun assertWeChat(text: String) {
        assertEquals(text, clip())
        assertEquals("com.tencent.mm", started()!!.component!!.packageName)
    }

    fun assertView(url: String) {
        val intent = started()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(url, intent.dataString)
    }

    /** Taps each icon of a listing row, confirms its dialog and checks the page that it opens. */
    fun assertPages(row: View, vararg pages: Pair<Int, String>) = pages.forEach { (id, url) ->
        row.findViewById<View>(id).performClick()
        confirm()
        assertView(url)
    }

    fun rows(list: ListView, count: Int = 1): List<View> {
        idleUntil("$count rows") { list.adapter != null && list.adapter.count >= count }
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
    }

    /** The list of the main screen's tab [page], once it is selected. */
    fun tab(main: MainActivity, page: Int): ListView {
        main.findViewById<android.support.v4.view.ViewPager>(R.id.viewpage_type).currentItem = page
        idleUntil("tab $page") { main.list_frm[page].view != null }
        return main.list_frm[page].view!!.findViewById(R.id.lv_ajzyList)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun awaitToast(text: String) = idleUntil("toast $text") { ShadowToast.showedToast(text) }

    fun confirm(button: Int = AlertDialog.BUTTON_POSITIVE) {
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idleUntil { true }
    }
}
