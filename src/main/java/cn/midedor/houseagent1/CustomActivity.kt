/*
 * Lets the user pick a customer kind and a customer state from two spinners built from
 * "#"-separated option strings, each starting at position 0. Each selection listener copies the
 * chosen position into custemKind or custemState, so those fields hold an index into the matching
 * split list.
 */
package cn.midedor.houseagent1

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

class CustomActivity : AppCompatActivity() {

    /**
     * Ranges from 0 to 3, matching the four options in cKind; 0 is the first entry.
     */
    var custemKind: Int = 0
    /**
     * Ranges from 0 to 5, matching the six options in cState.
     */
    var custemState: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom)
        val cKind = "不限#二手房#租赁#一手房"
        val ck = cKind.split("#")
        val bs_arrayAdapter_hk = ArrayAdapter(this, android.R.layout.simple_spinner_item, ck).also {
            it.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
        }
        findViewById<Spinner>(R.id.spinner_custem_type).adapter = bs_arrayAdapter_hk
        findViewById<Spinner>(R.id.spinner_custem_type).setSelection(0)
        findViewById<Spinner>(R.id.spinner_custem_type).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                custemKind = pos
            }
            // When nothing is selected, custemKind keeps its last value.
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
        val cState = "不限#高价值#有效#无效#暂缓#成单"
        val cs = cState.split("#")
        val bs_arrayAdapter_cs = ArrayAdapter(this, android.R.layout.simple_spinner_item, cs).also {
            it.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
        }
        findViewById<Spinner>(R.id.spinner_custom_state).adapter = bs_arrayAdapter_cs
        findViewById<Spinner>(R.id.spinner_custom_state).setSelection(0)
        findViewById<Spinner>(R.id.spinner_custom_state).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                custemState = pos
            }
            // When nothing is selected, custemState keeps its last value.
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

    }



}
