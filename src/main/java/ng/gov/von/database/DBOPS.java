/*
 * Converts NewsItem, VideocastItem and Weather objects to and from rows in the tables DBHelper
 * defines. Each method asks the helper for a writable database and keeps it in the shared db
 * field. A write then fills ContentValues from the model's getters, and a read walks a Cursor and
 * fills new model objects through their setters. News rows live in two tables of identical shape,
 * the cached feed and the favourites, and the same column-to-field mapping is repeated for both.
 * Exceptions are caught and logged, not thrown, so callers get empty lists, blank objects or null.
 * The inserts only add rows, so replacing cached content needs the matching clear method to run
 * first.
 */
package ng.gov.von.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ng.gov.von.model.NewsItem;
import ng.gov.von.model.VideocastItem;
import ng.gov.von.model.Weather;
import ng.gov.von.util.VONLog;

public class DBOPS 
{
	/**
	 * One helper per DBOPS instance; each DBOPS therefore opens its own connection to the same
	 * database file.
	 */
	private DBHelper dbHelper;
	/**
	 * Reassigned at the start of every method and never closed here. It holds whatever handle the
	 * helper last returned, and the helper hands back the same open instance until it is closed.
	 */
	private SQLiteDatabase db;
	
	/**
	 * Constructor
	 * @param context
	 */
	public DBOPS(Context context)
	{
		// Opening is deferred: the file is created or upgraded only on the first
		// getWritableDatabase call.
		dbHelper = new DBHelper(context);
	}
	
	//Insertion, updating and deletion methods
		
		/**
		 * Inserts news items into local database
		 * 
		 * @param newsItems
		 */
		public void insertNews(ArrayList<NewsItem> newsItems)
		{
			// The first call on this helper may run DBHelper.onCreate or onUpgrade before
			// returning.
			db = dbHelper.getWritableDatabase();
			// One ContentValues is reused for every item. Each key is put again on every pass, so
			// no value from the previous item carries over.
			ContentValues values = new ContentValues();

			try
			{	
				// An empty list inserts nothing. A null list throws NullPointerException, which
				// the catch logs.
				for(NewsItem n : newsItems)
				{
					values.put(DBHelper.NEWS_ID, n.getNewsID());
					values.put(DBHelper.NEWS_TITLE, n.getTitle());
					values.put(DBHelper.FEATURED_IMAGE_WP, n.getFeaturedImageWP());
					values.put(DBHelper.FEATURED_IMAGE_LOCAL, n.getFeaturedImageLocal());
					values.put(DBHelper.NEWS_URL, n.getNewsURL());
					values.put(DBHelper.NEWS_SUMMARY, n.getNewsSummary());
					values.put(DBHelper.NEWS_CONTENT, n.getContent());
					values.put(DBHelper.NEWS_VIEWS, n.getViews());
					values.put(DBHelper.DATE_PUBLISHED, n.getDate());
					values.put(DBHelper.NEWS_CATEGORY, n.getCategory());
					values.put(DBHelper.NEWS_FAVOURITE, n.getFavourite());
					
					// No transaction wraps the loop, so each row commits alone and a failure
					// part-way keeps the rows already written. SQLiteDatabase.insert reports a
					// rejected row by returning -1, not by throwing. NewsID is not unique, so
					// items already stored gain second copies.
					db.insert(DBHelper.NEWS_TABLE, null, values);
				}
			}
			catch(Exception e)
			{
				VONLog.error("Unable to insert news");
			}
			VONLog.debug("News items inserted into SQLite successfully.");
		}
		
