/*
 * Lists the member's saved addresses so one can be picked and returned to the calling screen.
 * getView fills each row and tags both the row and its edit button with that row's MemberAddress,
 * so the shared onClick can tell which address was tapped. Tapping the row of the current default
 * address returns it at once. Tapping any other row first asks MemberService to make it the
 * default, and returns it only once that call succeeds. The edit button opens AddressEditActivity
 * for that address instead.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.model.MemberAddress;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;

import java.util.List;

public class AddressAdapter extends BaseAdapter implements View.OnClickListener{

    private Context context;
    private List<MemberAddress> addresses;

    public AddressAdapter(Context context,List<MemberAddress> addresses){
        this.context = context;
        this.addresses = addresses;
    }

    /**
     * Puts the address in the "address" extra, sets it as the host activity's OK result and closes
     * that activity, so the context must be a BaseActivity here.
     */
    private void selectAddress(MemberAddress address){
        Intent data = new Intent();
        data.putExtra("address",address);
        ((BaseActivity)context).setResult(BaseActivity.RESULT_OK,data);
        ((BaseActivity)context).finish();
    }

    @Override
    public int getCount() {
        return addresses==null? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses==null? null : addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (addresses == null){
            convertView = null;
        }else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ic_address, null);

            }
            MemberAddress address = addresses.get(position);
            if (address != null){
                ImageView image = (ImageView) convertView.findViewById(R.id.image);
                // A def_addr of 1 marks the default address and shows the checked icon; any other
                // value shows the unchecked one.
                if (address.def_addr.intValue() == 1) {
                    image.setImageResource(R.drawable.checked);
                }else {
                    image.setImageResource(R.drawable.unchecked);
                }

                // Joins the four parts with single spaces, so province "A", city "B", region "C"
                // and street "D" display as "A B C D".
                String fullAddress = address.province + " " + address.city + " " + address.region + " " + address.addr;
                ((TextView) convertView.findViewById(R.id.full_address)).setText(fullAddress);

                ((TextView) convertView.findViewById(R.id.user_name)).setText(address.name);

                ((TextView) convertView.findViewById(R.id.phone)).setText(address.mobile);

                //编辑按钮
                TextView editButton = (TextView) convertView.findViewById(R.id.edit_button);
                // The tag is set again on every bind because row views are reused, and onClick
                // reads it to find the address behind the tapped button.
                editButton.setTag(address);
                editButton.setOnClickListener(this);

                //row
                final View selectRow = convertView.findViewById(R.id.row);
                selectRow.setTag(address);
                selectRow.setOnClickListener(this);

            }

        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.row:
                final MemberAddress address = (MemberAddress) v.getTag();
                if (address.def_addr.intValue() == 1) {
                    selectAddress(address);

                }else {
                    // def_addr is changed and selectAddress runs only inside onSuccess, so the
                    // address comes back marked as default only after the service call has
                    // succeeded.
                    MemberService.setDefaultAddress(address.addr_id.toString(), new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            if(context instanceof BaseActivity) {
                                address.def_addr = 1;
                                selectAddress(address);
                            }
                        }
                    });
                }
                break;
            case R.id.edit_button:
                if(context instanceof BaseActivity) {
                    MemberAddress editAddress = (MemberAddress) v.getTag();
                    // Request code 8007 lets the host activity's onActivityResult tell the reply
                    // of the edit screen apart from other results.
                    Intent intent = new Intent(context, AddressEditActivity.class);
                    intent.putExtra("memberAddress", editAddress);
                    ((BaseActivity) context).startActivityForResult(intent, 8007);
                }
                break;
            default:
                break;
        }

    }
}
