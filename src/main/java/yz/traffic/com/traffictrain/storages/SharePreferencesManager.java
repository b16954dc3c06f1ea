/*
 * Keeps three kinds of app state in separate private SharedPreferences files. An EvaluateInfo and
 * an UpgradeDataInfo are each stored as one Gson JSON string under a fixed key; transfer flags are
 * stored as booleans under caller-chosen keys. Each call reopens its file from the given Context,
 * and the class keeps no state of its own. When nothing is stored, loads build a default object
 * instead of returning null. Saves use apply(), so the disk write happens in the background while
 * later reads in this process already see the new value.
 */
package yz.traffic.com.traffictrain.storages;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SharePreferencesManager {
    private final String evaluateInfoPrefsName = "evaluate_info";
    private final String evaluateObjectsKey = "evaluate_objects";
    private final String transferInfoPrefsName = "transfer_info";
    private final String upgradeInfoPrefsName = "upgrade_info";
    private final String upgradeObjectsKey = "upgrade_objects";

    public EvaluateInfo loadEvaluateInfo(Context context)
    {
        SharedPreferences evaluateInfoObj = context.getSharedPreferences( evaluateInfoPrefsName, Context.MODE_PRIVATE);
        Gson gson = new Gson();

        // The anonymous TypeToken subclass captures the target type for Gson; for a non-generic
        // class like this it resolves to EvaluateInfo itself.
        Type type = new TypeToken<EvaluateInfo>()
        {
        }.getType();
        String storeStr = evaluateInfoObj.getString( evaluateObjectsKey, null);

        EvaluateInfo newInfo = null;
        // null means the key was never saved. A stored string that is not valid JSON for
        // EvaluateInfo makes fromJson throw JsonSyntaxException.
        if(storeStr != null){
            newInfo = gson.fromJson(storeStr, type);
        }else{
            newInfo = new EvaluateInfo();
        }

        return newInfo;
    }

    // save the evaluate info
    public void saveEvaluateInfo(Context context, EvaluateInfo eInfo)
    {
        SharedPreferences evaluateInfoObj = context.getSharedPreferences( evaluateInfoPrefsName, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = evaluateInfoObj.edit();
        Gson gson = new Gson();
        editor.putString( evaluateObjectsKey, gson.toJson(eInfo) );
        editor.apply();
    }

    public boolean getTransferFlag(Context context, String key)
    {
        SharedPreferences transferInfoObj = context.getSharedPreferences( transferInfoPrefsName, Context.MODE_PRIVATE );
        // Returns false for a key never saved, so every flag starts off.
        return transferInfoObj.getBoolean(key, false);
    }

    public void saveTransferFlag(Context context,String key, boolean flag)
    {
        SharedPreferences transferInfoObj = context.getSharedPreferences(transferInfoPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = transferInfoObj.edit();
        editor.putBoolean(key, flag);
        editor.apply();
    }

    public UpgradeDataInfo loadUpgradeInfo(Context context)
    {
        SharedPreferences upgradeInfoObj = context.getSharedPreferences(upgradeInfoPrefsName, Context.MODE_PRIVATE);
        Gson gson = new Gson();

        Type type = new TypeToken<UpgradeDataInfo>()
        {
        }.getType();
        String storeStr = upgradeInfoObj.getString(upgradeObjectsKey, null);
        UpgradeDataInfo newInfo = null;
        if (storeStr != null) {
            newInfo = gson.fromJson(storeStr, type);
        } else {
            newInfo = new UpgradeDataInfo();

            // An unsaved record reports version code 0.
            newInfo.setCurrentVersionCode(0);
        }

        return newInfo;
    }

    public void saveUpgradeInfo(Context context, UpgradeDataInfo inputInfo)
    {
        SharedPreferences upgradeInfoObj = context.getSharedPreferences( upgradeInfoPrefsName, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = upgradeInfoObj.edit();

        Gson gson = new Gson();
        editor.putString( upgradeObjectsKey, gson.toJson(inputInfo) );
        editor.apply();
    }

}
