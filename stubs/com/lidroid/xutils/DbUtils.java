/*
 * Every public call except execNonQuery first creates the entity's table once per instance from
 * its reflected fields, then maps fields to columns and back by Java type, booleans as 0 or 1 and
 * other types as text.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for xUtils' DbUtils: stores annotated model objects in a real SQLite database.
 * The table is @Table's name (else the class name); each non-static, non-transient field is a
 * column named by @Column (else the field name); the field named "id" or "_id" is the primary key.
 */
public class DbUtils {

	/** Where the database file lives, its name and its version. */
	public static class DaoConfig {
		private final Context context;
		private String dbDir;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;

		public DaoConfig(Context context) {
			this.context = context;
		}

		public void setDbDir(String dbDir) {
			this.dbDir = dbDir;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}
	}

	private final SQLiteDatabase db;
	private final Set<String> createdTables = new HashSet<String>();

	private DbUtils(DaoConfig config) {
		if (config.dbDir != null) {
			File dir = new File(config.dbDir);
			dir.mkdirs();
			db = SQLiteDatabase.openOrCreateDatabase(new File(dir, config.dbName), null);
		} else {
			db = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
		}
		// A changed version is only recorded here and the tables are kept; xUtils' DbUtils with no
		// upgrade listener drops all tables when an existing database's version changes.
		if (db.getVersion() != config.dbVersion) {
			db.setVersion(config.dbVersion);
		}
	}

	/**
	 * Each call opens a new instance and database handle here; xUtils keeps one DbUtils per
	 * database name and hands it back again.
	 */
	public static DbUtils create(DaoConfig config) {
		return new DbUtils(config);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		ensureTable(type);
		List<T> result = new ArrayList<T>();
		Cursor c = null;
		try {
			// Only the selector's order-by is applied here; xUtils runs the selector's whole SQL,
			// including its where, limit and offset.
			c = db.query(tableName(type), null, null, null, null, null, selector.getOrderBy());
			List<Field> fields = columnFields(type);
			while (c.moveToNext()) {
				@SuppressWarnings("unchecked")
				T entity = (T) type.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(columnName(f));
					if (i >= 0 && !c.isNull(i)) {
						readField(entity, f, c, i);
					}
				}
				result.add(entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/** Inserts every object; a row whose primary key already exists makes the whole batch fail. */
	public void saveAll(List<?> entities) throws DbException {
		try {
			db.beginTransaction();
			try {
				for (Object entity : entities) {
					ensureTable(entity.getClass());
					db.insertOrThrow(tableName(entity.getClass()), null, values(entity));
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Inserts the object, replacing the row with the same primary key if there is one. */
	public void saveOrUpdate(Object entity) throws DbException {
		ensureTable(entity.getClass());
		try {
			db.insertWithOnConflict(tableName(entity.getClass()), null, values(entity),
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteById(Class<?> type, Object id) throws DbException {
		ensureTable(type);
		try {
			db.delete(tableName(type), columnName(idField(type)) + "=?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> type) throws DbException {
		ensureTable(type);
		try {
			db.delete(tableName(type), null, null);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void execNonQuery(String sql) throws DbException {
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private synchronized void ensureTable(Class<?> type) throws DbException {
		String table = tableName(type);
		if (createdTables.contains(table)) {
			return;
		}
		Field id = idField(type);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		boolean first = true;
		for (Field f : columnFields(type)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(columnName(f)).append(' ').append(sqlType(f.getType()));
			if (f.equals(id)) {
				sql.append(" PRIMARY KEY");
			}
		}
		sql.append(')');
		execNonQuery(sql.toString());
		createdTables.add(table);
	}

	private static String tableName(Class<?> type) {
		Table t = type.getAnnotation(Table.class);
		return t != null ? t.name() : type.getName().replace('.', '_');
	}

	private static List<Field> columnFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			int mod = f.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
				continue;
			}
			f.setAccessible(true);
			fields.add(f);
		}
		return fields;
	}

	private static String columnName(Field f) {
		Column c = f.getAnnotation(Column.class);
		return c != null ? c.column() : f.getName();
	}

	private static Field idField(Class<?> type) throws DbException {
		for (Field f : columnFields(type)) {
			String name = columnName(f);
			if ("id".equals(name) || "_id".equals(name)) {
				return f;
			}
		}
		throw new DbException(type.getName() + " has no id field");
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private static ContentValues values(Object entity) throws IllegalAccessException {
		ContentValues v = new ContentValues();
		for (Field f : columnFields(entity.getClass())) {
			String name = columnName(f);
			Object value = f.get(entity);
			if (value == null) {
				v.putNull(name);
			} else if (value instanceof Boolean) {
				v.put(name, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Integer || value instanceof Long) {
				v.put(name, ((Number) value).longValue());
			} else if (value instanceof Double || value instanceof Float) {
				v.put(name, ((Number) value).doubleValue());
			} else {
				v.put(name, value.toString());
			}
		}
		return v;
	}

	private static void readField(Object entity, Field f, Cursor c, int i) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == int.class || t == Integer.class) {
			f.set(entity, c.getInt(i));
		} else if (t == long.class || t == Long.class) {
			f.set(entity, c.getLong(i));
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(entity, c.getInt(i) != 0);
		} else if (t == double.class || t == Double.class) {
			f.set(entity, c.getDouble(i));
		} else if (t == float.class || t == Float.class) {
			f.set(entity, c.getFloat(i));
		} else {
			f.set(entity, c.getString(i));
		}
	}
}
