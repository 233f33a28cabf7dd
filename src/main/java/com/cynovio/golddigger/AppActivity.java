/*
 * Hosts the Cocos2d-x game in an Android activity and connects it to billing, analytics, dialogs,
 * dialing and network fetches. Static entry points, which need no activity reference, post
 * numbered messages to one shared Handler built in onCreate, and the Handler does the work on the
 * main thread. Results go back to the engine through jniHelper native calls. Static fields
 * (handler, staticContext, staticActivity, mPaycode, javaCmd) carry state between those entry
 * points and the instance, so onCreate must run before any entry point is used. Two fetches run on
 * worker threads: a time reply passed raw to the engine, and a code redemption parsed here.
 */
package com.cynovio.golddigger;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.EditText;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {
	private static Context staticContext;
	private ProgressDialog mProgressDialog;
	/**
	 * Shared by every static entry point; it stays null until onCreate, so posting a message
	 * before then throws NullPointerException.
	 */
	private static Handler handler = null;
	private int phoneType;
	/**
	 * Set by Purchase just before message 2 is posted, then read both when building the payment
	 * request and when reporting success.
	 */
	private static String mPaycode;
	public static AppActivity staticActivity;
	private Context context;
	/**
	 * Holds the last code entered in the redemption dialog; the worker thread started by DuihuanMa
	 * reads it after DuihuanMa assigns it.
	 */
	public String duihuancode = "";
	/**
	 * Text for the message-11 dialog, set by ParseHttpString before it posts that message.
	 */
	public String duihuanmessage;

	public static String versionName;
	public static int versioncode;

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// TestCpp should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		staticContext = this;
		context = this;
		staticActivity = this;
		// Must follow the context assignment above, because checkPhoneType reads context.
		phoneType = checkPhoneType();

		EgamePay.init(this);
		/*
		 * TalkingData的SDK初始化
		 */
		TCAgent.LOG_ON = true;
		TCAgent.init(this);
		// 可选参数，capture uncaught exceptions
		TCAgent.setReportUncaughtExceptions(true);

		// Created here on the main thread, so every case below runs on the UI thread whichever
		// thread posted the message; each case matches the what value set by one static entry
		// point.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Makes sure the app's external files directory exists before its path is
					// handed to the engine.
					String resourcePath = getExternalFilesDir(null).getAbsolutePath();
					File resourceDir = new File(resourcePath);
					if (!resourceDir.exists()) {
						resourceDir.mkdirs();
					}
					jniHelper.SendVersionResource(resourcePath);
					break;
				case 2015:
					// Stores the command in the static field that JavaCmdImp reads, since
					// JavaCmdImp takes no argument.
					javaCmd = msg.arg1;
					JavaCmdImp();
					break;
				case 2:
					HashMap<String, String> payParams = new HashMap<String, String>();
					// 必填
					payParams.put("toolsAlias", mPaycode);
					// 联通用户不使用短信支付
					if (phoneType == 46001) {
						payParams.put("useSmsPay", "false");
					}
					// 回调

					EgamePay.pay(staticActivity, payParams,
							new EgamePayListener() {
								@Override
								public void paySuccess(Map<String, String> params) {
									payCodeCallback(params.get("toolsAlias"));
								}

								@Override
								public void payFailed(Map<String, String> params, int code) {
									// Failure and cancel send the engine the same not-done signal,
									// so the engine cannot tell them apart.
									jniHelper.SendInfoNotDoing();

								}

								@Override
								public void payCancel(Map<String, String> params) {
									jniHelper.SendInfoNotDoing();
								}
							});

					break;
				case 3:
					dismissProgressDialog();
					break;
				case 4:
					CallHttp();
					break;
				case 5:
					// The field's text is read only when the positive button is pressed, and that
					// text starts the redemption; the negative button just closes the dialog.
					final EditText et = new EditText(context);
					new AlertDialog.Builder(context)
							.setTitle("请输入兑换码")
							.setView(et)
							.setPositiveButton("兑换",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											String code = et.getText()
													.toString();
											AppActivity.this.DuihuanMa(code);
										}
									}).setNegativeButton("取消", null).show();

					break;
				case 6:
					// ACTION_CALL dials the number directly instead of opening the dialer.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
					startActivity(intent);
					break;
				// Shown for every failed redemption: no network, a request error, an empty reply,
				// a wrong format, or a zero or negative amount.
				case 10:
					new AlertDialog.Builder(context).setTitle("提示ʾ")
					.setMessage("兑换码错误或没有网络连接")
					.setPositiveButton("确定", null).show();
					break;
				case 11:
					new AlertDialog.Builder(context).setTitle("提示")
					.setMessage(duihuanmessage)
					.setPositiveButton("确定", null).show();
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * Can be called from any thread; the command runs later on the main thread through message
	 * 2015, not here.
	 */
	public static void JavaCmd(int cmdID) {
		Message msg = handler.obtainMessage();
		msg.what = 2015;
		msg.arg1 = cmdID;
		handler.sendMessage(msg);
	}

	/**
	 * Written by the handler for message 2015 and read straight away by JavaCmdImp on the same
	 * thread.
	 */
	private static int javaCmd;

	/**
	 * Maps command ids to actions: 222 opens more games, 333 shows the exit prompt and 444 reports
	 * the version; any other id is ignored.
	 */
	public void JavaCmdImp() {
		switch (javaCmd) {
		case 222:
			moreGame();
			break;
		case 333:
			exitGame();
			break;
		case 444:
			getAppVersionName(staticContext);
			break;
		default:
			break;
		}
	}

	/**
	 * Reports mPaycode, the code stored by Purchase, to the engine; the payAlias argument is not
	 * used.
	 */
	public void payCodeCallback(String payAlias) {
		jniHelper.SendInfoPur(mPaycode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	public void moreGame() {

		// Posted to the UI thread so the SDK call runs there even when this method is invoked from
		// another thread.
		staticActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EgamePay.moreGame(staticActivity);
			}
		});

	}

	public void exitGame() {
		staticActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EgamePay.exit(staticActivity, new EgameExitListener() {
					@Override
					public void exit() {
						// Only a confirmed exit notifies the engine; cancel leaves the game
						// running.
						jniHelper.SendGameOut();
					}

					@Override
					public void cancel() {
					}
				});
			}
		});
	}
	
	public void DuihuanMa(String code)
	{
		// The progress dialog stays up until the reply is parsed; both ParseHttpString and the
		// finally block dismiss it, which is harmless because dismissProgressDialog checks
		// isShowing.
		showProgressDialog();
		duihuancode = code;
		Thread threadhttp = new Thread() {
			@Override
			public void run() {
				Log.i("thread", "ZY  getThread");
				String outstring = "";
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		        // With no connectivity service or no available network, an empty string is parsed,
		        // which shows the error dialog without sending any request.
		        if (connectivityManager == null) {	
		        	AppActivity.this.ParseHttpString(outstring);
		        }
		        else
		        {
		        	NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			        if (info == null || !info.isAvailable()) {
			        	AppActivity.this.ParseHttpString(outstring);
			        }
			        else
			        {
			        	String path = "http://promo.example/gamesetting/promo/redeem.php?pwd=YOUR_PASSWORD&pid=YOUR_PRODUCT_ID&code=";
			        	// The entered code is URL-encoded and appended to the query.
			        	HttpGet httpRequest =new HttpGet(path+Uri.encode(duihuancode));
			        	HttpClient mHttpClient = new DefaultHttpClient();
			        	HttpResponse mHttpResponse;
			        	InputStream mInputStream = null;
			        	
						try {
							Log.i("thread", "ZY  getThread 111");
							mHttpResponse = mHttpClient.execute(httpRequest);
							
							HttpEntity mHttpEntity = mHttpResponse.getEntity();
							mInputStream = mHttpEntity.getContent();
							
							BufferedReader reader   =   new  BufferedReader(new  InputStreamReader(mInputStream));  
							Log.i("thread", "ZY  getThread 222");
							String line = "";
							// Lines are joined without separators, so a reply that spans several
							// lines is parsed as one string.
							while((line  =  reader.readLine()) != null)
							{
								Log.i("thread", "ZY xxxxxxxxx");
								Log.i("thread", line);
								outstring = outstring + line;
							}
							
							AppActivity.this.ParseHttpString(outstring);
							
							Log.i("thread", "ZY =========" + outstring);
							
						} catch (Exception e) {
							Log.i("thread", "ZY  Exception0.....");
							e.printStackTrace();
							// Any failure ends here, including a NumberFormatException thrown by
							// ParseHttpString inside the try, and the empty-string path then shows
							// the error dialog.
							AppActivity.this.ParseHttpString("");
						}
						finally {
							AppActivity.this.dismissProgressDialog();
							try {
					        	Log.i("thread", "ZY  Exception1.....");
					            if (mInputStream != null) {
					            	mInputStream.close();
					            }
					          } catch (IOException e) {
					        	Log.i("thread", "ZY  Exception2.....");
					            e.printStackTrace();
					          }
			        	}
			        }
		        }
			}
		    };
		    threadhttp.start();
	}
	
	/**
	 * Expects a reply shaped like [param1,N]: the text before the first comma must equal [param1,
	 * ignoring case. For example [param1,500] gives the head [param1 and the param 500, so 500
	 * coins go to the engine and message 11 shows success; [param1,0], or a reply with no comma,
	 * posts message 10 instead.
	 */
	public void ParseHttpString(String httpstring)
	{
		httpstring = httpstring.trim();
		if (0 == httpstring.length())
		{
			Log.i("111", "ZY httpstring is null");
			Message msg = handler.obtainMessage();
			msg.what = 10;
			handler.sendMessage(msg);
		}
		else
		{
			int commaindex = httpstring.indexOf(",");
			if (-1 != commaindex)
			{
				String head = httpstring.substring(0, commaindex);
				if (0 == head.compareToIgnoreCase("[param1"))
				{
					// Drops the final character, the closing bracket in the expected shape, before
					// parseInt; a non-numeric value throws out of this method.
					String param = httpstring.substring(commaindex+1, httpstring.length()-1);
					int coins = Integer.parseInt(param);
					if (coins > 0)
					{
						jniHelper.BuyResultCode(coins);
						duihuanmessage = "兑换成功!";
						Message msg = handler.obtainMessage();
			        	msg.what = 11;
			        	handler.sendMessage(msg);
					}
					else
					{
						Message msg = handler.obtainMessage();
			        	msg.what = 10;
			        	handler.sendMessage(msg);
					}
				}
				else
				{
					Message msg = handler.obtainMessage();
		        	msg.what = 10;
		        	handler.sendMessage(msg);
				}
			}
			else
			{
				Message msg = handler.obtainMessage();
	        	msg.what = 10;
	        	handler.sendMessage(msg);
			}
		}
		
		dismissProgressDialog();
	}
	
	/**
	 * Fetches a time reply and forwards the raw text to the engine through SendNet, or the string
	 * error when there is no network or the request fails; the reply is not parsed here. Uses
	 * staticContext because this method is static.
	 */
	public static void CallHttp()
	{
		Thread threadhttp = new Thread() {
	        @Override
	        public void run() {
	        	Log.i("thread", "ZY  getThread");
	        	String outstring = "";
	        	ConnectivityManager connectivityManager = (ConnectivityManager) staticContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	        	if (connectivityManager == null) {	       	
	        		Log.i("thread", "WL  getThread 11222333");
	        		jniHelper.SendNet("error");
	        	}
	        	else
	        	{
		        	NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			        if (info == null || !info.isAvailable()) {
			        	Log.i("thread", "WL  getThread 11222333");
			        	jniHelper.SendNet("error");
			        }
			        else
			        {
			        	String path = "http://promo.example/gamesetting/tools/getfulltime.php";
			        	HttpGet httpRequest =new HttpGet(path);
			        	HttpClient mHttpClient = new DefaultHttpClient();
			        	HttpResponse mHttpResponse;
			        	InputStream mInputStream = null;
			        	
						try {
							Log.i("thread", "ZY  getThread 111");
							mHttpResponse = mHttpClient.execute(httpRequest);
							
							HttpEntity mHttpEntity = mHttpResponse.getEntity();
							mInputStream = mHttpEntity.getContent();
							
							BufferedReader reader   =   new  BufferedReader(new  InputStreamReader(mInputStream));  
							Log.i("thread", "ZY  getThread 222");
							String line = "";
							while((line  =  reader.readLine()) != null)
							{
								Log.i("thread", "ZY xxxxxxxxx");
								Log.i("thread", line);
								outstring = outstring + line;
							}
							jniHelper.SendNet(outstring);
							Log.i("thread", "ZY =========" + outstring);
						} catch (Exception e) {
							Log.i("thread", "ZY  Exception0.....");
							e.printStackTrace();
							jniHelper.SendNet("error");
						}
						finally {
							  try {
					        	Log.i("thread", "ZY  Exception1.....");
					            if (mInputStream != null) {
					            	mInputStream.close();
					            }
					          } catch (IOException e) {
					        	Log.i("thread", "ZY  Exception2.....");
					            e.printStackTrace();
					          }
			        	}
			        }
	        	}
	        }
	    };
	    threadhttp.start();
	}
	
	/**
	 * Builds the dialog once and reuses it; the user cannot cancel it, so it stays up until
	 * dismissProgressDialog runs.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage("请稍候!...");
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Prefixes the formatted label by level range: 100-199 gets no prefix, 10-19 gets 0 and any
	 * other level gets 00. For example level 12 gives 12/100 = 0 and 12/10 = 1, so 0 is prepended,
	 * while level 5 gets 00.
	 */
	public static void talkingDataUnlock(int level) {
		String label = "0";

		Log.i("xx", "unlock ");

		if (level / 100 == 1) {
			label = String.format("\u73a9\u5173\ufffd?d", level);
		} else if (level / 10 == 1) {
			label = "0";
			label += String.format("\u73a9\u5173\ufffd?d", level);
		} else {
			label = "00";
			label += String.format("\u73a9\u5173\ufffd?d", level);
		}
		TCAgent.onEvent(staticContext, "unlock", label);
	}

	/**
	 * Sends the star count as a decimal string label under the given event id.
	 */
	public static void talkingDataStar(String eventId, int stars) {
		TCAgent.onEvent(staticContext, eventId, String.format("%d", stars));
	}

	/**
	 * Sorts the SIM by the prefix of its subscriber id into one of three codes, 46000, 46001 or
	 * 46003; a null id or an unknown prefix gives 46000. Only 46001 changes behaviour, in the
	 * payment request.
	 */
	public int checkPhoneType() {
		int phone = 46000;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = telephonyManager.getSubscriberId();
		if (subscriberId != null) {

			if (subscriberId.startsWith("46000")
					|| subscriberId.startsWith("46002")
					|| subscriberId.startsWith("46007")
					|| subscriberId.startsWith("46020")) {
				// 中国移动
				phone = 46000;
			} else if (subscriberId.startsWith("46001")
					|| subscriberId.startsWith("46006")
					|| subscriberId.startsWith("46010")) {
				phone = 46001;
				// 中国联通
			} else if (subscriberId.startsWith("46003")
					|| subscriberId.startsWith("46005")
					|| subscriberId.startsWith("46011")) {
				phone = 46003;
				// 中国电信
			} else {
				phone = 46000;

			}
		}
		return phone;
	}

	/**
	 * Stores the code in a static field before posting, because the message carries no payload; a
	 * second call before message 2 is handled overwrites the first code.
	 */
	public static void Purchase(String payCode) {
		mPaycode = payCode;
		Message msg = handler.obtainMessage();
		msg.what = 2;
		handler.sendMessage(msg);
	}
	
	/**
	 * Like the entry points below, this only posts its message number; the work happens in the
	 * handler case with that number.
	 */
	public static void removeDialog()
	{
		Message msg = handler.obtainMessage();
		msg.what = 3;
		handler.sendMessage(msg);
	}
	
	public static void getTimeFromService()
	{
		Message msg = handler.obtainMessage();
		msg.what = 4;
		handler.sendMessage(msg);
	}
	
	public static void duihuanmaservice()
	{
		Message msg = handler.obtainMessage();
		msg.what = 5;
		handler.sendMessage(msg);
	}
	
	public static void callhelpservice()
	{
		Message msg = handler.obtainMessage();
		msg.what = 6;
		handler.sendMessage(msg);
	}

	/**
	 * Asks the main thread to create the external files directory and send its path to the engine.
	 */
	public static void CreateFile() {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessage(msg);

	}

	/**
	 * Saves versionName and versioncode in static fields and reports both to the engine only when
	 * versionName is non-empty; lookup errors are logged and nothing is sent.
	 */
	public void getAppVersionName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			versioncode = pi.versionCode;
			if (versionName == null || versionName.length() <= 0) {
				return;
			}
			jniHelper.SendVersion(versioncode, versionName);
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
	}

}
