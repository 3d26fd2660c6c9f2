/*
 * Edits or deletes an existing delivery address that arrives as the MemberAddress extra
 * memberAddress. onCreate copies that address into the form and into the province, city and region
 * fields. The picker flow then works through request codes 8014 to 8016, and onActivityResult
 * replaces one level and clears the levels below it. Saving sends the address id, the form text,
 * the chosen ids and names and the existing def_addr to MemberService.modifyAddress. Deleting asks
 * for confirmation and then sends the id to MemberService.deleteAddress; either success returns
 * RESULT_OK and closes the screen.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.text.TextUtils;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.model.MemberAddress;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;

public class AddressEditActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Kept as fields because onClick reads them on save; they are assigned only in initViews.
     */
    EditText receiverNameInput;
    EditText receiverPhoneInput;
    EditText receiverAddressInput;

    private String provinceId;
    private String cityId;
    private String regionId;
    private String provinceName;
    private String cityName;
    private String regionName;
    private TextView provinceView;
    private TextView cityView;
    private TextView regionView;
    /**
     * The address being edited; it is also kept as the save button's tag.
     */
    private MemberAddress address;

    /**
     * Runs only when the extra was present. It fills both the labels and the id and name fields,
     * so an address saved without new picks goes back with its original province, city and region.
     */
    private void initViews() {
        findViewById(R.id.row_province).setOnClickListener(this);
        provinceView = (TextView) findViewById(R.id.province);
        provinceView.setText(address.province);
        provinceName = address.province;
        // Ids are kept as strings to match the string ids the picker returns under regionId.
        provinceId = address.province_id.toString();

        findViewById(R.id.row_city).setOnClickListener(this);
        cityView = (TextView) findViewById(R.id.city);
        cityView.setText(address.city);
        cityName = address.city;
        cityId = address.city_id.toString();

        findViewById(R.id.row_region).setOnClickListener(this);
        regionView = (TextView) findViewById(R.id.region);
        regionView.setText(address.region);
        regionName = address.region;
        regionId = address.region_id.toString();

        receiverNameInput = (EditText) findViewById(R.id.receiver_name);
        receiverNameInput.setText(address.name);

        receiverPhoneInput = (EditText) findViewById(R.id.receiver_phone);
        receiverPhoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        receiverPhoneInput.setText(address.mobile);

        receiverAddressInput = (EditText) findViewById(R.id.receiver_address);
        receiverAddressInput.setText(address.addr);

        TextView saveAddressButton = (TextView) findViewById(R.id.save_address_button);
        // The save handler reads addr_id and def_addr from this tag, not from the field.
        saveAddressButton.setTag(address);
        saveAddressButton.setOnClickListener(this);

        TextView deleteAddressButton = (TextView) findViewById(R.id.delete_address_button);
        // The delete button carries only the address id, as a string.
        deleteAddressButton.setTag(address.addr_id.toString());
        deleteAddressButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 8014: province picked, 8015: city picked, 8016: region picked
        if (requestCode == 8014) {
            if (resultCode == RESULT_OK) {
                String regionId = data.getStringExtra("regionId");
                String regionName = data.getStringExtra("regionName");

                // A new province clears the city and region that belonged to the old one. Saving
                // then stops at the city check until both are chosen again.
                this.provinceId = regionId;
                this.provinceName = regionName;
                this.provinceView.setText(regionName);

                this.cityId = null;
                this.cityName = null;
                this.cityView.setText(null);

                this.regionId = null;
                this.regionName = null;
                this.regionView.setText(null);
            }
        } else if (requestCode == 8015) {
            if (resultCode == RESULT_OK) {
                String regionId = data.getStringExtra("regionId");
                String regionName = data.getStringExtra("regionName");

                // A new city clears only the region; the province stays.
                this.cityId = regionId;
                this.cityName = regionName;
                this.cityView.setText(regionName);

                this.regionId = null;
                this.regionName = null;
                this.regionView.setText(null);
            }
        } else if (requestCode == 8016) {
            if (resultCode == RESULT_OK) {
                String regionId = data.getStringExtra("regionId");
                String regionName = data.getStringExtra("regionName");

                this.regionId = regionId;
                this.regionName = regionName;
                this.regionView.setText(regionName);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_address_button:

                // Same validation order as on the create screen: name, phone, province, city,
                // region, street address. The first failure shows a toast and nothing is sent.
                if (TextUtils.isEmpty(receiverNameInput.getText().toString())) {
                    DisplayUtil.showToast(getString(R.string.pls_input_receiver));
                    receiverNameInput.requestFocus();
                }
                else if (TextUtils.isEmpty(receiverPhoneInput.getText().toString())) {
                    DisplayUtil.showToast(getString(R.string.input_phone));
                    receiverPhoneInput.requestFocus();
                }
                else if (provinceId == null) {
                    DisplayUtil.showToast(getString(R.string.pls_input_province));
                }
                else if (cityId == null) {
                    DisplayUtil.showToast(getString(R.string.pls_input_city));
                }
                else if (regionId == null) {
                    DisplayUtil.showToast(getString(R.string.pls_input_region));
                }
                else if (TextUtils.isEmpty(receiverAddressInput.getText().toString())) {
                    DisplayUtil.showToast(getString(R.string.receiver_address_placeholder));
                    receiverAddressInput.requestFocus();
                } else {

                    // The original def_addr is sent back as it was, since this form has no control
                    // for it. Unlike on create, the text values are sent as typed, without
                    // trimming.
                    MemberAddress modifiedAddress = (MemberAddress) view.getTag();

                    MemberService.modifyAddress(
                            modifiedAddress.addr_id.toString(),
                            receiverNameInput.getText().toString(),
                            receiverPhoneInput.getText().toString(),
                            provinceId,
                            cityId,
                            regionId,
                            provinceName,
                            cityName,
                            regionName,
                            receiverAddressInput.getText().toString(),
                            modifiedAddress.def_addr.toString(),
                            new ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                }

                break;
            case R.id.delete_address_button:
                // Deletion waits for the positive button. The negative button has no listener and
                // only dismisses the dialog.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.delete_msg)
                        .setPositiveButton(R.string.dialog_ok_edit,new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // view here is the tapped delete button; its tag holds the address
                                // id set in initViews.
                                MemberService.deleteAddress((String) view.getTag(),
                                        new ResponseCallback<String>() {
                                            @Override
                                            public void onSuccess(String data) {
                                                // Returning RESULT_OK after a delete, just as after
                                                // a save, lets the caller refresh its list the same
                                                // way.
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();

                break;
            case R.id.row_province:
                Intent intent = new Intent(this, AddressPickActivity.class);
                intent.putExtra("type", "province");
                startActivityForResult(intent, 8014);
                break;
            case R.id.row_city:
                // The pickers below province open only when the parent level is set. With a
                // prefilled address, both parent levels are set from the start.
                if (!TextUtils.isEmpty(provinceId)) {
                    Intent cityIntent = new Intent(this, AddressPickActivity.class);
                    cityIntent.putExtra("type", "city");
                    cityIntent.putExtra("parentId", provinceId);
                    startActivityForResult(cityIntent, 8015);
                }

                break;
            case R.id.row_region:
                if (!TextUtils.isEmpty(cityId)) {
                    Intent regionIntent = new Intent(this, AddressPickActivity.class);
                    regionIntent.putExtra("type", "region");
                    regionIntent.putExtra("parentId", cityId);
                    startActivityForResult(regionIntent, 8016);
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);

        setTitleText("编辑收货地址");

        // Without this extra initViews never runs: no listener is attached and the fields stay
        // null, so only the empty layout is shown.
        MemberAddress memberAddress = getIntent().getParcelableExtra("memberAddress");

        if (memberAddress != null) {
            this.address = memberAddress;
            initViews();
        }
    }
}
