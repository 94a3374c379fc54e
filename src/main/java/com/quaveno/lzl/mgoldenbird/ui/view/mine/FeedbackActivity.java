/*
 * Collects a written opinion and sends it to the server through Retrofit. A tap on submit first
 * checks that the text is not empty, then commit posts it asynchronously. The screen closes only
 * when a reply body arrives with state 0. The back area closes the screen at once.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommonBackCode;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends NoActionBarActivity implements View.OnClickListener {

    private RelativeLayout     back_rl;//返回
    private EditText           opinion_edit;
    private Button             submit_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_layout);
        initView();
        setListener();
    }

    private void initView() {
        back_rl = (RelativeLayout) findViewById(R.id.common_bar_back);

        TextView title_tv = (TextView) findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.opinion_feedback);

        opinion_edit = (EditText) findViewById(R.id.feedback_edit);

        submit_btn = (Button) findViewById(R.id.feedback_submit_button);
    }

    /**
     * Reads the text at the moment of the call and queues an asynchronous request; the outcome
     * arrives later in the callbacks below.
     */
    private void commit() {
        RetrofitUtils.getIMGoldBird().commitFeedback(opinion_edit.getText().toString())
                .enqueue(new Callback<CommonBackCode>() {
                    @Override
                    public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                        CommonBackCode commonBackCode = response.body();
                        if (commonBackCode != null) {
                            // State 0 is the only reply treated as success; a null body or any
                            // other state leaves the screen open and shows no message.
                            if (commonBackCode.getState() == 0) {
                                ToastUtils.showShort(FeedbackActivity.this, "反馈成功");
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonBackCode> call, Throwable t) {

                    }
                });
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        submit_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_submit_button:
                // Only the empty string is refused, with no trimming. For example, "" shows the
                // prompt toast, while "  " is passed to commit and sent.
                if (!opinion_edit.getText().toString().isEmpty()) {
                    commit();
                } else {
                    ToastUtils.showShort(this, "请输入反馈问题");
                }
                break;

            case R.id.common_bar_back:
                finish();
                break;
        }
    }
}
