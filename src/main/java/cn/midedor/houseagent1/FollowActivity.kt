/*
 * Shows a signed-in user's follow-up records, which it fetches from a SOAP web service on
 * background threads. Each thread calls getFollowCommand and posts the reply string to
 * mFollowHandler, keyed by arg1: 1 updates the unfinished-count label, and 2 rebuilds the list
 * through display_follow_list. The checkbox switches between FollowType "0" and "1" and records
 * the choice in unFollowFlage. pIDList keeps the house IDs in row order, so a long click can map a
 * row position to an ID and open NewFollowActivity. onActivityResult reloads the type "1" list
 * when that screen returns "newFollow" = "1".
 */
package cn.midedor.houseagent1

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class FollowActivity : AppCompatActivity() {
    /**
     * Row count from the last parsed reply; it also sizes the adapter's backing array, which sets
     * how many rows the ListView asks for.
     */
    var lt_Num=0
    /**
     * "0" means no user is stored in preferences, and every web call below is skipped in that
     * case.
     */
    var userID="0"
    /**
     * "1" while the type "1" list is requested or shown; it gates long-click navigation and the
     * longer address text.
     */
    var unFollowFlage="0"
    /**
     * House IDs joined by '#', where the ID at index i belongs to list row i.
     */
    var pIDList=""



    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views that worker threads must not.
     */
    val mFollowHandler: Handler = object:Handler(){
        override fun handleMessage(msg: Message) {

            if(msg.arg1==1) {
                var sVerRes = msg.obj as String
                // Expects "count^limit", e.g. "3^10", which shows "未完成跟进： 3  跟进上限：10".
                var numList = sVerRes.split("^")
                if (numList[0].length>0) {
                    var fk_total_num = findViewById<TextView>(R.id.textView15)
                    fk_total_num.text="未完成跟进： " + numList[0]+ "  跟进上限：" + numList[1]
                }
            }
            // A list reply replaces the whole list. Count and list replies come from separate
            // threads and can arrive in either order.
            if(msg.arg1==2) {
                var sVerRes = msg.obj as String
                display_follow_list(sVerRes)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follow)
        // The user ID is read from the private "config" preferences, and "0" is the default when
        // none is saved.
        var spf = getSharedPreferences("config", Activity.MODE_PRIVATE)
        userID=spf.getString("userID", "0")
        if(userID!="0") {
            object:Thread() {
                override fun run() {
                    try {
                        // Only the count request waits 500 ms. The list request below starts at
                        // once, so both calls run at the same time.
                        Thread.sleep(500)
                        var toMain1 = mFollowHandler.obtainMessage()
                        toMain1.obj = getFollowCommand("GetUserUnfinishFollowNum", "uID", userID, "", "", "","")
                        toMain1.arg1 = 1
                        mFollowHandler.sendMessage(toMain1)
                    } catch (e: Exception) {
                        runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                    }
                }
            }.start()
        }
        if(userID!="0") {

            object:Thread()  {
            override fun run() {
                try {
                    var toMain1 = mFollowHandler.obtainMessage()
                    // The first load always asks for FollowType "0", with at most 200 records.
                    toMain1.obj = getFollowCommand("GeFollowList", "uID", userID, "MaxNum", "200", "FollowType", "0")
                    toMain1.arg1 = 2
                    mFollowHandler.sendMessage(toMain1)
                } catch (e: Exception) {
                    runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                }
            }
        }.start()
        }

        var followStatus=findViewById<CheckBox>(R.id.checkBox_unfollow)

        // Checked asks for FollowType "1" and unchecked asks for "0". The flag changes on the UI
        // thread before the reply arrives.
        followStatus.setOnCheckedChangeListener(object:CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton?, b: Boolean) {

                if (b) {
                    if(userID!="0") {
                        object : Thread() {
                            override fun run() {
                                try {
                                    var toMain1 = mFollowHandler.obtainMessage()
                                    toMain1.obj = getFollowCommand("GeFollowList", "uID", userID, "MaxNum", "200", "FollowType", "1")
                                    toMain1.arg1 = 2
                                    mFollowHandler.sendMessage(toMain1)
                                } catch (e: Exception) {
                                    runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                                }
                            }
                        }.start()
                        unFollowFlage="1"
                    }
                }
                else {

                    if(userID!="0") {
                        object : Thread() {
                            override fun run() {
                                try {
                                    var toMain1 = mFollowHandler.obtainMessage()
                                    toMain1.obj = getFollowCommand("GeFollowList", "uID", userID, "MaxNum", "200", "FollowType", "0")
                                    toMain1.arg1 = 2
                                    mFollowHandler.sendMessage(toMain1)
                                } catch (e: Exception) {
                                    runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                                }
                            }
                        }.start()
                        unFollowFlage="0"
                    }

                }

            }
        })

        var theFolLV= findViewById<ListView>(R.id.lv_follow)
        // Long click only acts on the type "1" list. The row position i is used directly as an
        // index into the IDs that display_follow_list stored in pIDList.
        theFolLV.setOnItemLongClickListener(object:AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long): Boolean {
                // 显示对应ID的房源详情
                if(userID!="0" && unFollowFlage=="1") {
                    val hID=pIDList.split("#")
                    if (hID.size >0) {
                        var intent = Intent()
                        intent.putExtra("HouseID",hID[i])

                        intent.setClass(this@FollowActivity, NewFollowActivity::class.java)
                        // Request code 1000 is the one onActivityResult checks for.
                        startActivityForResult(intent,1000)
                    }
                }
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true
            }
        })
    }

    fun display_follow_list(listStr:String) {
        // ksoap2 renders an empty response this way. Unchecking a checked box fires
        // onCheckedChanged, which then reloads the type "0" list; otherwise the current adapter
        // stays as it is.
        if (listStr == "anyType{}") {
            unFollowFlage="0"
            var followStatus=findViewById<CheckBox>(R.id.checkBox_unfollow)
            followStatus.isChecked=false
        } else {
            // Records are split on '^' and fields on '~'. Field 0 is the date, 1 the content, 2
            // the house ID, 3 the name, 4 and 6 the type, and 8 the address. For example,
            // "d~c~42~n~t1~x~t2~y~addr" gives type "t1  t2" and address "addr", or "addrxy" when
            // extended.
            var hmlist = listStr.split("^")
            lt_Num=hmlist.size
            var hmf_name = Array<String>(lt_Num) { _ -> "" }
            var hmf_type = Array<String>(lt_Num) { _ -> "" }
            var hmf_content = Array<String>(lt_Num,{_-> ""})
            var hmf_date = Array<String>(lt_Num,{_-> ""})
            var hmf_address = Array<String>(lt_Num,{_-> ""})
            // The IDs are cleared first so they line up with the new rows only.
            pIDList=""

            for (i in 0..lt_Num-1) {
                if (pIDList != "") {
                    pIDList += "#"
                }
                val hmInfo = hmlist[i].split("~")
                pIDList +=  hmInfo[2] // 这里将所有的房源ID写到内存变量中，对应listViewLong的位置
                hmf_date[i] =hmInfo[0]
                hmf_content[i] = hmInfo[1]
                hmf_name[i] = hmInfo[3]
                hmf_type[i] = hmInfo[4] + "  " + hmInfo[6]
                hmf_address[i] = hmInfo[8]
                // For user IDs "1" and "18", and for any type "1" list, fields 5 and 7 are
                // appended to the address.
                if(userID=="1") {
                    hmf_address[i] = hmInfo[8]+ hmInfo[5] +  hmInfo[7]
                }
                if(userID=="18") {
                    hmf_address[i] = hmInfo[8]+ hmInfo[5] +  hmInfo[7]
                }
                if(unFollowFlage=="1") {
                    hmf_address[i] = hmInfo[8]+ hmInfo[5] +  hmInfo[7]
                }
            }

            val adapter2= FolllowCustomListAdapter(this,  hmf_date, hmf_content,hmf_name,hmf_type,hmf_address)
            val followlv = findViewById<ListView>(R.id.lv_follow)
            followlv.setAdapter(adapter2)
        }
    }


    /**
     * Returns lt_Num empty strings. The adapter is given this array only so that its count equals
     * the number of rows; the visible text comes from the five arrays.
     */
    fun GetFollowListViewArray (arrayCount : Int) : Array<String>{
        return Array<String>(arrayCount) { _ -> "" }
    }


    /**
     * Being an inner class, it reads lt_Num when it is constructed, so display_follow_list must
     * set lt_Num before creating it. Each position indexes the same slot in all five arrays.
     */
    inner class FolllowCustomListAdapter(private val context: Activity,private val hmf_date:Array<String>,private val hmf_content:Array<String>,private val hmf_name:Array<String>,private val hmf_type: Array<String>,private val hmf_address:Array<String>)
        : ArrayAdapter<String>(context,R.layout.app_mes_layout, GetFollowListViewArray(lt_Num)) {

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val inflater = context.layoutInflater
            // A new row is inflated on every call, and the recycled view passed in is not used.
            val rowView = inflater.inflate(R.layout.follow_layout_item, null, true)
            val twhmf_date = rowView.findViewById(R.id.twf_date) as TextView
            val twhmf_content = rowView.findViewById(R.id.twf_content) as TextView
            val twhmf_name = rowView.findViewById(R.id.twf_name) as TextView
            val twhmf_type = rowView.findViewById(R.id.twf_type) as TextView
            val twhmf_address= rowView.findViewById(R.id.twf_address) as TextView

            twhmf_date.text = hmf_date[position]
            twhmf_content.text = hmf_content[position]
            twhmf_name.text = hmf_name[position]
            twhmf_type.text = hmf_type[position]
            twhmf_address.text = hmf_address[position]
            return rowView
        }
    }

    /**
     * Only results from NewFollowActivity, with request code 1000 and result code 1, are handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        if (requestCode == 1000 && resultCode == 1) {
            // A "newFollow" value of "1" reloads the type "1" list and keeps the flag at "1". Any
            // other value leaves the list unchanged.
            val bt = data.getExtras()!!.getString("newFollow").toString()
            if(bt.length>0) {
                if(bt=="1") {
                    if(userID!="0") {
                        object : Thread() {
                            override fun run() {
                                try {
                                    var toMain1 = mFollowHandler.obtainMessage()
                                    toMain1.obj = getFollowCommand("GeFollowList", "uID", userID, "MaxNum", "200", "FollowType", "1")
                                    toMain1.arg1 = 2
                                    mFollowHandler.sendMessage(toMain1)
                                } catch (e: Exception) {
                                    runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                                }
                            }
                        }.start()
                        unFollowFlage="1"
                    }
                }
            }
        }
     }


    /**
     * Makes a blocking HTTP call, so Android requires it to run off the main thread, as all
     * callers here do. Any transport or SOAP error is thrown to the caller, which shows it as a
     * toast.
     */
    @Throws(Exception::class)
    fun getFollowCommand(methodName:String,a1Name:String,a1Value:String,a2Name:String,a2Value:String,a3Name:String,a3Value:String): String{
        val WSDL_URI = "http://203.0.113.10/WebServiceHouseList.asmx"
        val namespace = "http://service.example/"

        // Parameters are added in the order a1, a2, a3, and a pair whose name is empty is left
        // out.
        val soap = SoapObject(namespace, methodName)
        if(a1Name.length>0) {
            soap.addProperty(a1Name, a1Value)
        }
        if(a2Name.length>0) {
            soap.addProperty(a2Name, a2Value)
        }
        if(a3Name.length>0) {
            soap.addProperty(a3Name, a3Value)
        }
        //设置版本
        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        // The SOAPAction sent is the namespace followed by the method name. The result is the
        // string form of the first property of the response body, which is "anyType{}" when it is
        // empty.
        val httpTransportSE = HttpTransportSE(WSDL_URI)
        soapEnvelope.bodyOut = soap
        // The body is set both directly and through the setter, and both point to the same request
        // object.
        soapEnvelope.setOutputSoapObject(soap)
        soapEnvelope.dotNet = true// 原始标准的为false，但WebService是微软的，所以设置为true

        //调用
        httpTransportSE.call(namespace + methodName, soapEnvelope)
        //调用成功后获取SoapObject
        val soapObject = soapEnvelope.bodyIn as SoapObject
        // 调用获取的返回值
        return soapObject.getProperty(0).toString()
    }

}
