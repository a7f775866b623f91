/*
 * Implements AppDatabase's abstract members. It opens the "lightchange-db" file through an open
 * helper whose callback is an AppDatabaseOpenDelegate, and it registers the four tables with the
 * invalidation tracker. Each DAO is created lazily once per database instance. clearAllTables
 * empties all four tables in one transaction, then checkpoints and vacuums the file.
 * onDatabaseOpened is how the delegate hands over the opened connection, so the tracker is set up
 * only once the database is really open.
 */
package com.lorvolia.app.database;

import app.core.InterceptionRuleDao;
import app.core.CustomQuoteDao;
import app.core.DailyPlanDao;
import androidx.room.DatabaseConfiguration;
import app.core.InterceptEventDao;
import androidx.room.InvalidationTracker;

import android.content.Context;

import androidx.room.RoomOpenHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import migration.DatabaseMigration;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field stays null until its getter is first called; volatile lets the unlocked read in
  // the getters see a fully constructed DAO.
  public volatile InterceptEventDao interceptEventDao;

  public volatile InterceptionRuleDao interceptionRuleDao;

  public volatile DailyPlanDao dailyPlanDao;

  public volatile CustomQuoteDao customQuoteDao;

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The identity and legacy hashes let RoomOpenHelper compare the schema recorded in the file
    // with the schema this delegate expects.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new AppDatabaseOpenDelegate(this), AppDatabaseOpenDelegate.IDENTITY_HASH, AppDatabaseOpenDelegate.LEGACY_HASH);
    final Context _context = config.context;
    // This name must match the one passed to Room.databaseBuilder in AppDatabase, or the helper
    // would open a different file from the one the builder was configured for.
    return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(_context).name("lightchange-db").callback(_openCallback).build());
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the tables listed here notify observers when they change, so a new table must be added
    // to this list; there are no shadow tables or views, hence the two empty maps.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "intercept_events", "interception_rules", "custom_quotes", "daily_plan");
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Every DAO maps to an empty list, meaning none of them needs a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    final List<Class<?>> _noConverters = Collections.emptyList();
    _typeConvertersMap.put(CustomQuoteDao.class, _noConverters);
    _typeConvertersMap.put(InterceptionRuleDao.class, _noConverters);
    _typeConvertersMap.put(InterceptEventDao.class, _noConverters);
    _typeConvertersMap.put(DailyPlanDao.class, _noConverters);
    return _typeConvertersMap;
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty and no automatic migrations are returned, so all upgrades go through the
    // manual DatabaseMigration list.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public final InterceptEventDao interceptEventDao() {
    // Same double-checked pattern as AppDatabase.getInstance, but it locks on this database
    // instance, so each database gets its own DAO.
    if (interceptEventDao != null) {
      return interceptEventDao;
    } else {
      synchronized(this) {
        if(interceptEventDao == null) {
          interceptEventDao = new InterceptEventDao(this);
        }
        return interceptEventDao;
      }
    }
  }

  @Override
  public final InterceptionRuleDao interceptionRuleDao() {
    if (interceptionRuleDao != null) {
      return interceptionRuleDao;
    } else {
      synchronized(this) {
        if(interceptionRuleDao == null) {
          interceptionRuleDao = new InterceptionRuleDao(this);
        }
        return interceptionRuleDao;
      }
    }
  }

  @Override
  public final DailyPlanDao dailyPlanDao() {
    if (dailyPlanDao != null) {
      return dailyPlanDao;
    } else {
      synchronized(this) {
        if(dailyPlanDao == null) {
          dailyPlanDao = new DailyPlanDao(this);
        }
        return dailyPlanDao;
      }
    }
  }

  @Override
  public final CustomQuoteDao customQuoteDao() {
    if (customQuoteDao != null) {
      return customQuoteDao;
    } else {
      synchronized(this) {
        if(customQuoteDao == null) {
          customQuoteDao = new CustomQuoteDao(this);
        }
        return customQuoteDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and the VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Wrapping the four deletes in one transaction makes them all-or-nothing: if any DELETE
      // throws, none of the tables is emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `intercept_events`");
      _db.execSQL("DELETE FROM `interception_rules`");
      _db.execSQL("DELETE FROM `custom_quotes`");
      _db.execSQL("DELETE FROM `daily_plan`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally, so a failed delete still rolls back and releases the
      // transaction before the checkpoint runs.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log back into the main file before VACUUM
      // rebuilds it; the returned cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an enclosing
      // transaction is still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Called by AppDatabaseOpenDelegate.onOpen: keeps the opened database and sets up the
   * invalidation tracker on it. No Room callbacks are registered.
   */
  public void onDatabaseOpened(final SupportSQLiteDatabase db) {
    // The connection is stored before the tracker is initialised.
    mDatabase = db;
    internalInitInvalidationTracker(db);
  }
}