		/**
		 * Inserts news favourite into local database
		 * 
		 * @param newsItem
		 */
		public void insertFavouriteNews(NewsItem newsItem)
		{
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();

			try
			{	
					// Writes the same eleven columns as insertNews. Calling this twice for one
					// article stores two favourite rows.
					values.put(DBHelper.NEWS_ID, newsItem.getNewsID());
					values.put(DBHelper.NEWS_TITLE, newsItem.getTitle());
					values.put(DBHelper.FEATURED_IMAGE_WP, newsItem.getFeaturedImageWP());
					values.put(DBHelper.FEATURED_IMAGE_LOCAL, newsItem.getFeaturedImageLocal());
					values.put(DBHelper.NEWS_URL, newsItem.getNewsURL());
					values.put(DBHelper.NEWS_SUMMARY, newsItem.getNewsSummary());
					values.put(DBHelper.NEWS_CONTENT, newsItem.getContent());
					values.put(DBHelper.NEWS_VIEWS, newsItem.getViews());
					values.put(DBHelper.DATE_PUBLISHED, newsItem.getDate());
					values.put(DBHelper.NEWS_CATEGORY, newsItem.getCategory());
					values.put(DBHelper.NEWS_FAVOURITE, newsItem.getFavourite());
					
					// The favourite row is a snapshot; updates to the same article in NEWS_TABLE
					// do not reach it.
					db.insert(DBHelper.NEWS_TABLE_FAVOURITES, null, values);
			}
			catch(Exception e)
			{
				VONLog.error("Unable to insert favourites");
			}
			VONLog.debug("News favourite item inserted into SQLite successfully.");
		}
		
		
		/**
		 * Deletes news favourite from local database
		 * 
		 * @param newsItem
		 */
		public void deleteFavouriteNews(NewsItem newsItem)
		{
			db = dbHelper.getWritableDatabase();

			try
			{	
				// Removes every favourite row carrying this NewsID, so duplicates go in one call.
				// If getNewsID() returns null, toString() throws and the catch logs it.
				db.delete(DBHelper.NEWS_TABLE_FAVOURITES, DBHelper.NEWS_ID +"=?", 
						new String[]{newsItem.getNewsID().toString()});
				
				VONLog.debug("News favourite item deleted successfully.");
			}
			catch(Exception e)
			{
				VONLog.error("Unable to delete news favourites");
			}
		}
		
		/**
		 * Updates existing news item
		 * 
		 * @param newsItem
		 */
		public void updateNewsItem(NewsItem newsItem)
		{
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();

			try
			{	
					// NewsID is written back with its own value, so the key column keeps its
					// value.
					values.put(DBHelper.NEWS_ID, newsItem.getNewsID());
					values.put(DBHelper.NEWS_TITLE, newsItem.getTitle());
					values.put(DBHelper.FEATURED_IMAGE_WP, newsItem.getFeaturedImageWP());
					values.put(DBHelper.FEATURED_IMAGE_LOCAL, newsItem.getFeaturedImageLocal());
					values.put(DBHelper.NEWS_URL, newsItem.getNewsURL());
					values.put(DBHelper.NEWS_SUMMARY, newsItem.getNewsSummary());
					values.put(DBHelper.NEWS_CONTENT, newsItem.getContent());
					values.put(DBHelper.NEWS_VIEWS, newsItem.getViews());
					values.put(DBHelper.DATE_PUBLISHED, newsItem.getDate());
					values.put(DBHelper.NEWS_CATEGORY, newsItem.getCategory());
					values.put(DBHelper.NEWS_FAVOURITE, newsItem.getFavourite());
					
					// The WHERE clause matches NewsID only, not category, so every cached copy of
					// the article gets these values, category included. For example, article 42
					// cached under categories 1 and 3 and updated with category 3 ends up as two
					// rows, both in category 3.
					db.update(DBHelper.NEWS_TABLE, values, DBHelper.NEWS_ID + "=?", 
							new String[]{newsItem.getNewsID().toString()});
					VONLog.debug("News item updated SQLite successfully.");
			}
			catch(Exception e)
			{
				VONLog.error("Unable to update news");
			}
		}
		
		/**
		 * Writes only NewsID and the favourite flag, so every other stored column of the matching
		 * rows keeps its value. Like updateNewsItem, it touches all rows with this NewsID and
		 * leaves the favourites table alone.
		 */
		public void updateNewsItemFavouriteStatus(NewsItem n)
		{
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();

			try
			{	
					values.put(DBHelper.NEWS_ID, n.getNewsID());
					values.put(DBHelper.NEWS_FAVOURITE, n.getFavourite());
					
					db.update(DBHelper.NEWS_TABLE, values, DBHelper.NEWS_ID + "=?", 
							new String[]{n.getNewsID().toString()});
					VONLog.debug("News item updated SQLite successfully.");
			}
			catch(Exception e)
			{
				VONLog.error("Unable to update news");
			}
		}
		
