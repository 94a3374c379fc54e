package com.quaveno.lzl.mgoldenbird.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.ui.base.LucencyNoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.community.CommunityFragment;
import com.quaveno.lzl.mgoldenbird.ui.view.contacts.ContactsFragment;
import com.quaveno.lzl.mgoldenbird.ui.view.home.HomeFragment;
import com.quaveno.lzl.mgoldenbird.ui.view.mine.MineFragment;
import com.quaveno.lzl.mgoldenbird.ui.view.store.StoreFragment;
import com.quaveno.lzl.mgoldenbird.utils.PopupUtils;
import com.quaveno.lzl.mgoldenbird.utils.SharedUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;
import com.quaveno.lzl.mgoldenbird.widget.MyFragmentTabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends LucencyNoActionBarActivity{
	private MyFragmentTabHost tabHost;//tab
	private LayoutInflater inflater;//打气筒
	private long mExitTime;//退出时间

	public static MainActivity instance = null;//初始化主页面(便于登录页面关闭)

	//文字数组，用于显示在label上面的文字
	int[] titles = {R.string.store,R.string.contact,R.string.home,
			R.string.community,R.string.mine};
	//字符串数组，用于放图片
	int[] images = {R.drawable.label_store_selector,R.drawable.label_contacts_selector,
			R.drawable.label_home_selector,R.drawable.label_community_selector,
			R.drawable.label_mine_selector};
	//需要加载的界面
	Class[] fragments = {StoreFragment.class,ContactsFragment.class,HomeFragment.class,
			CommunityFragment.class,MineFragment.class};
	//各标签上的消息条数控件
	private List<TextView> numberViews = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//注册消息监听事件
		EMClient.getInstance().chatManager().addMessageListener(msgListener);
		//注册一个监听连接状态的listener
		EMClient.getInstance().addConnectionListener(connectionListener);

		instance = this;

		initView();
		initTab();
	}

	public void setTab(int index) {
		tabHost.setCurrentTab(index);
	}

	/**
	 * 初始化tab
	 */
	private void initTab() {
		for(int i = 0;i < titles.length;i++){
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(i+"");//创建
			tabSpec.setIndicator(setTabView(i));//左上角显示
			tabHost.addTab(tabSpec, fragments[i], null);//加载
			tabHost.getTabWidget().setDividerDrawable(new ColorDrawable(0));//去掉白线
		}
	}

	/**
	 * 显示和设置tabview
	 * @param i 位置
	 * @return
	 */
	private View setTabView(int i) {
		if (inflater == null) {
			inflater = LayoutInflater.from(this);
		}
		View view = inflater.inflate(R.layout.label_item_layout, null);

		ImageView iv = (ImageView) view.findViewById(R.id.label_image);
		iv.setImageResource(images[i]);

		//消息条数
		TextView numberView = (TextView) view.findViewById(R.id.laybel_message_number);
		numberViews.add(numberView);

		//底部文字
		TextView tv = (TextView) view.findViewById(R.id.label_text);
		tv.setText(titles[i]);
		return view;
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		tabHost = (MyFragmentTabHost) findViewById(R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.activity_framlayout);
	}

	/**
	 * 手机back key监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {// 首次按下返回键时
			exit();// 执行退出方法
			return true;// 消费事件
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出
	 */
	public void exit() {
		if ((System.currentTimeMillis() - mExitTime) > 2000) {// 如果距上次按下超过2秒
			ToastUtils.showShort(this, getString(R.string.exit_m_bird_golden));
			mExitTime = System.currentTimeMillis();// 当前时间
		} else {// 否则，回到桌面
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(msgListener!=null){
			//获取每个会话中的未读消息
			EMConversation orderConversation = EMClient.getInstance().chatManager().getConversation("admin_Order");
			EMConversation adminConversation = EMClient.getInstance().chatManager().getConversation("admin");
			if (orderConversation != null){
				setMessageNumber(orderConversation.getUnreadMsgCount(),2);
			}else {
				setMessageNumber(0,2);
			}
			if (adminConversation != null){
				setMessageNumber(adminConversation.getUnreadMsgCount(),1);
			}else {
				setMessageNumber(0,1);
			}
		}
	}

	/**
	 *
	 * @param num 数量
	 * @param i  第几条
	 */
	public void setMessageNumber(int num,int i){
		if (num > 0){
			numberViews.get(i).setText(num+"");
			numberViews.get(i).setVisibility(View.VISIBLE);
		}else {
			numberViews.get(i).setVisibility(View.GONE);
		}
	}

	/**
	 * 接收消息监听事件
	 */
	private EMMessageListener msgListener = new EMMessageListener() {

		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			//更新未读消息条数
			runOnUiThread(new Runnable() {
				public void run() {

					//获取每个会话中的未读消息
					EMConversation orderConversation = EMClient.getInstance().chatManager().getConversation("admin_Order");
					EMConversation adminConversation = EMClient.getInstance().chatManager().getConversation("admin");
					//刷新ui
					if (orderConversation != null){
						setMessageNumber(orderConversation.getUnreadMsgCount(),2);
					}
					if (adminConversation != null){
						setMessageNumber(adminConversation.getUnreadMsgCount(),1);
					}
				}
			});
		}

		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {
			runOnUiThread(new Runnable() {
				public void run() {
					String type = (String) messages.get(0).ext().get("MbirdMessageType");
					if (type != null) {
						switch (type){
							case "MemberCountUpdate":
								//刷新ui
								Fragment contactsTagged = MainActivity.this.getSupportFragmentManager().findFragmentByTag("1");
								Fragment mineTagged = MainActivity.this.getSupportFragmentManager().findFragmentByTag("4");
								if (contactsTagged != null) {
									final ContactsFragment contactsFragment = (ContactsFragment) contactsTagged;
									runOnUiThread(new Runnable() {
										public void run() {
											contactsFragment.LoadData();
										}
									});
								}
								if (mineTagged != null) {
									final MineFragment mineFragment = (MineFragment) mineTagged;
									runOnUiThread(new Runnable() {
										public void run() {
											Object count = messages.get(0).ext().get("memberCount");
											String memberCount = String.valueOf(count);
											if (count != null && !memberCount.isEmpty()) {
												//保存直接下级人数到本地
												SharedUtils.saveLowerProxyNumber(memberCount);
												mineFragment.setLowerProxyNumber();
											}
										}
									});
								}
								break;
							case "MineBalanceUpdate":
								//刷新ui
								Fragment homeTagged = MainActivity.this.getSupportFragmentManager().findFragmentByTag("2");
								if (homeTagged != null) {
									final HomeFragment homeFragment = (HomeFragment) homeTagged;
									runOnUiThread(new Runnable() {
										public void run() {
											Object balanceValue = messages.get(0).ext().get("balance");
											String balance = String.valueOf(balanceValue);
											if (balanceValue != null && !balance.isEmpty()) {
												//保存本地
												SharedUtils.saveBalance(balance);
												homeFragment.setBalance();
											}
										}
									});
								}
								break;
							case "MineUpLevelSuccess":
								EMClient.getInstance().logout(true);
								PopupUtils.popupDialog(MainActivity.this, tabHost, "用户信息更改", "是否重新登录？",
										"退出", "重新登录", new PopupUtils.OnConfirmClickListener() {
											@Override
											public void onConfirmClickListener() {
												Intent loginIntent = new Intent(MainActivity.this,LoginActivity.class);
												MainActivity.this.startActivity(loginIntent);
												MainActivity.this.finish();
											}
										}, new PopupUtils.OnCancleClickListener() {
											@Override
											public void onCancleClickListener() {
												SharedUtils.saveLoginKey("");
												MainActivity.this.finish();
											}
										});
								break;
						}
					}
				}
			});
		}

		@Override
		public void onMessageRead(List<EMMessage> messages) {

		}

		@Override
		public void onMessageDelivered(List<EMMessage> message) {

		}

		@Override
		public void onMessageRecalled(List<EMMessage> messages) {

		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {

		}

	};

	/**
	 * 连接监听
	 */
	private EMConnectionListener connectionListener = new EMConnectionListener() {
		@Override
		public void onConnected() {

		}
		@Override
		public void onDisconnected(final int errorCode) {
			if (errorCode != 207) {
				if (errorCode == 206 || errorCode == 217) {
					//需要重新登录
					runOnUiThread(new Runnable() {
						public void run() {
							EMClient.getInstance().logout(true);
							PopupUtils.popupDialog(MainActivity.this, tabHost, "用户登陆过期", "请重新登录？",
									"退出", "重新登录", new PopupUtils.OnConfirmClickListener() {
										@Override
										public void onConfirmClickListener() {
											Intent loginIntent = new Intent(MainActivity.this,LoginActivity.class);
											MainActivity.this.startActivity(loginIntent);
											if (instance != null)
												instance.finish();
										}
									}, new PopupUtils.OnCancleClickListener() {
										@Override
										public void onCancleClickListener() {
											SharedUtils.saveLoginKey("");
											if (instance != null)
												instance.finish();
										}
									});
						}
					});
				} else if (errorCode == 303) {
					runOnUiThread(new Runnable() {
						public void run() {
							Log.e("qwer", "run: "+errorCode);
						}
					});
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(msgListener!=null){
			EMClient.getInstance().chatManager().removeMessageListener(msgListener);
		}
		if (connectionListener != null){
			EMClient.getInstance().removeConnectionListener(connectionListener);
		}
	}
}
