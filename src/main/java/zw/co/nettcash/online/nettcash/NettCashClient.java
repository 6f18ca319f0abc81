/*
 * Keeps one local client profile in a single SQLite table: the phone number plus a set of biller
 * reference numbers, all stored as text. open must be called first, because it creates the helper
 * and fetches the writable database that every other method uses, and close afterwards.
 * createClient inserts a row, and each update method sets one column on the rows whose phone
 * matches Define.PHONE_NUMBER. getData reads the last row into a map, countData counts rows and
 * emptyDatabase deletes them. DbHelper creates the table on first open and rebuilds it when the
 * version changes.
 */
package zw.co.nettcash.online.nettcash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class NettCashClient { 
	/* ******************
	 * Define the keys to the attributes in the database
	 * ******************
	 */
	public static final String KEY_ROWID = "_id";
	/**
	 * Column names, shared by the table definition, the writes and the getData query. Renaming one
	 * changes all of them, but existing devices keep the old column until the table is rebuilt.
	 */
	public static final String KEY_PHONE = "phone_number"; 
	public static final String KEY_ZETDC = "meter_number";
	public static final String KEY_SMARTDOVE = "smartdove_policy"; 
	public static final String KEY_NAME = "firstname";
	public static final String KEY_LASTNAME = "lastname"; 
	public static final String KEY_IDNUMBER = "id_number"; 
	public static final String KEY_DSTV_REFERENCE = "dstv_reference"; 
	public static final String KEY_POWERTEL_ACCOUNT = "powertel_account"; 
	public static final String KEY_POWERTEL_MOBILE = "powertel_mobile"; 
	public static final String KEY_ZIMNAT_POLICY = "zimnat_policy"; 
	public static final String KEY_TRACKING_POLICY = "trac_king"; 
	public static final String KEY_TELONE_PHONE = "telone_phone"; 
	public static final String KEY_TELONE_ADSL = "telone_adsl"; 
	public static final String KEY_CENT_CENT = "cent_cent";
	
	// Declare variables
	private static final String DATABASE_NAME = "NettCashClientDB"; 
	private static final String DATABASE_TABLE = "clientInfomation";
	// Key: version
	private static final int DATABASE_VERSION = 1; 
	
	/**
	 * Both are set by open, so calling any other method before open throws a NullPointerException.
	 */
	private DbHelper dbHelper; 
	private final Context context; 
	private SQLiteDatabase database;
	 
	/* ******************
	 * Constructor
	 * ******************
	 */
	public NettCashClient(Context c){ 
		this.context = c;
	} 
	
	/**
	 * Each call creates a new helper. getWritableDatabase creates the file and runs
	 * DbHelper.onCreate the first time, or DbHelper.onUpgrade after DATABASE_VERSION rises.
	 * Returning this lets callers chain calls.
	 */
	public NettCashClient open() throws SQLException{ 
		dbHelper = new DbHelper(context); 
		database = dbHelper.getWritableDatabase();
		return this; 
	}
	
	/**
	 * Drops and recreates the table on the open connection, losing every row. Its column list must
	 * stay the same as in DbHelper.onCreate, or the two paths build different tables.
	 */
	public void onUpgrade(){
		database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);

		database.execSQL("CREATE TABLE  " + DATABASE_TABLE + " (" + 
				KEY_ROWID +" INTEGER PRIMARY KEY AUTOINCREMENT, " +
				KEY_PHONE	+" TEXT , " + 
				KEY_ZETDC 	+" TEXT , " + 
				KEY_SMARTDOVE 	+" TEXT , " + 
				KEY_POWERTEL_ACCOUNT +" TEXT , " + 
				KEY_POWERTEL_MOBILE 	+" TEXT , " + 
				KEY_ZIMNAT_POLICY 	+" TEXT , " + 
				KEY_TRACKING_POLICY 	+" TEXT , " + 
				KEY_TELONE_PHONE 	+" TEXT , " + 
				KEY_TELONE_ADSL 	+" TEXT , " +  
				KEY_CENT_CENT 		+" TEXT , " +  
				KEY_DSTV_REFERENCE 	+" TEXT "  +
				");");
	}
	
	/* *****************
	 * Close database
	 * *****************
	 */
	public void close(){ 
		// Closes the helper and the database it opened; open must be called again before any
		// further use.
		dbHelper.close(); 
	} 
	
	/* **********************************
	 * Create a client and insert an entry record into the database 
	 * @param phone 
	 * @return
	 * *********************************
	 */
	public long createClient(String phone){
		// Every other column gets an empty string, so getData returns empty strings rather than
		// null for fields not filled yet. Returns the new row id, or -1 if the insert fails.
		ContentValues cv = new ContentValues(); 
		
		cv.put(KEY_PHONE, phone);
		cv.put(KEY_ZETDC, "");
		cv.put(KEY_SMARTDOVE, "");
		cv.put(KEY_DSTV_REFERENCE, "");
		cv.put(KEY_POWERTEL_ACCOUNT, "");
		cv.put(KEY_POWERTEL_MOBILE, "");
		cv.put(KEY_ZIMNAT_POLICY, "");
		cv.put(KEY_TRACKING_POLICY, "");
		cv.put(KEY_TELONE_PHONE, "");
		cv.put(KEY_TELONE_ADSL, "");
		cv.put(KEY_CENT_CENT, "");
		
		return database.insert(DATABASE_TABLE, null, cv); 
	}
	
	/* ***************************
	 * Update a client with the given phone 
	 * number and meter number 
	 * ***************************
	 */
	public long updateClientZTDC(String meter_number){
		ContentValues cv = new ContentValues(); 
		
		cv.put(KEY_ZETDC, meter_number);
		// Matches rows by LIKE against the current phone number. With no wildcards this acts as an
		// equality test, which SQLite applies case-insensitively to ASCII. String.valueOf turns a
		// null phone into the text null, which matches no stored number. Returns how many rows
		// changed, so 0 means no stored client has that number.
		return database.update(DATABASE_TABLE, cv, KEY_PHONE + " LIKE ?", new String[] { String.valueOf(Define.PHONE_NUMBER) }); 
	}
	
	/* ***************************
	 * Update a client with the given phone 
	 * number and policy number 
	 * ***************************
	 */
	public long updateClientSmartDove(String policy_number){
		ContentValues cv = new ContentValues(); 
		
		cv.put(KEY_SMARTDOVE, policy_number);
		// Same matching and return value as updateClientZTDC; only the column differs.
		return database.update(DATABASE_TABLE, cv, KEY_PHONE + " LIKE ?", new String[] { String.valueOf(Define.PHONE_NUMBER) }); 
	}
	
	public long updateClientDSTVReference(String dstv_reference){
		ContentValues cv = new ContentValues(); 
		
		cv.put(KEY_DSTV_REFERENCE, dstv_reference);
		return database.update(DATABASE_TABLE, cv, KEY_PHONE + " LIKE ?", new String[] { String.valueOf(Define.PHONE_NUMBER) }); 
	}
	
	public long updatePowertelMobile(String powertel_mobile){
		ContentValues cv = new ContentValues(); 
		
		cv.put(KEY_POWERTEL_MOBILE, powertel_mobile);
		return database.update(DATABASE_TABLE, cv, KEY_PHONE + " LIKE ?", new String[] { String.valueOf(Define.PHONE_NUMBER) }); 
	}
	
	public long updatePowertelAccount(String powertel_account){
		ContentValues cv = new ContentValues(); 
		
		cv.put(KEY_POWERTEL_ACCOUNT, powertel_account);
		return database.update(DATABASE_TABLE, cv, KEY_PHONE + " LIKE ?", new String[] { String.valueOf(Define.PHONE_NUMBER) }); 
	}
	
	public long updateClientZimnatPolicy(String zimnat_policy){
		ContentValues cv = new ContentValues(); 
		
		cv.put(KEY_ZIMNAT_POLICY, zimnat_policy);
		return database.update(DATABASE_TABLE, cv, KEY_PHONE + " LIKE ?", new String[] { String.valueOf(Define.PHONE_NUMBER) }); 
	}
	
	public long updateClientTracKing(String tracking){
		ContentValues cv = new ContentValues(); 
		
		cv.put(KEY_TRACKING_POLICY, tracking);
		return database.update(DATABASE_TABLE, cv, KEY_PHONE + " LIKE ?", new String[] { String.valueOf(Define.PHONE_NUMBER) }); 
	}
	
	public long updateClientTelonePhone(String phone){
		ContentValues cv = new ContentValues(); 
		
		cv.put(KEY_TELONE_PHONE, phone);
		return database.update(DATABASE_TABLE, cv, KEY_PHONE + " LIKE ?", new String[] { String.valueOf(Define.PHONE_NUMBER) }); 
	}
	
	public long updateClientTeloneAdsl(String adsl){
		ContentValues cv = new ContentValues(); 
		
		cv.put(KEY_TELONE_ADSL, adsl);
		return database.update(DATABASE_TABLE, cv, KEY_PHONE + " LIKE ?", new String[] { String.valueOf(Define.PHONE_NUMBER) }); 
	}
	
	public long updateClientCentCent(String cent_cent){
		ContentValues cv = new ContentValues(); 
		
		cv.put(KEY_CENT_CENT, cent_cent);
		// The last of the one-column updates, with the same phone match.
		return database.update(DATABASE_TABLE, cv, KEY_PHONE + " LIKE ?", new String[] { String.valueOf(Define.PHONE_NUMBER) }); 
	}
	/* ***********************
	 * Read the last client record from the database 
	 * @return
	 * ***********************
	 */
	public Map<String, String> getData(){
		// These names must exist in the table, because getColumnIndex below returns -1 for any
		// column the cursor lacks.
		String columns[] = new String[] { KEY_ROWID, KEY_PHONE, KEY_ZETDC,
				KEY_SMARTDOVE, KEY_DSTV_REFERENCE, KEY_POWERTEL_ACCOUNT, 
				KEY_POWERTEL_MOBILE, KEY_ZIMNAT_POLICY, KEY_TRACKING_POLICY, KEY_TELONE_PHONE, 
				KEY_TELONE_ADSL, KEY_CENT_CENT }; 
		
		// No ORDER BY is given, so moveToLast picks the last row in whatever order SQLite returns
		// them.
		Cursor c = database.query(DATABASE_TABLE, columns, null, null, null, null, null);
		
		//Map to store user data
		Map<String, String> result = new HashMap<String, String>();
		
		int iPhone = c.getColumnIndex(KEY_PHONE); 
		int iZetdc = c.getColumnIndex(KEY_ZETDC);
		int iSmartDove = c.getColumnIndex(KEY_SMARTDOVE);
		int iDSTVRef = c.getColumnIndex(KEY_DSTV_REFERENCE);
		int iPowertelAccount = c.getColumnIndex(KEY_POWERTEL_ACCOUNT);
		int iPowertelMobile = c.getColumnIndex(KEY_POWERTEL_MOBILE);
		int iZimnatPolicy = c.getColumnIndex(KEY_ZIMNAT_POLICY);
		int iTracking = c.getColumnIndex(KEY_TRACKING_POLICY);
		int iTelonePhone = c.getColumnIndex(KEY_TELONE_PHONE);
		int iTeloneAdsl = c.getColumnIndex(KEY_TELONE_ADSL); 
		int iCentCent = c.getColumnIndex(KEY_CENT_CENT); 
		
		// An empty table leaves the map empty
		if (c.moveToLast()) {
			// The map keys differ from the column names; for example, meter_number is read back
			// under Meter_Number, and callers must use these keys.
			result.put("Phone_Number", c.getString(iPhone)); 
			result.put("Meter_Number", c.getString(iZetdc));
			result.put("SmartDove_Policy", c.getString(iSmartDove)); 
			result.put("Dstv_Reference", c.getString(iDSTVRef));
			result.put("Powertel_Account", c.getString(iPowertelAccount));
			result.put("Powertel_Mobile", c.getString(iPowertelMobile));
			result.put("Zimnat_Policy", c.getString(iZimnatPolicy));
			result.put("TracKing", c.getString(iTracking));
			result.put("TelonePhone", c.getString(iTelonePhone));
			result.put("TeloneAdsl", c.getString(iTeloneAdsl)); 
			result.put("CentCent", c.getString(iCentCent)); 
		}
		// Runs whether or not a row was found, so an empty table still releases the cursor.
		c.close();
		
		return result; 
	}
	
	public int countData(){
		int count = 0;
		
		// COUNT(*) always yields one row, so count stays 0 only for an empty table or when no
		// cursor comes back.
		Cursor c = database.rawQuery("SELECT COUNT(*) FROM " + DATABASE_TABLE, null);
		if (c != null && c.moveToFirst()) {
		    count = c.getInt(0);
		}
		if (c != null) {
		    c.close();
		}
		
		return count;
	}
	
	public void emptyDatabase(){
		// Deletes every row but keeps the table; with AUTOINCREMENT, later rows do not reuse
		// earlier _id values.
		database.delete(DATABASE_TABLE, null, null);
	}
	
	// Create a helper class
	private static class DbHelper extends SQLiteOpenHelper{ 
		/**
		 * Ties the file name and version to the helper; raising DATABASE_VERSION makes the next
		 * open run onUpgrade.
		 */
		public DbHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION); 
		} 
		
		@Override
		public void onCreate(SQLiteDatabase db){
			 // Runs only when the database file is first created.
			 db.execSQL("CREATE TABLE  " + DATABASE_TABLE + " (" + 
			KEY_ROWID 		+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
			KEY_PHONE		+" TEXT , " + 
			KEY_ZETDC 		+" TEXT , " + 
			KEY_SMARTDOVE 	+" TEXT , " + 
			KEY_POWERTEL_ACCOUNT		+" TEXT , " + 
			KEY_POWERTEL_MOBILE 		+" TEXT , " + 
			KEY_ZIMNAT_POLICY 	+" TEXT , " + 
			KEY_TRACKING_POLICY		+" TEXT , " + 
			KEY_TELONE_PHONE 		+" TEXT , " + 
			KEY_TELONE_ADSL 	+" TEXT , " +  
			KEY_CENT_CENT 	+" TEXT , " +  
			KEY_DSTV_REFERENCE 	+" TEXT "  +
			");"
			 ); 
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			// Any version change discards all stored client data and recreates the table empty.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db); 
		} 
	} 
}
