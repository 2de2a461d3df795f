package com.zalratix.jmg.merchant;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class MerchantComeInActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_come_in);
        TextView txt2 = (TextView) findViewById(R.id.txt2);
        // Selectable text lets the user long-press txt2 to copy its contents.
        txt2.setTextIsSelectable(true);
        // Runs after setContentView so the toolbar is looked up in this screen's inflated layout.
        findToolbarView();
        setMyTitle1("我要开店");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_merchant_come_in, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true consumes the settings item; every other item falls through to the
            // base class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
