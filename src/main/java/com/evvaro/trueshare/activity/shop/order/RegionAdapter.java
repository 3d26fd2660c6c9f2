/*
 * Lists regions by their local_name so one can be picked. Each row is tagged with its Region.
 * Tapping a row hands that region's id and name back to the calling activity as an OK result,
 * under "regionId" and "regionName", then closes the picker.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.model.Region;

import java.util.List;

public class RegionAdapter extends BaseAdapter implements View.OnClickListener{

    private Context context;
    private List<Region> regions;

    public RegionAdapter(Context context,List<Region> regions){
        this.context = context;
        this.regions = regions;
    }


    @Override
    public int getCount() {
        return regions==null? 0 : regions.size();
    }

    @Override
    public Object getItem(int position) {
        return regions==null? null : regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (regions == null){
            convertView = null;
        }else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_region, null);
            }
            Region region = regions.get(position);
            // A null entry in the list skips binding entirely.
            if (region != null){
                ((TextView) convertView.findViewById(R.id.region_name)).setText(region.local_name);

                //row
                final View selectRow = convertView.findViewById(R.id.row_region_item);
                // The tag is set again on every bind because rows are recycled, and onClick reads
                // it to find the tapped region.
                selectRow.setTag(region);
                selectRow.setOnClickListener(this);

            }

        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.row_region_item:
                Region region = (Region) v.getTag();
                // The result is set only when the context is a BaseActivity; with any other
                // context the tap does nothing.
                if (context instanceof BaseActivity) {
                    Intent data = new Intent();
                    data.putExtra("regionId", region.region_id);
                    data.putExtra("regionName", region.local_name);
                    ((BaseActivity) context).setResult(BaseActivity.RESULT_OK, data);
                    ((BaseActivity) context).finish();

                }

                break;
            default:
                break;
        }

    }
}
