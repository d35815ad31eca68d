/*
 * Defines the app's SQLite schema: a cached news table, a favourites table with the same columns,
 * a videocast table and a weather table. The column-name constants are public so that DBOPS and
 * other callers build queries and ContentValues from the same strings used in the create
 * statements. SQLiteOpenHelper calls onCreate when the database file is first made. It calls
 * onUpgrade when DATABASE_VERSION is higher than the stored version, and onUpgrade drops and
 * rebuilds all four tables. clearAllTables empties every table but keeps the schema.
 */
package ng.gov.von.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ng.gov.von.util.VONLog;

public class DBHelper extends SQLiteOpenHelper
{
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on devices that already have the
	 * file, and onUpgrade discards every cached row.
	 */
	private final static int DATABASE_VERSION = 10;
	private final static String DATABASE_NAME = "VONApp.db";
	
	//NEWS_TABLE Fields
	public static final String NEWS_TABLE = "NEWS_TABLE";
	
	/**
	 * Used as the primary-key column name by the news, favourites and weather create statements.
	 */
	public static final String ID = "_id";
	public static final String NEWS_ID = "NewsID";
	public static final String NEWS_TITLE = "NewsTitle";
	public static final String FEATURED_IMAGE_WP = "FeaturedImageWP";
	public static final String FEATURED_IMAGE_LOCAL = "FeaturedImageLocal";
	public static final String DATE_PUBLISHED = "DatePublished";
	public static final String NEWS_URL = "NewsURL";
	public static final String NEWS_SUMMARY = "NewsSummary";
	public static final String NEWS_CONTENT = "NewsContent";
	public static final String NEWS_VIEWS = "NewsViews";
	public static final String NEWS_CATEGORY = "NewsCategory";
	public static final String NEWS_FAVOURITE = "NewsFavourite";
	
	//Favourite's Table Fields
		public static final String NEWS_TABLE_FAVOURITES = "NEWS_TABLE_FAVOURITES";
	
	//VIDEOCAST_TABLE Fields
		public static final String VIDEOCAST_TABLE = "VIDEOCAST_TABLE";
	
		/**
		 * The videocast table uses its own key name, so cursors over it must be read with V_ID
		 * rather than ID.
		 */
		public static final String V_ID = "_vid";
		/**
		 * Package-private, unlike the other constants, so only code in this package can refer to
		 * it.
		 */
		static final String VIDEOCAST_ID = "VideoCastID";
		public static final String VIDEOCAST_TITLE = "VideoCastTitle";
		public static final String VIDEOCAST_IMAGE_WP = "VideoCastImageWP";
		public static final String VIDEOCAST_IMAGE_LOCAL = "FeaturedImageLocal";
		public static final String VIDEOCAST_CREATED_AT = "VideoCastCratedAt";
		public static final String VIDEOCAST_DURATION = "VideoCastDuration";
		public static final String VIDEOCAST_URL = "VideoCastURL";
		public static final String VIDEOCAST_VIEWS = "VideoCastViews";
		
	// Weather table
		public static final String WEATHER_TABLE = "WEATHER_TABLE";
	
		/**
		 * Holds the same text as ID, which the weather create statement uses, so values put under
		 * this key fill the table's primary-key column.
		 */
		public static final String WEATHER_ID = "_id";
		public static final String TEMPERATURE = "Temperature";
		public static final String SUMMARY = "Summary";
		
	/**
	 * NewsID has no unique constraint, so one article can occupy several rows. DatePublished is
	 * stored as text and sorted later through SQLite's datetime().
	 */
	private static final String NEWS_TABLE_CREATE = "create table " + NEWS_TABLE + "("
												+ ID + " integer primary key autoincrement,"
												+ NEWS_ID + " integer,"
												+ NEWS_TITLE + " varchar, "
												+ FEATURED_IMAGE_WP + " varchar,"
												+ FEATURED_IMAGE_LOCAL + " varchar,"
												+ DATE_PUBLISHED + " varchar,"
												+ NEWS_URL + " varchar,"
												+ NEWS_SUMMARY + " varchar,"
												+ NEWS_CONTENT + " text,"
												+ NEWS_VIEWS + " integer,"
												+ NEWS_FAVOURITE + " integer,"
												+ NEWS_CATEGORY + " integer"
												+ ")";
	