		/**
		 * Insert videocast items into database
		 * 
		 * @param videocastItems
		 */
		public void insertVideocast(ArrayList<VideocastItem> videocastItems)
		{
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			
			try
			{
				// The reused ContentValues gets all seven videocast keys each pass, so values
				// never leak between items.
				for(VideocastItem v : videocastItems)
				{
					values.put(DBHelper.VIDEOCAST_ID, v.getVideocastID());
					values.put(DBHelper.VIDEOCAST_TITLE, v.getVideocastTitle());
					values.put(DBHelper.VIDEOCAST_IMAGE_WP, v.getVideocastImageWP());
					values.put(DBHelper.VIDEOCAST_URL, v.getVideocastURL());
					values.put(DBHelper.VIDEOCAST_DURATION, v.getVideocastDuration());
					values.put(DBHelper.VIDEOCAST_CREATED_AT, v.getVideocastCreatedAt());
					values.put(DBHelper.VIDEOCAST_VIEWS, v.getVideocastViews());
					
					db.insert(DBHelper.VIDEOCAST_TABLE, null, values);
				}
				// Inside the try, so this is logged only when every item was passed to insert.
				VONLog.debug("Videocast items inserted into SQLite successfully.");
			}
			catch(Exception e)
			{
				VONLog.error("Unable to insert videocast");
			}
		}
	
	//Get/Query methods
		
		public ArrayList<VideocastItem> getVideocast()
		{
			db = dbHelper.getWritableDatabase();
			// Newest-first by numeric VideoCastID; stored IDs 7, 12 and 9 come back as 12, 9, 7.
			String query = "SELECT * FROM " + DBHelper.VIDEOCAST_TABLE + " ORDER BY " + DBHelper.VIDEOCAST_ID + " DESC";
			
			Cursor cursor = db.rawQuery(query, null);
			
			ArrayList<VideocastItem> videocastItems = new ArrayList<VideocastItem>();
		
			if(cursor != null)
			{
				try
				{
					// On an empty cursor this leaves the position after the last row, so the loop
					// body never runs and an empty list is returned.
					cursor.moveToFirst();
					
					while(!cursor.isAfterLast())
					{
						VideocastItem videocastItem = new VideocastItem();
						
						// Column indexes are looked up by name on each row. If a getter throws,
						// the items added so far are still returned.
						videocastItem.setId(cursor.getInt(cursor.getColumnIndex(DBHelper.V_ID)));
						videocastItem.setVideocastID(cursor.getInt(cursor.getColumnIndex(DBHelper.VIDEOCAST_ID)));
						videocastItem.setVideocastTitle(cursor.getString(cursor.getColumnIndex(DBHelper.VIDEOCAST_TITLE)));
						videocastItem.setVideocastImageWP(cursor.getString(cursor.getColumnIndex(DBHelper.VIDEOCAST_IMAGE_WP)));
						videocastItem.setVideocastURL(cursor.getString(cursor.getColumnIndex(DBHelper.VIDEOCAST_URL)));
						videocastItem.setVideocastDuration(cursor.getString(cursor.getColumnIndex(DBHelper.VIDEOCAST_DURATION)));
						videocastItem.setVideocastCreatedAt(cursor.getString(cursor.getColumnIndex(DBHelper.VIDEOCAST_CREATED_AT)));
						videocastItem.setVideocastViews(cursor.getInt(cursor.getColumnIndex(DBHelper.VIDEOCAST_VIEWS)));
						
						videocastItems.add(videocastItem);
						
						cursor.moveToNext();
					}
					
					cursor.close();
				}
				catch(Exception e)
				{
					VONLog.error("Unable to get Videocast news");
				}
			}
			
			return videocastItems;
		}
		
