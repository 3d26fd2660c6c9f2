/*
 * Reads province, city, area and currency rows from the local SQLite database and maps them into
 * model lists. Each call builds its own DatabaseHelper from the application context; the helper
 * copies the asset database into place when none exists and opens it read-write. The method then
 * runs one raw query, copies each row by column position, and closes the cursor and database
 * before returning. Nothing is cached between calls, and no matching rows yields an empty list.
 */
package com.evvaro.trueshare.service.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvaro.trueshare.TSApplication;
import com.evvaro.trueshare.model.Currency;
import com.evvaro.trueshare.model.Region;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalDataDao {

	/**
	 * 
	 * @return 返回所有的省份信息
	 */
	public List<Region> getProvinces(){
		
		List<Region> provinces = new ArrayList<>();
		
		DatabaseHelper dbHelper = new DatabaseHelper(TSApplication.getContext());
		SQLiteDatabase database = dbHelper.getDatabase();
		
		String sql = "SELECT * FROM province";
		
		// SELECT * makes the mapping below depend on column order: column 0 is read as the numeric
		// id and column 1 as the name.
		Cursor cursor = database.rawQuery(sql, new String[0]);
		
		// The finally block closes the cursor and the database handle even if reading a row
		// throws.
		try {
			if(cursor.moveToFirst()){
				do{
					Region region = new Region();
					region.region_id = String.valueOf(cursor.getInt(0));
					region.local_name = cursor.getString(1);
					
					provinces.add(region);
				}while(cursor.moveToNext());
			}
		} finally {
			cursor.close();
			database.close();
		}
		
		return provinces;
	}
	
	//查询符合条件（ 货币名称 ）的货币信息
	public List<Currency> getCurrencies(String searchText){

		List<Currency> currencies = new ArrayList<>();

		String sql;
        String[] param;

        // an empty search text lists every currency
        if(TextUtils.isEmpty(searchText))
        {
            // A null searchText also counts as empty under TextUtils.isEmpty, and param is then
            // null, which rawQuery accepts when the SQL has no placeholders.
            sql = "SELECT  * FROM currency" ;
			param = null;
        }
        else
        {
            // The text is bound as a parameter and wrapped in % on both sides inside the SQL, so
            // it matches anywhere in the name: a search for do matches any name containing do.
            sql = "SELECT  * FROM currency WHERE name like '%' || ? || '%'" ;
			param = new String[1];
			param[0] = searchText;
        }

		DatabaseHelper dbHelper = new DatabaseHelper(TSApplication.getContext());
		SQLiteDatabase database = dbHelper.getDatabase();


		Cursor cursor = database.rawQuery(sql, param);

		if(cursor.moveToFirst()){
			do{
				Currency currency = new Currency();
				// Currency columns are read as strings, in the order id, name, symbol.
				currency.id = cursor.getString(0);
				currency.name = cursor.getString(1);
				currency.symbol = cursor.getString(2);

				currencies.add(currency);
			}while (cursor.moveToNext());
		}

		cursor.close();
		database.close();

		return currencies;
	}
	
	/**
	 * 根据省份id取得该省所有的城市信息
	 * @param provinceId 省份id
	 * @return 返回该省的所有城市信息
	 */
	public List<Region> getCities(String provinceId){

        List<Region> cities = new ArrayList<>();
        
        DatabaseHelper dbHelper = new DatabaseHelper(TSApplication.getContext());
        SQLiteDatabase database = dbHelper.getDatabase();

        String sql = "SELECT * FROM city where pid = ?" ;

        Cursor cursor = database.rawQuery(sql, new String[] {provinceId});
        
        if (cursor.moveToFirst()) {
            do {
                Region region = new Region();
                // Columns 0 and 1 are read as ints and turned into strings, so an id stored as 12
                // comes back as "12".
                region.region_id = String.valueOf(cursor.getInt(0));
                region.p_region_id = String.valueOf(cursor.getInt(1));
                region.local_name = cursor.getString(2);

                cities.add(region);
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();
        
        return cities;
    }

	/**
	 * 根据城市id取得该城市的所有地区信息
	 * @param cityId 城市id
	 * @return 返回该城市的所有地区信息
	 */
	public List<Region> getAreas(String cityId){
		List<Region> areas = new ArrayList<>();
		
		DatabaseHelper dbHelper = new DatabaseHelper(TSApplication.getContext());
		SQLiteDatabase database = dbHelper.getDatabase();

		String sql = "SELECT * FROM area where pid = ?" ;

		Cursor cursor = database.rawQuery(sql, new String[]{cityId});

		if (cursor.moveToFirst()) {
			do{
				Region region = new Region();
				// Areas map like cities: id, parent city id and name, in column order.
				region.region_id = String.valueOf(cursor.getInt(0));
				region.p_region_id = String.valueOf(cursor.getInt(1));
				region.local_name = cursor.getString(2);

				areas.add(region);
			} while (cursor.moveToNext());
		}

		cursor.close();
		database.close();
		
		return areas;
	}
}
