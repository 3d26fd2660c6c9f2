/*
 * Shows the member's saved addresses and opens the screen for adding one. The list is fetched
 * through MemberService.getAddressList on start. It is fetched again after a create (8006) or an
 * edit (8007) returns RESULT_OK, and each fetch builds a fresh AddressAdapter.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.view.NoScrollListView;
import com.evvaro.trueshare.model.MemberAddress;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;

import java.util.List;

public class AddressSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The add button gets its listener here, so it responds only after a load has returned a
     * non-null list.
     */
    private void showAddresses(List<MemberAddress> addressList) {
        NoScrollListView addressListView = (NoScrollListView) findViewById(R.id.address_list);
        AddressAdapter addressAdapter = new AddressAdapter(this, addressList);
        addressListView.setAdapter(addressAdapter);

        TextView newAddressButton = (TextView) findViewById(R.id.add_address_button);
        newAddressButton.setOnClickListener(this);
    }

    private void loadAddresses() {
        MemberService.getAddressList(new ResponseCallback<List<MemberAddress>>() {
            @Override
            public void onSuccess(List<MemberAddress> data) {
                // A null list leaves the screen as it was.
                if (data != null) {
                    showAddresses(data);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 8006: address created, 8007: address edited
        if ((requestCode == 8006 || requestCode == 8007) && resultCode == RESULT_OK) {
            loadAddresses();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_address_button) {
            Intent intent = new Intent(this, AddressCreateActivity.class);
            startActivityForResult(intent, 8006);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_choose);

        setTitleText("选择收货地址");

        loadAddresses();
    }
}
