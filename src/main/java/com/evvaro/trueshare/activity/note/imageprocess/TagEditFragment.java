/*
 * Edits one goods tag made of a brand, goods, currency, price, country and city, shown as six
 * clearable fields in an inflated footer view. Every field except price is filled by launching
 * TagSelectActivity with the tag type as the request code. onActivityResult then stores the picked
 * parcelable in the matching field and shows its name, sometimes fetching a missing brand or
 * country from ShopApi. Price is typed, and it is read back from its field when the user confirms.
 * Confirm or cancel hands a GoodsTag, or null, to the hosting ImageProcessActivity through
 * onEditTagDone; fillFromTag loads an existing tag and needs onCreateView to have built the fields
 * first.
 */
package com.evvaro.trueshare.activity.note.imageprocess;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.note.view.ClearableTextView;
import com.evvaro.trueshare.model.Brand;
import com.evvaro.trueshare.model.Currency;
import com.evvaro.trueshare.model.Goods;
import com.evvaro.trueshare.model.Region;
import com.evvaro.trueshare.model.note.BaseTagType;
import com.evvaro.trueshare.model.note.tag.GoodsTag;
import com.evvaro.trueshare.service.ShopApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;

public class TagEditFragment extends Fragment  implements  View.OnClickListener{

	/**
	 * Inflated footer layout that holds the six fields and both buttons; it is also the view this
	 * fragment returns.
	 */
	private View footView;
	
	/**
	 * Current selections, shared by the pickers, the clear buttons, fillFromTag and submitTag;
	 * null means that part is unset.
	 */
	private Brand brand;
	private Goods goods;
	private Currency currency;
	/**
	 * Only refreshed from the price field when a tag is loaded or submitted, not on each
	 * keystroke.
	 */
	private String price;
	private Region country;
	private Region city;

	/**
	 * One field per tag type, in the same order as viewIds, types, labels and hints; submitTag and
	 * fillFromTag rely on index 3 being price.
	 */
	private ClearableTextView[] tagViews;
	
	/**
	 * Layout ids of the six fields, matched by index to types.
	 */
	private int[] viewIds= { R.id.brand_edit, R.id.brand_name_edit, R.id.price_type_edit,
			R.id.price_edit, R.id.location_type_edit, R.id.location_edit };
	// Tag types: 1 brand, 2 goods, 3 currency, 4 price, 5 country, 6 city
	private int[] types = { BaseTagType.TYPE_BRAND, BaseTagType.TYPE_GOODS, BaseTagType.TYPE_CURRENCY,
			BaseTagType.TYPE_PRICE, BaseTagType.TYPE_COUNTRY, BaseTagType.TYPE_CITY };
	/**
	 * Shown as the hint of an empty field, and restored when a field is cleared.
	 */
	private String[] labels = { "品牌", "商品名", "币种", "价格", "国家", "城市" };
	/**
	 * Passed to the picker screen as its search hint, by index.
	 */
	private String[] hints = { "请输入品牌", "请输入商品名", "请输入币种", "请输入价格", "请输入国家名", "请输入城市名" };

	private static String[] keys = { "brand", "good", "currency", "price", "destination", "location" };

	/**
	 * Runs when a field's text is tapped. The price row opens no picker: it only deselects every
	 * other field and returns. Other rows launch the picker, and their tag type doubles as the
	 * request code so onActivityResult can tell which field answered.
	 */
	private void openTagPicker(final int index){
		if( types[index] == BaseTagType.TYPE_PRICE){
			for(int i = 0; i < types.length; i++){
				if( types[i] != BaseTagType.TYPE_PRICE)
					tagViews[i].setSelected(false);
			}
			return;
		}else{
			Intent i = new Intent(getActivity(), TagSelectActivity.class);
			i.putExtra("searchHint", hints[index]);
			// The goods and city pickers also receive their parent choice, the current brand or
			// country, which may be null.
			if( types[index] == BaseTagType.TYPE_GOODS)
				i.putExtra("parentInfo", brand);
			else if( types[index] == BaseTagType.TYPE_CITY)
				i.putExtra("parentInfo", country);

			i.putExtra("tagType", types[index]);
			startActivityForResult(i, types[index]);
		}
	}
	
	/**
	 * Reports the result to the host. Cancelling (append false) and confirming with every part
	 * empty both send null; otherwise a GoodsTag copied from the current selections is sent.
	 */
	private void submitTag(boolean append){
		Activity activity = getActivity();
		// Price is read from the field at submit time because it is typed rather than picked, and
		// the stored field is updated to match; an empty field counts as no price.
		price = tagViews[3].getText().length() > 0 ? tagViews[3].getText() : null;
		if( !append || (brand==null&&goods==null&&currency==null&&price==null&&country==null&&city==null) ){
			((ImageProcessActivity) activity).onEditTagDone(this, null);
			return;
		}
		if( activity instanceof ImageProcessActivity){
			GoodsTag tag = new GoodsTag();
			if( append ){
				tag.brandInfo = brand;
				tag.goodsInfo = goods;
				tag.currency = currency;
				tag.price = price;
				tag.country = country;
				tag.city = city;
			}
			((ImageProcessActivity) activity).onEditTagDone(this, tag);
		}
	}

