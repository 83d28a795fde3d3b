/*
 * Static checks of device state, each returning true or false: whether any network is connected,
 * whether GPS is on with both location permissions granted, whether mock locations are allowed,
 * and whether external storage is mounted.
 */
package plugins.sys.khdjc.bz;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.jalvilio.sys.util.ComUtil;

public class MTStatusUtil {
    /**
     * 判断是否有处于连接状态的网络
     */
    public static boolean isConnectInternet(Context context){
        ConnectivityManager conManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When no connectivity service is available, the method returns false without checking any
        // network.
        if(conManager==null){
            Log.e("NetWorkState", "Unavailabel");
            return false;
        }
        NetworkInfo[] networkInfo=conManager.getAllNetworkInfo();
        if(networkInfo!=null){
            // Returns true at the first network in CONNECTED state. Connecting or suspended states
            // do not count.
            for(int i=0; i<networkInfo.length; i++){
                //判断当前网络状态是否为连接状态
                if(networkInfo[i].getState()==NetworkInfo.State.CONNECTED){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否开启GPS定位功能
     */
    public static boolean isOpenGPS(Context context){
        boolean islocPhonePerm1 = ComUtil.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION, context);
        boolean islocPhonePerm2 = ComUtil.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, context);
        //没有定位权限，直接返回false
        if(!islocPhonePerm1||!islocPhonePerm2)
            return false;

        LocationManager locationManager= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 判断开发者模式是否开启了允许模拟位置功能。
     */
    public static boolean isOpenSimLocStatus(Context context){
        // The default 0 makes a missing setting read as not allowed.
        int flag = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION, 0);
        return flag != 0;
    }

    /**
     * 判断手机是否装有SD卡
     */
    public static boolean isCarrySDCard(Context context){
        // Only the exact MEDIA_MOUNTED state counts, so read-only or removed storage returns
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
