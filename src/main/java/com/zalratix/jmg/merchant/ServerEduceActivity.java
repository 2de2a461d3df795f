/*
 * Shows a static screen from the activity_server_educe layout under the toolbar, with a fixed
 * title and no other behavior.
 */
package com.zalratix.jmg.merchant;

import android.os.Bundle;

public class ServerEduceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_educe);
        findToolbarView();
        setMyTitle("关于我们");
    }
}
