/*
 * Collects a new delivery address and submits it through MemberService.createAddress. Province,
 * city and region are chosen one level at a time in AddressPickActivity. Each row starts the
 * picker with its own request code and, below province, with the id chosen one level up.
 * onActivityResult stores the returned id and name in the fields and labels. The text inputs are
 * read only when save is tapped. On success the screen returns RESULT_OK and closes, so the caller
 * can reload its list.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.text.TextUtils;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;

public class AddressCreateActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Ids and names of the chosen province, city and region. A null id means that level is not
     * chosen yet; this blocks saving, and for province and city it also blocks opening the next
     * level's picker.
     */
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
     * Must run after setContentView because it looks up views in the inflated layout; the receiver
     * text inputs are looked up later, when save is tapped.
     */
    private void initViews() {
        findViewById(R.id.row_province).setOnClickListener(this);
        provinceView = (TextView) findViewById(R.id.province);

        findViewById(R.id.row_city).setOnClickListener(this);
        cityView = (TextView) findViewById(R.id.city);

        findViewById(R.id.row_region).setOnClickListener(this);
        regionView = (TextView) findViewById(R.id.region);

        TextView saveAddressButton = (TextView) findViewById(R.id.create_address_button);
        saveAddressButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 8014: province picked, 8015: city picked, 8016: region picked
        if (requestCode == 8014) {
            if (resultCode == RESULT_OK) {
                String regionId = data.getStringExtra("regionId");
                String regionName = data.getStringExtra("regionName");

                // A new province invalidates any city and region chosen under the old one, so both
                // are cleared in the fields and on screen. Otherwise an address could pair one
                // province with another province's city.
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

                // Choosing a city clears only the region below it; the chosen province stays.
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

                // The region is the lowest level, so nothing below it needs clearing.
                this.regionId = regionId;
                this.regionName = regionName;
                this.regionView.setText(regionName);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create_address_button:

                EditText receiverNameInput = (EditText) findViewById(R.id.receiver_name);
                String receiverName = receiverNameInput.getText().toString();


                EditText receiverPhoneInput = (EditText) findViewById(R.id.receiver_phone);
                receiverPhoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
                String receiverPhone = receiverPhoneInput.getText().toString();


                EditText receiverAddressInput = (EditText) findViewById(R.id.receiver_address);
                String receiverAddress = receiverAddressInput.getText().toString();

                // Checks run in this order: name, phone, province, city, region, street address.
                // Only the first failure is reported, and a failing text input also takes focus.
                if (TextUtils.isEmpty(receiverName)) {
                    DisplayUtil.showToast(getString(R.string.pls_input_receiver));
                    receiverNameInput.requestFocus();
                }
                else if (TextUtils.isEmpty(receiverPhone)) {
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
                else if (TextUtils.isEmpty(receiverAddress)) {
                    DisplayUtil.showToast(getString(R.string.receiver_address_placeholder));
                    receiverAddressInput.requestFocus();
                } else {
                    // The typed values are trimmed before they are sent; ids and names are sent
                    // exactly as the picker returned them.
                    MemberService.createAddress(receiverName.trim(), receiverPhone.trim(), provinceId, cityId, regionId, provinceName, cityName, regionName, receiverAddress.trim(), new ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    // RESULT_OK lets the caller, such as AddressSelectActivity
                                    // under request 8006, know it should reload its addresses.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }, this);
                }

                break;
            case R.id.row_province:
                Intent intent = new Intent(this, AddressPickActivity.class);
                intent.putExtra("type", "province");
                startActivityForResult(intent, 8014);
                break;
            case R.id.row_city:
                // A city can be picked only once a province is chosen. The province id is passed
                // as parentId so the picker lists that province's cities; without a province the
                // tap does nothing.
                if (!TextUtils.isEmpty(provinceId)) {
                    Intent cityIntent = new Intent(this, AddressPickActivity.class);
                    cityIntent.putExtra("type", "city");
                    cityIntent.putExtra("parentId", provinceId);
                    startActivityForResult(cityIntent, 8015);
                }

                break;
            case R.id.row_region:
                // The same rule one level down: the region picker needs the chosen city's id.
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
        setContentView(R.layout.activity_address_create);

        setTitleText("新增收货地址");

        initViews();
    }
}
