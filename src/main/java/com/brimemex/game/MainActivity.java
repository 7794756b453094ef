/*
 * Hosts the Unity game and connects it to a channel login and payment SDK, a push service and
 * analytics. Unity calls the public methods (initSDK, login, logout, pay, setData, setExitData,
 * setRoleData) on the static instance returned by getActivity. SDK listeners answer through
 * UnitySendMessage to the PlatformListener object, mostly as PlatformCallback strings like
 * init_result:result=1. onCreate must run first: it stores the instance, may end the process on
 * low-memory devices, registers the SDK listeners, starts push, sets up the screen and fills the
 * GameConfig channel ids. The overridden lifecycle callbacks are forwarded to PSFOnlineHelper, and
 * the back key goes through the SDK exit flow.
 */
package com.brimemex.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.igexin.sdk.PushManager;
import com.belsanex.cn.ganga.helper.PSFOnlineHelper;
import com.belsanex.cn.ganga.helper.SFOnlineExitListener;
import com.belsanex.cn.ganga.helper.SFOnlineInitListener;
import com.belsanex.cn.ganga.helper.SFOnlineLoginListener;
import com.belsanex.cn.ganga.helper.SFOnlinePayResultListener;
import com.belsanex.cn.ganga.helper.SFOnlineUser;
import com.belsanex.cn.ganga.statistics.PAnalytics;
import com.belsanex.cn.ganga.statistics.RoleInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity
{
	/**
	 * Set in onCreate and handed out by getActivity, so it is null until the first onCreate runs.
	 */
	private static MainActivity mainActivity = null;
	private static final String TAG = MainActivity.class.getName();

	/**
	 * Starts as an empty object, so exiting before setExitData is called sends "{}" as the
	 * exitServer data. setExitData replaces the whole object rather than merging into it.
	 */
	private static JSONObject exitRoleInfo = new JSONObject();

	/**
	 * Needed as the dialog context inside the anonymous exit listener, where plain this would
	 * refer to the listener instead of the activity.
	 */
	private MainActivity mContext = this;
	/**
	 * These flags make the init result reach Unity once, from whichever comes second: the SDK init
	 * callback or the game's initSDK call. sentInitCall stops the other path from sending it
	 * again.
	 */
	private boolean sdkOk = false;
	private boolean gotCallback = false;
	private boolean gotInitCall = false;
	private boolean sentInitCall = false;

	private void checkMemory()
	{
		// Falls to 0 when /proc/meminfo can't be read, and 0 is below the threshold, so such a
		// device still goes on to the time and CPU checks.
		long am = getTotalMemory(); //MB

		if (am < 1800)
		{
			long currentTime = System.currentTimeMillis();

			Date date = new Date(currentTime);

			Date checkDateAndroid4 = new Date(117, 0, 27, 10, 0);

			// Only when the clock is past this fixed moment and the CPU text names neither vendor
			// does the activity finish and the process exit, before any SDK setup runs.
			if (date.getTime() > checkDateAndroid4.getTime())
			{
				if (!isMoniqi())
				{
					finish();
					System.exit(0);
				}
			}
		}
	}

	public static MainActivity getActivity()
	{
		return mainActivity;
	}

	/**
	 * Reads the first line of /proc/meminfo, splits it on whitespace and takes the second token as
	 * kilobytes. For example, "MemTotal: 2048000 kB" gives 2048000 / 1024 = 2000 MB. If the file
	 * can't be read, it returns 0.
	 */
	private long getTotalMemory()
	{
		String str1 = "/proc/meminfo";// 系统内存信息文件
		String str2;
		String[] arrayOfString;
		long initial_memory = 0;

		try
		{
			FileReader localFileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 8192);
			str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			arrayOfString = str2.split("\\s+");
			for (String num : arrayOfString)
			{
				// Logs each token, tagged with the whole line, one entry per token.
				Log.i(str2, num + "\t");
			}

			initial_memory = Integer.valueOf(arrayOfString[1]).intValue() / 1024;// 系统总内存单位是KB，除以1024转换为MB
			localBufferedReader.close();

		} catch (IOException e)
		{
		}
		return initial_memory;
	}

	/**
	 * initData runs first so that GameConfig has its defaults before the ids are overwritten. If
	 * the package info lookup fails, the ids stay at whatever initData set.
	 */
	private void initChannelInfo()
	{
		GameConfig.initData();
		try
		{
			// Reads the "com.sdk.channelid" meta-data entry from the app manifest; getString
			// returns null if the key is absent.
			GameConfig.YjChannelId = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA).metaData
					.getString("com.sdk.channelid");
			Log.d(TAG, "YjChannelId:==>" + GameConfig.YjChannelId);

			GameConfig.OneChannelId = GameConfig.GetOneChannelIdByPackageName(getPackageName());
			// The value "0" from the package-name lookup means no match, so the id is mapped from
			// YjChannelId instead.
			if("0".equals(GameConfig.OneChannelId))
				GameConfig.OneChannelId = GameConfig.GetOneChannelByYjChannel(GameConfig.YjChannelId);
			Log.d(TAG, "OneChannelId:==>" + GameConfig.OneChannelId);

		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	private boolean isMoniqi()
	{
		// True when the lowercased CPU text contains "intel" or "amd". Each indexOf runs
		// readCpuInfo again, which starts a new process.
		return (readCpuInfo().indexOf("intel") > -1) || (readCpuInfo().indexOf("amd") > -1);
	}

	private void setDeviceInfo()
	{
		// 设置屏幕为横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// 设置全屏
		Window myWindow = this.getWindow();
		// Landscape, fullscreen and keep-screen-on are all applied before the Unity view is shown
		// to the player.
		myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		myWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void setUpSdk()
	{
		PSFOnlineHelper.onCreate(this, new SFOnlineInitListener()
		{

			@Override
			public void onResponse(String responseStatus, String params)
			{
				// A status other than "success" or "fail" still sets gotCallback while sdkOk
				// stays false, so a later initSDK reports result=0.
				if (responseStatus.equalsIgnoreCase("success"))
				{
					Log.e(TAG, "==>>" + "setupSDKSuccess");
					sdkOk = true;
					if (gotInitCall && !sentInitCall)
					{
						// The channel ids are read here at send time, so they reflect whatever
						// initChannelInfo stored after setUpSdk returned.
						UnityPlayer.UnitySendMessage("PlatformListener",
								"PlatformCallback",
								"init_result:result=1,channelId="
										+ GameConfig.OneChannelId
										+ ",YjChannelId="
										+ GameConfig.YjChannelId);
						sentInitCall = true;
					}
				} else if (responseStatus.equalsIgnoreCase("fail"))
				{
					Log.e("unity", "fail");
					Log.e(TAG, "==>>" + "setupSDKfail");
					sdkOk = false;
					if (gotInitCall && !sentInitCall)
					{
						UnityPlayer.UnitySendMessage("PlatformListener",
								"PlatformCallback", "init_result:result=0");
						sentInitCall = true;
					}
				}

				gotCallback = true;
			}
		});

		// Login results reach Unity in two ways: failure and logout go through PlatformCallback
		// strings, while success goes to GetLoginSuccessResult as JSON.
		PSFOnlineHelper.setLoginListener(this, new SFOnlineLoginListener()
		{

			@Override
			public void onLoginFailed(String errorMsg, Object data)
			{
				Log.d("loginfail", data.toString());
				UnityPlayer.UnitySendMessage("PlatformListener",
						"PlatformCallback", "login_result:result=0");
			}

			@Override
			public void onLoginSuccess(SFOnlineUser user, Object data)
			{
				Log.d("LoginSuccess", "userId:" + user.getId() + ",YjChannelId:"
						+ user.getChannelId() + ",channeluserid:"
						+ user.getChannelUserId());
				JSONObject result = new JSONObject();

				try
				{
					// Each field is Base64-encoded with NO_WRAP, so no line breaks end up in the
					// JSON. For example, user id 42 becomes the bytes of "42", which encode to
					// "NDI=".
					String tokenId = Base64.encodeToString(user.getToken()
							.getBytes(), Base64.NO_WRAP);
					String userId = Base64.encodeToString(
							Long.toString(user.getId()).getBytes(),
							Base64.NO_WRAP);
					String YjChannelId = Base64.encodeToString(user
							.getChannelId().getBytes(), Base64.NO_WRAP);
					String channeluserid = Base64.encodeToString(user
							.getChannelUserId().getBytes(), Base64.NO_WRAP);

					result.put("tokenId", tokenId);
					result.put("userId", userId);
					result.put("YjChannelId", YjChannelId);
					result.put("channeluserid", channeluserid);

					UnityPlayer.UnitySendMessage("PlatformListener",
							"GetLoginSuccessResult", result.toString());
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onLogout(Object data)
			{
				Log.d("loginout", data.toString());
				UnityPlayer.UnitySendMessage("PlatformListener",
						"PlatformCallback", "logout_result:result=1");
			}

		});
	}

	public String getPersistentDataPath()
	{
		return getFilesDir().toString();
	}

	/**
	 * Called from Unity. If the SDK callback has already arrived, the result is sent now;
	 * otherwise only gotInitCall is set, and the callback sends the result later. For example,
	 * initSDK followed by a "success" callback gives one result=1 message, sent from the callback.
	 */
	public void initSDK()
	{
		gotInitCall = true;
		if (gotCallback)
		{
			if (sdkOk)
				UnityPlayer.UnitySendMessage(
						"PlatformListener",
						"PlatformCallback",
						"init_result:result=1,channelId="
								+ GameConfig.OneChannelId + ",YjChannelId="
								+ GameConfig.YjChannelId);
			else
				UnityPlayer.UnitySendMessage("PlatformListener",
						"PlatformCallback", "init_result:result=0");

			sentInitCall = true;
		}
	}

	public void login()
	{
		PSFOnlineHelper.login(this, "Login");
	}

	public void logout()
	{
		PSFOnlineHelper.logout(this, "LoginOut");
	}

	@Override
	public void onBackPressed()
	{
		// If the SDK shows its own exit UI, onSDKExit reports the choice; if the SDK has none,
		// onNoExiterProvide builds a local confirm dialog instead.
		PSFOnlineHelper.exit(this, new SFOnlineExitListener()
		{
			public void onSDKExit(boolean exit)
			{
				if (exit)
				{
					Log.d(TAG, "exit" + exitRoleInfo.toString());
					// Reports the last role stored by setExitData under exitServer before the
					// activity finishes.
					PSFOnlineHelper.setData(MainActivity.this, "exitServer",
							exitRoleInfo.toString());
					finish();
				}
			}

			public void onNoExiterProvide()
			{
				AlertDialog alertDialog = new AlertDialog.Builder(mContext)
						.create();
				alertDialog.setMessage("确定退出游戏?");
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
						new DialogInterface.OnClickListener()
						{

							public void onClick(DialogInterface dialog, int which)
							{
								Log.d(TAG, "BUTTON_POSITIVE onClick "
										+ "exit" + exitRoleInfo.toString());
								PSFOnlineHelper.setData(MainActivity.this,
										"exitServer", exitRoleInfo.toString());
								// Ends the whole process right after reporting, rather than just
								// finishing the activity.
								System.exit(0);
							}

						});
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
						new DialogInterface.OnClickListener()
						{

							public void onClick(DialogInterface dialog, int which)
							{
								Log.d(TAG, "BUTTON_NEGATIVE onClick "
										+ "cancel");
								dialog.dismiss();
								return;
							}

						});
				alertDialog.show();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// mainActivity is stored before checkMemory, so getActivity already works even if the
		// process then exits.
		super.onCreate(savedInstanceState);
		mainActivity = this;
		// 内存不足时退出
		checkMemory();

		// 初始化SDK
		setUpSdk();

		// 初始化个推
		PushManager.getInstance().initialize(this, null);

		// 设置屏幕相关
		setDeviceInfo();
		// 设置不同渠道的配置
		initChannelInfo();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Each lifecycle override calls super first and then forwards the same event to
		// PSFOnlineHelper.
		PSFOnlineHelper.onDestroy(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		PSFOnlineHelper.onPause(this);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		PSFOnlineHelper.onRestart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		PSFOnlineHelper.onResume(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		PSFOnlineHelper.onStop(this);
	}

	public void pay(int price, String itemName, int num, String transInfo,
			String extension)
	{
		Log.d("PAY", "price:" + price + ",itemName:" + itemName + ",count:" + num
				+ "callBackInfo:" + transInfo + ",callbackUrl:" + extension);
		// The listener only logs the outcome; no payment result and no order number is forwarded
		// to Unity.
		PSFOnlineHelper.pay(this, price, itemName, num, transInfo, extension,
				new SFOnlinePayResultListener()
				{
					@Override
					public void onOderNo(String orderNo)
					{
					}

					@Override
					public void onSuccess(String result)
					{
						Log.d("PAY", "Success");
					}

					@Override
					public void onFailed(String result)
					{
						Log.d("PAY", "failed");
					}
				});
	}

	/**
	 * Runs cat on /proc/cpuinfo, joins its lines with no separators and lowercases the text. If
	 * the process can't be started or read, it returns an empty string.
	 */
	public String readCpuInfo()
	{
		String result = "";
		try
		{
			String[] args =
			{ "/system/bin/cat", "/proc/cpuinfo" };
			ProcessBuilder cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			StringBuffer sb = new StringBuffer();
			String readLine = "";
			BufferedReader responseReader = new BufferedReader(
					new InputStreamReader(process.getInputStream(), "utf-8"));
			while ((readLine = responseReader.readLine()) != null)
			{
				sb.append(readLine);
			}
			responseReader.close();
			process.destroy();
			result = sb.toString().toLowerCase();
		} catch (IOException ex)
		{
		}
		return result;
	}

	/**
	 * Builds one role JSON and sends it under an event chosen by flag: 1 is createrole, 2 is
	 * enterServer and 3 is levelup. Any other flag builds the JSON but sends nothing.
	 */
	public void setData(int flag, String roleId, String roleName,
			String roleLevel, String zoneId, String zoneName, String partyName,
			String balance, String vip, String roleCTime, String roleLevelMTime) throws JSONException
	{
		Log.d(TAG, "setDate start");
		JSONObject roleInfo = new JSONObject();
		roleInfo.put("roleId", roleId);
		roleInfo.put("roleName", roleName);
		roleInfo.put("roleLevel", roleLevel);
		roleInfo.put("zoneId", zoneId);
		roleInfo.put("zoneName", zoneName);
		roleInfo.put("balance", balance);
		roleInfo.put("vip", vip);
		roleInfo.put("partyName", partyName);
		roleInfo.put("roleCTime", roleCTime);
		roleInfo.put("roleLevelMTime", roleLevelMTime);
		
		if (flag == 1)
		{
			Log.d(TAG, "setDate createRole");
			PSFOnlineHelper.setData(this, "createrole", roleInfo.toString());
			RoleInfo role = new RoleInfo();
			role.roleId = roleId;
			role.career = "";
			role.roleName = roleName;
			// Integer.parseInt throws NumberFormatException if roleLevel is not a plain integer.
			// In that case the createrole data has already been sent, but the analytics call is
			// skipped.
			role.level = Integer.parseInt(roleLevel);
			role.race = partyName;
			role.gameServer = zoneId;
			PAnalytics.getInstance().createRole(role);
		} else if (flag == 2)
		{
			Log.d(TAG, "setDate enterServer");
			PSFOnlineHelper.setData(this, "enterServer", roleInfo.toString());
		} else if (flag == 3)
		{
			Log.d(TAG, "setDate levelup");
			PSFOnlineHelper.setData(this, "levelup", roleInfo.toString());
			// Only the level-up path passes the parsed level to analytics; flag 2 skips analytics
			// entirely.
			PAnalytics.getInstance()
					.levelUp(roleId, Integer.parseInt(roleLevel), -1, 100);
		}
	}
	
	public void setExitData(String roleId, String roleName,String roleLevel , String zoneId,String zoneName,String partyName, String balance, String vip,String roleCTime,String roleLevelMTime) throws JSONException
	{
		Log.d(TAG, "setExitData start");
		// A fresh object is built on every call, so the exitServer data always matches the most
		// recent call; it also adds a fixed gamemoneyname entry.
		exitRoleInfo = new JSONObject();
		exitRoleInfo.put("roleId", roleId);
		exitRoleInfo.put("roleName", roleName);
		exitRoleInfo.put("roleLevel", roleLevel);
		exitRoleInfo.put("zoneId", zoneId);
		exitRoleInfo.put("zoneName", zoneName);
		exitRoleInfo.put("balance", balance);
		exitRoleInfo.put("vip", vip);
		exitRoleInfo.put("partyName", partyName);
		exitRoleInfo.put("roleCTime", roleCTime);
		exitRoleInfo.put("roleLevelMTime", roleLevelMTime);
		exitRoleInfo.put("gamemoneyname", "元宝");
	}

	public void setRoleData(String roleid, String rolelevel, String rolename,
			String gameplayerid, String guideline)
	{
		// Passes the five strings to the SDK unchanged and in the same order.
		PSFOnlineHelper.setRoleData(this, roleid, rolelevel, rolename,
				gameplayerid, guideline);
	}
}
