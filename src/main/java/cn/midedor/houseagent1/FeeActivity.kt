/*
 * Shows a list of fee records loaded from a SOAP web service, and lets the user add a fee, see the
 * deal tied to a fee, or set a fee's state by choosing an entry on another screen. Each web call
 * runs on a worker thread through getFeeCommand, and the reply comes back through mFeeHandler,
 * where arg1 picks the action: 1 redraws the fee list and 2 fills the deal info text. The list
 * reply is split on "^" into rows and each row on "~" into fields, which FeeCustomListAdapter
 * draws. feeID carries the long-pressed row's id from the long click to onActivityResult.
 */
package cn.midedor.houseagent1

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class FeeActivity : AppCompatActivity() {

    /**
     * Row count of the last loaded list. display_app_fee_list sets it before it builds the
     * adapter, because the adapter's super call reads it to size its placeholder array.
     */
    var lt_Num = 0
    /**
     * Stays empty until the first long press, and onActivityResult skips the state update while it
     * is empty.
     */
    var feeID = ""

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch views that the worker threads must not touch.
     */
    val mFeeHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.arg1 == 1) {
                val sVerRes = msg.obj as String
                // An empty reply and "anyType{}" both count as no data, so the list on screen is
                // left as it was.
                if ((sVerRes != "") && (sVerRes != "anyType{}")) {
                    /* 显示费用信息  */
                    display_app_fee_list(sVerRes)
                }
            }
            if (msg.arg1 == 2) {
                val sVerRes = msg.obj as String
                if ((sVerRes != "") && (sVerRes != "anyType{}")) {
                    val mi = sVerRes.split("~")
                    // Uses fields 0, 1, 2, 4, 6, 7, 8 and 9 of the reply, so the reply needs at
                    // least ten "~"-separated fields.
                    var ml_mes: String = mi[0] + "\n" + mi[7] + "  " + mi[6] + " 面积:" + mi[1] + "\n业绩：" + mi[8] + "  " +mi[2] + "  " + mi[4] + "\n" + mi[9]
                    findViewById<TextView>(R.id.textView125_make_info).setText(ml_mes)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fee)

        // First load of at most 300 fees. The SOAP call blocks, so it must stay off the main
        // thread.
        Thread(Runnable {
            try {
                var toMain3=mFeeHandler.obtainMessage()
                toMain3.obj=getFeeCommand("GetAppFeeList","MaxCount","300")
                toMain3.arg1 = 1
                mFeeHandler.sendMessage(toMain3)
            } catch (e: Exception) {
                // The Toast goes through runOnUiThread because this catch block runs on the worker
                // thread.
                runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
            }
        }).start()

        /* 新增费用记录 */
        findViewById<Button>(R.id.button_fee_add1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                val intent = Intent()
                intent.setClass(this@FeeActivity, FeeAddActivity::class.java)
                // Request code 1001 tells onActivityResult to reload the list after a fee is
                // added.
                startActivityForResult(intent, 1001)
            }
        })

        findViewById<ListView>(R.id.listview_fee_list).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                var ap_fee_ddid = view.findViewById<TextView>(R.id.textView142_fee_ddid)
                // Each row keeps its linked deal id in a TextView. The value "0" means no deal is
                // linked, so no request is sent.
                if(ap_fee_ddid.text.toString()!="0") {
                    // 调出成交费用对应的成交信息
                    Thread(Runnable {
                        try {
                            var toMain3 = mFeeHandler.obtainMessage()
                            toMain3.obj = getFeeCommand("GetAppMakeInfoByID", "ddID", ap_fee_ddid.text.toString())
                            toMain3.arg1 = 2
                            mFeeHandler.sendMessage(toMain3)
                        } catch (e: Exception) {
                            runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                        }
                    }).start()
                }
            }
        })

        findViewById<ListView>(R.id.listview_fee_list).setOnItemLongClickListener(object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, view: View, position: Int, id: Long): Boolean {
                var ap_fID = view.findViewById<TextView>(R.id.textView144_fee_id)
                // Saved in a field because the id is needed later, when MakeListActivity returns
                // with request code 1002.
                feeID = ap_fID.text.toString()
                val intent = Intent()
                 intent.putExtra("WorkType","6")
                 intent.setClass(this@FeeActivity, MakeListActivity::class.java)
                 startActivityForResult(intent, 1002)
                return true
            }

        })
    }

    /* 处理返回值 */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The list reloads only when the add screen returns result code 1 together with addFlag
        // "1".
        if(requestCode == 1001 && resultCode == 1 && data!!.extras!!.getString("addFlag").toString() == "1"){ // 新增费用
            /* 刷新费用 */
            Thread(Runnable {
                try {
                    var toMain3 = mFeeHandler.obtainMessage()
                    toMain3.obj = getFeeCommand("GetAppFeeList", "MaxCount", "300")
                    toMain3.arg1 = 1
                    mFeeHandler.sendMessage(toMain3)
                } catch (e: Exception) {
                    runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                }
            }).start()
        }

        if(requestCode == 1002 && resultCode == 1){
            var bt: String = data!!.extras!!.getString("feeNum").toString()
            // Needs a non-empty feeNum other than "0" and a fee already chosen by long press.
            if((bt.length > 0)&&(feeID != "")&&(bt != "0")) { // 更新费用State
                Thread(Runnable {
                    try {
                        var toMain3 = mFeeHandler.obtainMessage()
                        // The update's reply is not used. It runs before the reload on the same
                        // thread, so the reloaded list already shows the new state.
                        getFeeCommand("Update_fee_State", "sCmd",feeID+"^"+bt)
                        toMain3.obj = getFeeCommand("GetAppFeeList", "MaxCount", "300")
                        toMain3.arg1 = 1
                        mFeeHandler.sendMessage(toMain3)
                    } catch (e: Exception) {
                        runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                    }
                }).start()
            }
        }
    }

    /* 生成指定长度的空listview数据 */
    fun GetFeeListViewArray(arrayCount:Int):Array<String>{
        // Gives the ArrayAdapter a count equal to the number of rows. The real row text comes from
        // m_fee.
        return Array(arrayCount){""}
    }

    fun display_app_fee_list(listStr: String){
        try {
            // For example, "a~..^b~.." gives two rows. A reply with no "^" gives a single row.
            var hmlist = listStr.split("^")
            lt_Num = hmlist.size
            var fee_mes: Array<String> = Array(lt_Num, { "" })
            for (i in 0 until lt_Num) {
                fee_mes[i] = hmlist[i]
            }
            val adapter = FeeCustomListAdapter(this, fee_mes)
            findViewById<ListView>(R.id.listview_fee_list).setAdapter(adapter)
        } catch (e: Exception) {
            Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The super call gets only blank placeholders of length lt_Num, so lt_Num must be set before
     * the adapter is built. getView reads the real data from m_fee by position.
     */
    inner class FeeCustomListAdapter(private val context: Activity, private val m_fee: Array<String>) : ArrayAdapter<String>(context, R.layout.fee_list_layout, GetFeeListViewArray(lt_Num)){

        override fun getView(position: Int, view:View?, parent: ViewGroup):View{

            // Inflates a new row on every call and does not reuse the view passed in.
            var rowView = context.layoutInflater.inflate(R.layout.fee_list_layout, null, true)
            var ap_fee_id = rowView.findViewById<TextView>(R.id.textView144_fee_id)
            var ap_fee_type = rowView.findViewById<TextView>(R.id.textView137_fee_type)
            var ap_fee_money = rowView.findViewById<TextView>(R.id.textView138_fee_money)
            var ap_fee_date = rowView.findViewById<TextView>(R.id.textView139_fee_date)
            var ap_fee_type_name = rowView.findViewById<TextView>(R.id.textView140_fee_type_name)
            var ap_fee_memo = rowView.findViewById<TextView>(R.id.textView141_fee_memo)
            var ap_fee_op = rowView.findViewById<TextView>(R.id.textView143_fee_op)
            var ap_fee_ddid = rowView.findViewById<TextView>(R.id.textView142_fee_ddid)

            try {
                // Field order: 0 id, 1 type, 2 memo, 3 and 5 type name, 4 amount, 6 flag, 7 date,
                // 8 operator, 9 deal id. A row with fewer than ten fields throws partway, the
                // catch shows a Toast, and the row is returned partly filled.
                var fdata = m_fee[position].split("~")
                ap_fee_id.setText(fdata[0])
                ap_fee_type.setText(fdata[1])
                ap_fee_money.setText(fdata[4])
                ap_fee_date.setText(fdata[7])
                ap_fee_type_name.setText(fdata[5] + "  " + fdata[3])
                ap_fee_memo.setText(fdata[2])
                ap_fee_op.setText(fdata[8])
                ap_fee_ddid.setText(fdata[9])
                // Flag "1" shows the amount in dark red.
                if(fdata[6] == "1"){
                    ap_fee_money.setTextColor(Color.rgb(170, 20, 10))
                }
            } catch (e: Exception) {
                Toast.makeText(applicationContext, "AppfeeListAdapter:" + e.toString(), Toast.LENGTH_LONG).show()
            }
            return rowView
        }
    }

    @Throws(Exception::class)
    fun getFeeCommand(methodName:String,a1Name:String,a1Value:String):String{
        val WSDL_URI = "http://203.0.113.10/WebServiceHouseList.asmx" //wsdl 的uri
        val namespace = "http://service.example/" //namespace
        var request = SoapObject(namespace,methodName)
        if(a1Name.length > 0){
            request.addProperty(a1Name,a1Value)
        }
        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        val httpTransportSE = HttpTransportSE(WSDL_URI)
        envelope.bodyOut = request

        envelope.setOutputSoapObject(request)
        // Sets the envelope to the encoding style an ASP.NET .asmx service expects.
        envelope.dotNet = true
        // The SOAPAction sent is the namespace followed by the method name.
        httpTransportSE.call(namespace+methodName,envelope)
        val soapObject = envelope.bodyIn as SoapObject
        return soapObject.getProperty(0).toString()
    }
}
