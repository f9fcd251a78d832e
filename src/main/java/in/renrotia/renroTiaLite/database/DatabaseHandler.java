/*
 * Defines the app's local SQLite schema as table and column name constants and CREATE TABLE
 * strings, and creates all 22 tables when the database file is first made. Opening the file
 * through SQLiteOpenHelper triggers onCreate for a new file, or onUpgrade when the stored version
 * is lower than DATABASE_VERSION. The reset methods share the static sqLiteDatabase handle. Each
 * calls Connect() first so the handle is open, then drops its group of tables and recreates them
 * empty from the same CREATE strings that onCreate uses.
 */
package in.renrotia.renroTiaLite.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;

public class DatabaseHandler extends SQLiteOpenHelper {
	
	/**
	 * SQLiteOpenHelper stores this number in the file; raising it makes the next open on an
	 * existing install run onUpgrade(db, old, new) instead of onCreate.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Name of the database file inside the app's private storage; changing it makes every install
	 * start over with an empty database.
	 */
	private static final String DATABASE_NAME = "mewholite.db";
	/*
	 * SQLiteDatabase is shared globally. Connect()
	 * opens the database if it is null or closed,
	 * so there is no need to create it every time
	 * the database is used.
	 */
	
	public static SQLiteDatabase sqLiteDatabase;
	//Table Details
	static final String TABLE_USER				= "user";
	/**
	 * Table names are joined directly into the SQL strings below. Renaming one changes only the
	 * tables that onCreate makes for new files, because existing files keep their old names.
	 */
	static final String TABLE_PHOTOS 			= "photos";
	static final String TABLE_PERSONS 			= "persons";
	static final String TABLE_RELATIONS 		= "relations";
	static final String TABLE_FAMILY 			= "family";
	static final String TABLE_COMMUNITY 		= "community";
	static final String TABLE_RELIGION 			= "religion";
	static final String TABLE_LANGUAGE 			= "language";
	static final String TABLE_PROFESSION		= "profession";
	static final String TABLE_EDUCATIONS 		= "educations";
	/**
	 * The stored table name is the string exactly as written here; a table already in an installed
	 * database is found only by this spelling.
	 */
	static final String TABLE_NOTIFICATION		= "notifictions";
	static final String TABLE_TEMPLES 			= "temples";
	static final String TABLE_ASSOCIATIONS 		= "associations";
	static final String TABLE_LINKS		 		= "links";
	static final String TABLE_CONNECTEDRELATIONS= "connectedrelations";
	static final String TABLE_CONNECTEDPERSONS	= "connectedpersons";
	static final String TABLE_MESSAGES			= "messages";
	static final String TABLE_EVENTS			= "events";
	static final String TABLE_COUNTRY			= "country";
	static final String TABLE_STATE				= "state";
	static final String TABLE_DIST				= "dist";
	static final String TABLE_COURSE			= "Course";
	
	//Table COLUMNS for user
	public static final String KEY_ID 			= "Id";
	/**
	 * Column names are shared across tables: Id is the first column of every table, and Date, Data
	 * and PersonId appear in several of them.
	 */
	static final String KEY_TOKEN				= "Authtoken";
	static final String KEY_NAME				= "Name";
	static final String KEY_EMAIL				= "Email";
	static final String KEY_PHONE				= "Phone";
	static final String KEY_PASS				= "Pass";
	static final String KEY_HINT				= "Hint";
	/**
	 * Created as INTEGER, while most flags in other tables are TEXT. Readers must use the matching
	 * Cursor getter.
	 */
	static final String KEY_ISVERIFIED			= "IsVerified";
	
	
	//Table COLUMNS for photos
	static final String KEY_PHOTO 				= "Photo";
	static final String KEY_DATE 				= "Date";
	static final String KEY_PLACE 				= "Place";
	static final String KEY_NOTE 				= "Notes";
	static final String KEY_ADDEDON 			= "Addedon";
	
