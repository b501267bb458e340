package gps.toanthangtracking;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * State shared by the screens, the server's request addresses and small helpers.
 */
public class Common {

    // The tracking server's base address. It points at this machine, where the stand-in in stubs/ runs.
    public static String ServerUrl = "http://127.0.0.1:8085/";

    public static Context thisContext;
    public static String framelayout_current = "";
    public static View viewCurrent;
    public static PopupWindow popupWindow;
    // Reverse-geocoded addresses, keyed by "lat_lng" (see Geocoding).
    public static HashMap<String, String> hash_Address = new HashMap<String, String>();
    public static int MapType = GoogleMap.MAP_TYPE_NORMAL;

    public static void DismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    public static void ShowToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends an HTTP GET and returns the reply's body, or null when the request fails.
     */
    public static String getDataFromInter(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Sets the map's type and labels the button with it. With next true it first moves on to the
     * next type: normal, satellite, terrain, hybrid, then normal again.
     */
    public static void SetMapType(Button button, GoogleMap map, boolean next) {
        if (next) {
            MapType = MapType % GoogleMap.MAP_TYPE_HYBRID + 1;
        }
        if (map != null) {
            map.setMapType(MapType);
        }
        button.setText(button.getResources().getStringArray(R.array.map_types)[MapType - 1]);
    }

    public static String GetUrl_GetFence(int FenceID) {
        return ServerUrl + "GetFence?FenceID=" + FenceID;
    }

    public static String GetUrl_FenceDelete(int FenceID) {
        return ServerUrl + "FenceDelete?FenceID=" + FenceID;
    }

    public static String GetUrl_FenceUpdate(int FenceID, String Name, int Type, double Lat, double Lng,
                                            double R, String List_LatLng, int Alert_In, int Alert_Out,
                                            int Active) {
        return ServerUrl + "FenceUpdate?FenceID=" + FenceID + "&Name=" + Uri.encode(Name)
                + "&Type=" + Type + "&Lat=" + Lat + "&Lng=" + Lng + "&R=" + R
                + "&List_LatLng=" + Uri.encode(List_LatLng) + "&Alert_In=" + Alert_In
                + "&Alert_Out=" + Alert_Out + "&Active=" + Active;
    }

    public static String GetUrl_GeoCoding(double lat, double lng, int type) {
        return ServerUrl + "GeoCoding?Lat=" + lat + "&Lng=" + lng + "&Type=" + type;
    }
}
