/*
 * Shows one house record passed as a ~-separated HouseInfo extra, field by field, and lets the
 * user dial either of its two phone numbers.
 */
package cn.midedor.houseagent1

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import kotlinx.android.synthetic.main.activity_detail.*

class detailActivity : AppCompatActivity() {

    var tel : String = ""
    var tel1 : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        var hInfo = intent.getStringExtra("HouseInfo")

        // Fields are read by fixed position up to index 26, so the extra must be present and hold
        // at least 27 fields, or onCreate throws.
        var hi = hInfo.split("~")

        tvd_name.text = hi[0]
        tvd_address.text = hi[1] + hi[2]
        tvd_floor.text = hi[3] + "层 共" + hi[4] + "层"
        tvd_type.text = hi[5] + "室" + hi[6] + "厅" + hi[7] + "卫"
        tvd_memo.text = hi[11]
        tvd_size.text = hi[12] + "平米"
        tvd_salePriceAll.text = hi[13] + "万"
        tvd_sailPrice.text = hi[14]
        tvd_rentPrice.text = hi[16]
        // Trade code 2 shows rent; any other value, including empty, shows sale.
        if(hi[17]=="2") {
            tvd_tradType.text = "出租"
        }else{
            tvd_tradType.text = "出售"
        }
        tvd_belong.text = hi[20]+hi[19]
        tvd_followDate.text = hi[22]
        tvd_owner.text = hi[23]
        tel = hi[24]
        tel1 = hi[26]

        button_tel1.setOnClickListener {
            callOwner(tel1)
        }
        button_tel.setOnClickListener {
            callOwner(tel)
        }

    }

    // call
    fun callOwner(telStr:String) {
        if(telStr=="") {
            Toast.makeText(applicationContext, "此电话为空", Toast.LENGTH_LONG).show()
        }else{
            //用intent启动拨打电话
            val intent = Intent()
            // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed
            // until the user confirms.
            intent.action = Intent.ACTION_DIAL
            intent.data = Uri.parse("tel:" + telStr)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }
}
