/*
 * Connects a Unity game to a mobile game SDK: a single shared instance registers an SDK event
 * receiver, starts SDK init, and turns Unity requests into SDK calls for login, payment and exit.
 * Results come back through the receiver's subscribed handlers, which show toasts and forward data
 * to the Unity object "UIHall" with UnitySendMessage. Calls must run in order: setActivity, then
 * onCreate, then login or pay, with onDestroy last, because nearly every path uses the stored
 * activity. The _payEnable flag is shared between pay and the receiver, so only one payment can be
 * in flight at a time.
 */
package com.dalnovik.ali;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.dalnovik.herbmj.uc.R;
import com.dalnovik.utils.AppUtil;
import com.dalnovik.utils.Utils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UC平台封装
 */

public class Ali {
    private static final String TAG = "Ali";
    /**
     * One instance for the whole process; it holds the current Activity, which is why the
     * static-field leak lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static final Ali _instance = new Ali();
    /**
     * Set by setActivity and cleared in onDestroy; SDK calls, runOnUiThread and every toast
     * dereference it, so it must be non-null in between.
     */
    private Activity activity;

    // 支付可用标志位
    private boolean _payEnable = true;
    /**
     * Holds the sid from the last login success and is cleared to "" on login failure; _thirdLogin
     * sends it to Unity.
     */
    private String loginSid;

    /**
     * Filled by pay from its tag before the SDK call is posted, then read inside the UI-thread
     * runnable.
     */
    private String payOrder;
    private String payTitle;
    private String payDesc;
    private int payMoney;
    private String payNotifyUrl;
    /**
     * Last role JSON received from Unity in getRoleInfoCallback.
     */
    private JSONObject roleInfo;

