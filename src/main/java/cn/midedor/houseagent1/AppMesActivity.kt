/*
 * Shows a list of messages for the stored user. onCreate starts a background thread that calls a
 * SOAP web service through getAppMesList. The reply string goes to mAppMesHandler on the main
 * thread, which passes it to display_app_mes_list. That method splits the reply into parallel
 * date, title and content arrays, sets lt_Num and builds an AppMesCustomListAdapter. The adapter's
 * row count comes from an array sized by lt_Num, so lt_Num must be set before the adapter is
 * built.
 */
package cn.midedor.houseagent1

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class AppMesActivity : AppCompatActivity() {

    /**
     * Entry count of the last parsed reply; the adapter constructor reads it to size its backing
     * array.
     */
    var lt_Num : Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_mes)
        val shar_config = getSharedPreferences("config", Context.MODE_PRIVATE)
        val userID = shar_config.getString("userID", "0")
        // The web call runs off the main thread and its result comes back through the handler with
        // arg1 = 1; failures use runOnUiThread because a Toast must be made on the UI thread.
        Thread(Runnable {
            try {
                val toMain1 = mAppMesHandler.obtainMessage()
                // Passes the saved user ID, which falls back to "0" when none is stored, and 50 as
                // mNum.
                toMain1.obj = getAppMesList("GetAppMesListAll", "uID", userID!!, "mNum", "50")
                toMain1.arg1 = 1
                mAppMesHandler.sendMessage(toMain1)
            } catch (e: Exception) {
                runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
            }
        }).start()
    }

    val mAppMesHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.arg1 == 1) {
                var hList0 = msg.obj as String
                // A reply of exactly "~~~" is skipped and leaves the list unchanged.
                if (hList0 != "~~~") {
                    display_app_mes_list(hList0)
                }
            }
        }
    }

    fun display_app_mes_list(listStr: String){
        try{
            // Example: "d1~t1~c1^d2~t2~c2" gives lt_Num 2, and row 1 gets date d2, title t2 and
            // content c2.
            val hmlist = listStr.split("^")
            lt_Num = hmlist.size
            var mes_title = Array(lt_Num) { it -> "" }
            var mes_content = Array(lt_Num) { it -> "" }
            var mes_date = Array(lt_Num) { it -> "" }
            for (i in 0..lt_Num -1) {
                // each entry: date~title~content
                val hmInfo = hmlist[i].split("~")
                // Fields are filled in order, so an entry that splits into only two parts keeps
                // its date and title, leaves content as "" and shows a toast.
                try {
                    mes_date[i] = hmInfo[0]
                    mes_title[i] = hmInfo[1]
                    mes_content[i] = hmInfo[2]
                } catch (e: Exception) {
                    Toast.makeText(this@AppMesActivity.applicationContext,"display_app_mes_list:"+e.toString(),Toast.LENGTH_LONG).show()
                }
            }
            val adapter = AppMesCustomListAdapter(this@AppMesActivity, mes_title,mes_content,mes_date)
            findViewById<ListView>(R.id.tv_app_mes).adapter = adapter
        } catch (e: Exception) {
            Toast.makeText(this@AppMesActivity.applicationContext,e.toString(),Toast.LENGTH_LONG).show()
        }
    }

    fun GetAppMesListViewArray(arrayCount:Int): Array<String>{
        return Array(arrayCount) { it -> "" }
    }

    /**
     * The three arrays are indexed by row position and must each hold at least as many entries as
     * the lt_Num-sized array passed to the superclass, which sets the row count.
     */
    inner class AppMesCustomListAdapter( private val context: Activity, private val m_title: Array<String>, private val m_content: Array<String>, private val m_date: Array<String>)
        : ArrayAdapter<String>(context, R.layout.app_mes_layout, GetAppMesListViewArray(lt_Num)
    ) {
        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val inflater = context.layoutInflater
            val rowView = inflater.inflate(R.layout.app_mes_layout, null, true)
            val ap_date = rowView.findViewById(R.id.tv_app_mes_date) as TextView
            val ap_content = rowView.findViewById(R.id.tv_app_mes_content) as TextView
            val ap_title = rowView.findViewById(R.id.tv_app_mes_title) as TextView
            try {
                ap_title.text = m_title[position]
                ap_content.text = m_content[position]
                ap_date.text = m_date[position]
            } catch (e: Exception) {
                Toast.makeText(this@AppMesActivity.applicationContext,"AppMesCustomListAdapter:"+e.toString(),Toast.LENGTH_LONG).show()
            }
            // The checks run in order, case-sensitive, and each match overwrites the colour, so a
            // title holding several of these substrings takes the colour of the last one that
            // matches.
            if ( m_title[position].indexOf("借出钥匙",0,false) >= 0 ){
                ap_title.setTextColor(Color.rgb(170,20,10))
            }
            if ( m_title[position].indexOf("归还钥匙",0,false) >= 0 ){
                ap_title.setTextColor(Color.rgb(30,140,10))
            }
            if ( m_title[position].indexOf("收到新钥匙",0,false) >= 0 ){
                ap_title.setTextColor(Color.rgb(30,140,10))
            }
            if ( m_title[position].indexOf("成单",0,false) >= 0 ){
                ap_title.setTextColor(Color.rgb(10,60,170))
            }
            return rowView
        }
    }

    @Throws(Exception::class)
    fun getAppMesList(methodName:String,a1Name:String,a1Value:String,a2Name:String,a2Value:String):String{
        val WSDL_URI = "http://203.0.113.10/WebServiceHouseList.asmx" //wsdl 路径
        val NAMESPACE = "http://ns.example/" //namespace
        val request = SoapObject(NAMESPACE, methodName)
        if ( a1Name.length > 0 ) { request.addProperty(a1Name, a1Value) }
        if ( a2Name.length > 0 ) { request.addProperty(a2Name, a2Value) }
        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        val httpTransportSE = HttpTransportSE(WSDL_URI)
        envelope.bodyOut = request
        envelope.setOutputSoapObject(request)
        envelope.dotNet = true
        httpTransportSE.call(NAMESPACE + methodName, envelope)
        val so = envelope.bodyIn as SoapObject
        return so.getProperty(0).toString()
    }
}