		/**
		 * Returns all news items from local database
		 * 
		 */
		public ArrayList<NewsItem> getOfflineNews()
		{
			db = dbHelper.getWritableDatabase();
			// datetime() parses the stored text. Text in a format SQLite's date functions do not
			// recognise becomes NULL, and since NULL sorts lowest those rows come last in this
			// descending order.
			String query = "SELECT * FROM " + DBHelper.NEWS_TABLE + " ORDER BY datetime(" 
					+ DBHelper.DATE_PUBLISHED + ") DESC";
			
			Cursor cursor = db.rawQuery(query, null);
			
			ArrayList<NewsItem> allNewsItems = new ArrayList<NewsItem>();
		
			if(cursor != null)
			{
				try
				{
					cursor.moveToFirst();
					
					while(!cursor.isAfterLast())
					{
						NewsItem news = new NewsItem();
						
						// The row's own _id and the article's NewsID are kept in separate fields;
						// only NewsID is used as a key by the update and delete methods.
						news.setId(cursor.getInt(cursor.getColumnIndex(DBHelper.ID)));
						news.setNewsID(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_ID)));
						news.setTitle(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_TITLE)));
						news.setFeaturedImageWP(cursor.getString(cursor.getColumnIndex(DBHelper.FEATURED_IMAGE_WP)));
						news.setFeaturedImageLocal(cursor.getString(cursor.getColumnIndex(DBHelper.FEATURED_IMAGE_LOCAL)));
						news.setDate(cursor.getString(cursor.getColumnIndex(DBHelper.DATE_PUBLISHED)));
						news.setNewsURL(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_URL)));
						news.setNewsSummary(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_SUMMARY)));
						news.setContent(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_CONTENT)));
						news.setViews(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_VIEWS)));
						news.setCategory(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_CATEGORY)));
						news.setFavourite(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_FAVOURITE)));
						
						allNewsItems.add(news);
						
						cursor.moveToNext();
					}
					
					cursor.close();
				}
				catch(Exception e)
				{
					VONLog.error("Unable to get offline news");
				}
			}
			
			return allNewsItems;
		}
		
		/**
		 * Gets all news items that have a particular category index
		 * 
		 * @param category
		 * @return
		 */
		public ArrayList<NewsItem> getOfflineNewsFor(int category)
		{
			db = dbHelper.getWritableDatabase();
			// The category is an int concatenated into the SQL, so only digits and a minus sign
			// can reach the query text. A category with no stored rows yields an empty list.
			String query = "SELECT * FROM " + DBHelper.NEWS_TABLE 
							+ " WHERE " + DBHelper.NEWS_CATEGORY + "=" + category
							+ " ORDER BY datetime(" + DBHelper.DATE_PUBLISHED + ") DESC";
			
			Cursor cursor = db.rawQuery(query, null);
			
			ArrayList<NewsItem> allNewsItems = new ArrayList<NewsItem>();
		
			if(cursor != null)
			{
				try
				{
					cursor.moveToFirst();
					
					while(!cursor.isAfterLast())
					{
						NewsItem news = new NewsItem();
						
						news.setId(cursor.getInt(cursor.getColumnIndex(DBHelper.ID)));
						news.setNewsID(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_ID)));
						news.setTitle(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_TITLE)));
						news.setFeaturedImageWP(cursor.getString(cursor.getColumnIndex(DBHelper.FEATURED_IMAGE_WP)));
						news.setFeaturedImageLocal(cursor.getString(cursor.getColumnIndex(DBHelper.FEATURED_IMAGE_LOCAL)));
						news.setDate(cursor.getString(cursor.getColumnIndex(DBHelper.DATE_PUBLISHED)));
						news.setNewsURL(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_URL)));
						news.setNewsSummary(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_SUMMARY)));
						news.setContent(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_CONTENT)));
						news.setViews(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_VIEWS)));
						news.setCategory(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_CATEGORY)));
						news.setFavourite(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_FAVOURITE)));
						
						allNewsItems.add(news);
						
						cursor.moveToNext();
					}
					
					cursor.close();
				}
				catch(Exception e)
				{
					VONLog.error("Unable to get Offline news for ID");
				}
			}
			
			return allNewsItems;
		}
		
		/**
		 * Returns the news item with the specific ID
		 * 
		 * @param id
		 * @return
		 */
		public NewsItem getOfflineNewsWithID(String id, int category)
		{
			db = dbHelper.getWritableDatabase();
			// NewsID is bound as a parameter while the category is concatenated; a row must match
			// both.
			String query = "SELECT * FROM " + DBHelper.NEWS_TABLE 
							+ " WHERE " + DBHelper.NEWS_ID + "=?"
							+ " AND "+ DBHelper.NEWS_CATEGORY + "=" + category;
			
			// String.valueOf returns a String argument unchanged, and a null id becomes the text
			// "null", which matches no stored NewsID.
			Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
			
			NewsItem news = new NewsItem();
		
			if(cursor != null)
			{
				try
				{
					// When several rows share this NewsID and category, only the first one the
					// cursor returns is read.
					if(cursor.moveToFirst())
					{
						news.setId(cursor.getInt(cursor.getColumnIndex(DBHelper.ID)));
						news.setNewsID(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_ID)));
						news.setTitle(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_TITLE)));
						news.setFeaturedImageWP(cursor.getString(cursor.getColumnIndex(DBHelper.FEATURED_IMAGE_WP)));
						news.setFeaturedImageLocal(cursor.getString(cursor.getColumnIndex(DBHelper.FEATURED_IMAGE_LOCAL)));
						news.setDate(cursor.getString(cursor.getColumnIndex(DBHelper.DATE_PUBLISHED)));
						news.setNewsURL(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_URL)));
						news.setNewsSummary(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_SUMMARY)));
						news.setContent(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_CONTENT)));
						news.setViews(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_VIEWS)));
						news.setCategory(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_CATEGORY)));
						news.setFavourite(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_FAVOURITE)));
						
						// The finally block still runs on this return, so the cursor is closed
						// before the caller gets the item.
						return news;
					}
				}
				catch(Exception e)
				{
					VONLog.error("Unable to get offline news with ID");
				}
				finally
				{
					cursor.close();
				}
			}
			else 
			{
				return null;
			}
			// Reached when no row matched or an exception was logged; callers must handle null.
			return null;
		}
		
		/**
		 * Returns all local favourites
		 * 
		 * @return
		 */
		
		public ArrayList<NewsItem> getFavouriteOfflineNews()
		{
			db = dbHelper.getWritableDatabase();
			String query = "SELECT * FROM " + DBHelper.NEWS_TABLE_FAVOURITES 
							+ " ORDER BY datetime(" + DBHelper.DATE_PUBLISHED + ") DESC";
			
			Cursor cursor = db.rawQuery(query, null);
			
			ArrayList<NewsItem> allNewsItems = new ArrayList<NewsItem>();
		
			if(cursor != null)
			{
				try
				{
					// Guards the loop, so an empty favourites table yields an empty list.
					if(cursor.moveToFirst())
					{
						while(!cursor.isAfterLast())
						{
							NewsItem news = new NewsItem();
							
							news.setId(cursor.getInt(cursor.getColumnIndex(DBHelper.ID)));
							news.setNewsID(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_ID)));
							news.setTitle(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_TITLE)));
							news.setFeaturedImageWP(cursor.getString(cursor.getColumnIndex(DBHelper.FEATURED_IMAGE_WP)));
							news.setFeaturedImageLocal(cursor.getString(cursor.getColumnIndex(DBHelper.FEATURED_IMAGE_LOCAL)));
							news.setDate(cursor.getString(cursor.getColumnIndex(DBHelper.DATE_PUBLISHED)));
							news.setNewsURL(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_URL)));
							news.setNewsSummary(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_SUMMARY)));
							news.setContent(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_CONTENT)));
							news.setViews(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_VIEWS)));
							news.setCategory(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_CATEGORY)));
							news.setFavourite(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_FAVOURITE)));
							
							allNewsItems.add(news);
							
							cursor.moveToNext();
						}
					}
				}
				catch(Exception e)
				{
					VONLog.error("Unable to get favourite offline news");
				}
				finally
				{
					cursor.close();
				}
			}
			
			return allNewsItems;
		}
		
		
		/**
		 * Reads a single favourite by NewsID. With the date ordering, the newest-dated copy is
		 * chosen when one article was favourited more than once.
		 */
		public NewsItem getFavouriteOfflineNewsFor(String newsID)
		{
			db = dbHelper.getWritableDatabase();
			String query = "SELECT * FROM " + DBHelper.NEWS_TABLE_FAVOURITES 
							+ " WHERE " + DBHelper.NEWS_ID + "=?"
							+ " ORDER BY datetime(" + DBHelper.DATE_PUBLISHED + ") DESC";
			
			Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(newsID)});
			
			NewsItem news = new NewsItem();
		
			if(cursor != null)
			{
				try
				{
					// The result of moveToFirst is not checked. With no matching row the first
					// getInt throws, the catch logs it, and the caller receives the blank NewsItem
					// created above rather than null, unlike getOfflineNewsWithID.
					cursor.moveToFirst();
						news.setId(cursor.getInt(cursor.getColumnIndex(DBHelper.ID)));
						news.setNewsID(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_ID)));
						news.setTitle(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_TITLE)));
						news.setFeaturedImageWP(cursor.getString(cursor.getColumnIndex(DBHelper.FEATURED_IMAGE_WP)));
						news.setFeaturedImageLocal(cursor.getString(cursor.getColumnIndex(DBHelper.FEATURED_IMAGE_LOCAL)));
						news.setDate(cursor.getString(cursor.getColumnIndex(DBHelper.DATE_PUBLISHED)));
						news.setNewsURL(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_URL)));
						news.setNewsSummary(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_SUMMARY)));
						news.setContent(cursor.getString(cursor.getColumnIndex(DBHelper.NEWS_CONTENT)));
						news.setViews(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_VIEWS)));
						news.setCategory(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_CATEGORY)));
						news.setFavourite(cursor.getInt(cursor.getColumnIndex(DBHelper.NEWS_FAVOURITE)));
				}
				catch(Exception e)
				{
					VONLog.error("Unable to get favourite offline news");
				}
				finally
				{
					cursor.close();
				}
			}
			
			return news;
		}
		
		/**
		 * Returns the weather
		 * 
		 * @return
		 */
		public Weather getWeather()
		{
			db = dbHelper.getWritableDatabase();
			// No WHERE or ORDER BY is used; only the first row the cursor returns is read.
			String query = "SELECT * FROM " + DBHelper.WEATHER_TABLE;
			
			Cursor cursor = db.rawQuery(query, null);
			
			Weather weather = new Weather();
		
			if(cursor != null)
			{
				try
				{
					// On an empty table the reads below throw, the catch logs it, and a Weather
					// with unset fields is returned.
					cursor.moveToFirst();
					
					weather.setTemperature(cursor.getDouble(cursor.getColumnIndex(DBHelper.TEMPERATURE)));
					weather.setSummary(cursor.getString(cursor.getColumnIndex(DBHelper.SUMMARY)));
				}
				catch(Exception e)
				{
					VONLog.error("Unable to get weather");
				}
				finally
				{
					cursor.close();
				}
			}
			
			return weather;
		}
		
		/**
		 * Inserts weather into database
		 * 
		 * @param w 	The weather item to insert
		 */
		public void insertWeather(Weather w)
		{
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			
			try
			{
				// The model's id is written into the primary key. If a row with that id already
				// exists, insert returns -1 without throwing, so clearWeather has to run first to
				// replace the stored weather.
				values.put(DBHelper.WEATHER_ID, w.getId());
				values.put(DBHelper.TEMPERATURE, w.getTemperature());
				values.put(DBHelper.SUMMARY, w.getSummary());
				
				db.insert(DBHelper.WEATHER_TABLE, null, values);
				VONLog.debug("Weather item inserted into SQLite successfully.");
			}
			catch(Exception e)
			{
				VONLog.error("Unable to insert weather");
			}
		}
		
		//Delete methods
		
			/**
			 * Removes an existing weather entry
			 * 
			 */
			public void clearWeather()
			{
				db = dbHelper.getWritableDatabase();
					
				try
				{
					// A null where clause deletes every row in the table.
					db.delete(DBHelper.WEATHER_TABLE, null, null);
				}
				catch(Exception e)
				{
					VONLog.error("Unable to clear weather");
				}
			}
			
			/**
			 * Removes all offline news
			 * 
			 */
			public void clearOfflineNews()
			{
				db = dbHelper.getWritableDatabase();
					
				try
				{
					// Removes cached news of every category; favourites are kept.
					db.delete(DBHelper.NEWS_TABLE, null, null);
				}
				catch(Exception e)
				{
					VONLog.error("Unable to clear offline news");
				}
			}
		
			/**
			 * Removes all offline news for a particular category ID
			 * 
			 * @param categoryID
			 */
			public void clearOfflineNewsFor(int categoryID)
			{
				db = dbHelper.getWritableDatabase();
					
				try
				{
					// categoryID is concatenated as an int; 3, for example, gives the clause
					// NewsCategory=3. Rows in the favourites table are not affected.
					db.delete(DBHelper.NEWS_TABLE, DBHelper.NEWS_CATEGORY + "=" + categoryID, null);
				}
				catch(Exception e)
				{
					VONLog.error("Unable to clear offline news for news category index");
				}
			}
			
			/**
			 * Removes all offline videocast
			 * 
			 */
			public void clearOfflineVideocast()
			{
				db = dbHelper.getWritableDatabase();
					
				try
				{
					// Empties the whole videocast table; insertVideocast then adds fresh rows.
					db.delete(DBHelper.VIDEOCAST_TABLE, null, null);
				}
				catch(Exception e)
				{
					VONLog.error("Unable to clear offline videocast");
				}
			}
}
