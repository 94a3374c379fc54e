/*
 * Fetches an invite link for the grade given in the "share_grade" extra, draws it as a QR code and
 * lets the user share it to a QQ or WeChat chat. onCreate creates both SDK clients before the
 * views and the request, so they exist by the time any share button can be tapped. The link fields
 * start empty and are filled only by a successful answer with state 0; until then both share
 * buttons do nothing. QQ share results come back through onActivityResult into shareListener,
 * which shows a toast for success, error or cancel.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.AgentInviteLink;
import com.quaveno.lzl.mgoldenbird.ui.base.WhiteStatusBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;
import com.quaveno.lzl.mgoldenbird.utils.ZxingUtils;
import com.quaveno.lzl.mgoldenbird.widget.RatioImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareLinkActivity extends WhiteStatusBarActivity implements View.OnClickListener{
    private RelativeLayout back_rl;
    private RatioImageView qrcode_image;
    private RatioImageView wechat_friend_image;
    private RatioImageView qq_image;
    private Tencent mTencent;
    private LinearLayout qq_share,wechat_root;
    private IUiListener shareListener;
    /**
     * Filled from the server answer. An empty url is what keeps the share buttons inactive.
     */
    private String url = "";
    private String title = "";
    private String describe = "";
    private IWXAPI wxApi;
    /**
     * WeChat share target. The session scene sends the link into a chat.
     */
    private int mTargetScene = SendMessageToWX.Req.WXSceneSession;

    private String logoUrl = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_link_layout);
        initQqShare();
        initWechatShare();
        initView();
        loadData();
        setListener();
    }

    private void initQqShare() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        shareListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                ToastUtils.showShort(ShareLinkActivity.this,"分享成功");
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.showShort(ShareLinkActivity.this,"分享失败");
            }

            @Override
            public void onCancel() {
                ToastUtils.showShort(ShareLinkActivity.this,"取消分享");
            }
        };
    }

    private void initView() {
        back_rl = (RelativeLayout) findViewById(R.id.white_bar_back);
        TextView title = (TextView) findViewById(R.id.white_bar_title);
        title.setText(R.string.share_link);
        qrcode_image = (RatioImageView) findViewById(R.id.share_link_qr_code_image);
        wechat_friend_image = (RatioImageView) findViewById(R.id.share_link_wechat_friend_image);
        ImageUtils.setCircleImage(wechat_friend_image,R.drawable.mall_icon_wechat);
        qq_image = (RatioImageView) findViewById(R.id.share_link_qq_image);
        ImageUtils.setCircleImage(qq_image,R.drawable.mall_icon_qq);
        qq_share = (LinearLayout) findViewById(R.id.share_link_qq_share_root);
        wechat_root = (LinearLayout) findViewById(R.id.share_link_wechat_share_root);
    }

    private void loadData() {
        // The grade defaults to -1 when the extra is missing and is sent as is.
        RetrofitUtils.getIMGoldBird().getAgentInviteLink(getIntent().getIntExtra("share_grade",-1)).enqueue(new Callback<AgentInviteLink>() {
            @Override
            public void onResponse(Call<AgentInviteLink> call, Response<AgentInviteLink> response) {
                AgentInviteLink agentInviteLink = response.body();
                // Only a body with state 0 fills the fields. Any other answer, or a failure,
                // leaves url empty, so the QR image stays blank and sharing stays off.
                if (agentInviteLink != null && agentInviteLink.getState() == 0){
                    url = agentInviteLink.getData().getLink();
                    title = agentInviteLink.getData().getTitle();
                    describe = agentInviteLink.getData().getDescribe();
                    logoUrl = agentInviteLink.getData().getLogo();
                    qrcode_image.setImageBitmap(ZxingUtils.getQrcodeBitmap(url));
                }
            }

            @Override
            public void onFailure(Call<AgentInviteLink> call, Throwable t) {

            }
        });
    }

    private void initWechatShare() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    private void shareToWechat(int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "邀请你成为示例商城代理";
        msg.description = "此链接自收到后24小时内有效";
        // The title and description here are fixed text, not the server's title and describe. The
        // thumbnail is the bundled logo turned into bytes for thumbData.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.login_logo);
        msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current time in milliseconds makes each request's transaction string
        // distinct.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = flag;
        wxApi.sendReq(req);
    }
    private String buildTransaction(final String type) {
        // Example: type "webpage" at millisecond 123 gives "webpage123"; a null type gives just
        // "123".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        qq_share.setOnClickListener(this);
        wechat_root.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.white_bar_back:
                finish();
                break;
            case R.id.share_link_qq_share_root:
                // url is empty until loadData succeeds, so an early tap does nothing.
                if (!url.isEmpty()){
                    shareToQQ(v);
                }

                break;
            case R.id.share_link_wechat_share_root:
                if (!url.isEmpty()){
                    shareToWechat(mTargetScene);
                }

                break;
        }
    }


    public void shareToQQ(View view) {
        Bundle params = new Bundle();
        // onClick only calls this with a non-empty url. Title and summary fall back to fixed text
        // when the server sent them empty, and logoUrl is passed as is.
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,url.isEmpty()?"http://www.baidu.com":url);
        params.putString(QQShare.SHARE_TO_QQ_TITLE,title.isEmpty()?"邀请你成为示例商城代理":title);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,logoUrl);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY,describe.isEmpty()?"此链接自收到后24小时内有效":describe);
        mTencent.shareToQQ(this, params, shareListener);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the QQ SDK with shareListener, which is how the toasts from
        // initQqShare are reached after a share.
        Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
    }
}
