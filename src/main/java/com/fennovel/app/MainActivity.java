/*
 * Hosts the main screen: a drag-open side menu over a fragment container, where one root fragment
 * is visible at a time and other fragments can be stacked above it. Without saved auto-login it
 * hands off to the login screen. Otherwise it checks for updates, shows the home fragment and, if
 * no user is cached, logs in with the stored credentials encrypted. It then loads the device list,
 * after which it shows the requested page, registers push tags and fills the menu header. Back
 * presses go first to the top fragment, then close the menu, pop the stack, and finally need a
 * second press within one second to exit.
 */
package com.fennovel.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.fennovel.app.common.Des;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Car;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.LeftMenuAdapter;
import com.fennovel.app.modules.device.DeviceOrSIMAdd;
import com.fennovel.app.modules.mall.FlowQueryFragment;
import com.fennovel.app.modules.mall.RechargeFragment;
import com.fennovel.app.modules.map.MainFragment;
import com.fennovel.app.modules.map.RemoteNavigationActivity;
import com.fennovel.app.modules.message.AlarmMessageFragment;
import com.fennovel.app.modules.remote.MediaSync;
import com.fennovel.app.modules.remote.RemoteControl;
import com.fennovel.app.modules.remote.RemoteMediaFragment;
import com.fennovel.app.modules.remote.RemotePhotograph;
import com.fennovel.app.modules.remote.RemoteVideo;
import com.fennovel.app.modules.setting.FenceSettingActivity;
import com.fennovel.app.modules.setting.SettingFragment;
import com.fennovel.app.modules.user.AccountInfoActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.fennovel.app.views.CircleImageView;
import com.fennovel.app.views.WaitProgressDialog;
import com.fennovel.app.views.drag_left_menu.DragLayout;
import com.fennovel.version.update.UpdateManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 应用初始页
 */
