/*
 * Collects a house sale's payment type, size band, which home it is for the buyer and the seller's
 * holding period from four spinners, plus a price entered in ten-thousands, and computes transfer
 * taxes. The spinner listeners only store the selected index in the four fields. The calculate
 * button and the share button both read those fields and call taxFun, which writes each amount
 * into the result views and returns a text summary. The share button also copies that summary to
 * the clipboard and launches another app's launcher activity. Two other buttons open the tax
 * information screen and the loan screen.
 */
package cn.midedor.houseagent1

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import kotlinx.android.synthetic.main.activity_tax.*

class TaxActivity : AppCompatActivity() {

    // Each field holds a spinner position and starts at 0, matching setSelection(0) below; taxFun
    // compares them against the index order of the option lists split from the '#' strings.
    var tax_type = 0
    var tax_size = 0
    var tax_in = 0
    var tax_out = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tax)

        button_tax_info.setOnClickListener({
            val intent = Intent()
            intent.setClass(this, TaxInfoActivity::class.java)
            startActivity(intent)
        })

        // Splitting on '#' means the order of options in this string fixes the index stored in
        // tax_type: 0 for the first option, 1 for the second.
        val taxType = "全款#贷款"
        val tt = taxType.split("#")
        var bs_arrayAdapter_ht = ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, tt)
        bs_arrayAdapter_ht.setDropDownViewResource(
                android.R.layout.simple_list_item_single_choice)
        spinner_tax_type.setAdapter(bs_arrayAdapter_ht)
        spinner_tax_type.setSelection(0)

        // Only records the index; no amounts are recalculated until one of the buttons is pressed.
        spinner_tax_type.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                tax_type = pos
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        val taxSize = "90平米以下#90-140平米#140平米以上"
        val ts = taxSize.split("#")
        var bs_arrayAdapter_ts = ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ts)
        bs_arrayAdapter_ts.setDropDownViewResource(
                android.R.layout.simple_list_item_single_choice)
        spinner_tax_size.setAdapter(bs_arrayAdapter_ts)
        spinner_tax_size.setSelection(0)

        spinner_tax_size.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                tax_size = pos
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        val taxIn = "首套#二套#三套"
        val ti = taxIn.split("#")
        var bs_arrayAdapter_ti = ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ti)
        bs_arrayAdapter_ti.setDropDownViewResource(
                android.R.layout.simple_list_item_single_choice)
        spinner_tax_in.setAdapter(bs_arrayAdapter_ti)
        spinner_tax_in.setSelection(0)

        spinner_tax_in.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                tax_in = pos
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        val taxOut = "满五年且唯一#满二年#不满二年"
        val to = taxOut.split("#")
        var bs_arrayAdapter_to = ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, to)
        bs_arrayAdapter_to.setDropDownViewResource(
                android.R.layout.simple_list_item_single_choice)
        spinner_tax_out.setAdapter(bs_arrayAdapter_to)
        spinner_tax_out.setSelection(0)

        spinner_tax_out.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                tax_out = pos
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }


        button_tax.setOnClickListener({
            try {
                // The price is entered in ten-thousands, so 200 becomes 2,000,000 before taxFun
                // runs. Empty or non-numeric text makes toInt throw, and the catch turns that into
                // a toast instead.
                val tax_price = editText2.text.toString().toInt()
                Toast.makeText(applicationContext, taxFun(tax_price*10000, tax_type, tax_size, tax_in, tax_out),Toast.LENGTH_LONG).show()
            } catch (e: Exception){
                Toast.makeText(applicationContext, "请输入正确的成交总价",Toast.LENGTH_LONG).show()
            }
        })

        button_send_wx.setOnClickListener({
            try{
                val tax_price = editText2.text.toString().toInt()
                // taxFun also refreshes the on-screen result views, so sharing updates them just
                // as the calculate button does.
                val wx_str = taxFun(tax_price*10000, tax_type, tax_size, tax_in, tax_out)
                val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("示例地产税费计算",wx_str)
                // The clipboard is filled before the other app starts, so the summary is already
                // there to paste.
                clipboardManager.primaryClip = clip

                val intent = Intent(Intent.ACTION_MAIN)
                val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                intent.addCategory("android.intent.category.LAUNCHER")
                // Starting from outside this app's components, the target runs in its own task
                // rather than on this activity's back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.component = cmp                          //设置ComponentName属性
                startActivity(intent)
            }catch (e: Exception){
                Toast.makeText(applicationContext, "请输入正确的成交总价",Toast.LENGTH_LONG).show()
            }
        })

        button_dkjs.setOnClickListener({
            val intent = Intent()
            intent.setClass(this,DaiKuanActivity::class.java)
            startActivity(intent)
        })
    }

    // Returns the summary and, as a side effect, sets the result text views, so it must run on the
    // UI thread after setContentView. Every rate uses Int arithmetic, which truncates after each
    // step.
    fun taxFun(tPrice:Int, tType:Int, tSize:Int, tIn:Int, tOut:Int): String{
        // Fixed fee of 80, raised to 160 further down when tType is 1.
        var tax_gb = 80
        var tax_qs = 0
        var tax_ggs = 0
        var tax_zz = 0
        var tax_str = "    住宅过户税费"
        tax_str = tax_str + "\r\n计税价格：" + tPrice.toString()
        //契税
        if (tSize == 2) {
            if (tIn == 2) {
                tax_qs = tPrice * 4 / 100
                textView_tax_qs.text = tax_qs.toString() + "（税率4%）"
                tax_str = tax_str + "\r\n契税：" + tax_qs.toString() + "（三套大于140平米 税率4%）"
            } else if (tIn == 1) {
                tax_qs = tPrice * 2 / 100
                textView_tax_qs.text = tax_qs.toString() + "（税率2%）"
                tax_str = tax_str + "\r\n契税：" + tax_qs.toString() + "（二套大于140平米 税率2%）"
            } else if (tIn == 0) {
                // Integer 1.5%: multiply by 3, halve, then divide by 100. For example, 2,000,000 *
                // 3 = 6,000,000, / 2 = 3,000,000, / 100 = 30,000.
                tax_qs = tPrice * 3 / 2 /100
                textView_tax_qs.text = tax_qs.toString() + "（税率1.5%）"
                tax_str = tax_str + "\r\n契税：" + tax_qs.toString() + "（首套大于140平米 税率1.5%）"
            }
        } else if (tSize == 1) {
            if (tIn == 2) {
                tax_qs = tPrice * 3 / 100
                textView_tax_qs.text = tax_qs.toString() + "（税率3%）"
                tax_str = tax_str + "\r\n契税：" + tax_qs.toString() + "（三套90-140平米 税率3%）"
            } else if (tIn == 1) {
                tax_qs = tPrice * 2 / 100
                textView_tax_qs.text = tax_qs.toString() + "（税率2%）"
                tax_str = tax_str + "\r\n契税：" + tax_qs.toString() + "（二套90-140平米 税率2%）"
            } else if (tIn == 0) {
                tax_qs = tPrice * 3 / 2 /100
                textView_tax_qs.text = tax_qs.toString() + "（税率1.5%）"
                tax_str = tax_str + "\r\n契税：" + tax_qs.toString() + "（首套90-140平米 税率1.5%）"
            }
        } else if (tSize == 0) {
            if (tIn == 2) {
                tax_qs = tPrice * 3 / 100
                textView_tax_qs.text = tax_qs.toString() + "（税率3%）"
                tax_str = tax_str + "\r\n契税：" + tax_qs.toString() + "（三套小于90平米 税率3%）"
            } else if (tIn == 1) {
                tax_qs = tPrice * 1 / 100
                textView_tax_qs.text = tax_qs.toString() + "（税率1%）"
                tax_str = tax_str + "\r\n契税：" + tax_qs.toString() + "（二套小于90平米 税率1%）"
            } else if (tIn == 0) {
                tax_qs = tPrice / 100
                textView_tax_qs.text = tax_qs.toString() + "（税率1%）"
                tax_str = tax_str + "\r\n契税：" + tax_qs.toString() + "（首套小于90平米 税率1%）"
            }
        }
        //个人所得税 增值税
        if (tOut == 2) {
            tax_ggs = tPrice / 100
            // This is 5% plus 12% of that 5%, labelled 5.6%. For 2,000,000 it gives 100,000 +
            // 12,000 = 112,000.
            tax_zz = tPrice * 5 / 100 + (tPrice * 5 / 100) *12/100
            textView_tax_gs.text = tax_ggs.toString() + "（税率1%）"
            textView_tax_zz.text = tax_zz.toString() + "（税率5.6%）"
            tax_str = tax_str + "\r\n个税：" + tax_ggs.toString() + "（不满两年 税率1%）"
            tax_str = tax_str + "\r\n增值税：" + tax_zz.toString() + "（不满两年 税率5.6%）"
        } else if (tOut == 1) {
            tax_ggs = tPrice / 100
            tax_zz = 0
            textView_tax_gs.text = tax_ggs.toString() + "（税率1%）"
            textView_tax_zz.text = tax_zz.toString()
            tax_str = tax_str + "\r\n个税：" + tax_ggs.toString() + "（满两年 税率1%）"
        } else if (tOut == 0) {
            // In this case both taxes are zero and, unlike the other two cases, no lines are added
            // to the summary.
            tax_ggs = 0
            tax_zz = 0
            textView_tax_gs.text = tax_ggs.toString()
            textView_tax_zz.text = tax_zz.toString()
        }
        if (tType==1){
            tax_gb = 160
        }
        textView_djf.text = tax_gb.toString()
        tax_str = tax_str + "\r\n工本费：" + tax_gb.toString()
        // Example with 2,000,000, the middle size band, tIn 0, tOut 2 and tType 0: 30,000 + 20,000
        // + 112,000 + 80 = 162,080.
        val tax_sum = tax_qs + tax_ggs + tax_zz + tax_gb
        textView_tax_sum.text = tax_sum.toString()
        tax_str = tax_str + "\r\n总计：" + tax_sum.toString() + "元"
        tax_str = tax_str + "\r\n以上税费计算结果仅供参考，以税务部门实际收取金额为准。"
        // Reads "userName" from the private "config" preferences; when it is missing, the ""
        // default is appended instead.
        val sharedPre = getSharedPreferences("config", Context.MODE_PRIVATE)
        tax_str = tax_str + "\r\n      税费计算：" + sharedPre.getString("userName","") +"  示例地产"
        return tax_str
    }
}
