/*
 * Shows a shipment's tracking steps as list rows, one LogisticTraces entry per row with its accept
 * time and station text.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.model.LogisticTraces;

import java.util.List;

public class LogisticTraceAdapter extends BaseAdapter {
	
	/**
	 * Held by reference. A null list yields zero rows.
	 */
	private List<LogisticTraces> traces;
	
    private Context context;

    public LogisticTraceAdapter(Context context, List<LogisticTraces> traces) {
        this.context = context;
        this.traces = traces;
    }

    @Override
    public int getCount() {
        return (traces ==null)? 0: traces.size() ;
    }

    @Override
    public Object getItem(int position) {
        return (traces == null) ? null : traces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (traces == null) return null;
        if (convertView == null) {
            // Inflated with the parent but not attached, so the item layout's own layout params
            // apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_logitrace, parent, false);
        }
        LogisticTraces trace = traces.get(position);
        if (trace == null) 
        	return convertView;
        
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_img);
        // Position 0 gets a separate step icon and every later row gets the common one. For
        // example, three traces show the special icon only on the top row.
        if(position == 0){
        	imageView.setImageResource(R.drawable.logistepend);
        }else{
        	imageView.setImageResource(R.drawable.logistep);
        }
        
        TextView timeView = (TextView) convertView.findViewById(R.id.time);
        timeView.setText(trace.acceptTime);

        TextView stationView= (TextView) convertView.findViewById(R.id.station);
        stationView.setText(trace.acceptStation);  
        
        return convertView;
    }

}