	//Table COLUMNS for Persons, Relations,
	public static final String KEY_DATA 		= "Data";
	
	//Table COLUMNS for Educations
	static final String KEY_PERSON_ID 			= "PersonId";
	
	//Table COLUMN for temples
	static final String KEY_FAMILY_ID 			= "FamilyId";
	
	//Table COLUMN for Family
	static final String KEY_TREEVISIBILE		= "treevisible";
	static final String KEY_AGELIMIT			= "agelimit";
	static final String KEY_PHOTOVISIBLE		= "photovisible";
	static final String KEY_MESSAGESETTINGS		= "messagesettings";
	static final String KEY_TEMPLE				= "Temple";
	static final String KEY_COMMUNITY			= "Community";
	static final String KEY_LOCATION			= "Location";
	static final String KEY_ASSOCIATION			= "Association";
	static final String KEY_RELIGION			= "Religion";
	static final String KEY_LANGUAGE			= "Language";
	static final String KEY_PROFESSION			= "Profession";
	
	//Table COLUMN for Courses
	static final String KEY_COURSE				= "Course";
	
	//Table COLUMN for Country, State and DIST
	static final String KEY_COUNTRY				= "Country";
	static final String KEY_STATE				= "State";
	static final String KEY_DIST				= "Dist";
	
	//Table COLUMN for Connected Relations & Connected Persons
	static final String KEY_ISBLOCKED			= "isblocked";
	static final String KEY_ISROOT 				= "isroot";
	
	//Table COLUMN for messages, notifications and persons
	static final String KEY_ROOT_ID				= "RootId";
	static final String KEY_TYPE 				= "Type";
	static final String KEY_FROM_ID				= "_From";
	static final String KEY_ISREADED			= "isreaded";
	static final String KEY_VISIBILE			= "visible";
	static final String KEY_FIRSTLINE			= "FirstLine";
	static final String KEY_SECONDLINE			= "SecondLine";
	
	//Table COLUMN for Events
	static final String KEY_TITLE				= "Title";
	static final String KEY_DESCRIPTION			= "Description";
	static final String KEY_NOTISTATE			= "Notistate";
	
	//Create Table Queries
	private static final String CREATE_USERS_TABLE				=
			"CREATE TABLE " + TABLE_USER + "(" 
							+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," 
					+ KEY_NAME	 	+	" TEXT,"
					+ KEY_EMAIL		+	" TEXT,"
					+ KEY_PHONE		+	" TEXT,"
					+ KEY_PASS 		+	" TEXT,"
					+ KEY_TOKEN		+	" TEXT,"
					+ KEY_HINT		+	" TEXT,"
					+ KEY_ISVERIFIED+	" INTEGER )";
					
	
	/**
	 * In SQLite, INTEGER PRIMARY KEY without AUTOINCREMENT aliases the rowid. An insert without an
	 * Id gets the current maximum plus one, so the ids of deleted last rows can be used again,
	 * unlike tables declared with AUTOINCREMENT.
	 */
	private static final String CREATE_PHOTOS_TABLE				= 
			"CREATE TABLE "	+ TABLE_PHOTOS 							+	"(" 
							+ KEY_ID			+	" INTEGER PRIMARY KEY,"
							+ KEY_PHOTO 		+	" TEXT,"
							+ KEY_DATE  		+	" TEXT,"
							+ KEY_PLACE			+	" TEXT, "
							+ KEY_NOTE			+	" TEXT, "
							+ KEY_ADDEDON 		+	" TEXT" + ")";
	
	
	
	/**
	 * Person details are kept as one text blob in Data, next to a visible flag stored as TEXT.
	 */
	private static final String CREATE_PERSONS_TABLE			= 
			"CREATE TABLE "	+ TABLE_PERSONS 						+ "(" 
							+ KEY_ID			+ " INTEGER PRIMARY KEY,"
							+ KEY_DATA 			+ " TEXT, "
							+ KEY_VISIBILE		+ " TEXT" + ")";
							

