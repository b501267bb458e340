/*
 * Shows an address, after a caller-given prefix, in a TextView for one latitude and longitude. The
 * constructor first checks the shared Common.hash_Address cache. On a hit it sets the text at once
 * with no request; on a miss the task starts itself, so callers only construct it. When the reply
 * comes back, onPostExecute reads "Result", shows it and stores it in the cache.
 */
package gps.toanthangtracking;

import android.os.AsyncTask;
import android.widget.TextView;

import org.json.JSONObject;

public class Geocoding extends AsyncTask<String, Void, String> {
    TextView textView;
    String prefix="";
    double lat=0d;
    double lng=0d;
    int type=0;
    String key="";
    String address="";
    String address_detail="";
    public Geocoding(TextView textView,String prefix,double lat,double lng,int type){
        this.textView=textView;
        this.prefix=prefix;
        this.lat=lat;
        this.lng=lng;
        this.type=type;
        // The cache key joins both coordinates, so 21.5 and 105.8 give "21.5_105.8". Any other
        // formatting of the same point does not hit the cache.
        this.key=String.valueOf(lat)+"_"+String.valueOf(lng);
        if (Common.hash_Address.containsKey(key)) {
            address=Common.hash_Address.get(key);
            address_detail=prefix+address;
            textView.setText(address_detail);
        }else{
            this.execute(Common.GetUrl_GeoCoding(lat,lng,type));
        }
    }
    @Override
    protected String doInBackground(String... strings) {
        try {
            return Common.getDataFromInter(strings[0]);
        }catch(Exception ex){
            return null;
        }
    }
    @Override
    protected void onPostExecute(String s) {
        try {
            if(s!=null){
                JSONObject jobj = new JSONObject(s);
                address = jobj.getString("Result");
                // An empty Result leaves the text as it was and adds nothing to the cache, so the
                // next lookup for this point asks again.
                if(address.length()>0) {
                    address_detail=prefix+address;
                    textView.setText(address_detail);
                    if(!Common.hash_Address.containsKey(key)){
                        Common.hash_Address.put(key,address);
                    }
                }
            }
        }catch(Exception e){ }
    }
}
