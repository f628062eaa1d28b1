/*
 * Only shows the activity_tax_info layout; TaxActivity's info button opens this screen.
 */
package cn.midedor.houseagent1

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class TaxInfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tax_info)
    }
}
