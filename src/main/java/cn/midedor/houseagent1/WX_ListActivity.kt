/*
 * Opens a web page for the userID saved in the private config preferences, shown in the layout's
 * WebView.
 */
package cn.midedor.houseagent1

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView

class WX_ListActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wx__list)

        var WxData : SharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE)
        // Without a stored ID this falls back to "0", so the page loads with wx=0.
        var userID = WxData.getString("userID", "0")

        val ss = "http://www.agency.example/HouseRecommend_wxList.aspx?wx=" + userID
        // 控件转换
        var mWebView: WebView = findViewById<WebView>(R.id.wx_list_web)

        mWebView.loadUrl(ss)

    }
}
