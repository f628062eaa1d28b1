/*
 * A mortgage calculator screen. The user enters an amount in 万元, a term in years and an annual
 * rate in percent, then picks a repayment method and a rate multiplier from two spinners, and
 * cacualte_dk turns these into text. The calculate button shows that text. The share button wraps
 * it with the inputs and a footer, copies it to the clipboard and launches another app's launcher
 * activity, but does nothing when the calculation returns an empty string. Spinner positions index
 * the same '#'-split label strings for the adapters, the shared text and the branches in
 * cacualte_dk, so the label order must stay aligned with those branches.
 */
package cn.midedor.houseagent1

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_dai_kuan.*

class DaiKuanActivity : AppCompatActivity() {
    // Split on '#', position 0 is equal installment and position 1 is equal principal, the two
    // values cacualte_dk tests dkType against.
    val taxSize="等额本息#等额本金"
    // Position k of these eight labels must match branch k of the when in cacualte_dk; position 4
    // is the unadjusted rate.
    val discount="7.5折#8折#8.5折#9折#基准#上浮1.1#上浮1.2#上浮1.3"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dai_kuan)

        // Default annual rate in percent; cacualte_dk reads the field on each calculation, so the
        // user may overwrite it.
        findViewById<EditText>(R.id.et_dk_rate).setText("4.9")
        val  ts = taxSize.split("#")
        val  bs_arrayAdapter_ts = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ts)
        bs_arrayAdapter_ts.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
        spinner_hk_type.setAdapter(bs_arrayAdapter_ts)
        spinner_hk_type.setSelection(0)

        val  ds = discount.split("#")
        val  bs_arrayAdapter_ds = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ds)
        bs_arrayAdapter_ds.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
        findViewById<Spinner>(R.id.spinner_hk_discount).setAdapter(bs_arrayAdapter_ds)
        // Starts at position 4, the unadjusted base rate.
        findViewById<Spinner>(R.id.spinner_hk_discount).setSelection(4)

        button_dk_ok.setOnClickListener {
            // After failed validation the result is empty, which clears the previous answer.
            tv_dk_result.setText(cacualte_dk())
        }

        bn_dk_wx.setOnClickListener {
            var wx_str="      贷款计算\r\n"

            val text = findViewById(R.id.et_dk_Num) as EditText
            wx_str+="贷款金额："+text.text.toString()+"万元  "
            val text1 = findViewById(R.id.rt_dk_year) as EditText
            wx_str+=text1.text.toString()+"年\r\n"
            val  ts = taxSize.split("#")
            val  ds = discount.split("#")
            // The selected positions index freshly split copies of the same strings, giving the
            // text the spinners show.
            val  s = ds[spinner_hk_discount.getSelectedItemPosition()]
            wx_str+="贷款利率:"+s+"  "+ts[spinner_hk_type.getSelectedItemPosition()]+"\r\n月还款额：\r\n"

            val vv=cacualte_dk()
            // Empty means a field failed validation and a Snackbar is already shown, so nothing is
            // copied or launched.
            if (vv.length>0) {
                wx_str+=vv

                wx_str+="\r\n计算结果仅供参考\r\n以银行贷款合同为准。"
                val sharedPre = this.getSharedPreferences("config", Context.MODE_PRIVATE)
                // Falls back to an empty name when no userName was stored.
                wx_str += "\r\n      贷款计算：" + sharedPre.getString("userName", "") + "  示例地产"


                val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                //创建剪贴数据集
                val clip = ClipData.newPlainText("示例地产房贷计算", wx_str);
                //把数据集添加到剪贴板
                clipboardManager.setPrimaryClip(clip)
                val intent=Intent("android.intent.action.MAIN")
                val cmp = ComponentName(
                    "com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI"
                )
                intent.addCategory("android.intent.category.LAUNCHER")
                // Starts the target in a new task; the clipboard is filled beforehand so the text
                // is ready when it opens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setComponent(cmp)

                startActivity(intent)
            }
        }

        button_sfjs.setOnClickListener {
            val intent = Intent()
            intent.setClass(this, TaxActivity::class.java)
            startActivity(intent)
        }
    }

    // Checks the three inputs in order, stopping at the first empty one with an indefinite
    // Snackbar and returning an empty string. Otherwise it returns one monthly payment for equal
    // installments, or a per-month list for equal principal. Only emptiness is checked, so
    // non-numeric text throws while parsing.
    fun cacualte_dk(): String {

        var s = ""
        // Set to 1 by the first failing check so later checks and the calculation are skipped.
        var cf = 0

        val text = findViewById(R.id.et_dk_Num) as EditText
        if (text.text.length == 0) {
            Snackbar.make(clayout_dk.rootView, "请输入正确的贷款金额，单位万元", Snackbar.LENGTH_INDEFINITE)
                .setAction("Action", null).show()
            cf = 1
        }
        if (cf == 0) {
            val text1 = findViewById(R.id.rt_dk_year) as EditText
            if (text1.text.length == 0) {
                Snackbar.make(clayout_dk.rootView, "请输入正确的贷款年限", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Action", null).show()
                cf = 1
            }
        }
        if (cf == 0) {
            val text2 = findViewById(R.id.et_dk_rate) as EditText
            if (text2.text.length == 0) {
                Snackbar.make(clayout_dk.rootView, "请输入正确的年利率", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Action", null).show()
                cf = 1
            }
        }

        if (cf == 0) {
            val text2 = findViewById(R.id.et_dk_rate) as EditText
            val yl = text2.text.toString().toFloat().toDouble()
            var ylv: Double = yl * 1.0
            // ylv is the monthly rate in per mille: 4.9 at base gives 4.9*10/12 ≈ 4.083, later
            // divided by 1000 to 0.004083.
            when (findViewById<Spinner>(R.id.spinner_hk_discount).selectedItemPosition) {
                0 -> ylv = yl * 0.75 * 10 / 12
                1 -> ylv = yl * 0.8 * 10 / 12
                2 -> ylv = yl * 0.85 * 10 / 12
                3 -> ylv = yl * 0.9 * 10 / 12
                4 -> ylv = yl * 10 / 12
                5 -> ylv = yl * 1.1 * 10 / 12
                6 -> ylv = yl * 1.2 * 10 / 12
                7 -> ylv = yl * 1.3 * 10 / 12
            }
            val dkType: Int = findViewById<Spinner>(R.id.spinner_hk_type).selectedItemPosition

            if (dkType == 0) {
                var bb: Double = 1.0
                val aa = 1 + ylv / 1000
                val text = findViewById(R.id.rt_dk_year) as EditText
                val ys: Int = text.text.toString().toInt() * 12

                val text1 = findViewById(R.id.et_dk_Num) as EditText
                // The amount is entered in 万元 and converted to yuan. A non-integer year count
                // throws NumberFormatException.
                val dkNum: Double = text1.text.toString().toDouble() * 10000
                // Raises aa to the power of the month count by repeated multiplication.
                for (i in 0..ys - 1) {
                    bb *= aa
                }
                // Annuity formula P*r*(1+r)^n/((1+r)^n-1). For example, 1万元 over 1 year at 4.9%
                // gives bb ≈ 1.0501 and about 855.5 per month.
                val cc: Double = dkNum * bb * ylv / 1000 / (bb - 1)
                // The pattern keeps two decimals but no leading zero, so 0.5 formats as .50.
                val decimalFormat = DecimalFormat(".00")
                s = decimalFormat.format(cc) //format 返回的是字符串
            }
            if (dkType == 1) {
                val text1 = findViewById(R.id.et_dk_Num) as EditText
                var bz: Double = text1.text.toString().toDouble() * 10000

                var sy = bz
                val text = findViewById(R.id.rt_dk_year) as EditText
                val n = text.text.toString().toInt() * 12
                var vv = 0.0
                // only the first year's monthly payments are listed
                for (i in 1..minOf(n, 12)) {
                    // Principal still owed before month i; each month repays bz/n of principal
                    // plus interest on sy. For 12万元 over 1 year at 4.9%, month 1 is 10000+490 =
                    // 10490.00 and month 2 is 10000+449.17 = 10449.17.
                    sy = bz - bz / n * (i - 1)
                    vv = bz / n + sy * ylv / 1000.00
                    val decimalFormat = DecimalFormat(".00")
                    val by = decimalFormat.format(vv) //format 返回的是字符串
                    s += "第" + i.toString() + "月  " + by + "\r\n"
                }
            }
        }
        return s
    }
}
