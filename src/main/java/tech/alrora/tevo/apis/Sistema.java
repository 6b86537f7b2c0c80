package tech.alrora.tevo.apis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;

/**
 * Where the API lives and whether the device can reach it. Every screen calls the API on the main
 * thread, so creating a Sistema permits network there.
 */
public class Sistema {

    public Sistema(){
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    /**
     * Base URL of the API without a trailing slash; the system property tevo.host points it
     * elsewhere.
     */
    public String getHost(){
        return System.getProperty("tevo.host", "http://localhost:8080");
    }

    public static boolean isOnline(Context context){
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
