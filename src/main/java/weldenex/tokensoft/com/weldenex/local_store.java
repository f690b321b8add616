/*
 * Wraps the app's private MyPrefs SharedPreferences file: the string constants are the keys, and
 * each method reopens the file through the stored Context, so instances cache nothing and any
 * number of them see the same values. Writes use commit, which saves before returning. Both the
 * one-argument add_item and removeItem delete a key.
 */
package weldenex.tokensoft.com.weldenex;

import android.content.Context;
import android.content.SharedPreferences;

public class local_store {
    public Context context;
    public local_store(Context context){
        this.context=context;
    }
    public static final String MyPREFERENCES="MyPrefs";
    public static final String GuestContinue="GuestContinue";
    public static final String liveButton="LiveButton";
    public static final String Email="email";
    public static final String Password="password";
    public static final String fname="fname";
    public static final String lname="lname";
    public static final String Gender="gender";
    public static final String Phone="phone";
    public static final String Status="status";
    public static final String alldata="alldata";
    public static final String reg_phone_email="reg_phone_email";
    public void add_item(String key,String value){
        SharedPreferences.Editor editor = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
    public void add_item(String key,Boolean value){
        SharedPreferences.Editor editor = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    public void add_item(String key){
        SharedPreferences.Editor editor = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    public void removeItem(String key){
        SharedPreferences.Editor editor = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }
    public String get_item(String key){
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // A missing key yields null, which AccessChooser and MainActivity read as no email stored;
        // a key saved through the Boolean overload would make getString throw ClassCastException.
        return prefs.getString(key, null);
    }
    public Boolean get_item_boolean(String key){
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // A missing key reads as false.
        return prefs.getBoolean(key, false);
    }

    public SharedPreferences getPreferences(){
        return context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }
}
