package yz.traffic.com.traffictrain.storages;

import java.io.Serializable;

// Upgrade content flag info store here
public class UpgradeDataInfo implements Serializable
{

    /**
     * Defaults to 0 both in a new object and when absent from stored JSON.
     */
    private int versionCode;

    public int getCurrentVersionCode()
    {
        return this.versionCode;
    }


    // Data info set section here
    public void setCurrentVersionCode(int versionCode)
    {
        this.versionCode = versionCode;
    }
}
