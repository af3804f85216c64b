/*
 * Stores failed upload bodies in a one-table SQLite database so they can be sent again later.
 * insertData adds each body as a row with an autoincrement id, and empties the table first once it
 * holds more than maxRows. queryAll returns rows keyed by id. mergeRecords folds up to a limit of
 * them into one JSON body and also returns the ids of exactly the rows it used, ready for
 * deleteByIds. getInstance shares one instance that holds a writable database.
 */
package com.tormerel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointDbHelper
    extends SQLiteOpenHelper
{
    public static Integer dbVersion = 1;
    public static String dbName = "edf_point_db";
    public static String tableName = "point";
    /**
     * The count must exceed 100 before an insert clears the table. So at most 101 rows exist, and
     * the insert after that leaves just 1.
     */
    public static long maxRows = 100L;
    public SQLiteDatabase db;

    public PointDbHelper(Context context)
    {
        super( context, dbName, null, dbVersion );
        // Opening the writable database here runs onCreate on first use, so the table exists
        // before any method touches db.
        db = getWritableDatabase();
    }

    public static volatile PointDbHelper instance = null;

    /**
     * Double-checked locking on the volatile field creates at most one instance. The first
     * caller's context is the one used.
     */
    public static PointDbHelper getInstance(Context context)
    {
        if( instance == null )
        {
            synchronized( PointDbHelper.class )
            {
                if( instance == null )
                {
                    instance = new PointDbHelper(
                        context );
                }
            }
        }

        return instance;
    }

    /**
     * Returns the first dataList element as a string, or an empty string when the record is null
     * or the list is missing or empty.
     */
    private String firstDataOf(JSONObject record)
        throws JSONException
    {
        if( null == record )
        {
            return "";
        }
        String body = "";
        JSONArray dataList = record.optJSONArray(
            "dataList" );
        if( null != dataList && dataList.length() > 0 )
        {
            body = dataList.getString( 0 );
        }
        return body;
    }

    /**
     * Changes raw's dataList in place. It throws JSONException when raw has no dataList or when
     * addData is not a JSON object, which includes the empty string that firstDataOf returns.
     */
    private String appendData(JSONObject raw, String addData)
        throws JSONException
    {
        JSONArray set = raw.getJSONArray( "dataList" );
        set.put( new JSONObject( addData ) );
        return raw.toString();
    }

    /**
     * Returns null for an empty table. Rows are visited in ascending id order. With rows 4, 7 and
     * 9 and toLimit 2, row 4 is the base, the first dataList element of row 7 is appended, and the
     * ids are ["4","7"]; row 9 stays. A toLimit of 1 or less yields only the base row.
     */
    public Map.Entry<ArrayList<String>, String> mergeRecords(int toLimit)
    {
        SparseArray<String> queryResult = queryAll();
        ArrayList<String> mergeIds = new ArrayList<String>();

        JSONObject mergeData = new JSONObject();

        String mergeResult = null;
        if( queryResult.size() == 0 )
        {
            return null;
        }
        try
        {
            // The oldest row is kept whole as the base. Only the first dataList element of each
            // later row is taken.
            mergeData = new JSONObject(
                queryResult.get(
                    queryResult.keyAt( 0 ) ) );
            mergeIds.add( "" + queryResult.keyAt(
                0 ) );
            for( int i = 1; i < queryResult.size()
                && i < toLimit; i++ )
            {
                int id = queryResult.keyAt( i );
                mergeIds.add( "" + id );
                String rawData = queryResult.get(
                    id );
                JSONObject rawJSONObject =
                    new JSONObject(
                    rawData );
                String nextData = firstDataOf(
                    rawJSONObject );
                appendData( mergeData,
                    nextData );
            }

        }
        catch( JSONException e )
        {
            // The loop stops at the first bad row, so rows after it are neither merged nor listed
            // and stay stored.
            e.printStackTrace();
            // The record that failed was not merged, so it is kept for a later upload.
            if( mergeIds.size() > 1 )
            {
                // The size test keeps the base id; the id removed is always that of the older row
                // that failed.
                mergeIds.remove( mergeIds.size() - 1 );
            }
        }
        // If the base row itself was not valid JSON, this returns an empty JSON object with an
        // empty id list.
        mergeResult = mergeData.toString();
        return new AbstractMap.SimpleEntry<ArrayList<
            String>, String>(
            mergeIds,
            mergeResult );

    }

    public void clearAll()
    {
        // Removes every row. With AUTOINCREMENT, SQLite still never reuses ids after a delete.
        String sql = "delete from " + tableName;
        db.execSQL( sql );
    }

    public void deleteByIds(List<String> ids)
    {
        for( String id : ids )
        {
            deleteById( id );
        }
    }

    /**
     * True only if a row with this id existed. The id is bound as a parameter rather than spliced
     * into SQL.
     */
    public boolean deleteById(String id)
    {
        String where = "id=?";
        String[] whereValue = { id };
        int result = db.delete( tableName, where,
            whereValue );
        return result > 0;
    }

    /**
     * Returns 0 if the query fails, so a failing count never triggers clearAll in insertData.
     */
    public long getCount()
    {
        long result = 0;
        String sql = "select count(*) from " +
            tableName;
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery( sql, null );
            cursor.moveToFirst();
            result = cursor.getLong( 0 );
        }
        catch( Exception e )
        {
            DebugLog.logDebug( "cursor  error" );
            e.printStackTrace();
        }
        finally
        {
            if( cursor != null )
            {
                cursor.close();
            }
        }
        return result;
    }

    public long insertData(String data)
    {
        // Null or empty bodies are refused with -1, the same value returned on an insert error.
        if( TextUtils.isEmpty( data ) )
        {
            return -1L;
        }

        if( getCount() > maxRows )
        {
            clearAll();
        }

        try
        {

            ContentValues cv = new ContentValues();
            cv.put( "data", data );
            long row = db.insert( tableName, null,
                cv );
            // db.insert returns -1 on failure, and ids start at 1, so a positive row means the
            // insert succeeded.
            if( row > 0 )
            {
                Log.d( logTag,
                    "PointDBHelper.insertData() - " +
                        data );
            }
            return row;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return -1L;
        }

    }

    public SparseArray<String> queryAll()
    {
        SparseArray<String> data
            = new SparseArray<String>();
        Cursor cursor = null;

        try
        {
            // SparseArray keeps its keys sorted ascending, so whatever order the query uses,
            // keyAt(0) is the smallest id.
            cursor = db.query( tableName, null,
                null, null, null, null, "id desc" );

            if( cursor.moveToFirst() )
            {
                while( !cursor.isAfterLast() )
                {
                    data.append( cursor.getInt(
                        cursor.getColumnIndex(
                            "id" ) ),
                        cursor.getString( cursor
                            .getColumnIndex(
                                "data" ) ) );

                    cursor.moveToNext();
                }

            }

        }
        catch( Exception e )
        {
            DebugLog.logDebug( "cursor  error" );
            e.printStackTrace();
        }
        finally
        {
            if( cursor != null )
            {
                cursor.close();
            }
        }
        return data;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Each row holds one request body as text under an autoincrement id.
        String sql = "create table " + tableName +
            " (id integer primary key autoincrement,data text)";
        db.execSQL( sql );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
        int oldVersion, int newVersion)
    {
    }

    public static String logTag = "PointDBHelper";
}
