package com.evvalio.appinbox.sessions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvalio.appinbox.sessions.events.SessionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps serialized SessionEvents as BLOB rows in a table named "tf_" plus the name, and mirrors up
 * to MAX_IN_MEMORY_ITEMS of them in memory; counts and lookups see only that in-memory list.
 */
public class SqliteObjectPersistor<T extends SessionEvent> extends SQLiteOpenHelper {

    /**
     * Maximum number of items read from the database into memory at once.
     */
    public static final int MAX_IN_MEMORY_ITEMS = 50;

    private final List<T> mItems;

    private static final String TAG = SqliteObjectPersistor.class.getSimpleName();

    /**
     * Name of this persistor
     */
    private final String mName;

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // create table if not exists
            db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s  " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "data BLOB NOT NULL);", mName));
        } catch (SQLiteException e) {
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The helper is opened at schema version 1, so this only runs if that version is ever
        // raised.
        throw new UnsupportedOperationException("No upgrade script as there is only 1 version of this db");
    }

    /**
     * Opens the persistor database and loads the stored items into memory.
     *
     * @param context the context used to open the database
     * @param name    name of this persistor, prefixed with "tf_" for the database and table
     */
    public SqliteObjectPersistor(Context context, final String name) throws IOException {
        super(context, "tf_" + name, null, 1);

        // The table name matches the database name, and both come from the constructor argument.
        this.mName = "tf_"+name;

        // Read all items from the data-persistence
        mItems = readItems();
    }

    /**
     * This method reads the initial data from DB into memory.
     * Rows that cannot be deserialized are deleted from the database.
     */
    private synchronized List<T> readItems() throws IOException {
        // The query has a row limit of MAX_IN_MEMORY_ITEMS, so at most 50 rows are loaded no
        // matter how many are stored.
        Cursor cursor = queryItems();
        List<T> items = new ArrayList<T>(MAX_IN_MEMORY_ITEMS);

        if (cursor != null) {
            StringBuilder persistentIdsToRemove = new StringBuilder();
            if (cursor.getCount() > 0) {
                int persistentIdColumnInd = cursor.getColumnIndex("id");
                int dataColumnInd = cursor.getColumnIndex("data");

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    int persistentId = cursor.getInt(persistentIdColumnInd);
                    byte[] data = cursor.getBlob(dataColumnInd);
                    T item = addItem(persistentId, data);

                    // Errors in reading an item is not a harmful error as subsequent code handles
                    // ignoring the persistentIds which could not be read. Note: null indicates
                    // that there was an error in reading the item
                    if (item != null) {
                        items.add(item);
                    } else {
                        if (persistentIdsToRemove.length() != 0)
                            persistentIdsToRemove.append(',');
                        // Ids of rows that failed to deserialize are gathered as "4,7,9" and
                        // deleted in one statement after the cursor is closed.
                        persistentIdsToRemove.append(persistentId);
                    }
                }
            }
            cursor.close();

            if (persistentIdsToRemove.length() != 0)
                removeObjects(persistentIdsToRemove.toString());
        }
        return items;
    }

    private T addItem(int persistentId, byte[] data) throws IOException {
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(data));
            // Any failure, including a bad cast or a null blob, is caught below and gives null, so
            // an unreadable row gets deleted instead of stopping the load.
            T obj = (T) objectInputStream.readObject();
            // The row id is written onto the object so it can be deleted by id later.
            obj.setPersistentId(persistentId);
            objectInputStream.close();
            return obj;
        } catch (ClassNotFoundException e) {
            // These are rather unrelated to data-persistence so lets not
            // give those to the outside world
        } catch (Throwable e) {
        }
        // In case there was an any error in reading the item, return null
        // to safely ignore this item and continue
        return null;    // no object could be read
    }

    private Cursor queryItems() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(mName, null, null, null, null, null,
                    null, String.valueOf(MAX_IN_MEMORY_ITEMS));

        } catch (SQLException ignored) {
            // Nothing to read
        }
        return cursor;
    }

    /**
     * Serializes the object, stores it in the database and adds it to the in-memory list.
     *
     * @param object: the object to persist
     * @return 1 if the object was stored, else 0
     */
    public synchronized int writeObject(T object) {
        try {
            // Create object output stream
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

            // Write object bytes to stream
            objectOutputStream.writeObject(object);
            objectOutputStream.close();

            byte[] data = byteArrayOutputStream.toByteArray();

            // Update the sqlite database
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("data", data);
            // insert returns -1 on failure; in that case the object is kept out of the in-memory
            // list and 0 is returned.
            long persistentId = db.insert(mName, null, contentValues);
            if (persistentId != -1) {
                object.setPersistentId(persistentId);
                mItems.add(object);
                return 1;
            }
        } catch (IOException e) {} // Cannot serialize this object into a stream.
        catch (Exception e) {}
        return 0;
    }

    /**
     * Not implemented; stores nothing.
     *
     * @param objects: the objects to persist
     * @return always 0
     */
    public synchronized int writeObjects(T[] objects) {
        // The objects are neither stored nor added to the in-memory list.
        return 0;
    }

    /**
     * @param object: The object to remove from the in-memory pool (if it exists)
     * @return: the number of rows deleted from the database, 0 if the object was not removed
     */
    public synchronized int removeObject(T object) {
        if (mItems.remove(object)) {
            // An id of -1 marks an object that was never stored, so there is no row to delete.
            if (object.getPersistentId() != -1) {
                return removeObjects(new String[]{String.valueOf(object.getPersistentId())});
            }
        }
        return 0;
    }

    /**
     * This method removes the specified set of objects from the database
     * and updates the in-memory object-list.
     *
     * @param objects: the objects to remove
     * @return the number of deleted rows, or -1 if none of the objects was persisted
     */
    public synchronized int removeObjects(T[] objects) {
        // Process all objects, read their persistent ids and delete objects
        // only with valid persisted ids i.e. ignore requests to delete non-persisted
        // objects
        String persistentIds = getIdsString(objects);
        // If no object has a stored id, nothing changes and -1 is returned.
        if (persistentIds.length() != 0) {
            int deleted = removeObjects(persistentIds);
            mItems.removeAll(Arrays.asList(objects));
            // Read the items from db again as there might be more stored than the in-memory list holds
            readItemSafely();
            return deleted;
        }

        return -1;
    }

    /**
     * Returns a comma separated list of ids given a list object
     *
     * @param objects : List of objects each of which have {@link SessionEvent#getPersistentId()}
     * @param <T>
     * @return: comma separated list of ids. i.e. 1,2,3,4
     */
    private static <T extends SessionEvent> String getIdsString(T[] objects) {
        StringBuilder persistentIds = new StringBuilder();
        for (T sessionEvent : objects) {
            long persistentId = sessionEvent.getPersistentId();
            // Objects with id -1 are skipped, so the result can be empty even when the array is
            // not.
            if (persistentId != -1) {
                // Build the allPersistedIds list
                if (persistentIds.length() != 0)
                    persistentIds.append(',');
                persistentIds.append(String.valueOf(persistentId));
            }
        }
        return persistentIds.toString();
    }

    private void readItemSafely() {
        try {
            List<T> items = readItems();
            mItems.clear();
            mItems.addAll(items);
        } catch (IOException e) {
            // If read fails, we continue with the in-memory list
        }
    }

    /**
     * Removes a list of persisted ids from the sqlite database in one transaction.
     *
     * @param persistedIds
     * @return the number of deleted rows
     */
    private int removeObjects(String[] persistedIds) {
        SQLiteDatabase db = getWritableDatabase();
        int deleted = 0;
        try {
            // If any delete throws, the transaction ends without being marked successful and the
            // delete count returned may cover rows that were not removed.
            db.beginTransaction();
            for (String deleteId : persistedIds)
                deleted += db.delete(mName, "id=?", new String[]{deleteId});
            db.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            db.endTransaction();
        }
        return deleted;
    }

    /**
     * Removes the given set of persisted ids from the database
     *
     * @param persistedIds: A comma-separated list of ids to delete. For eg: 1,2,3
     * @return the number of effective rows deleted
     */
    @SuppressWarnings("UnusedReturnValue")
    private int removeObjects(String persistedIds) {
        int deleted = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // The ids are joined straight into the WHERE clause, so the string must hold only
            // comma-separated numbers as built by getIdsString or readItems.
            deleted = db.delete(mName, "id IN (" + persistedIds + ')', null);
        } catch (Exception ignored) {
        }
        return deleted;
    }

    /**
     * @return the number of in-memory objects
     */
    public synchronized int getObjectCount() {
        return mItems.size();
    }

    /**
     * @param index: 0 based index of object to retrieve from the in-memory objects list
     * @return the object at the specified index
     */
    public synchronized T getObject(int index) {
        return mItems.get(index);
    }

    public synchronized void clear() {
        // The in-memory list is emptied even if the database delete fails.
        mItems.clear();
        try {
            // Remove from the database
            getWritableDatabase().delete(mName, null, null);
        } catch (Exception ignored) {  }
    }

    public synchronized void destroy () {
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            // Drops the table itself; later inserts and queries fail, and their callers catch
            // those failures.
            writableDatabase.execSQL("DROP TABLE IF EXISTS " + mName);
        } catch (SQLException ignored) {
        }
        mItems.clear();

    }
}