    /**
     * Each setting is its own TEXT column. A row is keyed by an auto-increment Id, and nothing
     * here limits the table to one row.
     */
    private static final String CREATE_FAMILY_TABLE           		= 
			"CREATE TABLE "	+ TABLE_FAMILY 							+ "(" 
							+ KEY_ID			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
							+ KEY_DATA 			+ " TEXT, "
							+ KEY_TREEVISIBILE	+ " TEXT, "
							+ KEY_AGELIMIT 		+ " TEXT, "
							+ KEY_PHOTOVISIBLE	+ " TEXT, "
							+ KEY_MESSAGESETTINGS + " TEXT, "
							+ KEY_TEMPLE		+ " TEXT, "
							+ KEY_COMMUNITY 	+ " TEXT, "
							+ KEY_LOCATION 		+ " TEXT, "
							+ KEY_ASSOCIATION	+ " TEXT, "
							+ KEY_RELIGION		+ " TEXT, "
							+ KEY_LANGUAGE		+ " TEXT, "
							+ KEY_PROFESSION	+ " TEXT"
													+ " )";
	 
	
	/**
	 * PersonId ties each education row to a person only by value. No foreign key is declared, so
	 * dropping or clearing persons leaves these rows unless they are cleared too.
	 */
	private static final String CREATE_EDUCATIONS_TABLE 		= 
			"CREATE TABLE "	+ TABLE_EDUCATIONS 						+ "(" 
							+ KEY_ID		 			+	" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
							+ KEY_PERSON_ID 			+ " INTEGER, "
							+ KEY_DATA 					+	" TEXT" + " )";
	
	/**
	 * Temples are grouped by FamilyId rather than PersonId, which is why onUpgradeFamilyInfo
	 * resets this table together with family.
	 */
	private static final String CREATE_TEMPLES_TABLE 		    =
			"CREATE TABLE " + TABLE_TEMPLES 						+ "("
							+ KEY_ID		 			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
							+ KEY_FAMILY_ID 			+ " INTEGER, "
							+ KEY_DATA 					+ " TEXT" + " )";
	
	private static final String CREATE_ASSOCIATIONS_TABLE 		=
			"CREATE TABLE " + TABLE_ASSOCIATIONS  					+ "("
							+ KEY_ID		 			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
							+ KEY_PERSON_ID				+ " INTEGER, "
							+ KEY_DATA 					+ " TEXT" + " )";
	
	private static final String CREATE_RELATIONS_TABLE			= 
			"CREATE TABLE "	+ TABLE_RELATIONS 						+ "(" 
							+ KEY_ID		 			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
							+ KEY_PERSON_ID 			+ " INTEGER, "
							+ KEY_DATA 					+ " TEXT" + " )";
	
	private static final String CREATE_LINKS_TABLE				=
			"CREATE TABLE " + TABLE_LINKS						+ "("
							+ KEY_ID					+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
							+ KEY_PERSON_ID				+ " INTEGER, "
							+ KEY_DATA					+ " TEXT" + " )";
	
	/**
	 * Lookup tables (community, religion, language, profession, course, country, state, dist)
	 * share one shape: a NOT NULL integer Id, a name column and a Date text.
	 */
	private static final String CREATE_COMMUNITY_TABLE 			= 
			"CREATE TABLE "	+ TABLE_COMMUNITY 						+	"(" 
							+ KEY_ID					+ " INTEGER PRIMARY KEY NOT NULL,"
							+ KEY_COMMUNITY 			+	" TEXT, "
							+ KEY_DATE  				+	" TEXT" + " )";
	
	private static final String CREATE_RELIGION_TABLE 			=
			"CREATE TABLE "	+ TABLE_RELIGION 						+ 	"("
							+ KEY_ID					+	" INTEGER PRIMARY KEY NOT NULL,"
							+ KEY_RELIGION 				+	" TEXT, "
							+ KEY_DATE  				+	" TEXT" + " )";
	
