/*
 * Holds one fence's fields, each with a getter and setter: its id, user, name, type, a centre and
 * radius, a list of points as one string, two alert flags, a creation date and an active flag.
 * FenceAdapter reads only the id, name and radius.
 */
package gps.toanthangtracking.Entity;

public class Fence_Entity {
    private int FenceID;
    private int UserID;
    private String Name;
    private int Type;
    private double Lat;
    private double Lng;
    /**
     * FenceAdapter shows this double rounded to whole metres.
     */
    private double R;
    /**
     * The points travel as a single string; Common.GetUrl_FenceUpdate URL-encodes it before
     * putting it in a request.
     */
    private String List_LatLng;
    /**
     * Alert_In, Alert_Out and Active are ints rather than booleans, matching the int parameters of
     * Common.GetUrl_FenceUpdate.
     */
    private int Alert_In;
    private int Alert_Out;
    private String CreateDate;
    private int Active;

    public int getFenceID() {
        return FenceID;
    }

    public void setFenceID(int FenceID) {
        this.FenceID = FenceID;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int UserID) {
        this.UserID = UserID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double Lat) {
        this.Lat = Lat;
    }

    public double getLng() {
        return Lng;
    }

    public void setLng(double Lng) {
        this.Lng = Lng;
    }

    public double getR() {
        return R;
    }

    public void setR(double R) {
        this.R = R;
    }

    public String getList_LatLng() {
        return List_LatLng;
    }

    public void setList_LatLng(String List_LatLng) {
        this.List_LatLng = List_LatLng;
    }

    public int getAlert_In() {
        return Alert_In;
    }

    public void setAlert_In(int Alert_In) {
        this.Alert_In = Alert_In;
    }

    public int getAlert_Out() {
        return Alert_Out;
    }

    public void setAlert_Out(int Alert_Out) {
        this.Alert_Out = Alert_Out;
    }

    public void setCreateDate(String CreateDate) {
        this.CreateDate = CreateDate;
    }

    public int getActive() {
        return Active;
    }

    public void setActive(int Active) {
        this.Active = Active;
    }
}
