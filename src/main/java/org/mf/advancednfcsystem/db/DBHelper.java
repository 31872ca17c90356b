package org.mf.advancednfcsystem.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.mf.advancednfcsystem.bean.PropertyBean;

/**
 * Stores properties as name/value text pairs in one table keyed by property_name, so each name has
 * at most one row.
 */
public class DBHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "AdvancedNFCSystem";
    /**
     * Any version change drops the table in onUpgrade, which discards every stored property.
     */
    static final int DATABASE_VERSION = 33;
	
    public DBHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String sql = "CREATE TABLE advanced_car_system_property (property_name TEXT PRIMARY KEY , property_value TEXT)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS advanced_car_system_property");
 
        // Create tables again
        onCreate(db);
    }
    
    /**
     * Add a new advanced car system property or modify an existing one
     * @param propertyName
     * @param propertyValue
     */
    public void AddOrModifyProperty(String propertyName, String propertyValue) {
    	PropertyBean property = getProperty(propertyName);
    	if (property == null) {
    		insertProperty(propertyName, propertyValue);
    	} else {
    		UpdateProperty(propertyName, propertyValue);
    	}    	
    }
    
    public void insertProperty(String propertyName, String propertyValue) {
    	SQLiteDatabase db = this.getWritableDatabase();
         ContentValues cv = new ContentValues();
         cv.put("property_name", propertyName);
         cv.put("property_value", propertyValue);

         // Inserting an existing name violates the primary key; SQLiteDatabase.insert returns -1
         // instead of throwing, so callers wanting replace semantics should use
         // AddOrModifyProperty.
         db.insert("advanced_car_system_property", "property_name", cv);
         db.close(); 
    }
    
    /**
     * Counts rows by loading the full result set into a cursor.
     */
    public int getPropertiesCount() {
		SQLiteDatabase db = this.getWritableDatabase(); 
        Cursor cur = db.rawQuery("Select * from advanced_car_system_property", null);
        int result = cur.getCount();
        cur.close();
        db.close();    	
        return result;
    }
    
    /**
     * Get all advanced car system properties
     * @return
     */
    public List<PropertyBean> getAllProperties() {
    	List<PropertyBean> results = new ArrayList<PropertyBean>();
    	SQLiteDatabase db = this.getReadableDatabase();
    	Cursor c = null;
    	String selectQuery = "SELECT property_name, property_value FROM advanced_car_system_property";

    	try {
			c = db.rawQuery(selectQuery, null);
			// looping through all rows and adding to list
			while (c.moveToNext()) {
				PropertyBean property = new PropertyBean(c.getString(c.getColumnIndex("property_name")), c.getString(c.getColumnIndex("property_value")));
				results.add(property);					
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		// The database is closed only when a cursor was obtained; if rawQuery throws, db stays
    		// open.
    		if (c != null) {
    			c.close();
    			db.close();
    		}
    	}
    	
    	return results;
    }
	
    /**
     * Get a single advanced car system property
     * @param propertyName
     * @return
     */
    public PropertyBean getProperty(String propertyName) {
    	PropertyBean result = null;
    	SQLiteDatabase db = this.getReadableDatabase();
    	Cursor c = null;

    	try {
    		String[] params = {propertyName};
    		c = db.rawQuery("SELECT property_name, property_value FROM advanced_car_system_property WHERE property_name=?", params);
    		if (c.moveToNext()) {
    			result = new PropertyBean(c.getString(c.getColumnIndex("property_name")), c.getString(c.getColumnIndex("property_value")));		
    		}    			
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		if (c != null) {
    			c.close();
    			db.close();
    		}
    	}
    	
    	return result;
    }
	
    /**
     * Update a advanced car system property
     * @param propertyName
     * @param newPropertyValue
     * @return the number of updated rows
     */
    public int UpdateProperty(String propertyName, String newPropertyValue) {
    	SQLiteDatabase db = this.getWritableDatabase(); 
        ContentValues cv = new ContentValues();
        cv.put("property_value",newPropertyValue);

        // Which row to update, given the property name
        int result = db.update("advanced_car_system_property", cv, "property_name=?", new String[]{propertyName});
        db.close();
        return result;
    }
    
    /**
     * Delete an advanced car system property
     * @param propertyName
     */
    public int DeleteProperty(String propertyName) {
    	SQLiteDatabase db = this.getWritableDatabase(); 
        // Which row to delete, given the property name
        int result = db.delete("advanced_car_system_property", "property_name=?", new String[]{propertyName});
        db.close();
        return result;
    }    
}
