/*
 * Lets the user add a follow-up note for a house passed in by the starting intent, and talks to a
 * SOAP web service on background threads. At creation, one thread fetches the "~"-separated list
 * of follow types and fills the spinner. The spinner and the checkbox update the ftPos and ffFlage
 * fields as the user changes them. On submit, a second thread sends those fields with the stored
 * user ID and the note text. Both threads post their results to mNewFollowHandler, which tells
 * them apart by arg1: 1 for the type list, 2 for the submit result.
 */
package cn.midedor.houseagent1

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class NewFollowActivity : AppCompatActivity() {

    /**
     * One-based position of the chosen follow type, kept as text for the command string; starts at
     * "1".
     */
    var ftPos:String="1";
    /**
     * Set to "3" while checkBox_ys is checked and "1" otherwise.
     */
    var ffFlage:String="1";
    var HouseID:String="";
    var userID: String="0";

    /**
     * Created on the main thread, so handleMessage runs there and can touch views even though the
     * messages come from worker threads.
     */
    val mNewFollowHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.arg1 == 1) {
                var sVerRes = msg.obj as String;
                // For example, "A~B~C" gives three spinner entries, while an empty reply gives one
                // empty entry and leaves the spinner unchanged.
                var numList = sVerRes.split("~");
                if(numList[0].length>0){
                    var bs_arrayAdapter_zx: ArrayAdapter<String> = ArrayAdapter(this@NewFollowActivity, android.R.layout.simple_spinner_item, numList);
                    bs_arrayAdapter_zx.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    findViewById<Spinner>(R.id.spinner_followType).adapter = bs_arrayAdapter_zx;
                    findViewById<Spinner>(R.id.spinner_followType).setSelection(0);
                }
            }
            if(msg.arg1==2){
                // Only the exact reply "error" counts as failure; any other reply is treated as
                // success.
                if ((msg.obj as String) == "error") {
                    Toast.makeText(applicationContext, "补写跟进失败", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(applicationContext, "补写跟进成功", Toast.LENGTH_LONG).show();

                    var intent = Intent();
                    intent.putExtra("newFollow", "1");
                    setResult(1, intent);
                    finish();
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_follow)

        // Sets a default result of newFollow "0" up front, so leaving without saving still reports
        // that nothing was added.
        var intent = Intent();
        intent.putExtra("newFollow", "0");
        setResult(1, intent);

        HouseID = getIntent().getStringExtra("HouseID");
        Thread{
            try {
                val toMain: Message=mNewFollowHandler.obtainMessage()
                toMain.obj = getNewFollowCommand("GetParamList", "vName", "FollowType");
                toMain.arg1=1;
                mNewFollowHandler.sendMessage(toMain)
            } catch (e: Exception) {
                // Toasts must run on the UI thread, so worker-thread exceptions are shown through
                // runOnUiThread.
                runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
            }
        }.start();

        findViewById<Spinner>(R.id.spinner_followType).onItemSelectedListener=object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                // Turns the zero-based spinner position into one-based text, so position 0 becomes
                // "1".
                ftPos=(pos+1).toString();
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        findViewById<CheckBox>(R.id.checkBox_ys).setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    ffFlage = "3";
                } else {
                    ffFlage = "1";
                }
            }
        });

        var sharedPre: SharedPreferences = getSharedPreferences("config", AppCompatActivity.MODE_PRIVATE);
        var fName = sharedPre.getString("userName", "");
        if (!fName.equals("")) {
            findViewById<TextView>(R.id.textView40).setText(fName);
        }
        // Falls back to "0" when no user ID has been stored.
        userID = sharedPre.getString("userID", "0");

        findViewById<Button>(R.id.button_update_follow).setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View?) {
                var text = findViewById<EditText>(R.id.etf_followContent);
                var fc = text.text.toString();
                // Only a completely empty note is rejected, so a note of just spaces is still
                // sent.
                if (fc == "") {
                    Toast.makeText(applicationContext, "请输入跟进内容", Toast.LENGTH_LONG).show();
                }else{
                    // With userID "7", HouseID "42", the box unchecked and the second type chosen,
                    // the command becomes "7~42~1~2~" followed by the note.
                    Thread{
                        try {
                            // Command format: userID~HouseID~flag~followType~content
                            var fCmd = userID+"~"+HouseID+"~"+ffFlage+"~"+ftPos+"~"+fc;
                            val toMain: Message=mNewFollowHandler.obtainMessage()
                            toMain.obj = getNewFollowCommand("AppUpdateFollow", "fCommand", fCmd);
                            toMain.arg1=2;
                            mNewFollowHandler.sendMessage(toMain)
                        } catch (e: Exception) {
                            runOnUiThread { Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show() }
                        }
                    }.start();
                }
            }
        });
    }

    // Calls a SOAP method on the web service and returns the first property of the response.
    @Throws(Exception::class)
    fun getNewFollowCommand(methodName: String, a1Name: String, a1Value: String): String {
        var WSDL_URI = "http://203.0.113.10/WebServiceHouseList.asmx";
        var namespace = "http://service.example/";
        var request = SoapObject(namespace, methodName);
        // An empty parameter name sends the method call with no arguments.
        if (a1Name.length > 0) {
            request.addProperty(a1Name, a1Value);
        }
        var envelope: SoapSerializationEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11);
        var httpTransportSE = HttpTransportSE(WSDL_URI);
        envelope.bodyOut = request;
        envelope.setOutputSoapObject(request);
        // Uses .NET-style serialization so the parameter is read by an ASMX service.
        envelope.dotNet = true;
        // The SOAP action is the namespace with the method name appended.
        httpTransportSE.call(namespace + methodName, envelope);

        // If the service returns a SOAP fault, bodyIn is not a SoapObject, so this cast throws and
        // the caller's catch block shows the error.
        var soapObject = envelope.bodyIn as SoapObject;
        return soapObject.getProperty(0).toString();
    }
}
