/*
 * Binds a list of fences to fence_item rows for a ListView. Each row keeps its looked-up views in
 * a ViewHolder stored in the row's tag, so recycled rows skip the lookups. A row shows the fence's
 * name and its radius rounded to whole metres. Its edit and delete buttons share the two click
 * listeners passed to the constructor, and each button carries the fence's FenceID.
 */
package gps.toanthangtracking.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import gps.toanthangtracking.Entity.Fence_Entity;
import gps.toanthangtracking.R;

import java.util.ArrayList;

public class FenceAdapter extends BaseAdapter {

    LayoutInflater inflater;

    /**
     * This is the caller's list itself, not a copy, so rows show whatever that list holds the next
     * time the ListView asks for them.
     */
    private ArrayList<Fence_Entity> listData;

    View.OnClickListener editListener, deleteListener;

    public FenceAdapter(ArrayList<Fence_Entity> listData, Context context,
                        View.OnClickListener editListener, View.OnClickListener deleteListener) {
        this.listData = listData;
        this.editListener = editListener;
        this.deleteListener = deleteListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Fence_Entity getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the fence's FenceID, so two rows with the same FenceID get the same id.
        return getItem(position).getFenceID();
    }

    private static class ViewHolder {
        TextView txtName, txtR;
        Button btnEdit, btnDel;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // A recycled row already holds its ViewHolder in its tag, so findViewById runs only when a
        // row is first inflated.
        FenceAdapter.ViewHolder holder = null;
        if (convertView == null) {
            holder = new FenceAdapter.ViewHolder();
            // With attachToRoot false, the ListView attaches the row itself, while passing
            // viewGroup still lets the row's layout parameters apply.
            convertView = inflater.inflate(R.layout.fence_item, viewGroup, false);
            holder.txtName = convertView.findViewById(R.id.tv_fence_name);
            holder.txtR = convertView.findViewById(R.id.tv_fence_r);
            holder.btnEdit = convertView.findViewById(R.id.btn_fence_edit);
            holder.btnDel = convertView.findViewById(R.id.btn_fence_del);
            convertView.setTag(holder);
        } else {
            holder = (FenceAdapter.ViewHolder) convertView.getTag();
        }

        Fence_Entity fence = getItem(position);

        holder.txtName.setText(fence.getName());
        // Math.round turns the double radius into a whole number: 249.6 becomes 250, which
        // fence_radius formats as "Bán kính: 250 m" in FenceTest.
        holder.txtR.setText(convertView.getContext().getString(R.string.fence_radius, Math.round(fence.getR())));
        // Fence's edit_click and del_click read the FenceID back from the button's tag.
        holder.btnEdit.setTag(fence.getFenceID());
        holder.btnEdit.setOnClickListener(editListener);
        // Tags are set on every bind, not only on inflate, because a recycled row's buttons would
        // otherwise keep the previous fence's ID.
        holder.btnDel.setTag(fence.getFenceID());
        holder.btnDel.setOnClickListener(deleteListener);

        return convertView;
    }
}
