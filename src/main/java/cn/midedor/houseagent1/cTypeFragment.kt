/*
 * Shows one tab of property listings or projects in a ListView, filled from text fetched over SOAP
 * from a web service. setPageID picks the tab (mPage), the result handler and the display mode
 * (cType). onStart then fetches that tab's list on a worker thread and posts the raw text to the
 * handler with arg1 set to 11 plus the page. Rendering is a separate step: setHouseInfo stores the
 * text, and ShowHouseInfo splits it into records on "^" and fields on "~" and builds one of two
 * adapters. The display methods also rebuild hID_list and zoneNameList, which row buttons later
 * index by list position to open pages, share links or request owner and follow-up details.
 */
package cn.midedor.houseagent1

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class cTypeFragment : Fragment() {
    /**
     * Tab index: 0 to 3 and 5 are house lists with different tradType codes, and 4 is the project
     * list. It also sets the arg1 code of fetched results and turns the time text red on page 5.
     */
    private var mPage: Int = 0
    /**
     * IDs of the shown records joined with "~" in list order, so split("~")[position] gives the
     * record behind a row. Each display call rebuilds it.
     */
    var hID_list = ""
    /**
     * Record count of the last display. Both adapter constructors read it through
     * GetListViewArray, so it must be set before an adapter is built.
     */
    var lt_Num = 1
    /**
     * Display mode: 2 switches house rows to a monthly price with area, and any other value to
     * area plus total price.
     */
    private var cType = 0
    /**
     * Receives every result and error message; it stays null until setPageID runs, and each use
     * goes through !!.
     */
    private var aHandle : Handler? = null
    /**
     * Zone names (field 0) of the shown houses, each followed by "#".
     */
    var zoneNameList =""
    /**
     * "0" means no logged-in user; fetches, owner info and follow-ups are skipped for it.
     */
    var userID = "0"
    /**
     * Raw list text last passed to setHouseInfo, which ShowHouseInfo renders.
     */
    var ihList = ""

    /**
     * Must run before onStart when a user is logged in, because the fetch threads dereference
     * aHandle with !!. Without a handler, the catch block throws too and the worker thread ends
     * with an uncaught exception.
     */
    fun setPageID(pID: Int,AHandler: Handler?,CType:Int){
        mPage = pID
        aHandle = AHandler
        cType = CType
    }

    /**
     * Only stores the text; nothing is drawn until ShowHouseInfo runs. Nothing in this class calls
     * it, so fetched results posted to the handler must be passed back here to appear.
     */
    fun setHouseInfo(hList:String){
        ihList = hList
    }

    /**
     * Chooses the renderer by tab: pages below 4 and page 5 use the house layout, page 4 the
     * project layout, and any other page draws nothing. The fragment's view must exist, since both
     * renderers use view!!.
     */
    fun ShowHouseInfo(){
        if (mPage<4) {
            display_house_list(ihList)
        }
        if (mPage==4){
            display_Project_list(ihList);
        }
        if(mPage==5) {
            display_house_list(ihList)
        }
    }
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_c_type, container, false)

    }
    /**
     * Reads the saved user on every start and, when logged in, runs one fetch for the current tab
     * on a new thread, so each return to the tab sends a fresh request. getHouseList blocks on the
     * network, which is why it never runs on the main thread here.
     */
    override fun onStart() {
        super.onStart()
        val sharedPre = activity!!.getSharedPreferences("config", Context.MODE_PRIVATE)
        userID = sharedPre.getString("userID", "0")
        val zoneName = sharedPre.getString("zoneName", "")
        // Worked example: with userID "42", page 0 sends tradType "1~42", page 1 "2~42", page 2
        // "4~42" and page 3 "5~42", each capped at MaxCount 50. Their results arrive with arg1 11,
        // 12, 13 and 14.
        if (userID != "0") {
            if (mPage == 0) {
                Thread(Runnable {
                    try {
                        val toMain1 = aHandle!!.obtainMessage()
                        toMain1.obj = getHouseList("GetHouseList", "tradType", "1~" + userID, "MaxCount", "50")
                        toMain1.arg1 = 11 + mPage
                        aHandle!!.sendMessage(toMain1)
                    } catch (e: Exception) {
                        // A failure reaches the handler in place of the list as what 0 and arg1
                        // 21, with the exception text in obj.
                        aHandle!!.obtainMessage(0, 21, 0, e.toString()).sendToTarget()
                    }
                }).start()
            }
            if (mPage == 1) {
                Thread(Runnable {
                    try {
                        val toMain1 = aHandle!!.obtainMessage()
                        toMain1.obj = getHouseList("GetHouseList", "tradType", "2~" + userID, "MaxCount", "50")
                        toMain1.arg1 = 11 + mPage
                        aHandle!!.sendMessage(toMain1)
                    } catch (e: Exception) {
                        aHandle!!.obtainMessage(0, 21, 0, e.toString()).sendToTarget()
                    }
                }).start()
            }
            if (mPage == 2) {
                Thread(Runnable {
                    try {
                        val toMain1 = aHandle!!.obtainMessage()
                        toMain1.obj = getHouseList("GetHouseList", "tradType", "4~" + userID, "MaxCount", "50")
                        toMain1.arg1 = 11 + mPage
                        aHandle!!.sendMessage(toMain1)
                    } catch (e: Exception) {
                        aHandle!!.obtainMessage(0, 21, 0, e.toString()).sendToTarget()
                    }
                }).start()
            }
            if (mPage == 3) {
                Thread(Runnable {
                    try {
                        val toMain1 = aHandle!!.obtainMessage()
                        toMain1.obj = getHouseList("GetHouseList", "tradType", "5~" + userID, "MaxCount", "50")
                        toMain1.arg1 = 11 + mPage
                        aHandle!!.sendMessage(toMain1)
                    } catch (e: Exception) {
                        aHandle!!.obtainMessage(0, 21, 0, e.toString()).sendToTarget()
                    }
                }).start()
            }
            // Page 4 asks for up to 300 projects and passes empty names for the second parameter,
            // so getHouseList sends only MaxCount; its result arrives with arg1 15.
            if (mPage == 4) {
                Thread(Runnable {
                    try {
                        val toMain1 = aHandle!!.obtainMessage()
                        toMain1.obj = getHouseList("GetProjectList", "MaxCount", "300", "", "")
                        toMain1.arg1 = 11 + mPage
                        aHandle!!.sendMessage(toMain1)
                    } catch (e: Exception) {
                        aHandle!!.obtainMessage(0, 21, 0, e.toString()).sendToTarget()
                    }
                }).start()
            }
            // Page 5 adds the saved zone name as a third "~" field, e.g. "6~42~SomeZone". Its
            // result uses arg1 16, the same code the zone-name click in CustomListAdapter sends.
            if (mPage == 5) {
                Thread(Runnable {
                    try {
                        val toMain1 = aHandle!!.obtainMessage()
                        toMain1.obj = getHouseList("GetHouseList", "tradType", "6~"+ userID+"~"+zoneName, "MaxCount", "50")
                        toMain1.arg1 = 11 + mPage
                        aHandle!!.sendMessage(toMain1)
                    } catch (e: Exception) {
                        aHandle!!.obtainMessage(0, 21, 0, e.toString()).sendToTarget()
                    }
                }).start()

            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }


    /**
     * Splits the text into project records, rebuilds the shared fields, then hands the unsplit
     * records to ProjectListAdapter, which splits each row again when drawn. An empty string still
     * yields one record, so a record with fewer than three "~" fields throws
     * IndexOutOfBoundsException here.
     */
    fun display_Project_list(listStr:String){
        val hmlist=listStr.split("^")
        var hmInfo: List<String>
        hID_list = ""
        lt_Num = hmlist.size
        zoneNameList = ""
        for (i in 0..lt_Num - 1) {
            hmInfo = hmlist.get(i).split("~")
            if (hID_list!="") hID_list = "" + hID_list + "~"
            // Here hID_list holds one page link per project, built from fields 1 and 2 and the
            // user ID, joined by "~".
            hID_list = ""+hID_list+"http://www.houseagent.example/lf.aspx?"+hmInfo[1]+"="+userID+"&"+hmInfo[2]
        }
        val projectListAdapter = ProjectListAdapter(requireActivity(), hmlist)
        view!!.findViewById<ListView>(R.id.lv_ajzyList).setAdapter(projectListAdapter)

    }

    /**
     * Turns each "^" record into five display strings held in parallel arrays indexed by row, then
     * passes them to CustomListAdapter. Each record needs at least twelve "~" fields (indexes 0 to
     * 11), or indexing throws.
     */
    fun display_house_list(listStr:String){
        val hmlist=listStr.split("^")
        var hmInfo: List<String>
        hID_list = ""
        lt_Num = hmlist.size
        val hm_name = Array(lt_Num){""}
        val hm_price = Array(lt_Num){""}
        val hm_size = Array(lt_Num){""}
        val hm_room = Array(lt_Num){""}
        val hm_time = Array(lt_Num){""}
        zoneNameList = ""
        for (i in 0..lt_Num - 1) {
            hmInfo = hmlist.get(i).split("~")
            hm_name[i] = hmInfo[0]
            // Field 11 is shown as the last follow-up time.
            hm_time[i] = "最后跟进:  "+hmInfo[11]
            // Example: zones "A" and "B" give "A#B#"; the trailing "#" makes split("#") return
            // three items for two rows.
            zoneNameList = zoneNameList + hmInfo[0]+"#"
            // With cType 2, the price line is field 4 per month and the size line joins field 9
            // with the area in field 1. Otherwise the price line is the area (field 1) plus the
            // total price (field 2), and the size line is field 9 alone.
            if (cType == 2){
                hm_price[i] = hmInfo[4] + "/月"
                hm_size[i] = hmInfo[9] + "  " + hmInfo[1] + "平米"
            }
            else {
                hm_price[i] = hmInfo[1] + "平米 " + hmInfo[2] + "万"
                hm_size[i] = hmInfo[9]
            }
            // Fields 6, 7 and 8 are the room, hall and bath counts, and field 5 is the floor.
            hm_room[i] = hmInfo[6] + "室" + hmInfo[7] + "厅" + hmInfo[8] + "卫  " + hmInfo[5] + "层"
            if (hID_list!="") hID_list = "" + hID_list + "~"
            // Field 10 is the record ID; two records with IDs 7 and 9 give "7~9".
            hID_list = hID_list + hmInfo[10]
        }
        val customListAdapter = CustomListAdapter(requireActivity(), hm_name, hm_price, hm_size,hm_room,hm_time)
        view!!.findViewById<ListView>(R.id.lv_ajzyList).setAdapter(customListAdapter)
    }

    /**
     * The adapters pass this array of empty strings to ArrayAdapter only so that getCount equals
     * arrayCount; their rows take text from their own data.
     */
    fun GetListViewArray(arrayCount : Int) : Array<String>{
        return Array(arrayCount){""}
    }

    /**
     * The ID list is split when the dialog opens, and pos picks the record ID from it. The
     * request, method GetOwenInfo with sID and uID, runs on a worker thread only after the
     * positive button is tapped.
     */
    fun GetOwnerInfo( pos : Int){
        val pIDList = hID_list.split("~")
        val context = view!!.context
        val alertDialog = AlertDialog.Builder(context)
                .setTitle("查看此房源详情和房主信息，需要补写跟进")        		//设置对话框标题
                .setIcon(R.drawable.house)					//设置对话框图标
                .setCancelable(false)
                .setPositiveButton(" 确定查看 ",{_, _->
                    Thread(Runnable {
                        try {
                            val toMain = aHandle!!.obtainMessage()
                            toMain.obj = getHouseList("GetOwenInfo","sID", pIDList.get(pos), "uID", userID)
                            // Owner details reach the handler with arg1 20.
                            toMain.arg1 = 20
                            aHandle!!.sendMessage(toMain)
                        } catch (e: Exception) {
                            aHandle!!.obtainMessage(0, 21, 0, e.toString()).sendToTarget()
                        }
                    }).start()
                })
                .setNegativeButton("取消",{_, _-> })
                alertDialog.show()
    }

    /**
     * Follows the same pattern as GetOwnerInfo, but requests up to 15 follow-up entries for the
     * record at pos and posts them with arg1 21.
     */
    fun GetFollowInfo( pos : Int){
        val pIDList = hID_list.split("~")
        val alertDialog = AlertDialog.Builder(context)
                .setTitle("查看房源跟进")        		//设置对话框标题
                .setIcon(R.drawable.house)					//设置对话框图标
                .setCancelable(false)
                .setPositiveButton(" 确定 ",{_, _->
                    Thread(Runnable {
                        try {
                            val toMain = aHandle!!.obtainMessage()
                             toMain.arg1 = 21
                             toMain.obj = getHouseList("GetFollwListByID","pID",pIDList.get(pos),"MaxCount","15")
                             aHandle!!.sendMessage(toMain)
                        } catch (e: Exception) {
                            aHandle!!.obtainMessage(0, 21, 0, e.toString()).sendToTarget()
                        }
                    }).start()
                })
                .setNegativeButton("取消   ",{_, _->})
        alertDialog.show()
    }

    /**
     * Calls one web-service method with up to two named string parameters and returns the first
     * property of the response body as text. A parameter with an empty name is left out, which
     * lets callers send a single parameter. The call blocks on HTTP and throws on transport or
     * SOAP errors, so every caller here runs it on a worker thread and catches the exception.
     */
    @Throws(Exception::class)
    fun getHouseList(methodName:String,a1Name:String,a1Value:String,a2Name:String,a2Value:String):String{
        val WSDL_URI = "http://203.0.113.10/WebServiceHouseList.asmx"//wsdl的网址
        val namespace = "http://eagle.com/"
        val request = SoapObject(namespace, methodName)
        //设置参数，key为属性名，value为属性值，名字为空的参数不传
        if (a1Name.length>0) request.addProperty(a1Name, a1Value)
        if (a2Name.length>0) request.addProperty(a2Name, a2Value)
        // Builds a SOAP 1.1 envelope; the request object is set as its outgoing body.
        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        val httpTransportSE = HttpTransportSE(WSDL_URI)
        envelope.bodyOut = request
        envelope.setOutputSoapObject(request)
        // dotNet true makes ksoap2 write parameters in the namespace-qualified form that .NET ASMX
        // services expect.
        envelope.dotNet = true
        // The SOAPAction is the namespace joined with the method name.
        httpTransportSE.call(namespace + methodName, envelope)
        val soapObject = envelope.bodyIn as SoapObject
        // Property 0 of the response body is the method's return value, returned as a string.
        return soapObject.getProperty(0).toString()
    }
    /**
     * Draws one house row per position from the parallel arrays built by display_house_list and
     * wires up its buttons. Each call inflates a new row instead of reusing the passed view. Every
     * click listener captures position, so the row always acts on the record at that index of
     * hID_list and zoneNameList.
     */
    inner class CustomListAdapter(private val context: Activity,
                                  private val hma_name: Array<String>,
                                  private val hma_price: Array<String>,
                                  private val hma_size:Array<String>,
                                  private val hma_room:Array<String>,
                                  private val hma_time:Array<String>) : ArrayAdapter<String>(context, R.layout.house_layout_item, GetListViewArray(lt_Num)) {

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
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
            // Page 5 rows mark the follow-up time in red.
            if (mPage == 5) hm_time.setTextColor(Color.RED)
            val hm_position = rowView.findViewById<ImageView>(R.id.iv_item_position)

            // Opens a building-layout picture named after the row's zone, read from zoneNameList
            // by position, in whatever app handles ACTION_VIEW.
            hm_position.setOnClickListener(View.OnClickListener {
                val alertDialog = AlertDialog.Builder(context)
                    .setTitle("查看此小区楼宇分布")        		//设置对话框标题
                    .setIcon(R.drawable.house)					//设置对话框图标
                    .setCancelable(false)
                    .setPositiveButton(" 确定 ",{_, _->
                        val znl = zoneNameList.split("#")
                        // With "A#B#", znl has three items, so positions 0 and 1 both pass and
                        // read "A" and "B".
                        if (znl.size>=position){
                            val intent = Intent()
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.action = Intent.ACTION_VIEW
                            val uStr = "http://www.houseagent.example/HousePictureRoot/小区楼分布图/"+znl.get(position)+".jpeg"
                            val content_url = Uri.parse(uStr)
                            intent.data = content_url
                            startActivity(intent)
                        }
                    })
                    .setNegativeButton("取消",{_, _->})
                alertDialog.show()
            })

            val hm_houseInfo = rowView.findViewById<ImageView>(R.id.iv_itme_house_info)
            hm_houseInfo.setOnClickListener(View.OnClickListener {
                // Owner details are only offered to a logged-in user.
                if (userID != "0")GetOwnerInfo( position ) })

            val hm_camera = rowView.findViewById<ImageView>(R.id.iv_item_camera)
            // Opens the record's picture page, built from the row's ID in hID_list and the user
            // ID; this button is not limited to logged-in users.
            hm_camera.setOnClickListener(View.OnClickListener {
                val pIDList = hID_list.split("~")
                val alertDialog = AlertDialog.Builder(context)
                        .setTitle("查看房源图片")        		//设置对话框标题
                        .setIcon(R.drawable.house)					//设置对话框图标
                        .setCancelable(false)
                        .setPositiveButton(" 确定 ",{_, _->
                            val intent = Intent()
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.setAction(Intent.ACTION_VIEW)
                            val uStr = "http://www.houseagent.example/WebHousePictureById.aspx?"+pIDList.get(position)+"="+userID
                            val content_url = Uri.parse(uStr)
                            intent.setData(content_url)
                            startActivity(intent)
                        })
                        .setNegativeButton("取消   ",{_, _->
                        })
                alertDialog.show() })

            val hm_follow = rowView.findViewById<ImageView>(R.id.iv_item_follow)
            hm_follow.setOnClickListener(View.OnClickListener {
                // Follow-ups also need a logged-in user.
                if (userID != "0")GetFollowInfo( position ) })

            val hm_wx_share = rowView.findViewById<ImageView>(R.id.iv_item_wx_share)
            // Copies a recommendation link for the row's record to the clipboard, then launches
            // another installed app through its explicit launcher component so the user can paste
            // the link there. If that app is missing, startActivity throws
            // ActivityNotFoundException.
            hm_wx_share.setOnClickListener {
                val pIDList = hID_list.split("~")
                val alertDialog = AlertDialog.Builder(context)
                    .setTitle("分享给微信好友")        		//设置对话框标题
                    .setIcon(R.drawable.house)					//设置对话框图标
                    .setCancelable(true)
                    .setPositiveButton(" 确定 ",{_, _->
                        val uStr = "http://www.houseagent.example/HouseRecommend.aspx?"+pIDList.get(position)+"="+userID
                        //调用剪切板服务
                        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clipData = ClipData.newPlainText("示例地产房源分享", uStr)
                        cmb.setPrimaryClip(clipData)

                        val intent = Intent(Intent.ACTION_MAIN)
                        // The package and class name select the target app's launcher activity;
                        // ACTION_MAIN with CATEGORY_LAUNCHER starts it as if opened from the home
                        // screen.
                        val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                        intent.addCategory(Intent.CATEGORY_LAUNCHER)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.component = cmp
                        startActivity(intent)})
                        .setNegativeButton("取消   ",{_, _->})
                        alertDialog.show()
            }

            val hm_lianjia = rowView.findViewById<ImageView>(R.id.iv_item_lianjia)
            // Opens a search page on an external listing site for the zone name shown in this row.
            hm_lianjia.setOnClickListener(View.OnClickListener {
                val alertDialog = AlertDialog.Builder(context)
                        .setTitle("查看链家"+""+hm_name.text+"房源")        		//设置对话框标题
                        .setIcon(R.drawable.house)
                        .setCancelable(false)
                        .setPositiveButton(" 确定 ",{_, _->
                            val intent = Intent()
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.setAction(Intent.ACTION_VIEW)
                            var uStr = "https://lf.lianjia.com/ershoufang/rs燕郊"+hm_name.getText()+"/"
                            val content_url = Uri.parse(uStr)
                            intent.setData(content_url)
                            startActivity(intent)})
                        .setNegativeButton("取消   ",{_, _->
                        })
                alertDialog.show() })

            val hm_beike = rowView.findViewById<ImageView>(R.id.iv_item_beike)
            // Same as the previous button, against a second external site.
            hm_beike.setOnClickListener(View.OnClickListener {
                val alertDialog = AlertDialog.Builder(context)
                        .setTitle("查看贝壳"+""+hm_name.text+"房源")        		//设置对话框标题
                        .setIcon(R.drawable.house)					//设置对话框图标
                        .setCancelable(false)
                        .setPositiveButton(" 确定 ",{_, _->
                            val intent = Intent()
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.setAction(Intent.ACTION_VIEW)
                            var uStr = "https://lf.ke.com/ershoufang/rs燕郊"+hm_name.getText()+"/"
                            val content_url = Uri.parse(uStr)
                            intent.setData(content_url)
                            startActivity(intent)})
                        .setNegativeButton("取消   ",{_, _->
                        })
                alertDialog.show() })

            // This is the same name TextView as hm_name, looked up again to attach a click
            // handler.
            val hm_zone = rowView.findViewById<TextView>(R.id.tvitem_name)
            // Shows expired listings for this zone. The zone name is saved as "zoneName", so a
            // later start of page 5 fetches the same zone, and a fetch also runs now.
            hm_zone.setOnClickListener(View.OnClickListener {
                val alertDialog = AlertDialog.Builder(context)
                       .setTitle("查看" + hm_zone.text.toString() + "的过期房源")        		//设置对话框标题
                        .setIcon(R.drawable.house)
                        .setCancelable(false)
                        .setPositiveButton(" 确定 ",{_, _->
                            val sharedPre = context.getSharedPreferences("config", Context.MODE_PRIVATE)
                            val editor = sharedPre.edit()//获取编辑器
                            editor.putString("zoneName", hm_zone.text.toString())
                            // commit writes synchronously, so the name is stored before the
                            // request starts.
                            editor.commit()
                            Thread(Runnable {
                                try {
                                    val toMain1 = aHandle!!.obtainMessage()
                                    toMain1.obj = getHouseList("GetHouseList", "tradType", "6~"+ userID+"~"+hm_zone.text.toString(), "MaxCount", "50")
                                    // 16 is the code onStart uses for page 5 (11 + 5), so the
                                    // handler treats this result as page 5's list.
                                    toMain1.arg1 = 16
                                    aHandle!!.sendMessage(toMain1)
                                } catch (e: Exception) {
                                    aHandle!!.obtainMessage(0, 21, 0, e.toString()).sendToTarget()
                                }
                            }).start()
                            })
                        .setNegativeButton("取消   ",{_, _-> })
                alertDialog.show() })


            return rowView
        }
    }


    /**
     * Draws one project row from the raw record at position, split on "~" on every call. The
     * fields are the project name (0), two link parts (1 and 2, the second also shown as area),
     * the phase name (3), the sale status (4) and the approximate price (5). Each record needs at
     * least six fields.
     */
    inner class ProjectListAdapter(private val context: Activity,
                                   private val p_list:List<String>) : ArrayAdapter<String>(context, R.layout.project_layout_item, GetListViewArray(lt_Num)) {

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val inflater = context.layoutInflater
            val rowView = inflater.inflate(R.layout.project_layout_item, null, true)

            val hm_spname = rowView.findViewById<TextView>(R.id.project_item_spname)
            val hm_phstatic = rowView.findViewById<TextView>(R.id.project_item_phstatic)
            val hm_phname = rowView.findViewById<TextView>(R.id.project_item_phname)
            val hm_phzprice = rowView.findViewById<TextView>(R.id.project_item_phzprice)
            val hm_phsize = rowView.findViewById<TextView>(R.id.project_item_phsize)
            val hmInfo = p_list.get(position).split("~")
            hm_spname.text = hmInfo.get(0)
            hm_phsize.text  = "面积："+hmInfo.get(2)+"m2"
            hm_phname.text  = hmInfo.get(3)
            // Only the exact string "1" counts as on sale; any other value shows the stopped
            // status.
            if (hmInfo[4]=="1") {
                hm_phstatic.text = "在售"
            }
            else{
                hm_phstatic.text = "停售"
            }
            hm_phzprice.text = "约"+hmInfo[5]+"万元"
            val hm_view= rowView.findViewById<ImageView>(R.id.project_item_view)

            // Opens the project page built from fields 1 and 2 and the user ID, the same link
            // display_Project_list stored in hID_list for this position.
            hm_view.setOnClickListener {
                val alertDialog = AlertDialog.Builder(context)
                     .setTitle("查看"+hmInfo[0]+hmInfo[3])        		//设置对话框标题
                     .setIcon(R.drawable.house)					//设置对话框图标
                     .setCancelable(false)
                     .setPositiveButton(" 确定 ",{_, _->
                         val intent = Intent()
                         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                         intent.action = Intent.ACTION_VIEW
                         val uStr = "http://www.houseagent.example/lf.aspx?"+hmInfo[1]+"="+userID+"&"+hmInfo[2]
                         val content_url = Uri.parse(uStr)
                         intent.data = content_url
                         startActivity(intent)
                     })
                     .setNegativeButton("取消",{_, _->})
                 alertDialog.show()
              }

            val hm_wx_share = rowView.findViewById<ImageView>(R.id.project_item_wx)
            // Same share flow as the house rows, but the clip label is the project name and the
            // link is the project page.
            hm_wx_share.setOnClickListener{
                val alertDialog = AlertDialog.Builder(context)
                        .setTitle("分享给微信好友")        		//设置对话框标题
                        .setIcon(R.drawable.house)					//设置对话框图标
                        .setCancelable(true)
                        .setPositiveButton(" 确定 ",{_, _->
                            var uStr = "http://www.houseagent.example/lf.aspx?"+hmInfo[1]+"="+userID+"&"+hmInfo[2]
                            //调用剪切板服务
                            val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val clipData = ClipData.newPlainText(hmInfo[0], uStr)
                            cmb.setPrimaryClip(clipData)

                            val intent = Intent(Intent.ACTION_MAIN)
                            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                            intent.addCategory(Intent.CATEGORY_LAUNCHER)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.component = cmp
                            startActivity(intent)})
                        .setNegativeButton("取消   ",{_, _->})
                        alertDialog.show()
                    }
            return rowView
        }
    }
}
