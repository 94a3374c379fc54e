/*
 * Shows the user's profile page: avatar, grade name, number of lower proxies and entries to other
 * screens. Once the view exists it binds the widgets, fills them at once from the user info cached
 * under "user_info", then requests fresh info. On a state 0 reply it re-caches that info, saves
 * the level and redraws. setData also keeps the avatar URL and auth link in fields that later
 * clicks read, and a RESULT_OK return from the personal data screen triggers another fetch.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.UserInfo;
import com.quaveno.lzl.mgoldenbird.ui.activity.ResetPasswordActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.community.ImageDetailActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.store.ManageAddressActivity;
import com.quaveno.lzl.mgoldenbird.utils.ACache;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.MBirdUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SharedUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineFragment extends Fragment implements View.OnClickListener{

    private ImageButton set_ib;//设置
    private ImageView   head_iv;//头像
    private TextView my_grade_tv;//我的等级
    private TextView lower_number_tv;//所有下级数量
    private RelativeLayout  personal_data_rl;//个人资料
    private RelativeLayout  address_manage_rl;//购物地址管理
    private RelativeLayout  change_password_rl;//修改密码或者忘记密码
    private RelativeLayout  auth_rl;//授权证书
    private RelativeLayout  feedback_rl;//意见反馈

    /**
     * Both start empty and change only in setData; an empty headUrl makes the avatar tap do
     * nothing, and auth_link is passed to AuthorizationActivity as it is.
     */
    private String          auth_link = "";//授权证书链接
    private String          headUrl = "";//头像链接
    private ACache          aCache;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onViewCreated, because readCacheData and the network callback both
        // use it.
        aCache = ACache.get(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_mine_layout, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initView must come first because the fill and listener steps use the bound fields; the
        // cache fill runs before the request so the page shows data while the request waits.
        initView(view);
        readCacheData();
        loadData();
        setListener();
    }

    private void readCacheData() {
        // loadData writes this key with a whole UserInfo. A null result or a nonzero state leaves
        // the views as the layout set them.
        UserInfo userInfo = (UserInfo) aCache.getAsObject("user_info");
        if (userInfo != null) {
            if (userInfo.getState() == 0) {
                setData(userInfo.getData());
            }
        }
    }

    private void initView(View view) {
        set_ib = (ImageButton) view.findViewById(R.id.mine_set_ib);
        head_iv = (ImageView) view.findViewById(R.id.mine_head_iv);
        my_grade_tv = (TextView) view.findViewById(R.id.mine_my_grade);
        lower_number_tv = (TextView) view.findViewById(R.id.mine_lower_number);
        personal_data_rl = (RelativeLayout) view.findViewById(R.id.mine_personal_data_rl);
        address_manage_rl = (RelativeLayout) view.findViewById(R.id.mine_address_manage_rl);
        change_password_rl = (RelativeLayout) view.findViewById(R.id.mine_change_password_rl);
        auth_rl = (RelativeLayout) view.findViewById(R.id.mine_authorization_certificate_rl);
        feedback_rl = (RelativeLayout) view.findViewById(R.id.mine_opinion_feedback_rl);
    }

    /**
     * Fetches by the user id held in SharedUtils. The cache is replaced only on state 0, so a
     * failed or rejected call keeps the earlier cached copy for the next visit.
     */
    private void loadData() {
        RetrofitUtils.getIMGoldBird().getUserInfo(SharedUtils.getUserId())
                .enqueue(new Callback<UserInfo>() {
                    @Override
                    public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                        UserInfo userInfo = response.body();
                        if (userInfo != null) {
                            if (userInfo.getState() == 0) {
                                aCache.put("user_info", userInfo);
                                // The level id is also saved on its own, apart from the cached
                                // object.
                                SharedUtils.saveUserLevel(userInfo.getData().getUser_level_id());
                                setData(userInfo.getData());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserInfo> call, Throwable t) {
                        // On failure only a toast is shown, and any cached data stays on screen;
                        // after the fragment has left its screen nothing is shown.
                        if (!isAdded()) {
                            return;
                        }
                        ToastUtils.showShort(getContext(), getString(R.string.no_internet_toast));
                    }
                });
    }

    private void setData(UserInfo.DataBean dataBean) {
        headUrl = dataBean.getAvatar();
        ImageUtils.setCircleImage(head_iv, headUrl);
        my_grade_tv.setText(MBirdUtils.getGradeNameByCode(dataBean.getUser_level_id()));
        // Appending "" turns the count into a string, so for example 12 shows as "12".
        lower_number_tv.setText(dataBean.getProxy_number() + "");
        auth_link = dataBean.getAuth_link();
    }

    private void setListener() {
        set_ib.setOnClickListener(this);
        personal_data_rl.setOnClickListener(this);
        auth_rl.setOnClickListener(this);
        feedback_rl.setOnClickListener(this);
        change_password_rl.setOnClickListener(this);
        address_manage_rl.setOnClickListener(this);
        head_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mine_set_ib://设置
                Intent setIntent = new Intent(getActivity(), SetActivity.class);
                startActivity(setIntent);
                break;

            case R.id.mine_head_iv://头像
                // Opens ImageDetailActivity with a one-item list and index 0. The transition name
                // "shared_photo_param" is set on the view and used in the pair, so the image
                // animates from here into the detail screen.
                if (!headUrl.isEmpty()) {
                    Intent headIntent = new Intent(getContext(), ImageDetailActivity.class);
                    ArrayList<String> images = new ArrayList<String>();
                    images.add(headUrl);
                    ViewCompat.setTransitionName(head_iv, "shared_photo_param");
                    headIntent.putExtra("image_index", 0);
                    headIntent.putStringArrayListExtra("image_list", images);
                    ActivityOptionsCompat compat = ActivityOptionsCompat.
                            makeSceneTransitionAnimation((Activity) getContext(),
                                    new Pair<View, String>(head_iv, "shared_photo_param"));
                    ActivityCompat.startActivity(getContext(), headIntent, compat.toBundle());
                }
                break;

            case R.id.mine_personal_data_rl://个人资料
                Intent personIntent = new Intent(getActivity(), PersonalDataActivity.class);
                // Request code 1012 is matched in onActivityResult to refetch the user info when
                // this screen returns RESULT_OK.
                startActivityForResult(personIntent, 1012);
                break;

            case R.id.mine_address_manage_rl://地址管理
                Intent addressIntent = new Intent(getActivity(), ManageAddressActivity.class);
                startActivity(addressIntent);
                break;

            case R.id.mine_change_password_rl://修改密码或者忘记密码
                Intent pIntent = new Intent(getActivity(), ResetPasswordActivity.class);
                // Passes 0 under this extra key; ResetPasswordActivity reads the value and decides
                // what it means.
                pIntent.putExtra("修改密码或者忘记密码", 0);
                startActivity(pIntent);
                break;

            case R.id.mine_authorization_certificate_rl://授权证书
                Intent authIntent = new Intent(getActivity(), AuthorizationActivity.class);
                // Sends whatever setData last stored, or the empty starting value if no fill has
                // happened yet.
                authIntent.putExtra("certificate_of_authorization", auth_link);
                startActivity(authIntent);
                break;

            case R.id.mine_opinion_feedback_rl://意见反馈
                Intent feedIntent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(feedIntent);
                break;
        }
    }

    /**
     * Public, so code outside can refresh the lower count from the value SharedUtils holds without
     * going through setData. It needs the views bound, so it should be called only after
     * onViewCreated.
     */
    public void setLowerProxyNumber() {
        lower_number_tv.setText(SharedUtils.getLowerProxyNumber());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than RESULT_OK, leaves the shown data
        // unchanged.
        if (requestCode == 1012) {
            if (resultCode == Activity.RESULT_OK) {
                loadData();
            }
        }
    }
}
