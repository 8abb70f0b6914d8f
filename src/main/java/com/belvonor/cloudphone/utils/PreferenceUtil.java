/*
 * Stores and reads app state in one private SharedPreferences file named by CACHE_FILE. That state
 * covers login credentials, third-party account ids, UI flags and a clipboard history. Most typed
 * accessors are thin wrappers over put and get, which pick the editor or getter method from the
 * runtime type of the value or of the default. The login token is handled differently: saveObject
 * Java-serializes it, bytesToHexString turns the bytes into an uppercase hex string, and getObject
 * reverses this through StringToBytes and ObjectInputStream. The clipboard list is written as JSON
 * by Gson and read back with org.json, and every write is committed with apply.
 */
package com.belvonor.cloudphone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvonor.cloudphone.data.ClipboardInfo;
import com.belvonor.cloudphone.data.Token;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves preference values like tokens, user data and diverse settings
 *
 */
public class PreferenceUtil {

    public static final String PREF_IS_FIRST_START = "pref_is_first_start";              // 是否是第一次启动
    /**
     * Unlike most keys here, this one holds the hex text of a serialized object written by
     * saveObject and read by getObject, so reading it through get only yields the raw hex string.
     */
    public static final String PREF_TOKEN = "pref_login_token";                          // 登录返回Token
    public static final String CLIPBOARD_CACHE_LIST = "clipboard_cache_list";            //剪切板列表
    public static final String PREF_USERNAME = "pref_user_name";                         // 登录返回username
    public static final String PREF_PHONE = "pref_phone";                                // 手机号
    public static final String PREF_PASSWORD = "pref_user_pwd";                          // 登录成功密码

    public static final String PREF_RESET_PWD = "pref_reset_pwd";                        // 忘记密码
    public static final String PREF_BIND = "pref_bind";                                  // 微信绑定账户
    public static final String PREF_NICKNAME = "pref_nickname";                          // 微信用户

    public static final String PREF_WX_TOKEN = "pref_wx_token";                          // 微信token
    public static final String PREF_WX_REFRESH_TOKEN = "pref_wx_refresh_token";          // 微信refresh_token
    public static final String PREF_OPENID = "pref_openid";                              // 微信openid
    public static final String PREF_EMAIL = "pref_email";                                // 邮箱
    public static final String PREF_LAST_LOGIN_TYPE = "pref_last_login_type";           // 当前用户登录方式
    public static final String PREF_USE_FLOATING_BALL = "pref_use_floating_ball";       // 弹出界面显示是否开启悬浮窗
    public static final String ENABLE_ROOT = "current_phone_root";                       // 开启Rootkernal
    public static final String PHONE_DEFINITION = "definition";                          //云手机清晰度
    public static final String PHONE_DIY_RESOLUTION_WIDTH = "definition_width";          //云手机自定义清晰度中的宽
    public static final String PHONE_DIY_RESOLUTION_HEIGHT = "definition_height";        //云手机自定义清晰度中的高
    public static final String PHONE_PRIVACY = "privacy_protocol";                       //隐私协议
    public static final String CONTACTS_MD5 = "contacts_md5";                            //通讯录md5
    public static final String CONTACTS_LOGIN_STATUS = "login_status";                   //登录账号成功
    public static final String CURRENT_IP = "current_http_ip";                           // 当前HTTP IP
    public static final String CURRENT_PORT = "current_http_PORT";                       // 当前HTTP端口
    /**
     * Every accessor in this class opens the preferences file with this name in MODE_PRIVATE, so
     * all keys above share one store.
     */
    public static final String CACHE_FILE = "cache_file";                                // 缓存文件名
    public static final String CURRENT_PHONE_ID = "current_phone_id";                    //使用的云手机ID
    public static final String PREF_CLOUD_PHONE = "cloud_phone";                         //云手机列表
    public static final String PREF_IS_REQUEST_NOTIFY = "is_request_notify";             //检测通知权限
    public static final String PREF_USER_TYPE = "user_type";                             //用户类型
    public static final String PREF_USER_TRIAL_END = "user_trial_end";                   //试用到期时间
    public static final String PREF_TODAY_TREE_TRIAL = "user_today_tree_trial";          //摇钱树今天是否试用过
    public static final String COLLECT_SUCCESS = "collect_success";                      //采集通讯录是否成功
    public static final String PREF_USER_ID = "user_id";                                //用户id
    public static final String PREF_CUSTOMER_INFORMATION = "customer_information";      //用户信息
    public static final String PUSH_TOKEN_KEY = "push_token";


    /**
     * Private constructor: the class offers only static methods and is never instantiated.
     */
    private PreferenceUtil() {
    }

