package com.zalratix.jmg.merchant;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MsgDetailsActivity extends BaseActivity {
    String titles;
    String contents;
    String times;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_msg_details);

        titles = getIntent().getStringExtra("title");
        contents = getIntent().getStringExtra("content");
        times = getIntent().getStringExtra("time");


        TextView content = (TextView) findViewById(R.id.content);
        TextView time = (TextView) findViewById(R.id.time);
        // The four leading spaces indent the first line of the message body.
        content.setText("    " + contents);
        time.setText(times);

        initView();
        // The caller receives result code 2 once this screen has opened.
        setResult(2);
    }

    @Override
    public void back(View view) {
        super.back(view);
    }

    private void initView() {
        findToolbarView();
        // titles is read from the intent before this runs, so the toolbar shows the message title.
        setMyTitle(titles);
    }
}
