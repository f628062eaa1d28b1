/*
 * Shows a list of houses fetched from a SOAP web service and offers per-row actions such as
 * follow-ups, owner detail, pictures, sharing and external searches. onCreate parses the HouseType
 * extra and starts a background fetch through getHouseList, and each worker thread posts its
 * string result to mHouseHandler, which acts on it by arg1 (1 list, 2 follow-up text, 3 owner
 * detail). display_house_list fills the adapter and rebuilds hID_list and zoneNameList, which the
 * dialogs and row listeners later split and index by row position. Those lists therefore must come
 * from the same response as the rows on screen. The switch swaps between paired work types and
 * fetches the list again.
 */
package cn.midedor.houseagent1

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class HouseInfoActivity : AppCompatActivity() {

    /**
     * Besides choosing the table, hType picks the row layout in display_house_list, where "2"
     * gives the monthly-rent format and any other value gives the sale format.
     */
    var hType: String= "1"    //1代表出售表，2代表出租表
    /**
     * The switch toggles this between the pairs 1/2 and 4/5 and sends it, joined with userID, on
     * every refetch; "3" means the switch is hidden and never changes it.
     */
    var workType: String= "1"    //4,5代表收藏，1,2代表切换
    /**
     * Record count of the last list; it also sizes the adapter's placeholder array, so it must be
     * updated before CustomListAdapter is built.
     */
    var lt_Num:Int = 1
    /**
     * IDs taken from field 10 of each record and joined by "~" in list order, so index i after a
     * split belongs to row i.
     */
    var hID_list:String = ""
    /**
     * "0" is the default when no userID is saved; follow-up and owner actions are skipped while it
     * stays "0".
     */
    var userID:String = "0"
    /**
     * Field 0 of each record, each followed by "#", so a split yields one name per row plus a
     * trailing empty entry.
     */
    var zoneNameList:String = ""

    /**
     * Worker threads cannot touch views, so they post results here and the handling runs on the
     * main thread.
     */
    val mHouseHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if(msg.arg1 ==1){
                var  hList = msg.obj as String
                // The text anyType{} is treated as no matching houses, so a toast is shown and the
                // screen closes; an empty string leaves the list as it is.
                if(hList=="anyType{}"){
                    Toast.makeText(applicationContext,"没有符合条件的房源",Toast.LENGTH_LONG).show()
                    finish()
                } else if(hList!="")   display_house_list(hList)
            }

            if(msg.arg1 ==2){
                var  hList = msg.obj as String
                // The text is cleared first so that a blank reply leaves the follow-up view empty,
                // not showing the previous house's follow-ups.
                findViewById<TextView>(R.id.tv_follow).text =""
                if((!(hList.isBlank())) &&(hList.length>0))  findViewById<TextView>(R.id.tv_follow).text =hList
            }

            if(msg.arg1 ==3){
                var  hList = msg.obj as String
                // Reply is "status^payload": if status is "error", only "Numlimit" shows a toast
                // and other errors do nothing; any other status opens detailActivity with the
                // payload, e.g. "ok^abc" passes "abc" as HouseInfo.
                var bf = hList.split("^")
                if(bf.get(0) =="error"){
                    if(bf.get(1) =="Numlimit")  Toast.makeText(applicationContext,"未完成跟进超限，完善未完成跟进，才能继续查询房源详情",Toast.LENGTH_LONG).show()
                } else{
                    var intent = Intent()
                    intent.putExtra("HouseInfo", bf.get(1))
                    intent.setClass(this@HouseInfoActivity, detailActivity::class.java)
                    startActivity(intent)
                }
            }

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_house_info)

        val pref = getSharedPreferences("config", Context.MODE_PRIVATE)
        userID =  pref.getString("userID","0")


        // Extra format is "type~rest". For type "3", rest must contain "#", and hType is the part
        // after it, e.g. "3~x#2" gives hType "2" and workType "3"; other types become workType
        // directly.
        val hTypeCom:String = intent.getStringExtra("HouseType")
        val tc = hTypeCom.split("~")
        hType  = tc[0]
        if(tc[0] =="3")   {
            val stype = tc[1].split("#")
            hType = stype[1]
            workType ="3"
            findViewById<Switch>(R.id.switch1).visibility = View.INVISIBLE
        }else{
            workType  = tc[0]
            findViewById<Switch>(R.id.switch1).visibility  =View.VISIBLE
            // The checked state is set before the listener is attached further down, so this
            // initial setting does not trigger a second fetch.
            findViewById<Switch>(R.id.switch1).isChecked = tc[0] == "1" || tc[0] == "4"
            if( tc[0] =="1") findViewById<Switch>(R.id.switch1).text = "推荐出售房源  "
            if( tc[0] =="4") {
                findViewById<Switch>(R.id.switch1).text = "我的收藏出售房源  "
                hType = "1"
            }
            // After this branch, types 1 and 4 leave hType "1" and types 2 and 5 leave hType "2".
            if( tc[0] =="5") hType = "2"
        }

        // Checked always means sale (hType "1") and unchecked means rent, e.g. workType "4"
        // unchecked becomes "5" and fetches with tradType "5~" plus userID; the original extra is
        // not resent.
        findViewById<Switch>(R.id.switch1).setOnCheckedChangeListener{
            _, isChecked ->
            if(isChecked){
                if( workType =="2") {
                    workType = "1"
                    findViewById<Switch>(R.id.switch1).text = "推荐出售房源  "
                }
                if( workType =="5") {
                    workType = "4"
                    findViewById<Switch>(R.id.switch1).text = "我的收藏出售房源  "
                }
                hType = "1"
            } else{
                if( workType =="1") {
                    workType = "2"
                    findViewById<Switch>(R.id.switch1).text = "推荐出租房源  "
                }
                if( workType =="4") {
                    workType = "5"
                    findViewById<Switch>(R.id.switch1).text = "我的收藏出租房源  "
                }
                hType = "2"
            }

            // getHouseList blocks on the network, so it runs on a new thread and only the result
            // goes back through the handler.
            Thread(Runnable {
                try {
                    val toMain = mHouseHandler.obtainMessage()
                    toMain.obj =getHouseList("GetHouseList","tradType", workType+"~"+userID,"MaxCount","50")
                    toMain.arg1 =1
                    mHouseHandler.sendMessage(toMain)
                } catch (e: Exception) {
                    // The toast is shown through runOnUiThread because this catch runs on the
                    // worker thread.
                    runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                }
            }).start()
        }


        Thread(Runnable {
            try {
                val toMain = mHouseHandler.obtainMessage()
                // The first fetch sends the whole HouseType extra unchanged as tradType, asking
                // for at most 50 records.
                toMain.obj =getHouseList("GetHouseList","tradType", hTypeCom,"MaxCount","50")
                toMain.arg1 =1
                mHouseHandler.sendMessage(toMain)
            } catch (e: Exception) {
                runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
            }
        }).start()


        // Tapping a row only opens the follow-up dialog when a user ID is saved.
        findViewById<ListView>(R.id.tv_houseList).setOnItemClickListener{ _, _, position, _ ->
            if(userID != "0") {
                GetFollowInfo(position)
            }
        }

    }

    /**
     * Splits hID_list when the dialog is built; confirming fetches up to 15 follow-ups for the
     * house at pos and posts them with arg1 2.
     */
    fun GetFollowInfo(pos:Int){
        var pIDList = hID_list.split("~")
        val builder = AlertDialog.Builder(this@HouseInfoActivity)
        builder.setTitle("查看房源跟进")
        builder.setIcon(R.drawable.house)
        builder.setCancelable(false)
        //点击对话框以外的区域是否让对话框消失
        builder.setPositiveButton(" 确定 ") { _, which ->
            Thread(Runnable {
                try {
                    val toMain = mHouseHandler.obtainMessage()
                    toMain.obj =getHouseList("GetFollwListByID","pID", pIDList[pos],"MaxCount","15")
                    toMain.arg1 =2
                    mHouseHandler.sendMessage(toMain)
                } catch (e: Exception) {
                    runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                }
            }).start()

        }
        //设置正面按钮
        builder.setNegativeButton("取消   ") { dialog, which ->
        }
        //设置反面按钮
        builder.show()
    }

    /**
     * Confirming sends the row's house ID and the user ID to the service, and the reply is handled
     * by the arg1 3 branch of mHouseHandler.
     */
    fun GetOwnerInfo(pos:Int) {
        var pIDList = hID_list.split("~")
        val builder = AlertDialog.Builder(this@HouseInfoActivity)
        builder.setTitle("查看此房源详情和房主信息，需要补写跟进")
        builder.setIcon(R.drawable.house)
        builder.setCancelable(false)
        //点击对话框以外的区域是否让对话框消失
        builder.setPositiveButton(" 确定查看 ") { _, which ->
            Thread(Runnable {
                try {
                    val toMain = mHouseHandler.obtainMessage()
                    toMain.obj = getHouseList("GetOwenInfo", "sID", pIDList[pos], "uID", userID)
                    toMain.arg1 = 3
                    mHouseHandler.sendMessage(toMain)
                } catch (e: Exception) {
                    runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                }
            }).start()
        }
        //设置正面按钮
        builder.setNegativeButton("取消") { _, _ ->
        }
        //设置反面按钮
        builder.show()
    }


    /**
     * Records are split by "^" and fields by "~"; each record needs at least 14 fields because
     * index 13 is read. Sale example: field 1 "90" and field 2 "120" give the price line "90平米
     * 120万"; rent example: field 4 "3000" gives "3000/月".
     */
    fun display_house_list(listStr:String){
        var  hmlist = listStr.split("^")
        // Both lists are reset so they hold only entries of this response and stay aligned with
        // the new rows.
        hID_list = ""
        lt_Num = hmlist.size
        val hm_name = Array(lt_Num){""}
        val hm_price = Array(lt_Num){""}
        val hm_size =  Array(lt_Num){""}
        val hm_room =  Array(lt_Num){""}
        val hm_time = Array(lt_Num){""}
        zoneNameList =""

        for (i in 0..(lt_Num-1) ) {
            var hmInfo = hmlist[i].split("~")
            hm_name[i] = hmInfo[0]
            // Field 13 equal to "1" adds a key marker to the displayed name.
            if(hmInfo[13] =="1") hm_name[i] = hmInfo[0] +"（钥匙）"
            hm_time[i] = "最后跟进： "+hmInfo[11]
            zoneNameList = zoneNameList + hmInfo[0] + "#"

            if(hType =="2") {
                hm_price[i] = hmInfo[4] + "/月"
                hm_size[i] = hmInfo[9] + "  " + hmInfo[1] + "平米"
            } else{
                hm_price[i] = hmInfo[1] + "平米 " + hmInfo[2] + "万"
                hm_size[i] = hmInfo[9]
            }

            // Fields 6, 7 and 8 are room, hall and bathroom counts, and field 5 is the floor text.
            hm_room[i] = hmInfo[6] + "室" + hmInfo[7] + "厅" + hmInfo[8] + "卫  " + hmInfo[5] + "层"
            // The separator goes only between IDs, so the split gives exactly lt_Num entries.
            if(hID_list !="") hID_list = hID_list +"~"
            hID_list = hID_list + hmInfo[10]
        }

        // The adapter is built after lt_Num is set, because its superclass list is sized from
        // lt_Num.
        val myListAdapter = CustomListAdapter(this, hm_name,hm_price,hm_size,hm_room,hm_time)
        findViewById<ListView>(R.id.tv_houseList).adapter = myListAdapter

    }

    /**
     * The empty strings only set the adapter's item count; getView reads its text from the
     * parallel arrays.
     */
    fun GetListViewArray(arrayCount:Int):Array<String> {
        return Array(arrayCount) { "" }
    }


    /**
     * As an inner class it reads hID_list, zoneNameList and userID from the activity when a click
     * happens, not when the row is drawn.
     */
    inner class CustomListAdapter(val context: Activity, private val hma_name: Array<out String>, private val hma_price: Array<out String>,private val hma_size: Array<out String>,private val hma_room: Array<out String>,private val hma_time: Array<out String>):ArrayAdapter<String>(context,R.layout.house_layout_item,  GetListViewArray(lt_Num))
    {

        /**
         * A new row is inflated on every call, without using the recycled view, and every icon
         * listener captures this row's position.
         */
        override fun getView(position: Int, view: View?, parent: ViewGroup): View
        {
            val inflater = context.layoutInflater
            val rowView = inflater.inflate(R.layout.house_layout_item, null, true)

            val hm_name = rowView.findViewById<TextView>(R.id.tvitem_name)
            val hm_price = rowView.findViewById<TextView>(R.id.tvitem_price)
            val hm_size = rowView.findViewById<TextView>(R.id.tvitem_size)
            val hm_room = rowView.findViewById<TextView>(R.id.tvitem_room)
            val hm_time = rowView.findViewById<TextView>(R.id.tvitem_time)

            hm_name.text = hma_name[position]
            hm_price.text = hma_price[position]
            hm_size.text = hma_size[position]
            hm_room.text = hma_room[position]
            hm_time.text = hma_time[position]

            // Opens in a viewer the zone layout image named after this row's zone entry.
            val hm_position = rowView.findViewById<ImageView>(R.id.iv_item_position)
            hm_position.setOnClickListener {
                val builder = android.app.AlertDialog.Builder(context)
                builder.setTitle("查看此小区楼宇分布")
                builder.setIcon(R.drawable.house)
                builder.setCancelable(false)
                builder.setPositiveButton(" 确定 ") { _, _ ->
                    var znl = zoneNameList.split("#")
                    if (znl.size >= position) {
                        val intent = Intent()
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.action = "android.intent.action.VIEW"
                        val uStr =
                            "http://www.agency.example/HousePictureRoot/小区楼分布图/" + znl[position] + ".jpeg"
                        intent.data = Uri.parse(uStr)
                        startActivity(intent)
                    }}
                builder.setNegativeButton("取消") { _, _ -> }
                builder.show()
            }

            val hm_houseInfo = rowView.findViewById<ImageView>(R.id.iv_itme_house_info)
            hm_houseInfo.setOnClickListener {
                // Owner detail follows the same user-ID check as the follow-up actions.
                if(userID != "0") {
                    GetOwnerInfo(position)
                    }
                }


            // Opens the picture page, with the row's house ID and the user ID joined in the query
            // string.
            val hm_camera = rowView.findViewById<ImageView>(R.id.iv_item_camera)
            hm_camera.setOnClickListener {
                val pIDList= hID_list.split("~")
                val builder = android.app.AlertDialog.Builder(context)
                builder.setTitle("查看房源图片")
                builder.setIcon(R.drawable.house)
                builder.setCancelable(false)
                builder.setPositiveButton(" 确定 ") { _, _ ->
                    val intent = Intent()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.action = "android.intent.action.VIEW"
                     val uStr:String ="http://www.agency.example/WebHousePictureById.aspx?"+pIDList[position]+"="+userID
                    intent.data = Uri.parse(uStr)
                    startActivity(intent)
                }
                builder.setNegativeButton("取消   ") { _, _ ->  }
                builder.show()
                }

            val hm_follow = rowView.findViewById<ImageView>(R.id.iv_item_follow)
            hm_follow.setOnClickListener {
                if(userID != "0") {
                    GetFollowInfo(position)
                }
            }

            // Copies a recommendation link for this house to the clipboard, then launches another
            // app by its fixed package and launcher component so the link can be pasted there.
            var hm_wx_share = rowView.findViewById<ImageView>(R.id.iv_item_wx_share)
            hm_wx_share.setOnClickListener{
                val pIDList= hID_list.split("~")
                val builder = android.app.AlertDialog.Builder(context)
                builder.setTitle("分享给微信好友")
                builder.setIcon(R.drawable.house)
                builder.setCancelable(true)
                builder.setPositiveButton(" 确定 ") { _, _ ->
                    var uStr:String ="http://www.agency.example/HouseRecommend.aspx?"+pIDList[position]+"="+userID
                    val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("样例地产房源分享", uStr )
                    cmb.primaryClip = clip

                    val intent = Intent(Intent.ACTION_MAIN)
                    val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.component = cmp
                    startActivity(intent)

                }
                builder.setNegativeButton("取消   ") { _, _ ->  }
                builder.show()
            }


            // Opens an external listing site's search for this row's zone name.
            val hm_lianjia = rowView.findViewById<ImageView>(R.id.iv_item_lianjia)
            hm_lianjia.setOnClickListener{
                val builder = android.app.AlertDialog.Builder(context)
                builder.setTitle("查看链家"+hm_name.text+"房源")
                builder.setIcon(R.drawable.house)
                builder.setCancelable(false)
                builder.setPositiveButton(" 确定 ") { _, _ ->
                    val intent = Intent()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.action = "android.intent.action.VIEW"
                    var uStr:String ="https://lf.lianjia.com/ershoufang/rs燕郊"+zoneNameList.split("#")[position]+"/"
                    intent.data = Uri.parse(uStr)
                    startActivity(intent)
                }
                builder.setNegativeButton("取消   ") { _, _ ->  }
                builder.show()
            }

            // Same search as the previous icon, on a second external site.
            val hm_beike = rowView.findViewById<ImageView>(R.id.iv_item_beike)
            hm_beike.setOnClickListener{
                val builder = android.app.AlertDialog.Builder(context)
                builder.setTitle("查看贝壳"+hm_name.text+"房源")
                builder.setIcon(R.drawable.house)
                builder.setCancelable(false)
                builder.setPositiveButton(" 确定 ") { _, _ ->
                    val intent = Intent()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.action = "android.intent.action.VIEW"
                    var uStr:String ="https://lf.ke.com/ershoufang/rs燕郊"+zoneNameList.split("#")[position]+"/"
                    intent.data = Uri.parse(uStr)
                    startActivity(intent)
                }
                builder.setNegativeButton("取消   ") { _, _ ->  }
                builder.show()
            }


            // This is the same name view as hm_name, so tapping the house name opens this dialog.
            var  hm_zone = rowView.findViewById<TextView>(R.id.tvitem_name)
            hm_zone.setOnClickListener {
                val builder = android.app.AlertDialog.Builder(context)
                builder.setTitle("查看"+hm_zone.text.toString()+"的过期房源")
                builder.setIcon(R.drawable.house)
                builder.setCancelable(false)
                // Saves this row's zone name under "zoneName" in the config preferences and closes
                // the screen; commit writes synchronously, so the value is stored before finish.
                builder.setPositiveButton(" 确定 ") { _, _ ->
                    val sharedPre: SharedPreferences = context.getSharedPreferences("config",Context.MODE_PRIVATE);
                    var editer: SharedPreferences.Editor = sharedPre.edit();
                    editer.putString("zoneName", zoneNameList.split("#")[position]);
                    editer.commit();
                    finish()
                }
                builder.setNegativeButton("取消   ") { _, _ ->  }
                builder.show()
            }
            return rowView
        }
    }

    /**
     * Makes a blocking SOAP 1.1 call, so it must run off the main thread; each parameter is added
     * only if its name is non-empty. The first property of the response body is returned as text,
     * and any failure is thrown to the calling thread.
     */
    fun getHouseList(methodName:String,a1Name:String,a1Value:String,a2Name:String,a2Value:String): String {
        // WebService服务器地址
        val WSDL_URI  =  "http://203.0.113.10/WebServiceHouseList.asmx"
        //命名空间
        val namespace="http://eagle.com/"

        //要调用的方法名称
        // 创建soapObject对象
        val request = SoapObject(namespace, methodName)
        //设置需调用WebService接口需要的参数
        if(a1Name.length >0) request.addProperty(a1Name,a1Value)
        if(a2Name.length >0) request.addProperty(a2Name,a2Value )

        // 创建SoapSerializationEnvelope 对象，同时指定soap版本号
        val envelope =SoapSerializationEnvelope(SoapEnvelope.VER11)
        // 创建HttpTransportSE对象，传递WebService服务器地址
        val httpTransportSE = HttpTransportSE(WSDL_URI)
        // 设置soapObject
        envelope.bodyOut = request
        envelope.setOutputSoapObject(request)

        // With dotNet set, ksoap2 encodes the request in the form an ASP.NET web service expects.
        envelope.dotNet =true

        // The SOAPAction header is namespace plus method name, which must match the service's
        // method.
        httpTransportSE.call(namespace+methodName,envelope)
        val soapObject = envelope.bodyIn as SoapObject
        return soapObject.getProperty(0).toString()
    }


}
