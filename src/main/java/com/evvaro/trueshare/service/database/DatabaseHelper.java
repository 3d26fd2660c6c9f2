package com.evvaro.trueshare.service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ships a prebuilt SQLite file in assets and copies it into the app's databases directory on first
 * use.
 */
public class DatabaseHelper extends SQLiteOpenHelper{
	
	private static String DB_NAME = "evvaro.db";
	
	private SQLiteDatabase database;
	
	private final Context context;
	

	public DatabaseHelper(Context context) {
		// Version 1 with empty onCreate and onUpgrade. The schema and data come only from the
		// asset copy.
		super(context, DB_NAME, null, 1);
		
		this.context = context;
		
		// The asset is copied only when no file exists, so a changed asset never replaces an
		// existing copy.
		if(databaseExists()){
			openDatabase();
		}else{
			try{
				// Opening through the helper first makes the databases directory and file, so
				// FileOutputStream can write to that path. close() then drops that handle before
				// the copied file is reopened.
				getReadableDatabase();
				copyDatabaseFromAssets();
				close();
				openDatabase();
			}catch(IOException ioex){
				// A failed copy is rethrown as an Error, not a checked exception.
				throw new Error("Error copying database");
			}
		}
	}
	
	/**
	 * Copy database from assets folder to internal storage
	 * @throws IOException
	 */
	private void copyDatabaseFromAssets() throws IOException{
		
		//Open your local db as the input stream
		InputStream input = context.getAssets().open(DB_NAME);
		
		//Open the empty db as the output stream
		String outFileName = context.getDatabasePath(DB_NAME).getPath();
		OutputStream output = new FileOutputStream(outFileName);
		
		//Transfer byte to inputfile to outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop.
		while((length = input.read(buffer)) > 0){
			output.write(buffer, 0, length);
		}
		
		//Close the streams
		output.flush();
		output.close();
		input.close();
	}
	
	/**
	 * Check if database exists
	 * @return Return true if database exists
	 */
	private boolean databaseExists(){
		SQLiteDatabase checkDB = null;
		
		try{
			String myPath = context.getDatabasePath(DB_NAME).getPath();
			// Any failure to open the file read-only is logged and treated as "does not exist".
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}catch(SQLiteException sqliteex){
			Log.v("db log", "database does't exist");
		}
		
		if(checkDB != null){
			checkDB.close();
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Return database
	 */
	public SQLiteDatabase getDatabase(){
		return database;
	}

	/**
	 * Open database
	 * @throws SQLiteException
	 */
	public void openDatabase(){
		// The handle is opened directly, so the helper's version checks do not apply to it.
		String myPath = context.getDatabasePath(DB_NAME).getPath();
		database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
	
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
