/*
 * Holds app-wide state in one lazily created instance: the version name, the chosen account type,
 * the liveButton flag read by AccessChooser, and a user JSON object.
 */
package weldenex.tokensoft.com.weldenex;

import org.json.JSONObject;

public class globe {
    public String versionCode= BuildConfig.VERSION_NAME;
    public String account_type="";
    public String liveButton="No";
    public JSONObject user;

    /** instance variable **/
    private static globe mInstance = null;

    protected globe(){

    }

    public static synchronized globe getInstance(){
        if(null == mInstance){
            mInstance = new globe();
        }
        return mInstance;
    }



}
