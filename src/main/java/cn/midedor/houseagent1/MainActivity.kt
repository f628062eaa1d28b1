/*
 * Builds the app's main screen: six tabbed list pages, SOAP web-service calls run on background
 * threads, and a single Handler that brings every result back to the UI thread, choosing the
 * action by msg.arg1. onCreate reads the saved login and starts a one-off version check. It also
 * runs two user checks when someone is logged in, and starts a polling thread that fetches app
 * messages. Each tab fragment is handed the same handler through setPageID, and replies with codes
 * 11 to 16 are routed to fragments 0 to 5. A userID of "0" means nobody is logged in and blocks
 * most features, and the polling thread runs until onDestroy interrupts it.
 */
package cn.midedor.houseagent1

import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.app.NotificationCompat
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import java.text.SimpleDateFormat
import java.util.Date

import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_main.*

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class MainActivity : AppCompatActivity() {


    /**
     * Compared as a string with the server's getAppVersion answer, so any difference, not only a
     * newer value, opens the forced update dialog.
     */
    val appVersion = "1039"

    /**
     * "0" is the logged-out value; it is loaded from the "config" preferences in onCreate and
     * replaced in memory after a successful login result.
     */
    var userID="0"

    /**
     * Next notification id for app messages; it is incremented per notification so each message in
     * a run gets its own id, and it starts again at 8888 with each new activity instance.
     */
    var aMesID=8888
    /**
     * Never changes, so the polling loop's condition stays true and only an interrupt ends that
     * loop.
     */
    val classTime=1
    /**
     * Assigned in onCreate and interrupted in onDestroy; reading a lateinit field before it is
     * assigned throws, so that order matters.
     */
    lateinit var clockThread1: Thread

    /**
     * Filled by the code 8 reply and only read when deciding access to the customer-service menu
     * item.
     */
    var userDeptID=""
    /* * 要创建的tab个数 */
    val Tab_Num = 6

    /* * 各个tab的名字 */
    var tabName_kfk = Array(Tab_Num) { _ -> "" }
    /**
     * Indexed by tab position and must hold Tab_Num fragments in the same order as tabName_kfk,
     * because the adapter takes its count from the names but its items from this list.
     */
    var list_frm = ArrayList<Fragment>()

    /**
     * 初始化TAB
     */
    private fun initTab() {
        // Titles come from string resources so that getPageTitle can return them by position.
        tabName_kfk[0] = this.resources.getString(R.string.custem_type0)
        tabName_kfk[1] = this.resources.getString(R.string.custem_type1)
        tabName_kfk[2] = this.resources.getString(R.string.custem_type2)
        tabName_kfk[3] = this.resources.getString(R.string.custem_type3)
        tabName_kfk[4] = this.resources.getString(R.string.custem_type4)
        tabName_kfk[5] = this.resources.getString(R.string.custem_type5)
      // Each fragment gets its tab index, the shared handler and a third value passed as is; the
      // index must match its place in list_frm, since handler codes 11 to 16 reach fragments by
      // list index.
      var tab_frm0 = cTypeFragment()
        tab_frm0.setPageID(0,mhouseHandler,0)
        var tab_frm1 = cTypeFragment()
        tab_frm1.setPageID(1,mhouseHandler,2)
        var tab_frm2 = cTypeFragment()
        tab_frm2.setPageID(2,mhouseHandler,0)
        var tab_frm3 = cTypeFragment()
        tab_frm3.setPageID(3,mhouseHandler,2)
        var tab_frm4 = cTypeFragment()
        tab_frm4.setPageID(4,mhouseHandler,4)
      var tab_frm5 = cTypeFragment()
        tab_frm5.setPageID(5,mhouseHandler,0)

        list_frm.add(tab_frm0)
        list_frm.add(tab_frm1)
        list_frm.add(tab_frm2)
        list_frm.add(tab_frm3)
        list_frm.add(tab_frm4)
        list_frm.add(tab_frm5)

        viewpage_type.adapter=object : FragmentPagerAdapter(supportFragmentManager) {
            // Returns the prebuilt instances instead of creating new ones, so updates made through
            // list_frm reach the objects this adapter hands to the pager.
            override fun getItem(position: Int): Fragment? {
                return list_frm[position]
            }

            override fun getCount(): Int {
                return tabName_kfk.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return tabName_kfk[position]
            }
        }
        // Links the tabs to the pager, so tab titles come from getPageTitle and tapping a tab
        // moves the page.
        tabLayout_type.setupWithViewPager(viewpage_type)


    }
    /**
     * Handles the results posted by the background threads and fragments,
     * dispatched by msg.arg1.
     */
    val mhouseHandler = object : Handler() {
        // The handler is created as a field on the main thread, and Handler() binds to that
        // thread's looper, so background threads post here instead of touching views. Each if
        // tests a different code, so a message matches at most one block. Any exception, such as a
        // bad cast or a short split, is caught at the end and shown as a toast.
        override fun handleMessage(msg: Message) {
            try {
                if (msg.arg1 ==1)
                {
                    // Code 1 carries the getAppVersion answer.
                    val sVerRes =msg.obj as String
                    if ( appVersion!=sVerRes){
                        DownloadNewApp()
                    }
                }
                if (msg.arg1 ==7 )
                 {val sVerRes =msg.obj as String
                    // "~~~" marks a reply with no messages; any other reply is parsed by
                    // sendAppMes.
                    if (sVerRes !="~~~")
                    sendAppMes(sVerRes)}

                if (msg.arg1 ==8 )
                {val hList1=msg.obj as String
                    // A "wrong" reply from checkUserActive closes the main screen; any other reply
                    // is kept as the user's department id.
                    if (hList1 =="wrong")
                        finish()
                    else userDeptID=hList1}
                if (msg.arg1 ==9 )
                {val hList0=msg.obj as String
                    // "wrong" means nothing is on loan, so a toast saying all keys are returned is
                    // shown instead of posting notifications.
                    if (hList0 !="wrong")
                    { KeyBorrowList(hList0)}
                    else
                        Toast.makeText(applicationContext,"所有钥匙都已归还", Toast.LENGTH_LONG).show()}

                if (msg.arg1 ==10 )
                {
                 val htel=msg.obj as String
                    // A reply equal to "086" is skipped; any other number opens the dialer filled
                    // in with it, without placing the call.
                    if (htel !="086")
                    {   val intent = Intent()
                        intent.action = Intent.ACTION_DIAL
                        val data = Uri.parse("tel:$htel")
                        intent.data = data
                        intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)}
                }

            if (msg.arg1 ==11 )
             {
                 val hList0=msg.obj as String
                 // "anyType{}" and empty replies leave the fragment's stored data untouched.
                 if (hList0!="anyType{}" && hList0!="")
                 {val sf=(list_frm.get(0)) as cTypeFragment
                     sf.setHouseInfo(hList0)
                        // Shows the data at once only when this tab or a neighbour is selected;
                        // for tab 0 the three tests pass for selected positions 0, 1 or -1.
                        // Otherwise the fragment just keeps the data.
                        if ((tabLayout_type.selectedTabPosition) ==0 ||(tabLayout_type.selectedTabPosition)-1 ==0 ||(tabLayout_type.selectedTabPosition)+1==0)
                            sf.ShowHouseInfo()
                 }
                }

                if (msg.arg1 ==12 )
                {
                    val hList0=msg.obj as String
                    if (hList0!="anyType{}"  && hList0!="")
                    {
                        val sf=(list_frm.get(1))as cTypeFragment
                        sf.setHouseInfo(hList0)
                        // Same rule for tab 1: selected positions 1, 2 or 0 show the data at once.
                        if ((tabLayout_type.selectedTabPosition) ==1 ||(tabLayout_type.selectedTabPosition)-1 ==1 ||(tabLayout_type.selectedTabPosition)+1==1)
                            sf.ShowHouseInfo()
                    }
                }

                if (msg.arg1 ==13 )
                {
                    val hList0=msg.obj as String
                    if (hList0!="anyType{}" && hList0!="")
                    {
                        val sf=(list_frm.get(2))as cTypeFragment
                        sf.setHouseInfo(hList0)
                        // Tab 2 shows its data at once when position 2, 3 or 1 is selected.
                        if ((tabLayout_type.selectedTabPosition) ==2 ||(tabLayout_type.selectedTabPosition)-1 ==2 ||(tabLayout_type.selectedTabPosition)+1==2)
                            sf.ShowHouseInfo()
                    }
                }
                if (msg.arg1 ==14 )
                {
                    val hList0=msg.obj as String
                    if (hList0!="anyType{}" && hList0!="")
                    {
                        val sf=(list_frm.get(3))as cTypeFragment
                        sf.setHouseInfo(hList0)
                        // Tab 3 shows its data at once when position 3, 4 or 2 is selected.
                        if ((tabLayout_type.selectedTabPosition) ==3 ||(tabLayout_type.selectedTabPosition)-1 ==3 ||(tabLayout_type.selectedTabPosition)+1==3)
                            sf.ShowHouseInfo()
                    }
                }
                if (msg.arg1 ==15 )
                {
                    val hList0=msg.obj as String
                    if (hList0!="anyType{}"  && hList0!="")
                    {
                        val sf=(list_frm.get(4))as cTypeFragment
                        sf.setHouseInfo(hList0)
                        // Tab 4 shows its data at once when position 4, 5 or 3 is selected.
                        if ((tabLayout_type.selectedTabPosition) ==4 ||(tabLayout_type.selectedTabPosition)-1 ==4 ||(tabLayout_type.selectedTabPosition)+1==4)
                            sf.ShowHouseInfo()
                    }
                }
                if (msg.arg1 ==16 )
                {
                    val hList0=msg.obj as String
                    if (hList0!="anyType{}" && hList0!="")
                    {
                        val sf=(list_frm.get(5))as cTypeFragment
                        sf.setHouseInfo(hList0)
                        // Tab 5 passes for positions 5, 6 or 4; with six tabs, only 4 and 5 can be
                        // selected.
                        if ((tabLayout_type.selectedTabPosition) ==5 ||(tabLayout_type.selectedTabPosition)-1 ==5 ||(tabLayout_type.selectedTabPosition)+1==5)
                            sf.ShowHouseInfo()
                    }
                }

                if (msg.arg1 ==20 )
                {val hList1=msg.obj as String
                    // The reply has the form "status^payload". "error^Numlimit" shows the
                    // follow-up limit toast, and other errors show nothing. Any other status opens
                    // detailActivity with the payload as "HouseInfo". A reply with no "^" throws
                    // at bf[1] and ends in the catch below.
                    val bf= hList1.split("^")
                    if (bf[0] =="error") {
                        if (bf[1] == "Numlimit")
                            Toast.makeText(applicationContext, "未完成跟进超限，请在电脑端完善未完成跟进，才能继续查询房源详情", Toast.LENGTH_LONG).show()
                    }
                    else
                    {
                        val intent = Intent()
                        intent.putExtra("HouseInfo",bf[1])
                        intent.setClass(this@MainActivity, detailActivity::class.java)
                        startActivity(intent)}
                }

                if (msg.arg1 ==21 )
                {val hList1=msg.obj as String
                    // Background threads also post their exception text here under code 21; blank
                    // text is ignored.
                    if ( !hList1.isBlank() && hList1.count()>0) {
                        Toast.makeText(applicationContext, hList1, Toast.LENGTH_LONG).show()}

                }
            } catch (ex: Exception) {
                // Shows ex.toString() as a toast instead of letting the exception reach the UI
                // thread's looper.
                Toast.makeText(applicationContext, ex.toString(), Toast.LENGTH_LONG).show()
            }
        } }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        this.initTab()

        // The "~" separators let one format call produce date, time and weekday; after the split,
        // index 2 (weekday) goes to textView5 and index 0 (date) to textView4.
        val formatter= SimpleDateFormat("yyyy年MM月dd日~HH:mm~EEEE")
        val dtStr=formatter.format(Date(System.currentTimeMillis()))
        val hmlist=dtStr.split("~")
        textView5.text=hmlist[2]
        textView4.text=hmlist[0]
        val sharedPre = getSharedPreferences("config", Activity.MODE_PRIVATE)
        val uName=sharedPre.getString("userName","")
        // The label is set only when a name was saved; the empty default means no stored login.
        if (uName !="") textView_mes.text="置业顾问："+uName
        userID = sharedPre.getString("userID", "0")

        // Only a logged-in user is checked. Both calls run in turn on one thread, so the code 8
        // reply is queued before code 9; an exception in the first call skips the second and posts
        // code 21 instead.
        if (userID!="0" )
          thread(start = true) {
          try {
              val toMain = mhouseHandler.obtainMessage()
              toMain.obj=getMainCommand("http://203.0.113.10/WebServiceHouseList.asmx","checkUserActive","uID",userID,"","")
              toMain.arg1=8
              mhouseHandler.sendMessage(toMain)
              val toMain9 = mhouseHandler.obtainMessage()
              toMain9.obj=getMainCommand("http://203.0.113.10/WebServiceHouseList.asmx","GetKeyBorrowList","uID",userID,"","")
              toMain9.arg1=9
              mhouseHandler.sendMessage(toMain9)
          } catch (e: Exception) {
              mhouseHandler.obtainMessage(0, 21, 0, e.toString()).sendToTarget()
          }
        }

        // The version check runs for everyone, logged in or not.
        thread(start = true) {
            try {
                val toMain = mhouseHandler.obtainMessage()
                toMain .obj=getMainCommand("http://203.0.113.10/WebServiceHouseList.asmx","getAppVersion","","","","")
                toMain.arg1=1
                mhouseHandler.sendMessage(toMain)
            } catch (e: Exception) {
                mhouseHandler.obtainMessage(0, 21, 0, e.toString()).sendToTarget()
            }
        }

        // The first poll comes after 60 s, and each round then waits another 200 s, so polls are
        // about 260 s apart plus call time. An InterruptedException ends the loop; any other
        // failure is printed and the next round still runs.
        clockThread1 = Thread(Runnable {
            while (classTime > 0) {
                try {
                    Thread.sleep(((60*1000).toLong()))
                    val toMain = mhouseHandler.obtainMessage()
                    toMain.obj=getMainCommand("http://203.0.113.10/WebServiceHouseList.asmx","GetAppMesList","uID",userID,"","")
                    toMain.arg1=7
                    mhouseHandler.sendMessage(toMain)
                    Thread.sleep((200 * 1000).toLong())
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    break
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        clockThread1.start()

        // Each of the three buttons opens its screen only when logged in and otherwise shows the
        // login-required toast.
        button3.setOnClickListener {
            if (userID !="0")
            {
        var intent = Intent()
        intent.setClass(this, HouseSelectActivity::class.java)
        startActivity(intent)}
        else
                Toast.makeText(applicationContext, "此功能需要登录后，确认全职销售身份才能使用", Toast.LENGTH_LONG).show()
        }
        button_follow.setOnClickListener {
            if (userID !="0")
            {
                var intent = Intent()
                intent.setClass(this, FollowActivity::class.java)
                startActivity(intent)}
            else
                Toast.makeText(applicationContext, "此功能需要登录后，确认全职销售身份才能使用", Toast.LENGTH_LONG).show()
        }
        button_ames.setOnClickListener {
            if (userID !="0")
            {
                var intent = Intent()
                intent.putExtra("userID",userID)
                intent.setClass(this, AppMesActivity::class.java)
                startActivity(intent)}
            else
                Toast.makeText(applicationContext, "此功能需要登录后，确认全职销售身份才能使用", Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroy() {
        // Stops the polling loop, which would otherwise keep calling the service and posting to
        // this handler after the activity is gone.
        clockThread1.interrupt()
        super.onDestroy()
    }

    fun sendAppMes(appMes:String){
        // Entry 0 of the "^" split is skipped; each later entry is split on "~", and its fields 1
        // and 2 become title and text. For "h^a~T~B^c~U~C", two notifications go out, titled T and
        // U. A reply with no "^" sends nothing.
        val al=appMes.split("^")
        for (i in 1..(al.count()-1)) {
            val am=al[i].split("~")

            sendNotification("88","ajzy",am[1],am[2],(aMesID++))
        }
    }

    fun KeyBorrowList(appMes:String){
        // The added "^" leaves an empty last element, and the loop stops after the second-to-last
        // element, so each original entry is posted and the empty one is not. "r1^r2" splits into
        // three parts and j runs 0 then 1; "r1" splits into two and j runs only 0. Each entry
        // needs at least five "~" fields. Ids restart at 8000 on every call, so a new list
        // replaces earlier key notifications that have the same ids.
        val kl=appMes+"^"
       val al=kl.split("^")
        val sTitle="钥匙借出情况"
         var keyMes=8000
        for (j in al.indices ) {
            val am=al[j].split("~")
            val sContent=am[4]+"借出K"+am[0]+"-"+am[1]+"  \r\n"
            sendNotification("88","ajzy",sTitle,sContent,(keyMes++))
            if (j==al.count()-2)
                break
        }
    }

    fun DownloadNewApp(){
        // The dialog cannot be cancelled with back or an outside tap, and both buttons end in
        // finish(), so an outdated app always closes the main screen.
        val builder= AlertDialog.Builder(this)
        builder.setTitle("软件更新啦，旧版无法正常工作，马上开始下载吧")
                builder.setIcon(R.drawable.house)
        builder.setCancelable(false)
        builder.setPositiveButton("  马上开始下载啦  ",
                DialogInterface.OnClickListener { dialogInterface, i -> //开始下载
                    val fileName = Uri.parse("http://203.0.113.10/SoftUpdate/houseAgent.apk")
                    // ACTION_VIEW on the apk link hands the download to whichever app handles that
                    // URL.
                    val intent= Intent()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.action= Intent.ACTION_VIEW
                    intent.data= fileName
                    startActivity(intent)
                    finish()
                })
        builder.setNegativeButton("退出程序   "
        ) { dialogInterface, i -> finish() }
        builder.show()
    }
    fun getIcon(nameStr:String):Int {
        // Maps the names "0.gif" to "31.gif" to drawables through a fixed table; any other name
        // falls back to a_0.
        if (nameStr=="0.gif") return R.drawable.a_0
       else  if (nameStr=="1.gif") return R.drawable.a_1
       else  if (nameStr=="2.gif") return R.drawable.a_2
       else  if (nameStr=="3.gif") return R.drawable.a_3
       else  if (nameStr=="4.gif") return R.drawable.a_4
       else  if (nameStr=="5.gif") return R.drawable.a_5
       else  if (nameStr=="6.gif") return R.drawable.a_6
       else  if (nameStr=="7.gif") return R.drawable.a_7
       else  if (nameStr=="8.gif") return R.drawable.a_8
       else  if (nameStr=="9.gif") return R.drawable.a_9
       else   if (nameStr=="10.gif") return R.drawable.a_10
       else    if (nameStr=="11.gif") return R.drawable.a_11
       else   if (nameStr=="12.gif") return R.drawable.a_12
       else    if (nameStr=="13.gif") return R.drawable.a_13
       else    if (nameStr=="14.gif") return R.drawable.a_14
       else    if (nameStr=="15.gif") return R.drawable.a_15
       else    if (nameStr=="16.gif") return R.drawable.a_16
       else    if (nameStr=="17.gif") return R.drawable.a_17
       else    if (nameStr=="18.gif") return R.drawable.a_18
       else    if (nameStr=="19.gif") return R.drawable.a_19
       else    if (nameStr=="20.gif") return R.drawable.a_20
       else    if (nameStr=="21.gif") return R.drawable.a_21
       else     if (nameStr=="22.gif") return R.drawable.a_22
       else    if (nameStr=="23.gif") return R.drawable.a_23
       else   if (nameStr=="24.gif") return R.drawable.a_25
       else     if (nameStr=="25.gif") return R.drawable.a_24
       else   if (nameStr=="26.gif") return R.drawable.a_26
       else   if (nameStr=="27.gif") return R.drawable.a_27
       else    if (nameStr=="28.gif") return R.drawable.a_28
       else   if (nameStr=="29.gif") return R.drawable.a_29
       else    if (nameStr=="30.gif") return R.drawable.a_30
       else   if (nameStr=="31.gif") return R.drawable.a_31
       else return R.drawable.a_0

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        // Matches the request code 1000 used by button_keyOnClickListener. Result code 1 with a
        // non-empty userName updates the label and userID in memory only, not the saved
        // preferences.
        when (requestCode) {
            1000 -> if (resultCode == 1) {
                val bundle = data.extras
                var bt = bundle!!.getString("userName").toString()
                if (bt.length > 0) {
                    textView_mes.text = "置业顾问：" + bt
                    userID=bundle.getString("userID").toString()
                }
            }
        }
    }

    fun sendNotification(channel_id :String,channle_name :String,nTitle :String,nContentText:String,id:Int) {

        // Builds and posts one notification under the given id, so reusing an id replaces the
        // earlier one. Tapping any of them opens AppMesActivity through a PendingIntent with
        // request code 0 and flags 0.
        var notificationManager: NotificationManager = getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
        var notification: Notification? = null
        val mIntent=Intent()
        mIntent.setClass(this, AppMesActivity::class.java)
        val pIntent= PendingIntent.getActivity(this,0,mIntent,0)

        //创建通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Android O and later require a channel; creating one again with an existing id does
            // not make a duplicate, so this runs on every call.
            val mChannel =  NotificationChannel(channel_id, channle_name, NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(mChannel)
            notification = Notification.Builder(this).setChannelId(channel_id)
                .setContentTitle(nTitle)
                .setContentText(nContentText)
                .setContentIntent(pIntent)
                .setSmallIcon(R.drawable.house)
                .build()
        } else {
            val notificationBuilder = NotificationCompat.Builder(this)
                .setContentTitle(nTitle)
                .setContentText(nContentText)
                .setContentIntent(pIntent)
                .setSmallIcon(R.drawable.house)
                .setOngoing(false)
            notification = notificationBuilder.build()
        }
        notificationManager.notify(id, notification)

    }

    @Throws(Exception::class)
    fun getMainCommand(urlStr:String, methodName:String, a1Name:String, a1Value:String, a2Name:String, a2Value:String): String{
        val namespace="http://eagle.com/"
        val request= SoapObject(namespace,methodName)
        if (a1Name.length>0) request.addProperty(a1Name,a1Value)
        if (a2Name.length>0) request.addProperty(a2Name,a2Value)
        val envelope= SoapSerializationEnvelope(SoapEnvelope.VER11)
        val httpTransportSE= HttpTransportSE(urlStr)
        envelope.bodyOut=request
        envelope.setOutputSoapObject(request)
        envelope.dotNet=true
        httpTransportSE.call(namespace+methodName,envelope)
        val bodyIn=envelope.bodyIn as SoapObject
        return bodyIn.getProperty(0).toString()
    }

    fun button_tel_toolOnClickListener() {

        // Fetches the phone-tool number for a logged-in user on a worker thread and posts it as
        // code 10; when logged out, nothing happens.
        if (userID !="0")
            thread(start = true) {
            try {
                val toMain1= mhouseHandler.obtainMessage()
                toMain1 .obj=getMainCommand("http://203.0.113.10/WebServiceHouseList.asmx","getTelToolNum","sCmd",userID,"","")
                toMain1.arg1=10
                mhouseHandler.sendMessage(toMain1)
            } catch (e: Exception) {
                mhouseHandler.obtainMessage(0, 21, 0, e.toString()).sendToTarget()
            }
        }
    }

    fun button_keyOnClickListener() {
        var intent = Intent()
        intent.setClass(this, LogInActivity::class.java)
        // Request code 1000 is what onActivityResult matches to read the login result.
        startActivityForResult(intent, 1000)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // The items inflated here are handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.ajzymenu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each check compares the item with a different menu id, so at most one branch runs, and
        // the superclass result is always returned.
        if (item.itemId == R.id.menu_phone)  button_tel_toolOnClickListener()

        if (item.itemId == R.id.menu_login)  button_keyOnClickListener()
        if (item.itemId == R.id.menu_wx)
        {var intent = Intent()
        intent.setClass(this, WX_ListActivity::class.java)
        startActivity(intent)
        }
        if (item.itemId == R.id.menu_info)
        {var intent = Intent()
            intent.setClass(this, TextActivity::class.java)
            startActivity(intent)
        }

        if (item.itemId == R.id.menu_tex)
        {var intent = Intent()
            intent.setClass(this, TaxActivity::class.java)
            startActivity(intent)
        }

        if (item.itemId == R.id.menu_fee)
        {var intent = Intent()
            intent.setClass(this, FeeActivity::class.java)
            startActivity(intent)
        }

        if (item.itemId == R.id.menu_customer)
        {var intent = Intent()
            intent.setClass(this, CustomActivity::class.java)
            startActivity(intent)
        }

        if (item.itemId == R.id.menu_list) {
            if (this.userID != "0") {
                var intent = Intent()
                // The WorkType values "1" here, "5" for rent and "2" for the customer item are
                // passed to MakeListActivity.
                intent.putExtra("WorkType", "1")
                intent.setClass(this, MakeListActivity::class.java)
                startActivity(intent)
            } else
                Toast.makeText(applicationContext, "此功能需要登录后，确认全职销售身份才能使用", Toast.LENGTH_LONG).show()
        }
        if (item.itemId == R.id.menu_rent) {
            if (this.userID != "0") {
                var intent = Intent()
                intent.putExtra("WorkType", "5")
                intent.setClass(this, MakeListActivity::class.java)
                startActivity(intent)
            } else
                Toast.makeText(applicationContext, "此功能需要登录后，确认全职销售身份才能使用", Toast.LENGTH_LONG).show()
        }

        if (item.itemId == R.id.menu_custem) {

            if (this.userID != "0") {
                // Access needs userID "1" or "18", or department id "17" from the code 8 reply;
                // before that reply arrives, the department test fails.
                var ible=false
                if (this.userID=="1") ible=true
                if (this.userID=="18") ible=true
                if (this.userDeptID=="17") ible=true
if (!ible) Toast.makeText(applicationContext,"此功能只有客服部才能使用", Toast.LENGTH_LONG).show()
    else
                {var intent = Intent()
                intent.putExtra("WorkType", "2")
                intent.setClass(this, MakeListActivity::class.java)
                startActivity(intent)}
            } else
                Toast.makeText(applicationContext, "此功能需要登录后，确认全职销售身份才能使用", Toast.LENGTH_LONG).show()
        }
        return super.onOptionsItemSelected(item)
    }

}