    private SDKEventReceiver receiver = new SDKEventReceiver() {

        @SuppressWarnings("unused")
        @Subscribe(event = 15)
        private void onExit(String data) {
            // Ends the process at once with no confirmation, the same path exitGame takes when the
            // SDK exit call throws.
            _exitGame();
        }

        @SuppressWarnings("unused")
        @Subscribe(event = 16)
        private void onExitCanceled(String data) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, ">> 继续游戏", Toast.LENGTH_LONG).show();
                }
            });
        }

        // 登录成功接收该消息回调
        @SuppressWarnings("unused")
        @Subscribe(event = 4)
        private void onLoginSucc(final String sid) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty or null sid is treated as a failed login, so nothing is sent to
                    // Unity.
                    if (TextUtils.isEmpty(sid)) {
                        Toast.makeText(activity, ">> 登录失败~", Toast.LENGTH_LONG).show();
                    } else {
                        Log.d(TAG, "onLoginSucc");
                        loginSid = sid;
                        _thirdLogin();
                    }
                }
            });
        }

        // 登录失败接收该消息回调
        @SuppressWarnings("unused")
        @Subscribe(event = 5)
        private void onLoginFailed(String data) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing the sid keeps a later _thirdLogin from sending a stale session.
                    loginSid = "";
                    Toast.makeText(activity, ">> 登录失败", Toast.LENGTH_LONG).show();
                }
            });
        }

        // 初始化成功接收该消息回调
        @SuppressWarnings("unused")
        @Subscribe(event = 1)
        private void onInitSucc() {
            // 初始化成功，初始化支付可用标志位
            _payEnable = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, ">> 初始化成功", Toast.LENGTH_LONG).show();
                }
            });

        }

        // 初始化失败接收该消息回调
        @SuppressWarnings("unused")
        @Subscribe(event = 2)
        private void onInitFailed(String data) {
            // With the flag false, pay returns at once until init success or a pay result sets it
            // back to true.
            _payEnable = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, ">> 初始化失败", Toast.LENGTH_LONG).show();
                }
            });
        }

        // 支付成功接收该消息回调
        @SuppressWarnings("unused")
        @Subscribe(event = 7)
        private void onPaySucc(Bundle data) {
            // 支付成功，重置支付可用标志位
            _payEnable = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "支付提交成功!", Toast.LENGTH_LONG).show();
                    Log.i("alisdk", "此处为支付成功回调: callback data = " + data.getString("response"));
                }
            });
            // Runs on the SDK's thread right after the toast is posted, so the runnable may read
            // the bundle after "result" was added.
            data.putString("result", "00");
            Log.i("alisdk", "pay succ" + data);
        }

        // 支付失败接收该消息回调
        @SuppressWarnings("unused")
        @Subscribe(event = 8)
        private void onPayFail(String data) {
            // 支付失败，重置支付可用标志位
            _payEnable = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "支付失败!", Toast.LENGTH_LONG).show();
                }
            });
            Log.i("alisdk", "pay exit");
        }

        @SuppressWarnings("unused")
        @Subscribe(event = 20)
        private void onExecutePrivilegeSucc(String data) {
            Log.d(TAG, "data=" + data);
        }

        @SuppressWarnings("unused")
        @Subscribe(event = 21)
        private void onExecutePrivilegeFailed(String data) {
        }
    };

    /**
     * Private so that getInstance is the only way to reach the shared state.
     */
    private Ali() {
    }

    public static Ali getInstance() {
        return _instance;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Must be called before onCreate; ucSdkInit passes this activity to initSdk.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    // 用户初始化入口
    public boolean onCreate() {
        // 注册SDK事件监听器
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);

        // 调用SDK初始化接口
        ucSdkInit();

        // Always true; an init failure shows up later through the receiver's event, not through
        // this value.
        return true;
    }

    public void onStart() {
        // 用户实现
    }

    public void onRestart() {
        // 用户实现
    }

    public void onNewIntent(Intent intent) {
        // 用户实现
    }

    public void onPause() {
        // 用户实现
    }

    public void onResume() {
        // 用户实现
    }

    public void onStop() {
        // 用户实现
    }

    public void onDestroy() {
        // 注销SDK监听器
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
        // Dropping the reference ends the static instance's hold on the Activity; any SDK callback
        // after this would find activity null.
        activity = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 用户实现
    }

    // 初始化方法
    private void ucSdkInit() {
        // 创建初始化参数实例
        ParamInfo gameParamInfo = new ParamInfo();
        // 设置gameId，游戏ID号
        gameParamInfo.setGameId(Integer.parseInt(Utils.getMetaDataString("CHANNEL_APP_ID")));
        // 设置横竖屏状态，横屏
        gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);

        // The gameId above comes from the CHANNEL_APP_ID manifest meta-data and must be an integer
        // string, otherwise parseInt throws a NumberFormatException that onCreate does not catch.
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        try {
            // The call only starts init; success or failure arrives through the receiver, and a
            // missing-activity exception is just logged.
            UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    // 登录处理方法
    public void thirdLogin() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SDKParams sdkParams = new SDKParams();
                    // Requests online login only; the result arrives as a login success or failure
                    // event, not as a return value.
                    sdkParams.put("offline_login", false);
                    UCGameSdk.defaultSdk().login(activity, sdkParams);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds {"custom":{"sid":...}} and sends it to Unity encoded by Utils.paramEncode.
     */
    private void _thirdLogin() {
        // Runs on the UI thread because onLoginSucc calls it from inside its runnable.
        try {
            JSONObject custom = new JSONObject();
            JSONObject message = new JSONObject();
            custom.put("sid", loginSid);
            message.put("custom", custom);

            Log.d(TAG, "ThirdLoginCallback");
            // The sid goes to the Unity method ThirdLoginCallback; the JSON is passed through
            // Utils.paramEncode before sending.
            UnityPlayer.UnitySendMessage("UIHall", "ThirdLoginCallback",
                    Utils.paramEncode(message));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reLogin() {
        _reLogin();
    }

    private void _reLogin() {
        // Sends an empty argument; Unity's ThirdReLoginT2G handler decides what to do.
        UnityPlayer.UnitySendMessage("UIHall", "ThirdReLoginT2G", "");
    }

    public void pay(int money, int sp, int mode, String tag) {
        // 判断支付是否可用，并在本次支付完成后，设置支付为不可用状态直到支付完成
        if (!_payEnable) {
            // A request made while a payment is pending is dropped silently, with no toast and no
            // message to Unity.
            return;
        }
        Log.d(TAG, "pay: money=" + money + ", sp=" + sp + ", spSub=" + mode + ", args=" + tag);
        // The tag holds four fields joined by "|||"; a null tag leaves the array empty, so
        // params[0] throws and is caught below.
        String[] params = new String[0];
        if (tag != null) {
            params = tag.split("\\|\\|\\|");
        }

        try {
            // Example: tag "A1|||Gold|||100 gold|||{\"callback_url\":\"u\"}" gives order "A1",
            // title "Gold", description "100 gold" and notify URL "u"; with fewer than four parts,
            // ArrayIndexOutOfBoundsException is thrown before the flag is cleared.
            payOrder = params[0];
            payTitle = params[1];
            payDesc = params[2];
            payMoney = money;
            // optString returns "" when callback_url is absent; invalid JSON throws here, after
            // the order, title, description and money fields were already overwritten.
            JSONObject payExtra = new JSONObject(params[3]);
            payNotifyUrl = payExtra.optString("callback_url");
            // The flag is cleared on the calling thread, before the SDK call is posted to the UI
            // thread. Pay success, pay failure, init success and a refused SDK call set it back
            // to true.
            _payEnable = false;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDKParams sdkParams = new SDKParams();
                    // The SDK receives the app name from resources plus the fields stored above;
                    // payDesc is parsed but not sent.
                    sdkParams.put("app_name", activity.getString(R.string.app_name));
                    sdkParams.put("product_name", payTitle);
                    // The amount goes over unchanged as text, e.g. money 600 becomes "600".
                    sdkParams.put("order_amount", String.valueOf(payMoney));
                    sdkParams.put("notify_url", payNotifyUrl);
                    sdkParams.put("attach_info", "");
                    sdkParams.put("cp_order_id", payOrder);

                    try {
                        UCGameSdk.defaultSdk().pay(activity, sdkParams);
                    } catch (IllegalArgumentException | AliNotInitException | AliLackActivityException e) {
                        e.printStackTrace();
                        // A refused call means no pay event will follow, so the flag is restored
                        // here or payments would stay blocked.
                        _payEnable = true;
                    }
                }
            });
        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            // On a malformed tag no SDK call is made, nothing is told to Unity, and _payEnable
            // keeps its value.
            e.printStackTrace();
        }
    }

    public void thirdPayG2T() {
        // Sends an encoded empty JSON object to Unity's ThirdPayT2G.
        UnityPlayer.UnitySendMessage("UIHall", "ThirdPayT2G", Utils.paramEncode(new JSONObject()));
    }

    public void onLoginLobby() {
        // Asks Unity for role data tagged "login"; Unity answers through getRoleInfoCallback.
        UnityPlayer.UnitySendMessage("UIHall", "ThirdGetRoleInfo", "login");
    }

    public void getRoleInfoCallback(String data) {
        Log.d(TAG, "sendRoleInfoDo: code=" + data);
        // Input is "json|callback", e.g. "{\"uid\":7}|login" gives param "{\"uid\":7}" and
        // callback "login"; the JSON must not contain '|' or it is cut at the first one.
        String[] parts = data.split("\\|");
        String param = parts.length > 0 ? parts[0] : "";
        String callback = parts.length > 1 ? parts[1] : "";
        if (!TextUtils.isEmpty(param)) {
            try {
                roleInfo = new JSONObject(param);
                // roleInfo is stored for any callback tag, but only "login" triggers sendRoleInfo.
                if ("login".equals(callback)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendRoleInfo(roleInfo);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendRoleInfo(JSONObject jsonParam) {
        // Defaults stay in place for any key read after the first one that is missing or mistyped.
        int gameid = 0;
        int uid = 0;
        String nick = "";
        int level = 0;
        int vip = 0;
        int coin = 0;
        // Reads stop at the first failing key, so the values before it are kept and the rest stay
        // default.
        try {
            gameid = jsonParam.getInt("gameid");
            uid = jsonParam.getInt("uid");
            nick = jsonParam.getString("nick");
            level = jsonParam.getInt("level");
            vip = jsonParam.getInt("vip");
            coin = jsonParam.getInt("coin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The parsed values are only written to the log.
        Log.d(TAG, "sendRoleInfoDo: gameid=" + gameid + ", uid=" + uid + ", nick=" + nick + ", level=" + level + ", vip=" + vip + ", coin=" + coin);
    }

    public void exitGame() {
        try {
            // A null second argument is passed; the user's confirm or cancel comes back as
            // receiver events that exit or show "继续游戏".
            UCGameSdk.defaultSdk().exit(activity, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the SDK exit call falls back to ending the process directly.
            _exitGame();
        }
    }

    private void _exitGame() {
        AppUtil.exitGameProcess(activity);
    }

    public void showPraise(String marketPackageName, String marketClassName) {
        // Delegates unchanged to showPraiseBak.
        showPraiseBak(marketPackageName, marketClassName);
    }

    public void showPraiseBak(final String marketPackageName, final String marketClassName) {
        // Not cancelable, so the dialog closes only through one of its two buttons, each of which
        // reports to Unity's ThirdMarketPraiseT2G.
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("")
                .setMessage("如果您觉得我们游戏不错，请给予一个合适的评论，鼓励一下我们吧！")
                .setPositiveButton("去评论", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "showPraise: 去评论");
                        // If the app info cannot be read, nothing opens and Unity gets no
                        // ThirdMarketPraiseT2G message for this tap.
                        ApplicationInfo info = getApplicationInfo(activity);
                        if (info != null) {
                            openApplicationMarket(info.packageName, marketPackageName, marketClassName);
                        }
                    }
                })
                .setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "showPraise: 下次再说");
                        // "0" tells Unity the user declined.
                        UnityPlayer.UnitySendMessage("UIHall", "ThirdMarketPraiseT2G", "0");
                    }
                })
                .create().show();
    }

    /**
     * 获取应用信息
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        PackageManager packageManager;
        String packageName;
        try {
            // Any RuntimeException from the context is turned into a null result, the same as a
            // missing package.
            packageManager = context.getPackageManager();
            packageName = context.getPackageName();
        } catch (RuntimeException e) {
            return null;
        }
        // A null is also returned when either value is null or the package manager does not know
        // the name.
        if (packageManager != null && packageName != null) {
            try {
                return packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 打开商店
     *
     * @param packageName 游戏包名
     */
    private void openApplicationMarket(String packageName, String marketPackageName, String marketClassName) {
        try {
            Log.d(TAG, "openApplicationMarket: packageName=" + packageName + ", marketPackageName=" + marketPackageName + ", marketClassName=" + marketClassName);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // With a market package the intent goes only to that app, and a class name is used
            // only when a package is given too.
            if (!TextUtils.isEmpty(marketPackageName)) {
                intent.setPackage(marketPackageName);
                if (!TextUtils.isEmpty(marketClassName)) {
                    intent.setClassName(marketPackageName, marketClassName);
                }
            }
            activity.startActivity(intent);
            // "1" is sent only after startActivity returns; if no store can handle the intent, the
            // exception is logged and Unity hears nothing.
            UnityPlayer.UnitySendMessage("UIHall", "ThirdMarketPraiseT2G", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openLinkBySystem(String url) {
        // Opens the URL in whichever app handles ACTION_VIEW for it; an ActivityNotFoundException
        // is not caught here.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }
}
