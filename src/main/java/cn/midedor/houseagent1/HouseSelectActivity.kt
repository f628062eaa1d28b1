/*
 * Builds a house search screen. Six spinners are filled from '#'-separated label strings, and each
 * spinner's selection listener stores the chosen index in a field of the activity. The buttons
 * read those fields and the text inputs, then start HouseInfoActivity with one "HouseType" extra
 * shaped as kind~payload, or open a web page. The switch only flips houseType, which the search
 * button reads later when it builds its payload.
 */
package cn.midedor.houseagent1

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Switch
import kotlinx.android.synthetic.main.activity_house_select.*

class HouseSelectActivity : AppCompatActivity() {
    // Stored as position plus one, so it is 1 or 2. The other spinner fields keep the raw
    // position, where 0 is the first "不限" entry.
    var tradeTypes:Int=1//出售类型
    var houseKinds=0//户型
    var houseFloors=0//楼层
    var houseSizes=0//面积
    var housePrices=0//价位
    var houseZXs=0//装修
    // Kept as a string because it is appended as the last '#' field of the search payload; it
    // starts at "1" and every switch change flips it.
    var houseType="1"//房源类型

    // Every listener is registered here, so the fields change only through the spinner, switch and
    // button callbacks set up below.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_select)
        //加载出售类型
        val tradeType = "出售#出租"
        // split keeps the labels in order, so a label's list index is the code sent on; reordering
        // the labels changes the codes.
        val tp = tradeType.split("#")
        val bs_arrayAdapter = ArrayAdapter(this,android.R.layout.simple_spinner_item,tp)
        // The closed spinner shows simple_spinner_item and the open list shows single-choice rows.
        bs_arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
        spinner_tradeType.setAdapter(bs_arrayAdapter)
        // The field defaults already equal what the listener stores for index 0, so a search
        // before any change sends the same codes.
        spinner_tradeType.setSelection(0)
        spinner_tradeType.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            // Position 0 ("出售") gives 1 and position 1 ("出租") gives 2.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                // 出售为1，出租为2
                tradeTypes=pos+1
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        })
        //加载户型
        val houseKind = "不限#一居#两居#三居"
        val hk = houseKind.split("#")
        val bs_arrayAdapter_hk = ArrayAdapter(this,android.R.layout.simple_spinner_item,hk)
        bs_arrayAdapter_hk.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
        spinner_houseKind.setAdapter(bs_arrayAdapter_hk)
        spinner_houseKind.setSelection(0)
        spinner_houseKind.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                // For example, picking "两居" at position 2 stores 2.
                houseKinds=pos;
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        })
        //加载楼层
        val houseFloor = "不限#一层#二三四层#小于六层#高于六层"
        val hf = houseFloor.split("#")
        val bs_arrayAdapter_hf = ArrayAdapter(this,android.R.layout.simple_spinner_item,hf)
        bs_arrayAdapter_hf.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
        spinner_houseFloor.setAdapter(bs_arrayAdapter_hf)
        spinner_houseFloor.setSelection(0)
        spinner_houseFloor.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                houseFloors=pos
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        })
        //加载面积
        val houseSize="不限#小于60平米#小于90平米#90-130平米#大于130平米"
        val hs = houseSize.split("#")
        val bs_arrayAdapter_hs = ArrayAdapter(this,android.R.layout.simple_spinner_item,hs)
        bs_arrayAdapter_hs.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
        spinner_houseSize.setAdapter(bs_arrayAdapter_hs)
        spinner_houseSize.setSelection(0)
        spinner_houseSize.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                houseSizes=pos
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        })
        //加载价位
        val housePrice="不限#小于100万#100-200万#200-300万#300-500万#大于500万"
        val hp = housePrice.split("#")
        val bs_arrayAdapter_hp = ArrayAdapter(this,android.R.layout.simple_spinner_item,hp)
        bs_arrayAdapter_hp.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
        spinner_housePrice.setAdapter(bs_arrayAdapter_hp)
        spinner_housePrice.setSelection(0)
        spinner_housePrice.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                housePrices=pos
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        })
        //加载装修
        val houseZX="不限#毛坯#简装#中装#精装#豪装"
        val zx = houseZX.split("#")
        val bs_arrayAdapter_zx = ArrayAdapter(this,android.R.layout.simple_spinner_item,zx)
        bs_arrayAdapter_zx.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
        spinner_houseZX.setAdapter(bs_arrayAdapter_zx)
        spinner_houseZX.setSelection(0)
        spinner_houseZX.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                houseZXs=pos
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        })
        //按条件查询房源
        val button_hf=findViewById<Button>(R.id.button_hf)
        button_hf.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // All values are read at click time, so text typed after the spinners were set is
                // included; empty inputs stay empty strings and still keep their slot.
                var hNames=findViewById<EditText>(R.id.ethf_Name).text.toString()
                var tradeType=tradeTypes.toString()
                var houseKind=houseKinds.toString()
                var houseFloor=houseFloors.toString()
                var houseSize=houseSizes.toString()
                var housePrice=housePrices.toString()
                var houseZX=houseZXs.toString()
                var mytel=findViewById<EditText>(R.id.editText_tel1).text.toString()
                var built=findViewById<EditText>(R.id.editText_building).text.toString()
                var unit=findViewById<EditText>(R.id.editText_unit).text.toString()
                var roomid=findViewById<EditText>(R.id.editText_roomID).text.toString()
                var hType=""
                // Twelve fields in fixed order: name, trade type, kind, floor, size, price,
                // decoration, phone, building, unit, room, houseType. With name "A", untouched
                // spinners, empty inputs and the switch unchanged this gives
                // "A#1#0#0#0#0#0#####1", and the receiver must split in the same order.
                hType=hNames+"#"+tradeType+"#"+houseKind+"#"+houseFloor+"#"+houseSize+"#"+housePrice+"#"+houseZX+"#"+mytel+"#"+built+"#"+unit+"#"+roomid+"#"+houseType
                var inIntent=Intent()
                // The prefix "3" and '~' separate the request kind from the payload, so the
                // example above is sent as "3~A#1#0#0#0#0#0#####1".
                inIntent.putExtra("HouseType","3"+"~"+hType)
                inIntent.setClass(this@HouseSelectActivity,HouseInfoActivity::class.java)
                startActivity(inIntent)

            }
        })
        //推荐房源
        var button_ch_tj=findViewById<Button>(R.id.button_ch_tj)
        button_ch_tj.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var inIntent=Intent()
                // Uses the same extra key with kind "1" and the literal payload "empty", because
                // this listing takes no criteria.
                inIntent.putExtra("HouseType","1"+"~"+"empty")
                inIntent.setClass(this@HouseSelectActivity,HouseInfoActivity::class.java)
                startActivity(inIntent)
            }
        })
        //我收藏的房源
        var button_ch_sc=findViewById<Button>(R.id.button_ch_sc)
        button_ch_sc.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var userIDs=getSharedPreferences("config",Context.MODE_PRIVATE)
                // userID comes from the private "config" preferences; when none is stored, "0" is
                // sent as the payload with kind "4".
                var userID=userIDs.getString("userID","0")
                var inIntent=Intent()
                inIntent.putExtra("HouseType","4"+"~"+userID)
                inIntent.setClass(this@HouseSelectActivity,HouseInfoActivity::class.java)
                startActivity(inIntent)
            }
        })
        //我推荐的房源
        var button_ch_pos=findViewById<Button>(R.id.button_ch_pos)
        button_ch_pos.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Unlike the other buttons, this one opens a web page through a VIEW intent
                // handled by another app instead of HouseInfoActivity; NEW_TASK is added to the
                // flags.
                val intent:Intent=Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action="android.intent.action.VIEW"
                var userIDs=getSharedPreferences("config",Context.MODE_PRIVATE)
                var userID=userIDs.getString("userID","0")
                // userID, or "0" when the preference is unset, is appended as the last query value
                // with no encoding.
                val uStr:String="http://www.agency.example/WebHousePictureById.aspx?posPic="+userID

                val uri: Uri = Uri.parse(uStr)
                intent.data=uri
                startActivity(intent)
            }
        })
        //是否只取出有效房源
        val switch_isEffect=findViewById<Switch>(R.id.switch2)
        // Each change flips houseType by its current value, not by isChecked, and sets the label
        // to match: "0" shows "所有房源" and "1" shows "有效房源".
        switch_isEffect.setOnCheckedChangeListener(object:CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(houseType=="1") {
                    switch_isEffect.setText("所有房源")
                    houseType="0"
                }else{
                    switch_isEffect.setText("有效房源")
                    houseType="1"
                }

            }

        })
    }
}
