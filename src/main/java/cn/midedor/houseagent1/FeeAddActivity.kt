/*
 * An Android screen that records a new fee entry through a SOAP web service. onCreate fills the
 * income/expense spinner locally. A background thread then makes three service calls, and each
 * reply goes to the handler tagged by arg1 so the fee-type, user and pay-type spinners are built
 * on the UI thread. The confirm button joins the form fields into one caret-separated command and
 * sends it on another thread; the handler's reply step reports the outcome and closes the screen
 * on success. A second button opens MakeListActivity, and its returned feeNum fills the read-only
 * ID field.
 */
package cn.midedor.houseagent1

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class FeeAddActivity : AppCompatActivity() {
    /**
     * Holds the tilde-separated user IDs from GetAllUser, in the same order as the names in the
     * user spinner, so a spinner position picks the matching ID; it stays "~" until that reply
     * arrives.
     */
    var userID_list = "~"

    /**
     * The handler is created on the main thread, so handleMessage runs there and may touch views;
     * arg1 says which service reply msg.obj holds.
     */
    val mNewFeeHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Fee-type reply: a tilde-separated list of names.
            if (msg.arg1 == 1) {
                val sVerRes = msg.obj as String
                val numList = sVerRes.split("~")
                // An empty reply splits into a single empty string, so testing the first element
                // leaves the spinner untouched when nothing came back.
                if (numList[0].length > 0) {
                    val bs_arrayAdapter_feeType = ArrayAdapter<String>(this@FeeAddActivity,
                            android.R.layout.simple_spinner_item, numList)
                    bs_arrayAdapter_feeType.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
                    findViewById<Spinner>(R.id.spinner_fee_type).adapter = bs_arrayAdapter_feeType
                    findViewById<Spinner>(R.id.spinner_fee_type).setSelection(0)
                }
            }
            // User reply has the form "ids^names", each part tilde-separated; for example
            // "3~7^Li~Wang" sets userID_list to "3~7" and shows Li and Wang.
            if (msg.arg1 == 2) {
                val hList0 = msg.obj as String
                if (hList0.length > 0) {
                    val rl = hList0.split("^")
                    userID_list = rl[0]
                    val nl = rl[1].split("~")
                    val bs_arrayAdapter = ArrayAdapter<String>(this@FeeAddActivity,
                            android.R.layout.simple_spinner_item, nl)
                    bs_arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
                    findViewById<Spinner>(R.id.spinner2_fee_user).adapter = bs_arrayAdapter
                    findViewById<Spinner>(R.id.spinner2_fee_user).setSelection(0)
                }
            }
            // Pay-type reply, handled the same way as the fee types.
            if (msg.arg1 == 3) {
                val sVerRes = msg.obj as String
                val numList = sVerRes.split("~")
                if (numList[0].length > 0) {
                    val bs_arrayAdapter_feeType = ArrayAdapter<String>(this@FeeAddActivity,
                            android.R.layout.simple_spinner_item, numList)
                    bs_arrayAdapter_feeType.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
                    findViewById<Spinner>(R.id.spinner4_fee_payType).adapter = bs_arrayAdapter_feeType
                    findViewById<Spinner>(R.id.spinner4_fee_payType).setSelection(0)
                }
            }

            // Reply to newFeeAdd; only the exact string "ok" counts as success.
            if (msg.arg1 == 4) {
                val s = msg.obj as String
                if (s == "ok") {
                    Toast.makeText(applicationContext, "添加收费记录成功", Toast.LENGTH_LONG).show();
                    val intent1 = Intent()
                    // Replaces the default "0" flag set in onCreate with "1", so the calling
                    // screen can tell that a record was added.
                    intent1.putExtra("addFlag","1")
                    this@FeeAddActivity.setResult(1,intent1)
                    this@FeeAddActivity.finish()
                } else {
                    Toast.makeText(applicationContext, "添加收费记录失败", Toast.LENGTH_LONG).show()
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fee_add)
        // A default result is set up front, so leaving without saving still returns result code 1,
        // with addFlag "0".
        val intent1 = Intent()
        intent1.putExtra("addFlag","0")
        this@FeeAddActivity.setResult(1,intent1)
        // The ID field is filled only from the MakeListActivity result, so typing in it is
        // disabled.
        val text : EditText = findViewById(R.id.editText5_mID)
        text.isEnabled=false

        // Position 0 is income and position 1 is expense; the position itself is what gets sent.
        var io = "收入~支出"
        val fInOut = io.split("~")
        val bs_arrayAdapter_io = ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, fInOut)
        bs_arrayAdapter_io.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
        findViewById<Spinner>(R.id.spinner3_fee_InOut).adapter = bs_arrayAdapter_io
        findViewById<Spinner>(R.id.spinner3_fee_InOut).setSelection( 0)


        // The calls run one after another off the main thread, and each reply is posted as soon as
        // it arrives; an exception skips the remaining calls and its toast is posted to the UI
        // thread.
        Thread(Runnable {
            try {
                var com = "FeeType1"
                var toMain = mNewFeeHandler.obtainMessage()
                toMain.obj = getNewFeeCommand("GetParamList", "vName", com)
                toMain.arg1 = 1
                mNewFeeHandler.sendMessage(toMain)

                toMain = mNewFeeHandler.obtainMessage()
                // An empty parameter name makes getNewFeeCommand send the request with no
                // parameters.
                toMain.obj = getNewFeeCommand("GetAllUser","","")
                toMain.arg1 = 2
                mNewFeeHandler.sendMessage(toMain)

                com = "FeePayType1"
                toMain = mNewFeeHandler.obtainMessage()
                toMain.obj = getNewFeeCommand("GetParamList", "vName", com)
                toMain.arg1 = 3
                mNewFeeHandler.sendMessage(toMain)
            } catch (e: Exception) {
                runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
            }
        }).start()

        findViewById<Button>(R.id.button6_fee_add_confim).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    val text: EditText = findViewById(R.id.editText4_fee_num)
                    // An empty, non-integer or decimal amount throws NumberFormatException, which
                    // is caught below and shows the "enter a correct amount" toast.
                    val fNum = Integer.parseInt(text.text.toString())
                    val spinner: Spinner = findViewById(R.id.spinner_fee_type)
                    // Sends a 1-based position; the third fee type becomes "3".
                    val fType = (spinner.getSelectedItemPosition() + 1).toString()
                    val uID = userID_list.split("~")

                    val sharedPref : SharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE)
                    // The current user's ID from the "config" preferences, or "0" if none was
                    // stored.
                    val userID = sharedPref.getString("userID", "0")
                    val text1: EditText = findViewById(R.id.editText6_fee_memo)
                    // A caret is the field separator in the command, so any caret in the memo
                    // becomes the full-width ＾.
                    val fMemo = text1.text.toString().replace("^", "＾")
                    val spinner1: Spinner = findViewById(R.id.spinner2_fee_user)
                    // The user spinner position indexes the ID list taken from the GetAllUser
                    // reply.
                    val fUser = uID[spinner1.getSelectedItemPosition()]
                    val spinner2: Spinner = findViewById(R.id.spinner4_fee_payType)
                    val fPayType = (spinner2.getSelectedItemPosition() + 1).toString()
                    val spinner3: Spinner = findViewById(R.id.spinner3_fee_InOut)
                    val fInOutType = (spinner3.getSelectedItemPosition()).toString()
                    val text2: EditText = findViewById(R.id.editText5_mID)
                    // Field order is type^memo^user^amount^payType^inOut^currentUser^mID; for
                    // example "2^rent^7^500^1^0^3^" when no ID has been picked.
                    val com = fType + "^" + fMemo + "^" + fUser + "^" + fNum + "^" + fPayType + "^" + fInOutType + "^" + userID + "^" + text2.text.toString()

                    // The network call must run off the main thread; its reply is handled by the
                    // handler under arg1 4.
                    Thread(Runnable {
                        try {
                            val toMain = mNewFeeHandler.obtainMessage()
                            toMain.obj = getNewFeeCommand("newFeeAdd","sCmd",com)
                            toMain.arg1 = 4
                            mNewFeeHandler.sendMessage(toMain)
                        } catch (e: Exception) {
                            runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                        }
                    }).start()
                } catch (e : NumberFormatException) {
                    Toast.makeText(applicationContext,"请输入正确的金额",Toast.LENGTH_LONG).show()
                } catch (e : Exception) {
                    Toast.makeText(applicationContext,e.toString(),Toast.LENGTH_LONG).show()
                }
             }
        })

        findViewById<Button>(R.id.button4_fee_ddid).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent1 = Intent()
                // Request code 1000 lets onActivityResult recognise the reply from this screen.
                intent1.putExtra("WorkType","6")
                intent1.setClass(this@FeeAddActivity, MakeListActivity::class.java)
                startActivityForResult(intent1,1000)
            }
        })

    }

    /**
     * Only request 1000 with result code 1 is handled, and a non-empty feeNum replaces the ID
     * text.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        if(requestCode==1000) {
            if(resultCode==1){
                val bt = data.extras.getString("feeNum").toString()
                if(bt.length>0) findViewById<EditText>(R.id.editText5_mID).setText(bt)
            }
        }

    }


    // 调用WebService接口，返回结果字符串
    @Throws(Exception::class)
    fun getNewFeeCommand(methodName : String, a1Name : String, a1Value : String): String {
        // getNewFeeCommand is a blocking SOAP call and throws on network or service errors, so
        // callers run it on worker threads and catch exceptions.
        val WSDL_URI = "http://203.0.113.10/WebServiceHouseList.asmx" //wsdl 的uri
        val namespace = "http://webservice.example/" //namespace
        // The SOAP method name becomes the request element, with at most one named parameter.
        val request = SoapObject(namespace, methodName)
        // 参数名非空时传入一个参数
        if(a1Name.length>0) request.addProperty(a1Name, a1Value)

        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        val soapTransportSE = HttpTransportSE(WSDL_URI)

        envelope.bodyOut = request
        // Both assignments set the same outgoing body.
        envelope.setOutputSoapObject(request)
        // 设置是否调用的是.Net开发的WebService
        envelope.dotNet = true

        // The SOAPAction header is the namespace followed by the method name.
        soapTransportSE.call(namespace + methodName, envelope)

        //请求返回的bodyIn对象转换成SoapObject对象
        val soapObject = envelope.bodyIn as SoapObject

        // The first property of the response body is the method's result, returned as text.
        return soapObject.getProperty(0).toString()

    }
}