	/**
	 * Same column set as the news table, so a NewsItem can be written to either table with the
	 * same ContentValues keys.
	 */
	private static final String NEWS_TABLE_FAVOURITES_CREATE = "create table " + NEWS_TABLE_FAVOURITES + "("
			+ ID + " integer primary key autoincrement,"
			+ NEWS_ID + " integer,"
			+ NEWS_TITLE + " varchar, "
			+ FEATURED_IMAGE_WP + " varchar,"
			+ FEATURED_IMAGE_LOCAL + " varchar,"
			+ DATE_PUBLISHED + " varchar,"
			+ NEWS_URL + " varchar,"
			+ NEWS_SUMMARY + " varchar,"
			+ NEWS_CONTENT + " text,"
			+ NEWS_VIEWS + " integer,"
			+ NEWS_FAVOURITE + " integer,"
			+ NEWS_CATEGORY + " integer"
			+ ")";
	
	/**
	 * This table has no local-image column, so the videocast local-image constant is not part of
	 * it.
	 */
	private static final String VIDEOCAST_TABLE_CREATE = "create table " + VIDEOCAST_TABLE + "("
			+ V_ID + " integer primary key autoincrement,"
			+ VIDEOCAST_ID + " integer,"
			+ VIDEOCAST_TITLE + " varchar, "
			+ VIDEOCAST_IMAGE_WP + " varchar,"
			+ VIDEOCAST_DURATION + " varchar,"
			+ VIDEOCAST_CREATED_AT + " varchar,"
			+ VIDEOCAST_VIEWS + " integer,"
			+ VIDEOCAST_URL + " varchar"
			+ ")";
	
	/**
	 * Temperature is declared double, which SQLite gives REAL affinity, so it reads back through
	 * Cursor.getDouble.
	 */
	private static final String WEATHER_TABLE_CREATE = "create table " + WEATHER_TABLE + "("
			+ ID + " integer primary key autoincrement,"
			+ TEMPERATURE + " double,"
			+ SUMMARY + " varchar"
			+ ")";
	
	public DBHelper(Context context) 
	{
		// A null cursor factory makes SQLite use its default cursor class.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase writableDatabase) 
	{
		// Called only when the database file does not exist yet, or from onUpgrade after the
		// drops. No table references another, so the order of these statements is free.
		writableDatabase.execSQL(NEWS_TABLE_CREATE);
		writableDatabase.execSQL(NEWS_TABLE_FAVOURITES_CREATE);
		writableDatabase.execSQL(VIDEOCAST_TABLE_CREATE);
		writableDatabase.execSQL(WEATHER_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) 
	{
		// An SQLException is logged only, and any statements after the failing one in this block
		// are skipped.
		try
		{
			//Drop existing tables
			database.execSQL("DROP TABLE IF EXISTS " + NEWS_TABLE);
			database.execSQL("DROP TABLE IF EXISTS " + NEWS_TABLE_FAVOURITES);
			database.execSQL("DROP TABLE IF EXISTS " + VIDEOCAST_TABLE);
			database.execSQL("DROP TABLE IF EXISTS " + WEATHER_TABLE);
			
			//Create new tables
			onCreate(database);
		}
		catch(SQLException e)
		{
			VONLog.error("Unable to drop tables and create new ones");
		}
	}
	
	/**
	 * Clears all tables of their contents
	 */
	public void clearAllTables()
	{
		// Deletes rows but keeps the tables. Because the keys are AUTOINCREMENT, SQLite keeps
		// their sequence counters, so new _id values continue past the old ones.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(NEWS_TABLE, null, null);
		db.delete(NEWS_TABLE_FAVOURITES, null, null);
		db.delete(VIDEOCAST_TABLE, null, null);
		db.delete(WEATHER_TABLE, null, null);
		// The helper reopens the database on the next getWritableDatabase call, so later DBOPS
		// calls still work after this close.
		db.close();
	}
}