	private static final String CREATE_LANGUAGE_TABLE 			= 
			"CREATE TABLE "	+ TABLE_LANGUAGE 						+	"(" 
							+ KEY_ID					+ " INTEGER PRIMARY KEY NOT NULL,"
							+ KEY_LANGUAGE 				+	" TEXT, "
							+ KEY_DATE  				+	" TEXT" + " )";
	
	private static final String CREATE_PROFESSION_TABLE 		= 
			"CREATE TABLE "	+ TABLE_PROFESSION 						+	"(" 
							+ KEY_ID					+ " INTEGER PRIMARY KEY NOT NULL,"
							+ KEY_PROFESSION 			+	" TEXT, "
							+ KEY_DATE  				+	" TEXT" + " )";
	
	private static final String CREATE_CONNECTEDRELATIONS_TABLE	=
			"CREATE TABLE " + TABLE_CONNECTEDRELATIONS 				+ "("
							+ KEY_ID 					+	" INTEGER PRIMARY KEY,"
							+ KEY_DATA			 		+	" TEXT,"
							+ KEY_DATE 					+	" TEXT" + ")";
	
	/**
	 * isroot also appears here, so databases made by onCreate already have the column that
	 * onUpgrade adds.
	 */
	private static final String CREATE_CONNECTEDPERSONS_TABLE	=
			"CREATE TABLE " + TABLE_CONNECTEDPERSONS 				+ "("
							+ KEY_ID 					+	" INTEGER PRIMARY KEY,"
							+ KEY_DATA 					+	" TEXT,"
							+ KEY_ISBLOCKED			 	+ 	" TEXT,"
							+ KEY_ISROOT				+ " INTEGER)";
	
	
	/**
	 * _From is TEXT, while PersonId is INTEGER, so the two columns are compared and sorted under
	 * different type affinities.
	 */
	private static final String CREATE_MESSAGES_TABLE			=
			"CREATE TABLE " + TABLE_MESSAGES						+ "("
							+ KEY_ID 					+	" INTEGER PRIMARY KEY,"
							+ KEY_PERSON_ID				+ " INTEGER,"
							+ KEY_FROM_ID 				+	" TEXT, "
							+ KEY_DATA 					+	" TEXT, "
							+ KEY_TYPE 					+	" TEXT, "
							+ KEY_DATE 					+	" TEXT, "
							+ KEY_ISREADED 				+ 	" TEXT" + " )";
	
	/**
	 * PersonId and RootId are TEXT here, unlike the INTEGER PersonId in messages, so numbers
	 * written to them are stored as text.
	 */
	private static final String CREATE_NOTIFICATION_TABLE		= 
			"CREATE TABLE " + TABLE_NOTIFICATION					+ "(" 
					        + KEY_ID					+ " INTEGER PRIMARY KEY," 
					        + KEY_PERSON_ID				+ " TEXT," 
                            + KEY_ROOT_ID               + " TEXT," 
					        + KEY_FIRSTLINE				+ " TEXT, "
							+ KEY_SECONDLINE			+ " TEXT, "
							+ KEY_ISREADED				+ " TEXT, "
					        + KEY_DATE					+ " TEXT, " 
							+ KEY_TYPE					+ " TEXT" + " )";
	
	private static final String CREATE_EVENTS_TABLE			    = 
			"CREATE TABLE " + TABLE_EVENTS							+ "("
							+ KEY_ID					+ " INTEGER PRIMARY KEY,"
							+ KEY_DATE 					+ " TEXT,"
							+ KEY_PLACE	 				+ " TEXT, "
							+ KEY_TITLE 			    + " TEXT, "
							+ KEY_DESCRIPTION			+ " TEXT, "
							+ KEY_NOTISTATE				+ " TEXT" + " )";
	
