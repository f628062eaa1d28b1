/*
 * Lets the user pick a name from a user list fetched from a SOAP web service and check a password
 * for it, returning the chosen name and ID to the calling activity with result code 1. Service
 * calls run on background threads and post their replies to mUserHandler, where arg1 1 carries the
 * user list and arg1 2 carries the password check. The spinner listener keeps sPos current, and
 * both the name list and userID_list are indexed by that position. The outcome is also written to
 * the "config" shared preferences.
 */
package cn.midedor.houseagent1

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import kotlinx.android.synthetic.main.activity_log_in.*

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class LogInActivity : AppCompatActivity() {
    /**
     * "~"-separated user IDs, in the same order as the spinner names; stays empty until the arg1 1
     * reply arrives.
     */
    var userID_list: String = ""
    /**
     * Index of the selected spinner item, used to pick both the displayed name and the matching
     * entry of userID_list.
     */
    var sPos = 0
    /**
     * Created with the activity on the main thread, so replies sent here from worker threads can
     * touch views; arg1 tells which request a message answers.
     */
    val mUserHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.arg1 == 1) {
                var hList0: String = msg.obj as String

                // An empty reply leaves the spinner without items and userID_list empty.
                if (hList0.length > 0) {
                    // Reply is "<ids>^<names>", each part separated by "~"
                    var rl = hList0.split("^")
                    userID_list = rl[0]
                    // For example, "3~7^Ann~Bob" gives userID_list "3~7" and the names Ann and
                    // Bob, so position 1 pairs Bob with ID 7.
                    var nl = rl[1].split("~")
                    val bs_arrayAdapter = ArrayAdapter<String>(this@LogInActivity, android.R.layout.simple_spinner_item, nl)
                    bs_arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
                    spinnerUser.adapter = bs_arrayAdapter
                    spinnerUser.setSelection(0);
                }
            }
            if (msg.arg1 == 2) {
                var obj = msg.obj as String
                // Only the exact reply "right" counts as success; any other text takes the failure
                // branch.
                if (obj == "right") {
                    Toast.makeText(applicationContext, "验证密码成功", Toast.LENGTH_LONG).show()
                    var uID = userID_list.split("~")
                    var sharedPre=getSharedPreferences("config", Context.MODE_PRIVATE)
                    val editor= sharedPre.edit()
                    editor.putString("userName", spinnerUser.getItemAtPosition(sPos).toString())
                    editor.putString("userID", uID[sPos])
                    // commit writes synchronously, so the stored login is in place before finish
                    // returns control.
                    editor.commit()

                    val intent = Intent()
                    intent.putExtra("userName", spinnerUser.getItemAtPosition(sPos).toString())
                    intent.putExtra("userID", uID[sPos])
                    // Replaces the empty default result set in onCreate.
                    setResult(1, intent)
                    finish()
                } else {
                    Toast.makeText(applicationContext, "验证密码失败，请重新输入", Toast.LENGTH_LONG).show()
                    editText.setText("")
                    // A failed check also clears any stored login, using the same empty name and
                    // "0" ID as the default result.
                    var sharedPre=getSharedPreferences("config", Context.MODE_PRIVATE)
                    val editor= sharedPre.edit()
                    editor.putString("userName", "")
                    editor.putString("userID", "0")
                    editor.commit()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_in)

        // Default result, so leaving with Cancel or Back reports no user and ID "0".
        val intent = Intent()
        intent.putExtra("userName", "")
        intent.putExtra("userID", "0")
        setResult(1, intent)

        // The network call must not run on the main thread; an exception is shown as a toast on
        // the UI thread instead of posting a reply.
        Thread(Runnable {
            try {
                val toMain = mUserHandler.obtainMessage()
                toMain.obj = userFun("GetAllUser", "", "", "", "")
                toMain.arg1 = 1
                mUserHandler.sendMessage(toMain)
            } catch (e: Exception) {
                runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
            }
        }).start()

        spinnerUser.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                sPos = pos

            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        bt_cancel.setOnClickListener {
            finish()
        }

        bt_ok.setOnClickListener {
            var t = editText.text
            if (t.length == 0) {
                Toast.makeText(applicationContext, "请输入正确的密码", Toast.LENGTH_LONG).show()
            } else {
                Thread(Runnable {
                    try {
                        // The ID list and sPos are read when the thread runs, so they reflect the
                        // latest reply and selection.
                        var uID = userID_list.split("~")

                        val toMain = mUserHandler.obtainMessage()
                        toMain.obj = userFun("checkUser", "uID", uID[sPos], "pwd", editText.text.toString())
                        toMain.arg1 = 2
                        mUserHandler.sendMessage(toMain)
                    } catch (e: Exception) {
                        runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                    }
                }).start()
            }

        }

    }

    /**
     * Sends one SOAP 1.1 request and blocks until it returns. Each argument is added only when its
     * name is non-empty, so "GetAllUser" with empty names sends none. The result is the first
     * property of the response body as text.
     */
    fun userFun(methodName: String, a1Name: String, a1Value: String, a2Name: String, a2Value: String): String {
        val WSDL_URI = "http://203.0.113.10/WebServiceHouseList.asmx"
        val namespace = "http://service.example/"
        val request = SoapObject(namespace, methodName)

        if (a1Name.length > 0)
            request.addProperty(a1Name, a1Value)
        if (a2Name.length > 0)
            request.addProperty(a2Name, a2Value)

        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        val httpTransportSE = HttpTransportSE(WSDL_URI)
        envelope.bodyOut = request
        envelope.setOutputSoapObject(request)
        // Uses the encoding style of .NET ASMX services.
        envelope.dotNet = true

        // The SOAPAction header is the namespace followed by the method name.
        httpTransportSE.call(namespace + methodName, envelope)
        val soapObject = envelope.bodyIn as SoapObject
        return soapObject.getProperty(0).toString()
    }

}
