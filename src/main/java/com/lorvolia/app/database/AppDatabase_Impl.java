package com.lorvolia.app.database;

import app.core.AppCoordinator;
import app.core.CustomQuoteDao;
import app.core.DailyPlanDao;
import dao.InsertAdapter;
import app.core.PickerHelper;
import dao.SharedStatement;

import android.content.Context;

import com.lorvolia.app.util.AppStateHelper;

import g0.b_2;
import g0.g;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import k0.a_2;

import migration.DateViewBinding;

/**
 * The base class's abstract DAO getters are implemented here. Each DAO is created lazily, at most
 * once per database object.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Set only in the static block, always to 0.
  public static final int DEFAULT_FLAG;

  public volatile CustomQuoteDao interceptEventDao;

  public volatile AppCoordinator interceptionRuleDao;

  public volatile PickerHelper dailyPlanDao;

  public volatile DailyPlanDao customQuoteDao;

  static {
    DEFAULT_FLAG = 0;
  }

  @Override
  public final a_2 e(final b_2 config) {
    // The database file name must match the one checked in AppDatabase.getInstance.
    final D.d_2 _openCallback = new D.d_2(config, new AppStateHelper(6, this));
    final Context _context = config.a;
    return new l0.h(_context, "lightchange-db", _openCallback);
  }

  @Override
  public final g d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The two maps are empty, so no shadow tables or views exist. These table names must match the
    // schema.
    return new g(this, _shadowTablesMap, _viewTables, "intercept_events", "interception_rules", "custom_quotes", "daily_plan");
  }

  @Override
  public final Map i() {
    // Every DAO class is registered with the same empty list, so none uses type converters.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    final List<Class<?>> _noConverters = Collections.emptyList();
    _typeConvertersMap.put(CustomQuoteDao.class, _noConverters);
    _typeConvertersMap.put(AppCoordinator.class, _noConverters);
    _typeConvertersMap.put(PickerHelper.class, _noConverters);
    _typeConvertersMap.put(DailyPlanDao.class, _noConverters);
    return _typeConvertersMap;
  }

  @Override
  public final Set h() {
    final HashSet<Class<?>> _autoMigrationSpecsSet = new HashSet<Class<?>>();
    // An empty set means no auto-migration specs; all migrations are the manual ones passed in
    // getInstance.
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List f(final LinkedHashMap autoMigrationSpecs) {
    // Returns an empty list, so no automatic migrations run.
    return Arrays.asList(new DateViewBinding[0]);
  }

  @Override
  public final CustomQuoteDao interceptEventDao() {
    // Same double-checked pattern as AppDatabase.getInstance. The volatile field lets the fast
    // path read without locking on this object.
    if (interceptEventDao != null) {
      return interceptEventDao;
    } else {
      synchronized(this) {
        if(interceptEventDao == null) {
          interceptEventDao = new CustomQuoteDao(this);
        }
        return interceptEventDao;
      }
    }
  }

  @Override
  public final AppCoordinator interceptionRuleDao() {
    if (interceptionRuleDao != null) {
      return interceptionRuleDao;
    } else {
      synchronized(this) {
        if(interceptionRuleDao == null) {
          interceptionRuleDao = new AppCoordinator(this);
        }
        return interceptionRuleDao;
      }
    }
  }

  @Override
  public final PickerHelper dailyPlanDao() {
    if (dailyPlanDao != null) {
      return dailyPlanDao;
    } else {
      synchronized(this) {
        if(dailyPlanDao == null) {
          dailyPlanDao = new PickerHelper(this);
        }
        return dailyPlanDao;
      }
    }
  }

  @Override
  public final DailyPlanDao customQuoteDao() {
    if (customQuoteDao != null) {
      return customQuoteDao;
    } else {
      synchronized(this) {
        if(customQuoteDao == null) {
          // The DAO is filled field by field, so the volatile write to customQuoteDao must stay
          // last. That way no thread on the unlocked fast path sees a half-built DAO.
          final DailyPlanDao _dao = new DailyPlanDao();
          _dao.db = this;
          _dao.insertAdapter = new InsertAdapter(this, 3);
          _dao.firstStatement = new SharedStatement(this, 3);
          _dao.secondStatement = new SharedStatement(this, 4);
          customQuoteDao = _dao;
        }
        return customQuoteDao;
      }
    }
  }
}
