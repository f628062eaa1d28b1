/*
 * Loads a list from a SOAP web service and shows it in one of four modes, chosen by the "WorkType"
 * intent extra. onCreate starts a worker thread that calls getMakeListCommand and posts the raw
 * reply to mMakeListHandler with arg1 = 1. On the main thread, the handler parses the reply with
 * display_make_title_list (types "1" and "5") or display_make_list (types "2" and "6"); each
 * builds parallel string arrays and installs one of the two inner adapters. A long press in type
 * "2" opens a dialog whose request comes back with arg1 = 3, while in type "6" it returns the row
 * id to the caller. lt_Num is shared: each display method sets it before constructing its adapter,
 * which sizes its base list from it.
 */
package cn.midedor.houseagent1

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class MakeListActivity : AppCompatActivity() {
    /**
     * Row count of the most recently parsed list. The adapter constructors read it through
     * GetMakeListViewArray, so it must be assigned before an adapter is created.
     */
    var lt_Num:Int =0
    /**
     * onCreate overwrites this from the intent. Only "1", "2", "5" and "6" start a request; any
     * other value leaves the list empty.
     */
    var workType:String= "1"
    /**
     * Receives worker-thread results on the thread that created the activity. arg1 picks the
     * branch: 1 is a list reply and 3 is a progress-record reply.
     */
    val mMakeListHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            try {
                // For list replies, workType decides the format: "2" and "6" use the "^"/"~"
                // record format, and "1" and "5" use the "~"/"#" title format.
                if (msg.arg1 == 1) {
                    val sVerRes = msg.obj as String
                    if(workType=="2"){
                        display_make_list(sVerRes)

                    }
                    if(workType=="6"){
                        display_make_list(sVerRes)
                    }
                    if(workType=="1"){
                        display_make_title_list(sVerRes)
                    }
                    if(workType=="5"){
                        display_make_title_list(sVerRes)
                    }
                }
                if (msg.arg1 == 3) {
                    val sVerRes = msg.obj as String
                    // The service signals that there are no records with the literal reply
                    // "wrong", and a placeholder text is shown instead.
                    if(sVerRes=="wrong"){
                        findViewById<TextView>(R.id.tv_kf_maketime).text="没有业务记录"
                    }
                    else {
                        // Records are split on "^" and fields on "~". The loop starts at index 1,
                        // so the segment before the first "^" is skipped. For example, "x^a~b~c~d"
                        // becomes "a\nb\nc\nd\n\n". Each record needs at least four fields.
                        val hmlist = sVerRes.split("^")  //所有业务联络
                        var mt_mes = ""
                        for (i in 1..hmlist.size-1) {
                            val mt_ = hmlist[i]
                            val mtinfo = mt_.split("~")
                            mt_mes = mt_mes + mtinfo[0] + "\n" + mtinfo[1] + "\n" + mtinfo[2] + "\n" + mtinfo[3]+"\n"+"\n"
                        }
                        findViewById<TextView>(R.id.tv_kf_maketime).text=mt_mes
                    }
                }


                } catch (e: Exception) {
                    // Any exception from the cast or the parsing is caught here and its text is
                    // shown as a long toast.
                    Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show()
                }

        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_list)
        var intent01 = Intent()
        // Default result of feeNum "0" with result code 1, which the caller receives unless a type
        // "6" long press replaces it before finishing.
        intent01.putExtra("feeNum","0")
        this.setResult(1, intent01)
        workType=intent.getStringExtra("WorkType")
        if(workType=="1"){
            // The blocking SOAP call runs on a separate thread, and its result returns to the main
            // thread through the handler.
            object: Thread(){
                override fun run(){
                    try {
                        val toMain1 = mMakeListHandler.obtainMessage()
                        // An empty parameter name makes getMakeListCommand send no property.
                        toMain1.obj=getMakeListCommand("AppGetMakeList", "", "")
                        toMain1.arg1 = 1
                        mMakeListHandler.sendMessage(toMain1)
                    } catch (e: Exception) {
                        // The toast is posted with runOnUiThread because this code runs on the
                        // worker thread.
                        runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                    }
                }
            }.start()
        }
        if(workType=="2"){
            object: Thread(){
                override fun run(){
                    try {
                        val toMain1 = mMakeListHandler.obtainMessage()
                        // Types "2" and "6" call the same method and differ only in the "uID"
                        // value sent ("1" here, "0" below) and in how display_make_list labels the
                        // price.
                        toMain1.obj=getMakeListCommand("GetMakeList", "uID", "1")
                        toMain1.arg1 = 1
                        mMakeListHandler.sendMessage(toMain1)
                    } catch (e: Exception) {
                        runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                    }
                }
            }.start()
        }
        if(workType=="6"){
            object: Thread(){
                override fun run(){
                    try {
                        val toMain1 = mMakeListHandler.obtainMessage()
                        toMain1.obj=getMakeListCommand("GetMakeList", "uID", "0")
                        toMain1.arg1 = 1
                        mMakeListHandler.sendMessage(toMain1)
                    } catch (e: Exception) {
                        runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                    }
                }
            }.start()
        }
        if(workType=="5"){
            object: Thread(){
                override fun run(){
                    try {
                        val toMain1 = mMakeListHandler.obtainMessage()
                        toMain1.obj=getMakeListCommand("AppGetRentAlarmList", "", "")
                        toMain1.arg1 = 1
                        mMakeListHandler.sendMessage(toMain1)
                    } catch (e: Exception) {
                        runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                    }
                }
            }.start()
        }
        // Modes other than "2" and "6" do nothing on a long press, but the listener still returns
        // true and so consumes the event.
        findViewById<ListView>(R.id.lv_ajzyList).onItemLongClickListener = object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
                if(workType=="2") {
                    val aAddress_tv = view!!.findViewById<TextView>(R.id.tv_kf_address)
                    val aType_tv = view.findViewById<TextView>(R.id.tv_kf_tadeType)
                    val aUser_tv = view.findViewById<TextView>(R.id.tv_kf_name)
                    val ddid_tv = view.findViewById<TextView>(R.id.tv_kf_ddid)
                    // Builds the key "ddid#type#address#names" from the row's displayed text.
                    // AddItem_kf later splits it on "#" and uses element 0 as the ddID.
                    val kf_mes = ddid_tv.text.toString()+"#"+aType_tv.text.toString()+"#"+aAddress_tv.text.toString()+"#"+aUser_tv.text.toString()
                    AddItem_kf(kf_mes)
                }
                if(workType=="6") {
                    var intent01 = Intent()
                    // Sends the pressed row's ddID back as feeNum, replacing the default set in
                    // onCreate, and then closes the screen.
                    var tv_mkf_ddid = view!!.findViewById(R.id.tv_kf_ddid) as TextView
                    intent01.putExtra("feeNum",tv_mkf_ddid.text.toString())
                    this@MakeListActivity.setResult(1, intent01)
                    this@MakeListActivity.finish()
                }
                return true
            }
        }
    }
    /**
     * Expects "title#person~title#person…". For example, "A#p1~B#p2" gives two rows. Every "~"
     * segment must contain a "#".
     */
    fun display_make_title_list(listStr:String){
        val hmlist = listStr.split("~")
        lt_Num = hmlist.size
        val hwmk_title = Array(lt_Num,{""})
        val hwmk_persion = Array(lt_Num,{""})
        for (i in 0..lt_Num - 1) {
            val hm_ = hmlist[i]
            val hminfo = hm_.split("#")
            hwmk_title[i] = hminfo[0]
            hwmk_persion[i]=hminfo[1]
        }
        var arry1 =MakeCustomListAdapter(this, hwmk_title,hwmk_persion)

        findViewById<ListView>(R.id.lv_ajzyList).adapter = arry1


    }
    /**
     * Returns arrayCount empty strings. They serve only as ArrayAdapter's backing list so that its
     * count matches the row count; the displayed text comes from the adapters' own arrays.
     */
    fun GetMakeListViewArray(arrayCount: Int):Array<String>{
        return Array(arrayCount,{""})
    }
    /**
     * Expects records separated by "^" with at least 13 "~" fields each. Index 0 is the id, 2 the
     * address, 3, 4 and 7 are names, 5 the area, 6 the price, 8 the trade code, 9 the date, 10 and
     * 11 are concatenated, and 12 is the flag.
     */
    fun display_make_list(listStr:String){
        val hmlist = listStr.split("^")
        lt_Num = hmlist.size
        val kf_address = Array(lt_Num,{""})
        val kf_tradeType = Array(lt_Num,{""})
        val kf_size_price = Array(lt_Num,{""})
        val kf_date = Array(lt_Num,{""})
        val kf_name = Array(lt_Num,{""})
        val kf_stoor = Array(lt_Num,{""})
        val kf_ddID= Array(lt_Num,{""})
        val kf_fFlag=Array(lt_Num,{""})
        for (i in 0..lt_Num - 1) {
            val hm_ = hmlist[i]
            val hminfo = hm_.split("~")
            kf_ddID[i]=hminfo[0]
            kf_address[i]=hminfo[2]
            // Trade codes "1" to "4" map to fixed labels. Any other code leaves the empty string.
            if(hminfo[8]=="3"){
                kf_tradeType[i]="贷款买卖"
            }
            if(hminfo[8]=="2"){
                kf_tradeType[i]="全款买卖"
            }
            if(hminfo[8]=="4"){
                kf_tradeType[i]="抵押贷款"
            }
            if(hminfo[8]=="1"){
                kf_tradeType[i]="租赁"
            }
            // Type "2" adds area and price units to the text, while type "6" shows the price value
            // as received.
            if(workType=="2") {
                kf_size_price[i]="面积："+hminfo[5]+"平米   成交总价："+hminfo[6]+"万"
            }
            if(workType=="6") {
                kf_size_price[i]="面积："+hminfo[5]+"平米   价格："+hminfo[6]
            }
            kf_date[i]= hminfo[9]
            kf_name[i]="房主："+hminfo[3]+"  买方："+hminfo[4]+"  销售："+hminfo[7]
            kf_stoor[i]=hminfo[10]+hminfo[11]
            // The adapter compares this flag with "100" to grey out the row.
            kf_fFlag[i]=hminfo[12]
        }

        var arry1 =MakeCustomListAdapter_kf(this,kf_address,kf_tradeType,kf_size_price,kf_date,kf_name,kf_stoor,kf_ddID,kf_fFlag)

        findViewById<ListView>(R.id.lv_ajzyList).adapter = arry1

    }
    /**
     * The positive button passes the whole key to MakeTimeActivity. The negative button requests
     * that item's progress records, and the reply fills tv_kf_maketime through the arg1 = 3
     * branch.
     */
    fun AddItem_kf(kfStr: String) {

        var builder: AlertDialog.Builder = AlertDialog.Builder(this)  //显示业务进度对话框
        builder.setTitle("业务进度")
        builder.setIcon(R.drawable.house)
        builder.setCancelable(true)
        builder.setPositiveButton(" 添加业务进度 ", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                var intent03 = Intent()
                intent03.putExtra("kfStr",kfStr)
                intent03.setClass(this@MakeListActivity, MakeTimeActivity::class.java)
                startActivity(intent03)
            }
        })
        builder.setNegativeButton("查看业务进度", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                // Element 0 of the "#"-joined key is the ddID sent to "GetItemTimeskf".
                val ddList = kfStr.split("#")
                object: Thread(){
                    override fun run(){
                        try {
                            val toMain1 = mMakeListHandler.obtainMessage()
                            toMain1.obj=getMakeListCommand("GetItemTimeskf","ddID",ddList[0])
                            toMain1.arg1 = 3
                            mMakeListHandler.sendMessage(toMain1)
                        } catch (e: Exception) {
                            runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                        }
                    }
                }.start()

            }
        })
        builder.show()
    }
    /**
     * Renders one row from two parallel arrays indexed by position. Its row count comes from the
     * base list built from lt_Num.
     */
    inner class MakeCustomListAdapter( private val context: Activity,
                                     private val mk_title : Array<String>,
                                     private val mk_persion : Array<String>)
            : ArrayAdapter<String>(context, R.layout.house_layout_item, GetMakeListViewArray(lt_Num)){

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val inflater = context.layoutInflater
            // A new row is inflated on every call and the recycled view argument is not used, so
            // no state carries over between rows.
            val rowView = inflater.inflate(R.layout.make_layout_item, null,true)

            val mkmf_title = rowView.findViewById(R.id.tvmk_title) as TextView
            val mkmf_persion = rowView.findViewById(R.id.tvmk_persion) as TextView


            mkmf_title.text = mk_title[position]
            mkmf_persion.text = mk_persion[position]

            return rowView
        }
    }
    inner class MakeCustomListAdapter_kf( private val context: Activity,
                                 private val mkf_address : Array<String>,
                                 private val mkf_tradeType : Array<String>,
                                 private val mkf_size_price : Array<String>,
                                 private val mkf_date : Array<String>,
                                    private val mkf_name : Array<String>,
                                    private val mkf_stoor : Array<String>,
                                    private val mkf_ddID : Array<String>,
                                    private val mkf_fFlag : Array<String>)
        : ArrayAdapter<String>(context, R.layout.house_layout_item, GetMakeListViewArray(lt_Num)){

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val inflater = context.layoutInflater
            val rowView = inflater.inflate(R.layout.make_layout_kf_item, null,true)

            val tv_mkf_address = rowView.findViewById(R.id.tv_kf_address) as TextView
            val tv_mkf_tradeType = rowView.findViewById(R.id.tv_kf_tadeType) as TextView
            val tv_mkf_size_price = rowView.findViewById(R.id.tv_kf_size_price) as TextView
            val tv_mkf_date = rowView.findViewById(R.id.tv_kf_date) as TextView
            val tv_mkf_name = rowView.findViewById(R.id.tv_kf_name) as TextView
            val tv_mkf_stoor = rowView.findViewById(R.id.tv_kf_stoor) as TextView
            val tv_mkf_ddid = rowView.findViewById(R.id.tv_kf_ddid) as TextView
            val tv_mkf_fflag=rowView.findViewById(R.id.linearLayout_tv_kf) as ConstraintLayout

            tv_mkf_address.text = mkf_address[position]
            tv_mkf_tradeType.text=mkf_tradeType[position]
            tv_mkf_size_price.text=mkf_size_price[position]
            tv_mkf_date.text=mkf_date[position]
            tv_mkf_name.text=mkf_name[position]
            tv_mkf_stoor.text=mkf_stoor[position]
            tv_mkf_ddid.text=mkf_ddID[position]
            // Only the flag "100" changes the background. Every other row keeps the background
            // defined in the layout.
            if(  mkf_fFlag[position]=="100"){
                tv_mkf_fflag.setBackgroundColor(Color.LTGRAY)
            }



            return rowView
        }
    }
    /**
     * Makes a blocking SOAP 1.1 call, so it has to run off the main thread, as every caller in
     * this class does. The SOAP action is namespace plus methodName, and dotNet mode is enabled
     * for a .NET-style service. At most one string parameter is sent, and none when a1Name is
     * empty. The first property of the response body is returned as a string.
     */
    @Throws(Exception::class)
    fun getMakeListCommand(methodName:String,a1Name:String,a1Value:String):String {
        val WSDL_URI = "http://203.0.113.10/WebServiceHouseList.asmx" //wsdl的路径
        val namespace = "http://service.example/" //namespace,这个东西可以在wsdl中找到

        val request = SoapObject(namespace, methodName)
        if (a1Name.length > 0) {
            request.addProperty(a1Name,a1Value)  //参数1
        }
        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        val androidHttpTransport = HttpTransportSE(WSDL_URI)
        envelope.bodyOut = request

        envelope.setOutputSoapObject(request)
        envelope.dotNet = true
        androidHttpTransport.call(namespace + methodName, envelope)
        // A reply that is not a SoapObject makes this cast throw, and the calling thread's catch
        // block then shows the error as a toast.
        val so = envelope.bodyIn as SoapObject
        return so.getProperty(0).toString()  //执行WebService 返回结果
    }


}
