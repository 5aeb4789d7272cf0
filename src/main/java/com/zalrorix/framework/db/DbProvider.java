/*
 * Keeps objects of one class in a local SQLite table, where each row holds an autoincrement id and
 * the object's Java serialization. Every read goes through rows(), which deserializes the whole
 * table in id order. The finders and delete then filter those rows in memory with matches(), which
 * compares the non-static, non-transient fields by reflection. db() opens the helper lazily and
 * creates the table on each call, so no schema step is needed before first use.
 */
package com.zalrorix.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved objects of one class (favourites): a table per class in the app's SQLite database,
 * each row one whole object in serialized form, so every field, public or behind a getter, comes
 * back. Matching compares the objects' fields. close() may be called any number of times; the
 * next use opens the database again.
 */
public class DbProvider<T> {
	private static final String DB_NAME = "dbprovider.db";
	private final Context context;
	private final Class<T> type;
	private final String table;
	private SQLiteOpenHelper helper;

	public DbProvider(Context context, Class<T> type) {
		this.context = context;
		this.type = type;
		// Every non-word character of the class name becomes an underscore, e.g. org.demo.Item$Row
		// gives t_org_demo_Item_Row, so the name can be used unquoted in SQL.
		this.table = "t_" + type.getName().replaceAll("\\W", "_");
	}

	public void store(T object) {
		ContentValues values = new ContentValues();
		// toBytes throws IllegalArgumentException when the object graph can't be serialized,
		// before anything reaches the database.
		values.put("data", toBytes(object));
		db().insert(table, null, values);
	}

	public List<T> findAll() {
		List<T> all = new ArrayList<T>();
		for (Object[] row : rows()) {
			// The list keeps insertion order, because rows() sorts by id.
			all.add(type.cast(row[1]));
		}
		return all;
	}

	/** The stored objects that agree with the example in every field the example has set. */
	public List<T> findAllByExample(T example) {
		List<T> found = new ArrayList<T>();
		for (Object[] row : rows()) {
			// With all false, fields the example leaves null are skipped, e.g. an example with
			// only id differing from null matches every stored object with that id.
			if (matches(example, row[1], false)) {
				found.add(type.cast(row[1]));
			}
		}
		return found;
	}

	/** Removes the stored objects equal in content to the given one. */
	public void delete(T object) {
		for (Object[] row : rows()) {
			// With all true, nulls must line up too, so only field-for-field copies match, and
			// every stored duplicate of the object is removed.
			if (matches(object, row[1], true)) {
				// The rows were read into a list beforehand, so deleting by id inside the loop
				// does not disturb the iteration.
				db().delete(table, "id = ?", new String[] { String.valueOf(row[0]) });
			}
		}
	}

	public void close() {
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}

	private SQLiteDatabase db() {
		if (helper == null) {
			// Version 1 with empty callbacks: the schema comes from the CREATE TABLE IF NOT EXISTS
			// below, since one database file holds a table for each stored class.
			helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
				public void onCreate(SQLiteDatabase db) {
				}

				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// This runs on every access so this provider's table exists, whichever class first created
		// the file.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB NOT NULL)");
		return db;
	}

	/** {id, object} per row. */
	private List<Object[]> rows() {
		List<Object[]> rows = new ArrayList<Object[]>();
		Cursor c = db().query(table, new String[] { "id", "data" }, null, null, null, null, "id");
		try {
			while (c.moveToNext()) {
				rows.add(new Object[] { c.getLong(0), new ObjectInputStream(new ByteArrayInputStream(c.getBlob(1))).readObject() });
			}
		} catch (Exception e) {
			// A blob that no longer deserializes fails the whole read rather than being skipped.
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return rows;
	}

	/** Field by field; with all, a null must match a null, else the example's nulls match anything. */
	private boolean matches(Object example, Object stored, boolean all) {
		try {
			// The walk starts at the provider's type and climbs through its superclasses, stopping
			// before Object, so inherited fields are compared too.
			for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
				for (Field f : k.getDeclaredFields()) {
					if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) {
						continue;
					}
					f.setAccessible(true);
					Object a = f.get(example);
					Object b = f.get(stored);
					// A null in the example passes unless all is set and the stored value is
					// non-null; otherwise equals decides, e.g. an example "" against a stored null
					// fails.
					if (a == null ? all && b != null : !a.equals(b)) {
						return false;
					}
				}
			}
			return true;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] toBytes(Object o) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			// Closing flushes the object stream into the byte array before toByteArray reads it.
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot store " + o, e);
		}
	}
}