	private static final String CREATE_COURSE_TABLE				= 
			"CREATE TABLE " + TABLE_COURSE 				 			+ "("
							+ KEY_ID					+	" INTEGER PRIMARY KEY NOT NULL,"
							+ KEY_COURSE 				+	" TEXT, "
							+ KEY_DATE  				+ 	" TEXT" + " )";
	
	private static final String CREATE_COUNTRE_TABLE			= 
			"CREATE TABLE " + TABLE_COUNTRY	 	 				+	"(" 
							+ KEY_ID					+ " INTEGER PRIMARY KEY NOT NULL,"
							+ KEY_COUNTRY 				+ 	" TEXT, "
							+ KEY_DATE 					+	" TEXT" + " )";
	
	/**
	 * Country holds the Id of a row in the country table, and dist's State holds a state Id,
	 * forming a country, state, district chain without declared constraints.
	 */
	private static final String CREATE_STATE_TABLE				= 
			"CREATE TABLE " + TABLE_STATE 			 				+ "(" 
							+ KEY_ID					+	" INTEGER PRIMARY KEY NOT NULL,"
							+ KEY_COUNTRY 				+	" INTEGER ,"
							+ KEY_STATE 				+	"  TEXT, " 
							+ KEY_DATE 					+	" TEXT" + " )";
	
	private static final String CREATE_DIST_TABLE				= 
			"CREATE TABLE " + TABLE_DIST 	 				 		+ "("
							+ KEY_ID					+	" INTEGER PRIMARY KEY NOT NULL,"
							+ KEY_STATE 				+ 	" INTEGER ,"
							+ KEY_DIST 					+	" TEXT, "
							+ KEY_DATE					+ 	" TEXT" + " )";
	
	/*Drop Table Query*/
    private static final String dropifexists                    = "DROP TABLE IF EXISTS ";
    
    /*Display Limit*/
    public static final int displayCount                        = 45;
    
    /*Limit Count*/
    public static final int limitcount                          = 15;

	/**
	 * Passing the application context keeps the helper from holding a reference to a shorter-lived
	 * context such as an Activity.
	 */
	public DatabaseHandler(Context context) {
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet, inside the open call that created it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Statements run in order. If one throws, the rest are skipped and the exception is
		// swallowed, so the open still succeeds with only the earlier tables present.
		try
		{
			db.execSQL(CREATE_USERS_TABLE);
			db.execSQL(CREATE_PHOTOS_TABLE);
			db.execSQL(CREATE_PERSONS_TABLE);
			db.execSQL(CREATE_FAMILY_TABLE);
			db.execSQL(CREATE_EDUCATIONS_TABLE);
			db.execSQL(CREATE_TEMPLES_TABLE);
			db.execSQL(CREATE_ASSOCIATIONS_TABLE);
			db.execSQL(CREATE_RELATIONS_TABLE);
			db.execSQL(CREATE_LINKS_TABLE);
			db.execSQL(CREATE_COMMUNITY_TABLE);
			db.execSQL(CREATE_RELIGION_TABLE);
			db.execSQL(CREATE_LANGUAGE_TABLE);
			db.execSQL(CREATE_PROFESSION_TABLE);
			db.execSQL(CREATE_CONNECTEDRELATIONS_TABLE);
			db.execSQL(CREATE_CONNECTEDPERSONS_TABLE);
			db.execSQL(CREATE_MESSAGES_TABLE);
			db.execSQL(CREATE_NOTIFICATION_TABLE);
			db.execSQL(CREATE_EVENTS_TABLE);
			db.execSQL(CREATE_COURSE_TABLE);
			db.execSQL(CREATE_COUNTRE_TABLE);
			db.execSQL(CREATE_STATE_TABLE);
			db.execSQL(CREATE_DIST_TABLE);
		}
		catch(Exception e)
		{
			e.getStackTrace();
		}		
	}