    /**
     * Rebuilds the clipboard history from the JSON array stored under CLIPBOARD_CACHE_LIST; an
     * empty stored string, which is both the default and what deleteAllCutString writes, gives an
     * empty list.
     */
    public static ArrayList<ClipboardInfo> getCutString(Context context) {
        ArrayList<ClipboardInfo> cutList = new ArrayList<>();
        String cutContent = (String) get(context, CLIPBOARD_CACHE_LIST, "");
        if (cutContent.equals(""))
            return cutList;
        // Each element must have content, isLock and time keys; a missing key or malformed text
        // throws JSONException, which is swallowed, so the returned list holds only the entries
        // parsed before the failure.
        try {
            JSONArray jsonArray = new JSONArray(cutContent);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                String content = jsonObject1.getString("content");
                boolean isLock = jsonObject1.getBoolean("isLock");
                double time = jsonObject1.getDouble("time");
                ClipboardInfo clipboardInfo = new ClipboardInfo(content, isLock, time);
                cutList.add(clipboardInfo);
            }
        } catch (JSONException e) {
        }

        return cutList;
    }

    /**
     * A null list is ignored and leaves the stored history unchanged, while an empty list is
     * stored as "[]", which getCutString parses back to an empty list.
     */
    public static void putCutString(Context context, ArrayList<ClipboardInfo> cutList) {
        if (cutList != null) {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(cutList);
            put(context, CLIPBOARD_CACHE_LIST, jsonStr);
        }
    }

    /**
     * Stores an empty string instead of removing the key; getCutString treats that value as no
     * history.
     */
    public static void deleteAllCutString(Context context) {
        put(context, CLIPBOARD_CACHE_LIST, "");
    }

    /**
     * Removes the key outright, so a later getPrefToken finds no entry and returns null.
     */
    public static void deleteToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(PREF_TOKEN).apply();
    }

    public static void deleteUsername(Context context) {
        SharedPreferences settings = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(PREF_USERNAME).apply();
    }

    public static void deletePassword(Context context) {
        SharedPreferences settings = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(PREF_PASSWORD).apply();
    }

    public static void saveUsername(Context context, String username) {
        put(context, PREF_USERNAME, username);
    }

    public static String getUsername(Context context) {
        return (String) get(context, PREF_USERNAME, "");
    }

    public static void savePhone(Context context, String phone) {
        put(context, PREF_PHONE, phone);
    }

    public static String getPhone(Context context) {
        // When no phone number was saved, the saved username is returned instead, and an empty
        // string if neither exists.
        return (String) get(context, PREF_PHONE, getUsername(context));
    }

    public static void saveResetPwd(Context context, boolean reset) {
        put(context, PREF_RESET_PWD, reset);
    }

    public static boolean getResetPwd(Context context) {
        return (boolean) get(context, PREF_RESET_PWD, false);
    }

    public static void saveBind(Context context, boolean bind) {
        put(context, PREF_BIND, bind);
    }

    public static boolean getBind(Context context) {
        return (boolean) get(context, PREF_BIND, false);
    }

    public static void saveNickName(Context context, String nickName) {
        put(context, PREF_NICKNAME, nickName);
    }

    public static String getNickName(Context context) {
        return (String) get(context, PREF_NICKNAME, "");
    }

    public static void saveWXToken(Context context, String wxToken) {
        put(context, PREF_WX_TOKEN, wxToken);
    }

    public static String getWXToken(Context context) {
        return (String) get(context, PREF_WX_TOKEN, "");
    }

    public static void saveWXRefreshToken(Context context, String wxRefreshToken) {
        put(context, PREF_WX_REFRESH_TOKEN, wxRefreshToken);
    }

    public static String getWXRefreshToken(Context context) {
        return (String) get(context, PREF_WX_REFRESH_TOKEN, "");
    }

    public static void saveOpenId(Context context, String openId) {
        put(context, PREF_OPENID, openId);
    }

    public static String getOpenId(Context context) {
        return (String) get(context, PREF_OPENID, "");
    }

    public static void saveEmail(Context context, String email) {
        put(context, PREF_EMAIL, email);
    }

    public static String getEmail(Context context) {
        return (String) get(context, PREF_EMAIL, "");
    }


    /**
     * The token goes through saveObject, so Token must be Serializable, and it is kept as hex text
     * rather than JSON.
     */
    public static void savePreToken(Context context, Token token) {
        saveObject(context, PREF_TOKEN, token);
    }

    /**
     * Returns null when no token was saved, the stored text is empty, or deserialization fails.
     */
    public static Token getPrefToken(Context context) {
        return (Token) getObject(context, PREF_TOKEN);
    }

    public static void savePassword(Context context, String pwd) {
        put(context, PREF_PASSWORD, pwd);
    }

    public static String getPassword(Context context) {
        return (String) get(context, PREF_PASSWORD, "");
    }

    public static void saveUseFloatingBall(Context context, boolean useFloatingBall) {
        put(context, PREF_USE_FLOATING_BALL, useFloatingBall);
    }

    public static boolean getUseFloatingBall(Context context) {
        return (boolean) get(context, PREF_USE_FLOATING_BALL, false);
    }


    /**
     * Returns true only while the flag is absent or true, and that same call writes false, so
     * every later call returns false until the preferences are cleared.
     */
    public static boolean isFirstStart(Context context) {
        boolean isFirstStart = (boolean) get(context, PREF_IS_FIRST_START, true);
        if (isFirstStart) {
            put(context, PREF_IS_FIRST_START, false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Chooses the typed editor method from the value's runtime type; any other type, such as
     * Double, is stored as its toString text and must later be read back with a String default.
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (int) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (long) object);
        } else {
            editor.putString(key, object.toString());
        }
        // apply updates the in-memory map at once and writes the file in the background, so a
        // following get in the same process already sees the new value.
        editor.apply();
    }

    /**
     * The default's runtime type picks the getter, so it must match the type the value was put
     * with, or SharedPreferences throws ClassCastException. A default of any other type, including
     * null, makes this return null.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);

        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (int) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (long) defaultObject);
        } else {
            return null;
        }
    }

    /**
     * 此类保存Token对象
     */

    public static void saveObject(Context ctx, String key, Object object) {
        // The object must be Serializable for writeObject to succeed; an IOException is only
        // printed, and whatever bytes bos holds at that point are still hex-encoded and stored.
        SharedPreferences sp = ctx.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        //将Token对象转换成byte数组并写入文件
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //将byte数组转换成String类型并存入SharedPreferences文件
        String tokenString = bytesToHexString(bos.toByteArray());
        // The hex text uses two characters per serialized byte, so 100 serialized bytes are stored
        // as a 200-character string.
        editor.putString(key, tokenString);
        editor.apply();
    }

    /**
     * Turns each byte into two uppercase hex digits, so n bytes give 2n characters; null input
     * returns null and an empty array gives an empty string.
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        if (src.length == 0)
            return "";

        StringBuffer stringBuffer = new StringBuffer(src.length);
        String byteString;
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF reads the byte as unsigned: byte -1 becomes 255, which
            // Integer.toHexString renders as "ff" and the append uppercases to "FF".
            byteString = Integer.toHexString(0xFF & src[i]);
            // Single-digit values get a leading zero, e.g. byte 10 gives "a", written as "0A".
            // This keeps every byte exactly two characters wide so StringToBytes can split the
            // text into pairs.
            if (byteString.length() < 2)
                stringBuffer.append(0);
            stringBuffer.append(byteString.toUpperCase());
        }
        return stringBuffer.toString();
    }

    /**
     * 用于获取存储Object对象
     */
    public static Object getObject(Context ctx, String key) {
        // Returns null when the key is absent, holds an empty string, or its bytes fail to
        // deserialize; exceptions from ObjectInputStream are printed, not thrown.
        SharedPreferences sp = ctx.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
        Object object = null;
        if (sp.contains(key)) {
            //从SharedPreferences文件中读取字节数组
            String tokenString = sp.getString(key, "");
            if (TextUtils.isEmpty(tokenString)) {
                return object;
            }
            byte[] tokenBytes = StringToBytes(tokenString);
            ByteArrayInputStream bais = new ByteArrayInputStream(tokenBytes);
            try {
                //将字节数组转换为Token对象
                ObjectInputStream ois = new ObjectInputStream(bais);
                // The result has whatever class was serialized, and callers such as getPrefToken
                // cast it to the type they expect.
                object = ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Inverse of bytesToHexString: parses pairs of hex digits into bytes, accepting lowercase
     * input because it is uppercased and surrounding whitespace because it is trimmed. An odd
     * length or any non-hex character makes it return null.
     */
    public static byte[] StringToBytes(String str) {
        str = str.toUpperCase().trim();
        if (str.length() % 2 != 0) {
            return null;
        }
        byte data[] = new byte[str.length() / 2];
        int a, b;
        int temp = 0;
        for (int i = 0; i < str.length(); i++) {
            a = str.charAt(i);
            // 48 to 57 are the ASCII codes of '0' to '9' and 65 to 70 those of 'A' to 'F', so
            // subtracting 48 or 55 yields a digit value from 0 to 15.
            if (a >= 48 && a <= 57) {
                a -= 48;
            } else if (a >= 65 && a <= 70) {
                a -= 55;
            } else {
                return null;
            }
            a = a * 16;
            // The loop index is advanced here to read the low digit, so each pass of the loop
            // consumes two characters.
            b = str.charAt(++i);
            if (b >= 48 && b <= 57) {
                b -= 48;
            } else if (b >= 65 && b <= 70) {
                b -= 55;
            } else {
                return null;
            }
            temp = a + b;
            // After the increment i is odd, so i / 2 is the index of the pair. For "1F", a = 1 *
            // 16 = 16, b = 70 - 55 = 15, and data[0] = 31. Sums above 127 wrap in the cast, so
            // "FF" gives 255, stored as -1.
            data[i / 2] = (byte) temp;
        }
        return data;
    }
}
