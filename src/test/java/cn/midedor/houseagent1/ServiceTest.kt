package cn.midedor.houseagent1

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import houseservice.HouseService
import java.io.File
import java.time.Duration
import org.junit.After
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

    @Before
    fun startService() = useService(HouseService())

    @After
    fun stopService() = service.stop()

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
    fun idleUntil(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(type, intent.setClass(context, type)).setup().get()

    /** The activity that [from] started last, started as the system would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        if (intent.component?.className != type.name) fail("expected $type, started $intent")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun rows(list: ListView, count: Int = 1): List<View> {
        idleUntil("$count rows") { list.adapter != null && list.adapter.count >= count }
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun confirm(button: Int = AlertDialog.BUTTON_POSITIVE) {
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idleUntil { true }
    }
}