@ContentView(R.layout.main_activity)
public class MainActivity extends FragmentActivity implements View.OnClickListener, TagAliasCallback {
	public final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Set in onCreate before the auto-login check, so it points at the newest instance even when
	 * that instance finishes right away for login.
	 */
	public static MainActivity instance;
	@ViewInject(R.id.head_image)
	private CircleImageView mHeardImg;
	@ViewInject(R.id.tv_name)
	private TextView mUserName;
	@ViewInject(R.id.drag_layout)
	public DragLayout mDragMenu;
	@ViewInject(R.id.lv_menu_list)
	private ListView menuListView;
	/**
	 * Refreshed each time the menu opens and on info-center events.
	 */
	public LeftMenuAdapter mAdapter;
	private ImageHelper mImageHelper;
	private UserInfo mUserInfo;
	protected WaitProgressDialog mProgressDialog = null;
	private Des mDes;
	private int versionCode;
	/**
	 * Root fragments already added to the container; pushRootFragment shows one of these again
	 * rather than adding a second copy.
	 */
	private List<BaseFragment> mRootFragments = new ArrayList<BaseFragment>();
	/**
	 * The visible root: hidden when another root is pushed, and offered key events when the back
	 * stack is empty.
	 */
	private BaseFragment mLastRootFragment;
	/**
	 * Each page fragment is created once per activity and reused on every menu click.
	 */
	private MainFragment mMainFragment = new MainFragment();
	private RemoteControl mRemoteControl = new RemoteControl();
	private SettingFragment mSettingFragment = new SettingFragment();
	public FlowQueryFragment mFlowQueryFragment = new FlowQueryFragment();
	private RechargeFragment mRechargeFragment = new RechargeFragment();
	private RemoteMediaFragment mRemoteMediaFragment = new RemoteMediaFragment();
	private MediaSync mMediaSync = new MediaSync();
	private AlarmMessageFragment mAlarmMessageFragment = new AlarmMessageFragment();
	/**
	 * Static; set to true by onEventMainThread just before the menu adapter is refreshed.
	 */
	public static boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injects the layout named by @ContentView and the @ViewInject views, so the menu list,
		// drag layout and header views exist before initView and setDragListener use them.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		// Type 0 (the default) refreshes home once the car list loads, and type 1 switches to
		// alarm messages; see loadingFragment.
		type = getIntent().getIntExtra("type", 0);// 类型(用来判断从哪里点击进入)
		instance = this;
		mSP = SharedPre.getInstance(this);
		// Without saved auto-login the activity finishes and opens login, so none of the setup
		// below runs.
		if (!mSP.getAutoLogin()) {
			toLogin();
		} else {
			MainApplication.getInstance().addActivity(this);
			mImageHelper = new ImageHelper(this);
			EventBus.getDefault().register(this);
			versionUpdate();// 查询新版本
			initView();
			mDragMenu.setDragListener(mDragListener);
			// The home fragment is shown at once, before the login and car-list requests finish.
			pushRootFragment(mMainFragment);
			loginTask();
			
		}
	}

	/*
	 * 查询是否有新版本
	 */
	private void versionUpdate() {
		// If the package lookup fails, appName stays null, and string concatenation writes the
		// text null into the query.
		String appName = null;
		try {
			appName = MainApplication.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String updateUrl = "http://download.example//check?&appName=" + appName + "&plat=android";
		UpdateManager manager = new UpdateManager(this);
		manager.checkUpdate(updateUrl, 0);
	}

	private void initView() {
		initialMenu();
	}

	private void initialMenu() {
		mAdapter = new LeftMenuAdapter(this);
		menuListView.setAdapter(mAdapter);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes Constant.menuNames, and the string resource id found
				// there picks the action, so that array's order decides what each row does.
				int value = Constant.menuNames[position];
				switch (value) {
				// Entries guarded by isExpired do nothing when it is true; the menu still closes
				// below.
				case R.string.fence:
					// 围栏管理
					if (!isExpired()) {
						toGoAddDevice(FenceSettingActivity.class);
					}
					break;
				case R.string.setting:
					// 系统设置
					pushRootFragment(mSettingFragment);
					break;
				case R.string.remote_monitoring:
					// 远程监听
					if (!isExpired()) {
						toGoAddDevice(mRemoteControl);
					}
					break;
				case R.string.remote_photograph:
					// 远程拍照
					if (!isExpired()) {
						toGoAddDevice(RemotePhotograph.class);
					}
					break;
				case R.string.remote_navigation:
					// 远程导航
					if (!isExpired()) {
						toGoAddDevice(RemoteNavigationActivity.class);
					}
					break;
				case R.string.remote_video:
					// 远程视频
					if (!isExpired()) {
						toGoAddDevice(RemoteVideo.class);
					}
					break;
				case R.string.indexpage:
					// 首页
					pushRootFragment(mMainFragment);
					break;
				// Flow query and recharge skip the expiry check, so they stay reachable when
				// isExpired is true.
				case R.string.flow_ctrl:
					// 流量查询
					toGoAddDevice(mFlowQueryFragment);
					break;
				case R.string.mall:
					// 充值
					toGoAddDevice(mRechargeFragment);
					break;
				case R.string.remote_sync:
					// 远程SD同步
					if (!isExpired()) {
						toGoAddDevice(mRemoteMediaFragment);
					}
					break;
				// Opens the same fragment as remote_sync.
				case R.string.remote_sync_locall:
					// 远程SD同步
					if (!isExpired()) {
						toGoAddDevice(mRemoteMediaFragment);
					}
					break;
				case R.string.msg_center:
					// 消息中心
					if (!isExpired()) {
						toGoAddDevice(mAlarmMessageFragment);
					}
					break;
				default:
					// 首页
					pushRootFragment(mMainFragment);
					break;
				}
				// Runs after every branch, including the ones blocked by the expiry check.
				mDragMenu.close();
			}
		});
	}

	/* 跳转到下个Fragment */
	public void toGoAddDevice(BaseFragment fragment) {
		// With no current car, opens DeviceOrSIMAdd in mode 1 with request code 100. Otherwise the
		// fragment becomes the root, which clears any stacked fragments.
		if (hasNoDevice()) {
			// 没有添加设备跳去添加设备界面
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			// 通知DeviceOrSIMAdd的不同界面进行显示
			startActivity(DeviceOrSIMAdd.class, bundle, 100);
		} else {
			pushRootFragment(fragment);
		}
	}

	/* 跳转到下个Activity */
	public void toGoAddDevice(Class<?> clazz) {
		// Same device check as the fragment overload. When a car exists, clazz starts with request
		// code 2, and onActivityResult reopens the side menu when it returns.
		if (hasNoDevice()) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			startActivity(DeviceOrSIMAdd.class, bundle, 100);
		} else {
			startActivity(clazz, null, 2);
		}
	}

	/* 判断是否账号下面有设备 无跳到添加设备界面 */
	private boolean hasNoDevice() {
		// Depends only on the current car held in GlobalData, not on the size of the loaded list.
		return GlobalData.getCar() == null;
	}

	/* 判断是否有设备过期 */
	private boolean isExpired() {
		// True only when a car exists and its expirationStr is false; with no car it returns false
		// and leaves that case to hasNoDevice.
		return GlobalData.getCar() != null && !GlobalData.getCar().expirationStr;
	}

	private int type;

	/**
	 * Called once the car list is stored. Type 0 calls onHiddenChanged(false) directly so home
	 * refreshes while already visible, type 1 swaps the root to alarm messages, and any other type
	 * does nothing.
	 */
	public void loadingFragment() {
		if (type == 0) {
			mMainFragment.onHiddenChanged(false);
		} else if (type == 1) {
			pushRootFragment(mAlarmMessageFragment);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new type as well, so a later loadingFragment uses it. Type 1 swaps the root,
		// type 2 stacks media sync on the current root, and other values only update the field.
		type = intent.getIntExtra("type", 0);
		switch (type) {
		case 1:
			pushRootFragment(mAlarmMessageFragment);
			break;
		case 2:
			pushFragment(mMediaSync);
			break;
		default:
			break;
		}
	}

	private void loginTask() {
		// A cached user skips the login request and goes straight to loading the car list.
		if (GlobalData.getUser() == null) {
			String account = "";
			String password = "";
			try {
				// Both values are encrypted through Des with Constant.DES_KEY. If that throws, the
				// request goes out with the empty strings they started as.
				mDes = new Des(Constant.DES_KEY);
				account = mDes.encrypt(mSP.getAccount());
				password = mDes.encrypt(mSP.getUserPswd());
			} catch (Exception e) {
				e.printStackTrace();
			}
			showProgressDialog(getString(R.string.logining), false);
			RequestApi.User.login(this, account, password, mLoginResponseHandler);
		} else {
			getCarList();
		}
	}

	private SharedPre mSP;

	/**
	 * finish removes this activity, so pressing back in login does not return here.
	 */
	private void toLogin() {
		Intent login = new Intent(this, LoginActivity.class);
		startActivity(login);
		finish();
	}

	private ObjectHttpResponseHandler<PackageModel<UserInfo>> mLoginResponseHandler = new ObjectHttpResponseHandler<PackageModel<UserInfo>>() {
		@Override
		public void onSuccess(PackageModel<UserInfo> packageModel) {
			// A null payload or a non-zero code counts as failure: the server message is shown and
			// the user is sent back to login.
			if (packageModel.data == null || packageModel.code != 0) {
				ToastUtil.showToast(MainActivity.this, packageModel.msg);
				toLogin();
			} else {
				mUserInfo = packageModel.data;
				// Must be stored before getCarList, which reads GlobalData.getUser().id.
				GlobalData.setUser(mUserInfo);
				getCarList();
			}
			// getCarList has already replaced mProgressDialog with its own dialog, so this call
			// dismisses that one.
			closeProgressDialog();
		}

		@Override
		public void onFailure(int statusCode, String rsp, Throwable throwable) {
			ToastUtil.showToast(MainActivity.this, rsp);
			closeProgressDialog();
			// Network failures also return to login.
			toLogin();
		}
	};

	private void getCarList() {
		showProgressDialog(getString(R.string.init_data), true);
		RequestApi.Device.getCarList(this, GlobalData.getUser().id, mGetCarListResponseHandler);
	}

	ObjectHttpResponseHandler mGetCarListResponseHandler = new ObjectHttpResponseHandler<PackageModel<List<Car>>>() {
		@Override
		public void onSuccess(PackageModel<List<Car>> bean) {
			closeProgressDialog();
			// Only code 0 stores data. Any other code shows the message and leaves the loaded
			// state unchanged.
			if (bean.code == 0) {
				GlobalData.setAllList(bean.data);
				// Picks the current car using the default IMEI saved in preferences; a null result
				// is handled as having no device.
				GlobalData.setCar(mSP.getDefCarIMEI());
				if(GlobalData.getCar() == null){//无设备跳转到车辆设备界面
					Intent intent = new Intent(MainActivity.this, DeviceOrSIMAdd.class);
					intent.putExtra("type", 1);
					MainActivity.this.startActivity(intent);
				}else{
					//跳转到主界面
					loadingFragment();
				}
				// Runs in both branches, after the list is stored, because setAliasAndTags reads
				// that list.
				notifiClick();
			} else {
				ToastUtil.showToast(getApplicationContext(), bean.msg);
			}
		}

		@Override
		public void onFailure(int statusCode, String rsp, Throwable throwable) {
			closeProgressDialog();
		}
	};

	private NotifiPushModel mModel;

	/**
	 * Registers push tags and fills the header first. It then reads the notification model from
	 * the launch intent, but acts on it only when msg_click is true.
	 */
	private void notifiClick() {
		setAliasAndTags();
		ShowHeardAndName();
		mModel = (NotifiPushModel) getIntent().getSerializableExtra("msg_model");
		if (mModel != null && getIntent().getBooleanExtra("msg_click", false)) {
			switch (mModel.type) {
			case "alert":
				break;
			case "msg":
				break;
			}
		}
	}

	/**
	 * Requires GlobalData to hold a user, because it reads the name without a null check.
	 */
	public void ShowHeardAndName() {
		mHeardImg.setOnClickListener(this);
		mUserName.setText(GlobalData.getUser().name);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics agent can time each visit.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private long mPressBackTime;

	/**
	 * Makes fragment the only visible root. It clears every back-stack entry, hides the previous
	 * root, then shows the fragment if it was added before or adds it once, tagged with its class
	 * name. Passing null or the current root does nothing.
	 */
	public synchronized void pushRootFragment(BaseFragment fragment) {
		if (fragment != null && mLastRootFragment != fragment) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Each popBackStackImmediate runs at once, so the count drops on every pass and the
			// loop ends with an empty stack before the new transaction commits.
			while (fm.getBackStackEntryCount() != 0) {
				fm.popBackStackImmediate();
			}

			if (mLastRootFragment != null) {
				ft.hide(mLastRootFragment);
			}
			if (mRootFragments.contains(fragment)) {
				ft.show(fragment);
			} else {
				ft.add(R.id.main_fragment, fragment, fragment.getClass().getName());
				mRootFragments.add(fragment);
			}
			mLastRootFragment = fragment;
			ft.commit();
		}
	}

	/**
	 * Tags with the class name, so two instances of one class count as the same top entry.
	 */
	public synchronized void pushFragment(BaseFragment fragment) {
		pushFragment(fragment, fragment.getClass().getName());
	}

	/**
	 * Adds fragment over the current root without hiding it, and records it on the back stack
	 * under tag. If the top entry already has this tag, nothing happens, so repeated taps do not
	 * stack duplicates.
	 */
	public synchronized void pushFragment(BaseFragment fragment, String tag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		int count = fm.getBackStackEntryCount();
		if (count == 0 || !fm.getBackStackEntryAt(count - 1).getName().equals(tag)) {
			ft.add(R.id.main_fragment, fragment, tag);
			ft.addToBackStack(tag);
			ft.commit();
		}
	}

	/**
	 * The pop is queued rather than run at once; the result only reports whether any entry
	 * existed.
	 */
	public synchronized boolean popFragment() {
		boolean isPop = false;
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
			isPop = true;
		}
		return isPop;
	}

	public boolean isNetworkDisable() {
		return Functions.getNetworkState(this) == Functions.NETWORN_NONE;
	}

	public ImageHelper getImageLoader() {
		return mImageHelper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removal keeps exit from finishing an activity that is already destroyed.
		MainApplication.getInstance().removeActivity(this);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Delivered on the main thread by EventBus because of the method name; only the info-center
	 * type is handled.
	 */
	public void onEventMainThread(EventBusModel eventBusModel) {
		switch (eventBusModel.type) {
		case EventBusModel.TYPE_INFO_CENTER:
			flag = true;
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	@OnClick(R.id.head_image)
	public void onClick(View v) {
		// Request code 2 makes onActivityResult reopen the menu when account info returns.
		mDragMenu.close(true);
		startActivity(AccountInfoActivity.class, null, 2);
	}

	/**
	 * Offers the key to the top stacked fragment, looked up by the back-stack entry name used as
	 * its tag. Only when the stack is empty does the visible root get it. Returns true when a
	 * fragment consumed the key.
	 */
	private boolean onKeyDownIntercept(int keyCode, KeyEvent event) {
		boolean result = false;
		FragmentManager fm = getSupportFragmentManager();
		int backStackCount = fm.getBackStackEntryCount();
		if (backStackCount != 0) {
			BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(fm.getBackStackEntryAt(backStackCount - 1)
					.getName());
			if (fragment != null) {
				if (fragment.onKeyDown(keyCode, event)) {
					result = true;
				}
			}
		} else if (mLastRootFragment != null && mLastRootFragment.onKeyDown(keyCode, event)) {
			// a root fragment gets the key too, e.g. the mall page going back in its history
			result = true;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (onKeyDownIntercept(keyCode, event)) {
			return true;
		}

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				DragLayout menuLayout = getDragLayout();
				// An open menu closes first, so a back press never pops or exits while the menu is
				// showing.
				if (menuLayout.getStatus() == DragLayout.Status.Open) {
					menuLayout.close(true);
					return true;
				} else {
					if (popFragment()) {
						return true;
					} else {
						// Exit needs two presses less than 1000 ms apart. With presses at 5000 and
						// 5600 ms the gap is 600, so exit runs. At 5000 and 6200 ms the gap is
						// 1200, so the time resets and the tip shows again.
						long now = System.currentTimeMillis();
						if (now - mPressBackTime < 1000) {
							// After exit finishes the tracked activities and clears global data,
							// the key still goes to super.onKeyDown.
							MainApplication.getInstance().exit();
						} else {
							mPressBackTime = now;
							ToastUtil.showToast(this, R.string.common_tip_exit_app);
							return true;
						}
					}
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示ProgressDialog
	 *
	 * @param tips         显示的文字
	 * @param isCancelable 是否可以取消
	 */
	public void showProgressDialog(String tips, boolean isCancelable) {
		// Dismisses any earlier dialog, so at most one is shown at a time.
		closeProgressDialog();
		mProgressDialog = new WaitProgressDialog();
		mProgressDialog.show(this, tips, isCancelable);
	}

	/**
	 * 关闭ProgressDialog
	 */
	public void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	// DragLayout
	public DragLayout getDragLayout() {
		return mDragMenu;
	}

	DragLayout.DragListener mDragListener = new DragLayout.DragListener() {

		@Override
		public void onOpen() {
			// Refreshes the menu rows and user name on each open, since either may have changed
			// while the menu was closed.
			mAdapter.notifyDataSetChanged();
			if (GlobalData.getUser() != null && GlobalData.getUser().name != null)
				mUserName.setText(GlobalData.getUser().name);
		}

		@Override
		public void onDrag(float percent) {

		}

		@Override
		public void onClose() {

		}
	};

	// 设置极光的标签
	public void setAliasAndTags() {
		// Tags depend on Constant.MAP_TYPE. When it matches the compared name (case ignored), the
		// user id is the only tag. Otherwise there is one tag per IMEI in the device list, and the
		// set drops repeated IMEIs.
		if (JPushInterface.isPushStopped(getApplicationContext())) {
			JPushInterface.resumePush(getApplicationContext());
		}
		Set<String> tags = new HashSet<>();
		String alias;
		if (Constant.MAP_TYPE.equalsIgnoreCase("baidu")) {
			alias = GlobalData.getUser().id;
			tags.add(alias);
		} else {
			// Needs the device list set by the car-list handler; notifiClick runs only after that.
			int size = GlobalData.getAllList().size();
			// 设置标签
			for (int i = 0; i < size; i++) {
				tags.add(GlobalData.getAllList().get(i).imei);
			}
		}

		// Push is resumed unconditionally before the tags are sent; the result comes back through
		// gotResult.
		JPushInterface.resumePush(MainApplication.getInstance());
		// 极光标签
		JPushInterface.setTags(getApplicationContext(), tags, this);

	}

	// 销毁Jpush，解绑极光别名和标签
	public void destroyJPush() {
		// Reverses setAliasAndTags: it clears notifications, replaces the alias and tags with
		// empty values, then stops push. setAliasAndTags resumes push again.
		Set<String> tags = new HashSet<>();
		JPushInterface.clearAllNotifications(getApplicationContext());
		JPushInterface.setAlias(getApplicationContext(), "", this);
		JPushInterface.setTags(getApplicationContext(), tags, this);
		JPushInterface.stopPush(getApplicationContext());
	}

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		// Only logs; the result code is not checked.
		LogUtil.e("lun", "alias=" + alias + "    tags=" + tags);
	}

	/**
	 * A request code of -1 makes the three-argument overload use a plain startActivity.
	 */
	public void startActivity(Class<?> cls) {
		startActivity(cls, null, -1);
	}

	public void startActivity(Class<?> cls, Bundle mBundle, int requestCode) {
		Intent intent = new Intent(this, cls);
		if (mBundle != null) {
			intent.putExtras(mBundle);
		}
		// Any non-negative code starts the activity for a result; codes 2 and 100 are used in this
		// class.
		if (requestCode >= 0) {
			startActivityForResult(intent, requestCode);
		} else {
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for request code 2 (menu activities and account info) reopen the side menu;
		// other codes get only the base handling.
		if (requestCode == 1 && resultCode == 2) {

		} else if (requestCode == 2) {
			// 打开
			mDragMenu.open();
		}
	}

}