	/**
	 * Loads a tag into both the fields and the stored selections, or empties them all for null. It
	 * must run after onCreateView, since it writes to tagViews.
	 */
	public void fillFromTag(GoodsTag tag){
		if( tag == null ){
			brand = null;
			goods = null;
			currency = null;
			price = null;
			country = null;
			city = null;
			for(int i = 0; i < tagViews.length; i++)
				tagViews[i].setText("");
			return;
		}
		// A part the tag does not have empties its field.
		brand = tag.brandInfo;
		if( brand != null){
			tagViews[0].setText(brand.name);
		} else {
			tagViews[0].setText("");
		}
		goods = tag.goodsInfo;
		if( goods != null )
			tagViews[1].setText(goods.name);
		else
			tagViews[1].setText("");
		currency = tag.currency;
		if( currency != null)
			tagViews[2].setText(currency.name);
		else
			tagViews[2].setText("");
		price = tag.price;
		if( price != null)
			tagViews[3].setText(price.toString());
		else
			tagViews[3].setText("");
		country = tag.country;
		// Regions are shown by local_name, the other parts by name.
		if( country != null)
			tagViews[4].setText(country.local_name);
		else
			tagViews[4].setText("");
		city = tag.city;
		if( city != null )
			tagViews[5].setText(city.local_name);
		else
			tagViews[5].setText("");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Request codes are the tag types
			switch (requestCode) {
            case BaseTagType.TYPE_BRAND: {
                brand = data.getParcelableExtra("rowData");
                tagViews[0].setText(brand.name);
                break;
            }
            case BaseTagType.TYPE_GOODS: {
                goods = data.getParcelableExtra("rowData");
                // Picking goods while no brand is set fills the brand from the goods' brandId. The
                // lookup is asynchronous, so the brand field updates when ShopApi answers, and a
                // brand that is already chosen is not replaced.
                if( brand == null && goods.brandId != null ){
                    ShopApi.getBrand(goods.brandId, new ResponseCallback<Brand>() {

                        @Override
                        public void onSuccess(Brand data) {
                            brand = data;
                            tagViews[0].setText(brand.name);
                        }
                    });
                }
                tagViews[1].setText(goods.name);
                break;
            }
            case BaseTagType.TYPE_CURRENCY: {
                currency = data.getParcelableExtra("rowData");
                tagViews[2].setText(currency.name);
                break;
            }
            case BaseTagType.TYPE_COUNTRY: {
                country = data.getParcelableExtra("rowData");
                tagViews[4].setText(country.local_name);
                break;
            }
            case BaseTagType.TYPE_CITY: {
                city = data.getParcelableExtra("rowData");
                tagViews[5].setText(city.local_name);
                // Likewise, a city picked with no country set fetches its parent region through
                // p_region_id and shows it as the country.
                if( country == null && city.p_region_id != null ){
                    ShopApi.getRegion(city.p_region_id, new ResponseCallback<Region>() {
                        @Override
                        public void onSuccess(Region data) {
                            country = data;
                            tagViews[4].setText(country.local_name);
                        }
                    });
                }
                break;
            }
		}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.btn_tag_ok:
                submitTag(true);
                break;
            case R.id.btn_tag_cancel:
                submitTag(false);
                break;
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		footView = inflater.inflate(R.layout.imgprocess_tag_edit_foot, null);
		// The footer is registered as a click target, but onClick has no case for its id, so taps
		// on its blank area change nothing.
		footView.setOnClickListener(this);
		footView.findViewById(R.id.btn_tag_ok).setOnClickListener(this);
		footView.findViewById(R.id.btn_tag_cancel).setOnClickListener(this);

		// Builds each field from its layout id and wires its tap and clear actions; the loop index
		// is copied into a final local so the listeners can capture it.
		tagViews = new ClearableTextView[types.length];
		for(int i = 0; i < types.length; i++){
            final int index = i;
			tagViews[i] = (ClearableTextView) footView.findViewById(viewIds[i]);
			tagViews[i].setClickable(true);

			// The price field is typed in directly
			if( types[i] == BaseTagType.TYPE_PRICE){
				tagViews[i].setEditable(true);
				// IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to a full-screen
				// editor, and number input restricts entry to digits.
				tagViews[i].setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				tagViews[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			}

            tagViews[i].setOnTextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTagPicker(index);
                }
            });
            // Clearing empties the text, restores the label as the hint and nulls the matching
            // selection. Price has no branch because submitTag reads it back from the field.
            tagViews[i].setOnClearTextListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tagViews[index].setText("");
                    tagViews[index].setHintText(labels[index]);
                    if( types[index] == BaseTagType.TYPE_BRAND)
                        brand = null;
                    else if( types[index] == BaseTagType.TYPE_GOODS)
                        goods = null;
                    else if( types[index] == BaseTagType.TYPE_COUNTRY)
                        country = null;
                    else if( types[index] == BaseTagType.TYPE_CITY)
                        city = null;
                    else if( types[index] == BaseTagType.TYPE_CURRENCY)
                        currency = null;
                }
            });
			// Each field starts empty, showing its label as the hint.
			tagViews[i].setHintText(labels[i]);
		}
		
		return footView;
}

}
