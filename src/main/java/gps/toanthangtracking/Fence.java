/*
 * Shows the user's geofences as a list, refreshed from the server each time the view is created or
 * resumed. GetFence starts a LoadFence task that fetches a JSON array off the main thread, turns
 * each row into a Fence_Entity and binds the rows to a FenceAdapter. Each row's edit and delete
 * buttons carry the fence ID in their view tag. Edit and the add button both go through
 * ShowFenceDetail, which copies a fence's values into Intent extras and opens FenceDetail. Delete
 * asks for confirmation, calls the delete URL on a worker thread and reloads the list when the
 * server answers with Code 1.
 */
package gps.toanthangtracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import gps.toanthangtracking.Adapter.FenceAdapter;
import gps.toanthangtracking.Entity.Fence_Entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fence extends Fragment {


    /**
     * Rebuilt for each reply, so it always matches the list on screen.
     */
    private FenceAdapter fenceAdapter;
    /**
     * Stays null until the first reply parses. ShowFenceDetail searches it for the fence being
     * edited.
     */
    ArrayList<Fence_Entity> lsFence = null;

    /**
     * Code and Msg hold the last delete reply. The worker thread writes them and the UI thread
     * reads them afterwards.
     */
    private int Code=0;
    private String Msg="";

    public Fence() { }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The context is stored in Common so later toasts from LoadFence can use it. If
            // inflation throws, the method returns null and the fragment has no view.
            Common.thisContext=container.getContext();
            return inflater.inflate(R.layout.fragment_fence, container, false);
        }catch(Exception e){
            e.getMessage();
        }
        return null;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Records this screen as current in Common's shared state and closes any open popup before
        // the list loads.
        Common.framelayout_current="Fence";
        Common.viewCurrent=getView();
        Common.DismissPopupWindow();
        Button btnAddFence=view.findViewById(R.id.btn_addfence);
        btnAddFence.setOnClickListener(addnew_click);
        // onResume also calls GetFence, so the first display can start two loads. Whichever reply
        // arrives last fills the list.
        GetFence();
    }
    private View.OnClickListener addnew_click = new View.OnClickListener() {public void onClick(View v) {
        // ID 0 makes ShowFenceDetail skip the lookup and send default values, so FenceDetail opens
        // as a blank fence.
        ShowFenceDetail(0);

    }};

    private void GetFence(){
        new LoadFence().execute(Common.GetUrl_GetFence(0));
    }
    private class LoadFence extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread and returns the raw reply text. A null or empty reply goes
            // to the error toast in onPostExecute.
            return Common.getDataFromInter(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A reply that arrives after the user has left the list has no view to fill.
            if(getView()==null){
                return;
            }
            if(result!=null && result.length()>0){
                try {
                    JSONArray json = new JSONArray(result);
                    // A fresh list is built from every parsed reply and becomes lsFence with the
                    // new adapter, so edit lookups use the rows on screen. If a JSONException
                    // occurs partway, the error toast is shown and the list on screen is kept.
                    ArrayList<Fence_Entity> rows = new ArrayList<Fence_Entity>();
                    // An empty array still reaches the adapter step below, so the old rows are
                    // replaced by an empty list after the data_empty toast.
                    if (json.length() > 0) {
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jobj = json.getJSONObject(i);
                            // This local Msg hides the field of the same name. A non-empty Msg in
                            // any row shows a toast and stops parsing, so only earlier rows are
                            // kept. For example, if row 0 has Msg "x", an empty list is shown.
                            String Msg = jobj.getString("Msg");
                            if (Msg.length() > 0) {
                                Toast.makeText(Common.thisContext, Msg, Toast.LENGTH_LONG).show();
                                break;
                            }
                            // Each getInt, getDouble or getString throws JSONException when a key
                            // is missing. The catch below then shows the error toast.
                            int FenceID=jobj.getInt("FenceID");
                            int UserID=jobj.getInt("UserID");
                            String Name=jobj.getString("Name");
                            int Type=jobj.getInt("Type");
                            double Lat=jobj.getDouble("Lat");
                            double Lng=jobj.getDouble("Lng");
                            double R=jobj.getDouble("R");
                            String List_LatLng=jobj.getString("List_LatLng");
                            int Alert_In=jobj.getInt("Alert_In");
                            int Alert_Out=jobj.getInt("Alert_Out");
                            String CreateDate=jobj.getString("CreateDate");
                            int Active=jobj.getInt("Active");
                            Fence_Entity obj = new Fence_Entity();
                            obj.setFenceID(FenceID);
                            obj.setUserID(UserID);
                            obj.setName(Name);
                            obj.setType(Type);
                            obj.setLat(Lat);
                            obj.setLng(Lng);
                            obj.setR(R);
                            obj.setList_LatLng(List_LatLng);
                            obj.setAlert_In(Alert_In);
                            obj.setAlert_Out(Alert_Out);
                            obj.setCreateDate(CreateDate);
                            obj.setActive(Active);
                            rows.add(obj);
                        }
                    } else {
                        Toast.makeText(Common.thisContext, R.string.data_empty, Toast.LENGTH_LONG).show();
                    }
                    lsFence = rows;
                    ListView lv = getView().findViewById(R.id.lvfence);
                    // The edit and delete listeners are passed in so the adapter can attach them
                    // to each row's buttons.
                    fenceAdapter = new FenceAdapter(lsFence, getContext(), edit_click, del_click);
                    lv.setAdapter(fenceAdapter);

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        }
                    });
                } catch (JSONException e) {
                    e.getMessage();
                    Common.ShowToast(Common.thisContext,getString(R.string.thongkehanhtrinh_error));
                }
            }else {
                Common.ShowToast(Common.thisContext,getString(R.string.thongkehanhtrinh_error));
            }
        }
    };

    private View.OnClickListener edit_click = new View.OnClickListener() {public void onClick(View v) {
        // The fence ID is read from the clicked button's tag, which must hold an Integer.
        int FenceID = (Integer)v.getTag();
        ShowFenceDetail(FenceID);

    }};

    /**
     * Builds the extras FenceDetail reads. The defaults describe a new fence: radius 100, active,
     * no alerts.
     */
    private void ShowFenceDetail(int FenceID){
        int UserID=0;
        String Name="";
        int Type=0;
        double Lat=0.0;
        double Lng=0.0;
        double R=100d;
        String List_LatLng="";
        int Alert_In=0;
        int Alert_Out=0;
        int Active=1;



        if(FenceID>0){
            // Copies the first row with this ID. If none matches, the defaults are kept but the
            // nonzero ID is still sent.
            Fence_Entity obj=lsFence.stream().filter(e -> e.getFenceID() == FenceID).findAny().orElse(null);
            if(obj!=null){
                UserID=obj.getUserID();
                Name=obj.getName();
                Type=obj.getType();
                Lat=obj.getLat();
                Lng=obj.getLng();
                R=obj.getR();
                List_LatLng=obj.getList_LatLng();
                Alert_In=obj.getAlert_In();
                Alert_Out=obj.getAlert_Out();
                Active=obj.getActive();
            }

        }
        Intent intent = new Intent(getContext(), FenceDetail.class);
        // These keys must match the ones FenceDetail reads in onCreate. The radius travels under
        // "R".
        intent.putExtra("FenceID", FenceID);
        intent.putExtra("UserID", UserID);
        intent.putExtra("Name", Name);
        intent.putExtra("Type", Type);
        intent.putExtra("Lat", Lat);
        intent.putExtra("Lng", Lng);
        intent.putExtra("R", R);
        intent.putExtra("List_LatLng", List_LatLng);
        intent.putExtra("Alert_In", Alert_In);
        intent.putExtra("Alert_Out", Alert_Out);
        intent.putExtra("Active", Active);

        getActivity().startActivity(intent);
    }

    private View.OnClickListener del_click = new View.OnClickListener() {public void onClick(View v) {
        // The ID is captured here so the dialog's positive button deletes the row that was tapped.
        int FenceID=(Integer)v.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog can't be cancelled, so it closes only through one of its two buttons. The
        // negative button has no listener and just dismisses it.
        builder.setMessage(R.string.fence_confirm_del)
                .setCancelable(false).setPositiveButton("Co\u0301", new DialogInterface.OnClickListener() {public void onClick(final DialogInterface dialog, final int id) {
                    DeleteFence(FenceID);

                }
                })
                .setNegativeButton("Kh\u00f4ng", null)
                .show();

    }};

    /**
     * Sends the delete request off the main thread. The activity is taken first, as the fragment
     * may be detached before the reply arrives. Code and Msg are reset, so a null reply or a parse
     * failure shows the error string.
     */
    private void DeleteFence(int FenceID){
        Activity activity = getActivity();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Code=0;
                Msg=activity.getString(R.string.thongkehanhtrinh_error);
                try {
                    String result= Common.getDataFromInter(Common.GetUrl_FenceDelete(FenceID));
                    if(result!=null){
                        JSONObject json = new JSONObject(result);
                        Code=json.getInt("Code");
                        Msg=json.getString("Msg");
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only Code 1 counts as success. Any other code, or a failed request,
                        // shows Msg, which holds either the server's message or the preset error
                        // text.
                        if(Code!=1){
                            Toast.makeText(activity,Msg,Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(activity, R.string.fence_del_success,Toast.LENGTH_LONG).show();
                            // Reloads so the deleted row disappears. This runs on the UI thread
                            // through the activity captured earlier.
                            GetFence();
                        }
                    }
                });
            }
        });

    }

    @Override public void onResume() {
        super.onResume();
        try{
            // Running on every resume also brings back changes saved in FenceDetail after it
            // finishes.
            GetFence();
        }catch (Exception ex){}
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
