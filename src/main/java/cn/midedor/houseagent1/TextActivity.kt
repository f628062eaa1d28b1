/*
 * Fetches text records from a SOAP web service on a background thread, lists them, and on tap
 * copies the chosen record to the clipboard and opens another app. The result of getAppTextList
 * reaches mTextHandler on the main thread. display_text_list then splits the "^"/"~" text into
 * four parallel arrays for TextCustomListAdapter and fills hText_list. sendToWX indexes hText_list
 * by list position, so it only works after display_text_list has run.
 */
package cn.midedor.houseagent1

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import kotlinx.android.synthetic.main.activity_text.*
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class TextActivity : AppCompatActivity() {
    /**
     * Row count of the loaded list. It must be set before TextCustomListAdapter is built, because
     * its superclass receives an array of this size and reports that many rows.
     */
    var lt_Num : Int = 0

    // hText_list=title\r\ncontent^title\r\ncontent...
    var hText_list : String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text)

        // The SOAP call blocks on the network, which Android forbids on the main thread, so it
        // runs here and passes the string back through mTextHandler.
        val t = Thread {
            try {
                val toMain = mTextHandler.obtainMessage()
                toMain.obj = getAppTextList("GetAppText","MaxCount","100")
                // arg1 == 1 is the tag mTextHandler checks before treating obj as list text.
                toMain.arg1 = 1
                mTextHandler.sendMessage(toMain)
            } catch (e: Exception) {
                // Toasts need the UI thread, so failures are posted back, and no list is shown.
                runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
            }
        }

        t.start()

        viewTextList.setOnItemClickListener { _, _, position, _ ->
            sendToWX(position)
        }
    }

    fun sendToWX(pos:Int){

        // Rows and entries are built in the same order. "^" separates the service's records, so no
        // title or memo holds it.
        var ptList = hText_list.split("^")

        val dlg = AlertDialog.Builder(this)
        dlg.setTitle( "发送资料信息到微信")
        dlg.setIcon(R.drawable.house)
        dlg.setCancelable(true)
        // The clipboard is filled before the other app is launched, so the text is ready to paste
        // when that app opens.
        dlg.setPositiveButton( " 确定 ", { dialog, which ->

            var wx_str : String = ptList[pos]
            // 将消息复制到粘贴板
            // 剪贴板
            val clipboardManager : ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 数据
            val  clip : ClipData = ClipData.newPlainText("示例房产信息资料",wx_str)
            clipboardManager.primaryClip = clip
            //打开微信
            val intent = Intent(Intent.ACTION_MAIN)
            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = cmp
            startActivity(intent)

        } )
        dlg.setNegativeButton("取消   ",  { dialog, which ->

        } )
        dlg.show()

    }

    /**
     * This is created during construction on the main thread, so the no-argument Handler binds to
     * the main looper and handleMessage may touch views.
     */
    val mTextHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.arg1 == 1) {
                val sVerRes = msg.obj as String
                display_text_list(sVerRes)
            }
        }
    }

    fun display_text_list(listStr : String){

        // The literal anyType{} stands for an empty response and leaves the current list
        // unchanged.
        if(listStr != "anyType{}") {
            // title~type~person~memo

            val hmlist = listStr.split("^")
            lt_Num = hmlist.size

            var hmf_title = Array<String>(lt_Num,{""})
            var hmf_type = Array<String>(lt_Num,{""})
            var hmf_person = Array<String>(lt_Num,{""})
            var hmf_memo = Array<String>(lt_Num,{""})

            (0..lt_Num-1).forEach {

                // hText_list is never cleared, so it has to be filled once per activity. Example:
                // "A~t~p~m1^B~t~p~m2" gives "A\r\nm1^B\r\nm2".
                if(hText_list != ""){
                    hText_list += "^"
                }

                // Each record needs at least four ~ fields (title, type, person, memo). With
                // fewer, the indexing below throws on the main thread.
                val hmInfo = hmlist[it].split("~")

                hmf_title[it] = hmInfo[0]
                hmf_type[it] = hmInfo[1]
                hmf_person[it] = hmInfo[2]
                hmf_memo[it] = hmInfo[3]

                hText_list += hmInfo[0] + "\r\n" +hmInfo[3]

            }

            val adapter = TextCustomListAdapter(this, hmf_title, hmf_type,hmf_person,hmf_memo)
            viewTextList.adapter = adapter
        }

    }

    fun GetTextListViewArray(arrayCount:Int):Array<String>{
        return Array<String>(arrayCount,{""})
    }

    inner class TextCustomListAdapter(private val context: Activity,
                                      private val hmf_title: Array<String>,
                                      private val hmf_type: Array<String>,
                                      private val hmf_person: Array<String>,
                                      private val hmf_memo: Array<String>
    ) : ArrayAdapter<String>(context, R.layout.app_mes_layout, GetTextListViewArray(lt_Num)) {

        /**
         * Inflates a fresh row on every call, ignoring view, and shows title, memo and
         * person--type. For example, person p and type t give p--t.
         */
        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val inflater = context.layoutInflater
            var rowView : View = inflater.inflate(R.layout.app_mes_layout, null,true)

            val twhmf_title = rowView.findViewById<TextView>(R.id.tv_app_mes_title)
            val twhmf_content = rowView.findViewById<TextView>(R.id.tv_app_mes_content)
            val twhmf_date = rowView.findViewById<TextView>(R.id.tv_app_mes_date)


            twhmf_title.text = hmf_title[position]
            twhmf_content.text = hmf_memo[position]
            twhmf_date.text = hmf_person[position] +"--" + hmf_type[position]

            return rowView
        }
    }



    /**
     * Sends a SOAP 1.1 request for methodName, adding one parameter unless a1Name is empty, with
     * action namespace + methodName. It returns the first response property as text, and failures
     * propagate as exceptions.
     */
    @Throws(Exception::class)
    fun getAppTextList(methodName:String,a1Name:String,a1Value:String):String {
        val WSDL_URI = "http://203.0.113.10/WebServiceHouseList.asmx"//wsdl
        val namespace = "http://eagle.com/"//namespace
        val request = SoapObject(namespace, methodName)//请求对象
        //注：可通过request.addProperty方法添加方法参数
        if(a1Name.length>0) {
            request.addProperty(a1Name, a1Value)
        }

        //创建信封
        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        //根据服务器使用的soap协议的Header去填充这个不变量
        val httpTransportSE = HttpTransportSE(WSDL_URI)
        envelope.bodyOut = request
        envelope.setOutputSoapObject(request)
        //是否调用DotNet开发的
        envelope.dotNet = true
        httpTransportSE.call(namespace + methodName, envelope)
        val soapObject = envelope.bodyIn as SoapObject
        return soapObject.getProperty(0).toString()//结果
    }

}
