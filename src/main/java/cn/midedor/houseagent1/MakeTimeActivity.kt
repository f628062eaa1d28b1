/*
 * Shows a form for adding a business record about the property passed in the "kfStr" extra. A
 * background call to "GetParamList" fills the spinner through mMakeTimeHandler with arg1 1. The OK
 * button joins the form fields into one "~"-separated string and sends it with "addNewMakeTime" on
 * another thread, and the reply returns with arg1 2. mt_pos and mt_name, shared by the listener,
 * handler and click code, map the selected spinner position back to its name.
 */
package cn.midedor.houseagent1

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_make_time.*

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class MakeTimeActivity : AppCompatActivity() {

    /**
     * Selected spinner index; it is sent as a number and also used to look up the name in mt_name.
     */
    var mt_pos = 0
    /**
     * Raw "~"-separated type list as received, kept so the selected name can be looked up at
     * submit time.
     */
    var mt_name: String = ""
    val mMakeTimeHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.arg1 == 1) {
                mt_name = msg.obj as String
                var hk = mt_name.split("~")
                val bs_arrayAdapter_hk = ArrayAdapter<String>(this@MakeTimeActivity, android.R.layout.simple_spinner_item, hk)
                bs_arrayAdapter_hk.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
                spinner_kf_mt.adapter = bs_arrayAdapter_hk
                spinner_kf_mt.setSelection(0);
            }
            if (msg.arg1 == 2) {
                var obj = msg.obj as String
                if (obj == "ok") {
                    Toast.makeText(applicationContext, "添加业务记录成功", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(applicationContext, "添加业务记录失败", Toast.LENGTH_LONG).show()
                }
                // The activity closes after either reply.
                finish()
            }
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_time)

        // Expects at least four "#"-separated parts, shown in this order in the ddid, trade type,
        // address and name fields.
        var kf = intent.getStringExtra("kfStr")
        var kfv = kf.split("#")
        mt_kf_ddid.text = kfv[0]
        mt_kf_tradetype.text = kfv[1]
        mt_kf_address.text = kfv[2]
        mt_kf_name.text = kfv[3]
        // The timestamp is taken when the form opens, not when it is submitted.
        var formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        mt_kf_time.text = formatter.format(Date(System.currentTimeMillis()))

        Thread(Runnable {
            try {
                val toMain1 = mMakeTimeHandler.obtainMessage()
                toMain1.obj = ServiceCommand("GetParamList", "vName", "busType")

                toMain1.arg1 = 1
                mMakeTimeHandler.sendMessage(toMain1)
            } catch (e: Exception) {
                runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
            }
        }).start()

        spinner_kf_mt.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                mt_pos = pos
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        bn_mt_kf_ok.setOnClickListener {
            val sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE)
            // Falls back to "0" when no login has been stored.
            val userID = sharedPreferences.getString("userID", "0")
            // Record fields are sent as one "~"-separated string
            var cList: String = userID + "~"
            cList += mt_kf_ddid.text.toString() + "~"
            cList += mt_kf_tradetype.text.toString() + "~"
            cList += mt_kf_address.text.toString() + "~"
            cList += mt_kf_name.text.toString() + "~"
            // Example: user 5, index 1 and type list "A~B" give "5~…~1~<time>~<memo>~B", so the
            // index and the name both identify the type.
            cList += mt_pos.toString() + "~"
            cList += mt_kf_time.text.toString() + "~"
            // A "~" in the memo is swapped for the full-width "～" so it cannot split the record
            // into extra fields.
            cList += editText_mt_memo.text.toString().replace("~", "～") + "~"
            var mtn=mt_name.split("~")
            // The last of the nine fields has no trailing separator.
            cList += mtn[mt_pos]

            Thread(Runnable {
                try {
                    val toMain1 = mMakeTimeHandler.obtainMessage()
                    toMain1.obj = ServiceCommand("addNewMakeTime", "comList", cList)
                    toMain1.arg1 = 2
                    mMakeTimeHandler.sendMessage(toMain1)
                } catch (e: Exception) {
                    runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                }
            }).start()

        }
    }

    /**
     * Same SOAP call pattern as in the login screen, but with at most one argument, added only
     * when its name is non-empty.
     */
    fun ServiceCommand(methodName: String, a1Name: String, a1Value: String): String {
        val WSDL_URI = "http://203.0.113.10/WebServiceHouseList.asmx"
        val namespace = "http://service.example/"
        val request = SoapObject(namespace, methodName)

        if (a1Name.length > 0)
            request.addProperty(a1Name, a1Value)

        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        val httpTransportSE = HttpTransportSE(WSDL_URI)
        envelope.bodyOut = request
        envelope.setOutputSoapObject(request)
        envelope.dotNet = true

        httpTransportSE.call(namespace + methodName, envelope)
        val soapObject = envelope.bodyIn as SoapObject
        return soapObject.getProperty(0).toString()
    }
}
