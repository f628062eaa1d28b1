/*
 * The agent's name comes from the service's GetAllUser answer, so an ID it does not list, 0
 * included, starts with nobody signed in, and only a signed-in start waits for listing rows. The
 * printout reads the rows by asking the list's adapter for each view.
 */
package cn.midedor.houseagent1

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import java.io.File
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start, with Robolectric as its host: `mvn -B test -Dtest=StartApp [-Dagent=ID]`.
 * Runs the stand-in service, launches MainActivity with agent ID (7 unless given; 0 for none)
 * signed in, prints the main screen and saves it as target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
class StartApp : ServiceTest() {

    @Test
    fun start() {
        val agent = System.getProperty("agent", "7")
        // GetAllUser answers with two "~" lists, IDs then names, joined by "^"; the agent's
        // position in the first list picks its name from the second.
        service.answer("GetAllUser", emptyMap()).split("^").let { (ids, names) ->
            ids.split("~").indexOf(agent).takeIf { it >= 0 }?.let { signIn(agent, names.split("~")[it]) }
        }
        val main = start(MainActivity::class.java)
        val list = tab(main, 0)
        if (agent != "0") rows(list)
        // The sleep and one idle pass give late service answers time to land before anything is
        // printed.
        Thread.sleep(500)
        idleUntil { true }
        println("== " + main.title)
        println(main.textView4.text.toString() + "  " + main.textView5.text + "  " + main.textView_mes.text)
        println((0 until main.tabLayout_type.tabCount).joinToString(" | ") { main.tabLayout_type.getTabAt(it)!!.text.toString() })
        (0 until (list.adapter?.count ?: 0)).map { list.adapter.getView(it, null, list) }.forEach { row ->
            println(listOf(R.id.tvitem_name, R.id.tvitem_price, R.id.tvitem_size, R.id.tvitem_room, R.id.tvitem_time)
                .joinToString("  ") { row.findViewById<TextView>(it).text })
        }
        val root = main.window.decorView
        // The bitmap takes the decor view's laid-out size, about 1233×2193 px for the 411×731 dp
        // xxhdpi qualifiers; the NATIVE graphics mode set on the class is what draws real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/main-screen.png")
    }
}
