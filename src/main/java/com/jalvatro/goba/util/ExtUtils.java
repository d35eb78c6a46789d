/*
 * Static helpers for emptiness checks, toasts, padded log tags, clipboard copy, and the login
 * session. The login session is kept in the SharedPreferencesUtil singleton under six keys: login
 * writes them all from a LoginData response, and logout removes the same six, so both lists must
 * change together.
 */
package com.jalvatro.goba.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.jalvatro.goba.model.LoginData;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class ExtUtils {

    /**
     * Null, whitespace-only strings, empty collections, empty maps and zero-length CharSequences
     * count as empty. Any other object, including numbers, booleans, characters and dates, is
     * never empty: "  " gives true, 0 gives false.
     */
    public static boolean isEmpty(Object obj){
        if(obj==null){
            return true ;
        }
        if((obj instanceof String ) && (((String)obj).length() == 0 || (String)obj == "" || ((String)obj).trim().length()== 0 )){
            return true;
        }
        if((obj instanceof Collection) && ((Collection<?>) obj).size() == 0){
            return true;
        }
        if((obj instanceof Map) && ((Map<?, ?>) obj).size() == 0){
            return true;
        }
        if(((obj instanceof CharSequence)) && (((CharSequence) obj).length()) == 0){
            return true;
        }
        if((obj instanceof Boolean ) || obj instanceof Number || (obj instanceof Character)){
            return false ;
        }
        if(obj instanceof Date){
            return false ;
        }
        return false;
    }

    public static boolean isNotEmpty(Object obj){
        return !isEmpty(obj) ;
    }

    public static void shortToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void longToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void errorLog(String tag ,String message){
        // The tag is wrapped in eleven dashes on each side, so "Net" is logged under
        // "-----------Net-----------".
        Log.e("-----------"+tag+"-----------",message);
    }

    public static void infoLog(String tag ,String message){
        // Info tags end in "----------->" instead, so they can be told apart from error tags in
        // the log.
        Log.i("-----------"+tag+"----------->",message);
    }

    /**
     * Whitespace-only input counts as empty here, so notEmptyText("  ", "none") returns "none".
     */
    public static String notEmptyText(String toText, String valueNullText){
        return ExtUtils.isEmpty(toText)?valueNullText:toText ;
    }
    /**
     * Removes the same six keys that login writes, including the is_logined flag.
     */
    public static void logout(){
        SharedPreferencesUtil.getInstance().remove("is_logined");
        SharedPreferencesUtil.getInstance().remove("login_mobile");
        SharedPreferencesUtil.getInstance().remove("login_token");
        SharedPreferencesUtil.getInstance().remove("login_token_expired_time");
        SharedPreferencesUtil.getInstance().remove("login_user_chat_id");
        SharedPreferencesUtil.getInstance().remove("login_user_id");

    }
    /**
     * response.data and its TokenExpireTime must be non-null. The expiry is stored as epoch
     * milliseconds, and is_logined is written last, after the other five values.
     */
    public static void login(LoginData response){
        SharedPreferencesUtil.getInstance().putLong("login_user_chat_id",response.data.ChatId);
        SharedPreferencesUtil.getInstance().putInt("login_user_id",response.data.ID);
        SharedPreferencesUtil.getInstance().putString("login_mobile",response.data.Mobile);
        SharedPreferencesUtil.getInstance().putString("login_token",response.data.Token);
        SharedPreferencesUtil.getInstance().putLong("login_token_expired_time",response.data.TokenExpireTime.getTime());
        SharedPreferencesUtil.getInstance().putBoolean("is_logined",true);
    }

    public static void copy(String content,Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "simple text" is only the clip's description label; content is the text that gets
        // pasted.
        ClipData clip = ClipData.newPlainText("simple text", content);
        cmb.setPrimaryClip(clip);
    }
}