	/**
	 * Called when DATABASE_VERSION exceeds the stored version. The steps run regardless of
	 * oldVersion.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each ADD COLUMN assumes its column is absent. SQLite rejects a duplicate column, and
        // that exception is not caught here, so it propagates out of the open.
        String alterUserTableForHint = "ALTER TABLE " + TABLE_USER + " ADD COLUMN " + KEY_HINT + " TEXT";
        String alterUserTableForIsVerified = "ALTER TABLE " + TABLE_USER + " ADD COLUMN " + KEY_ISVERIFIED + " INTEGER";
        String alterConnectedPersonsTable = "ALTER TABLE " + TABLE_CONNECTEDPERSONS + " ADD COLUMN " + KEY_ISROOT + " INTEGER";

        db.execSQL(alterUserTableForHint);
        db.execSQL(alterUserTableForIsVerified);
        db.execSQL(alterConnectedPersonsTable);
        // Must run after the isroot column is added, because it writes to that column.
        updateConnectedPersonsTable(db);
	}

    /* Fills the isroot column from the first entry of each person's JSON data */
    private void updateConnectedPersonsTable(SQLiteDatabase db){
        // Reads every row and relies on Id at index 0 and Data at index 1, the order set by
        // CREATE_CONNECTEDPERSONS_TABLE.
        String selectQuery = "SELECT * FROM " + TABLE_CONNECTEDPERSONS;
        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null){
            // For an empty table moveToFirst returns false, and the count check inside the do
            // block breaks before any column is read.
            c.moveToFirst();
            do {
                if (c.getCount() == 0)
                    break;
                try {
                    String data = c.getString(1);
                    // Data must be a JSON array whose first element is numeric. For example, row
                    // Id 5 with Data "[12,...]" leads to SET isroot = 12 WHERE Id = 5.
                    JSONArray jsonArray = new JSONArray(data);
                    if (jsonArray.getString(0) != null)
                        updatePersonIsRoot(c.getInt(0), jsonArray.getInt(0), db);
                }catch (Exception e){
                    // A row with unparsable or empty Data is skipped; the loop continues with the
                    // next row, and that row keeps whatever isroot it had.
                    e.printStackTrace();
                }
            } while (c.moveToNext());
            // Reached only when the cursor is non-null, after the loop has passed every row.
            c.close();
        }
    }

    private void updatePersonIsRoot(int id, int isRootId, SQLiteDatabase db){
        // Both values are ints, so joining them into the SQL text needs no quoting.
        String query = "UPDATE " + TABLE_CONNECTEDPERSONS + " SET " + KEY_ISROOT + " = " + isRootId + " WHERE " + KEY_ID + " = " + id;
        db.execSQL(query);
    }

	/**
	 * Opens the shared static handle lazily, and reopens it if another caller closed it. Every
	 * handler instance therefore uses the same connection. getReadableDatabase normally returns a
	 * writable database, which the drop and create calls below need.
	 */
	void Connect() {
		if(sqLiteDatabase == null){
			sqLiteDatabase = this.getReadableDatabase();
		} else if(!sqLiteDatabase.isOpen()){
			sqLiteDatabase = this.getReadableDatabase();
		}
	}

	/**
	 * The body is empty, so the shared handle stays open between calls and Connect() reuses it.
	 */
	void Close() {
	}
	
	/* Drops and recreates the user data tables */
	void onUpgrade() {
			// Connect() comes first because sqLiteDatabase is null until some handler has opened
			// it.
			Connect();
			// Drop older table if existed
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
			// Only user data tables are dropped. The lookup tables (community, religion, language,
			// profession, course, country, state, dist) keep their rows.
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PHOTOS);
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PERSONS);
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_FAMILY);
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_EDUCATIONS);
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMPLES);
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_ASSOCIATIONS);
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_RELATIONS);
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_LINKS);
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CONNECTEDRELATIONS);
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CONNECTEDPERSONS);
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
			
			// Create tables again
			sqLiteDatabase.execSQL(CREATE_USERS_TABLE);
			// No transaction wraps the drops and creates. If a statement fails partway, the tables
			// after it stay dropped until this method runs again.
			sqLiteDatabase.execSQL(CREATE_PHOTOS_TABLE);
			sqLiteDatabase.execSQL(CREATE_PERSONS_TABLE);
			sqLiteDatabase.execSQL(CREATE_FAMILY_TABLE);
			sqLiteDatabase.execSQL(CREATE_EDUCATIONS_TABLE);
			sqLiteDatabase.execSQL(CREATE_TEMPLES_TABLE);
			sqLiteDatabase.execSQL(CREATE_ASSOCIATIONS_TABLE);
			sqLiteDatabase.execSQL(CREATE_RELATIONS_TABLE);
			sqLiteDatabase.execSQL(CREATE_LINKS_TABLE);
			sqLiteDatabase.execSQL(CREATE_CONNECTEDRELATIONS_TABLE);
			sqLiteDatabase.execSQL(CREATE_CONNECTEDPERSONS_TABLE);
			sqLiteDatabase.execSQL(CREATE_MESSAGES_TABLE);
			sqLiteDatabase.execSQL(CREATE_NOTIFICATION_TABLE);
			sqLiteDatabase.execSQL(CREATE_EVENTS_TABLE);
    }
	
	/**
	 * Empties the photos table by dropping it and creating it again with the same schema.
	 */
	public void onUpgradePhotos(){
		Connect();
		sqLiteDatabase.execSQL(dropifexists + TABLE_PHOTOS);
		sqLiteDatabase.execSQL(CREATE_PHOTOS_TABLE);
	}
	
	/**
	 * Every drop runs before any create, so the person table and all the tables keyed by PersonId
	 * or FamilyId are cleared together. No orphan rows are left in the dependent tables.
	 */
	public void onUpgradePersons(){
		Connect();
		sqLiteDatabase.execSQL(dropifexists + TABLE_PERSONS);
		sqLiteDatabase.execSQL(dropifexists + TABLE_RELATIONS);
		sqLiteDatabase.execSQL(dropifexists + TABLE_FAMILY);
		sqLiteDatabase.execSQL(dropifexists + TABLE_EDUCATIONS);
		sqLiteDatabase.execSQL(dropifexists + TABLE_TEMPLES);
		sqLiteDatabase.execSQL(dropifexists + TABLE_ASSOCIATIONS);
		
		sqLiteDatabase.execSQL(CREATE_PERSONS_TABLE);
		sqLiteDatabase.execSQL(CREATE_RELATIONS_TABLE);
		sqLiteDatabase.execSQL(CREATE_FAMILY_TABLE);
		sqLiteDatabase.execSQL(CREATE_EDUCATIONS_TABLE);
		sqLiteDatabase.execSQL(CREATE_TEMPLES_TABLE);
		sqLiteDatabase.execSQL(CREATE_ASSOCIATIONS_TABLE);
	}
	
	/**
	 * Resets only family and temples, leaving persons and the other person-linked tables
	 * untouched.
	 */
	public void onUpgradeFamilyInfo(){	
		Connect();
		sqLiteDatabase.execSQL(dropifexists + TABLE_FAMILY);
		sqLiteDatabase.execSQL(dropifexists + TABLE_TEMPLES);
		sqLiteDatabase.execSQL(CREATE_FAMILY_TABLE);
		sqLiteDatabase.execSQL(CREATE_TEMPLES_TABLE);
	}
	
	/**
	 * Clears both connected tables together. The recreated connectedpersons includes isroot, so no
	 * migration step is needed afterwards.
	 */
	public void onUpgradeConnectedRelations(){
		Connect();
		sqLiteDatabase.execSQL(dropifexists + TABLE_CONNECTEDRELATIONS);
		sqLiteDatabase.execSQL(dropifexists + TABLE_CONNECTEDPERSONS);
		sqLiteDatabase.execSQL(CREATE_CONNECTEDRELATIONS_TABLE);
		sqLiteDatabase.execSQL(CREATE_CONNECTEDPERSONS_TABLE);
	}
}
