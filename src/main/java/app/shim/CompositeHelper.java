package app.shim;

/* Library import (androidx.appcompat), not reached by the app; kept out of the compile.
import views.DrawableTintHelper;
*/

import androidx.appcompat.content.res.AppCompatResources;

import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.Protocol;
/* Library import (androidx.appcompat), not reached by the app; kept out of the compile.
import http.TintList;
*/

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.lorvolia.app.AdvancedSettingsActivity;
import com.lorvolia.app.PostInterceptUpdater;
import com.lorvolia.app.SwitchRevertTask;
import com.lorvolia.app.UserSession;
import com.lorvolia.app.database.AppDatabase_Impl;
import com.lorvolia.app.util.AppStateHelper;
import com.lorvolia.app.util.DispatchHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/* Library import (androidx.appcompat, Glide), not reached by the app; kept out of the compile.
import widget.DrawableSupport;
import widget.ResourceLoader;
import widget.TintUtils;
*/

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import okhttp3.Call;
/* Library import (Alipay SDK, androidx.appcompat, Glide, Room), not reached by the app; kept out of the compile.
import loading.ImageTarget;
import sdk.AppContext;
import styled.AnimatorTracker;
import support.MigrationMap;
import support.SignatureUtils;
import logging.EventLogger;
import appres.ImageViewAttrs;
import coreres.ColorAttrs;
import image.ImageTintHelper;
import cache.ResourceCache;
import persistence.DatabaseConfig;
import persistence.TableChangeTracker;
import validation.SyncResultHolder;
import sqlite.DbConnection;
import query.SimpleQuery;
import collections.EmptyItems;
import builders.StringList;
import builders.StringListIterator;
import sets.TriggerFinder;
import text.StringChecks;
import migrations.MigrationStep;
*/

/**
 * One mutable holder whose target, value and payload mean different things per kind; each
 * constructor fixes kind and the types, and each method casts the fields to the types it expects,
 * so calling a method on an instance built by another constructor fails with ClassCastException.
 */
public final class CompositeHelper implements Callback {
  public int kind;
  public Object target;
  public int value;
  public Object payload;

  /* Library copy (androidx.appcompat AppCompatImageHelper), not reached by the app; kept out of the compile.
  public CompositeHelper(ImageView imageView) {
    kind = 6;
    this.value = 0;
    this.target = imageView;
  }
  */

  public CompositeHelper(Uri source, int srcHeight) {
    this.kind = 1;
    this.target = source;
    this.payload = null;
    this.value = srcHeight;
  }

  public CompositeHelper(Object target, int flags, String message, int kind) {
    this.kind = kind;
    this.target = target;
    this.value = flags;
    this.payload = message;
  }

  /**
   * Shares kind 1 with the Uri constructor; here payload holds the exception and value is 1.
   */
  public CompositeHelper(Exception exception) {
    this.kind = 1;
    this.target = null;
    this.payload = exception;
    this.value = 1;
  }

  /* Library copy (Room RoomOpenHelper), not reached by the app; kept out of the compile.
  public CompositeHelper(DatabaseConfig config, AppStateHelper stateHelper) {
    this.kind = 5;
    this.kind = 5;
    this.value = 9;
    this.target = config;
    this.payload = stateHelper;
  }
  */

  public CompositeHelper(AdvancedSettingsActivity activity, CompoundButton button, int restoreState) {
    this.kind = 4;
    this.payload = activity;
    this.target = button;
    this.value = restoreState;
  }

  /**
   * Kind 2 leaves every field at its default, null or 0; any other kind sets value to 1.
   */
  public CompositeHelper(byte marker, int kind) {
    this.kind = kind;
    switch (kind) {
      case 2:
        return;
      default:
        this.target = null;
        this.payload = null;
        this.value = 1;
        return;
    }
  }

  /**
   * The loader passed to the cache is given this instance.
   */
  /* Library copy (Glide ModelCache), not reached by the app; kept out of the compile.
  public CompositeHelper(ImageTarget imageTarget) {
    this.kind = 8;
    this.payload = ResourceCache.create(150, new ResourceLoader(6, this));
    this.target = imageTarget;
  }
  */

  public CompositeHelper(Shader shader, ColorStateList colorStateList, int defaultColor) {
    this.kind = 0;
    this.target = shader;
    this.payload = colorStateList;
    this.value = defaultColor;
  }

  /**
   * Skips to the first start tag; only gradient and selector roots are accepted, and a document
   * with no start tag throws.
   */
  public static CompositeHelper createFromXml(Resources r, int resId, Resources.Theme theme) throws IOException, XmlPullParserException {
    XmlResourceParser parser = r.getXml(resId);
    AttributeSet attrs = Xml.asAttributeSet(parser);
    int type;
    do {
      type = parser.next();
    } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
    if (type == XmlPullParser.START_TAG) {
      String name = parser.getName();
      switch (name) {
        case "gradient":
          return inflateGradientFromXml(r, parser, attrs, theme);
        case "selector":
          return inflateStateListFromXml(r, parser, attrs, theme);
        default:
          throw new XmlPullParserException(parser.getPositionDescription() + ": unsupported complex color tag " + name);
      }
    } else {
      throw new XmlPullParserException("No start tag found");
    }
  }

  /**
   * ":memory:" in any letter case and names that are blank after trimming are never deleted;
   * deletion errors are logged, not thrown.
   */
  public static void deleteDatabaseFile(String fileName) {
    if (fileName.equalsIgnoreCase(":memory:")) {
      return;
    }
    // Trim whitespace from both ends; a blank name is not deleted.
    int start = 0;
    int end = fileName.length() - 1;
    boolean startedTrimming = false;
    while (start <= end) {
      // Leading characters are checked first, then trailing ones; anything at or below a space,
      // including control characters, is trimmed. For " a.db\n", start becomes 1 and end becomes
      // 4, leaving "a.db".
      boolean match = fileName.charAt(!startedTrimming ? start : end) <= ' ';
      if (!startedTrimming) {
        if (!match) {
          startedTrimming = true;
        } else {
          start++;
        }
      } else {
        if (!match) {
          break;
        }
        end--;
      }
    }
    if (fileName.subSequence(start, end + 1).toString().length() == 0) {
      return;
    }
    // The untrimmed name is logged and deleted; the trimmed text is used only for the blank check.
    Log.w("SupportSQLite", "deleting the database file: " + fileName);
    try {
      SQLiteDatabase.deleteDatabase(new File(fileName));
    } catch (Exception error) {
      Log.w("SupportSQLite", "delete failed: ", error);
    }
  }

  /**
   * target is a PackageInfo and payload the expected hash string. Returns true at the first
   * signature whose hash is non-null and differs; null hashes are skipped, and a null or empty
   * signature array returns false.
   */
  /* Library copy (Alipay SDK signature check), not reached by the app; kept out of the compile.
  public boolean checkSignature(AppContext appContext) {
    PackageInfo packageInfo = (PackageInfo) this.target;
    Signature[] signatures = packageInfo.signatures;
    if (signatures != null && signatures.length != 0) {
      for (Signature signature : signatures) {
        String md5Hex = SignatureUtils.hashSignature(appContext, signature.toByteArray());
        if (md5Hex != null) {
          String expected = (String) this.payload;
          if (!TextUtils.equals(md5Hex, expected)) {
            EventLogger.logEvent(appContext, "biz", "PublicKeyUnmatch", "Got " + md5Hex + ", expected " + expected);
            return true;
          }
        }
      }
    }
    return false;
  }
  */

  /**
   * Nothing is tinted when the view has no drawable or payload holds no tint list.
   */
  /* Library copy (androidx.appcompat AppCompatImageHelper), not reached by the app; kept out of the compile.
  public void applyTint() {
    ImageView imageView = (ImageView) this.target;
    Drawable drawable = imageView.getDrawable();
    if (drawable != null) {
      DrawableSupport.ensureMutable(drawable);
    }
    if (drawable != null) {
      TintList tintList = (TintList) this.payload;
      if (tintList != null) {
        TintUtils.applyTintList(drawable, tintList, imageView.getDrawableState());
      }
    }
  }
  */

  /**
   * True only for instances built from a selector, which have no shader in target and a
   * ColorStateList in payload.
   */
  public boolean hasStatefulTint() {
    return this.target == null && this.payload != null && ((ColorStateList) this.payload).isStateful();
  }

  /**
   * The typed array is recycled in finally, even if a lookup throws.
   */
  /* Library copy (androidx.appcompat AppCompatImageHelper), not reached by the app; kept out of the compile.
  public void loadImageAttributes(AttributeSet attrs, int defStyleAttr) {
    ImageView imageView = (ImageView) this.target;
    Context context = imageView.getContext();
    int[] styleable = ImageViewAttrs.attrs;
    AnimatorTracker tracker = AnimatorTracker.obtain(context, attrs, styleable, defStyleAttr);
    DrawableTintHelper.loadStyledAttributes(imageView, imageView.getContext(), styleable, attrs, (TypedArray) tracker.typedArray, defStyleAttr);
    try {
      Drawable bg = imageView.getDrawable();
      TypedArray region = (TypedArray) tracker.typedArray;
      if (bg == null) {
        // Index 1 is read as a drawable resource only when the view has none yet; -1 means unset.
        int foregroundResId = region.getResourceId(1, -1);
        if (foregroundResId != -1) {
          bg = AppCompatResources.getDrawable(imageView.getContext(), foregroundResId);
          if (bg != null) {
            imageView.setImageDrawable(bg);
          }
        }
      }
      if (bg != null) {
        DrawableSupport.ensureMutable(bg);
      }
      if (region.hasValue(2)) {
        ImageTintHelper.setTintList(imageView, tracker.getColorStateList(2));
      }
      if (region.hasValue(3)) {
        ImageTintHelper.setTintMode(imageView, DrawableSupport.parseTintMode(region.getInt(3, -1), null));
      }
    } finally {
      tracker.recycle();
    }
  }
  */

  /**
   * A 401 logs the user out and returns without reverting the switch. Other failures post a revert
   * with flag 1, onFailure posts one with flag 0, and all UI work goes through runOnUiThread.
   */
  @Override
  public void onResponse(Call call, Response response) {
    int statusCode = response.code();
    AdvancedSettingsActivity activity = (AdvancedSettingsActivity) this.payload;
    if (statusCode == 401) {
      UserSession.logout(activity);
      UserSession.postToMainThread(activity);
      return;
    }
    int newValue = this.value;
    if (response.isSuccessful()) {
      activity.runOnUiThread(new PostInterceptUpdater(newValue));
    } else {
      activity.runOnUiThread(new SwitchRevertTask(this, (CompoundButton) this.target, newValue, 1));
    }
  }

  @Override
  public void onFailure(Call call, IOException exception) {
    int previous = this.value;
    CompoundButton compoundButton = (CompoundButton) this.target;
    AdvancedSettingsActivity activity = (AdvancedSettingsActivity) this.payload;
    SwitchRevertTask swTask = new SwitchRevertTask(this, compoundButton, previous, 0);
    activity.runOnUiThread(swTask);
  }

  /* Library copy (androidx.appcompat AppCompatImageHelper), not reached by the app; kept out of the compile.
  public void setImageResourceId(int resId) {
    ImageView imageView = (ImageView) this.target;
    if (resId != 0) {
      Drawable drawable = AppCompatResources.getDrawable(imageView.getContext(), resId);
      if (drawable != null) {
        DrawableSupport.ensureMutable(drawable);
      }
      imageView.setImageDrawable(drawable);
    } else {
      imageView.setImageDrawable(null);
    }
    // Runs after the drawable is replaced so the new drawable gets the current tint.
    applyTint();
  }
  */

  /**
   * INSERT OR REPLACE at fixed id 42 keeps exactly one identity row however often this runs; the
   * hash must match the one onOpenDatabase accepts.
   */
  /* Library copy (Room RoomOpenHelper), not reached by the app; kept out of the compile.
  public void createMasterTable(DbConnection connection) {
    connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '58abb39b3ffaac5a92335224d7cc3399')");
  }
  */

  /**
   * The object count is taken before createTables; afterwards it could never be zero. Only a
   * non-empty file, meaning one shipped with data, gets its schema verified.
   */
  /* Library copy (Room RoomOpenHelper), not reached by the app; kept out of the compile.
  public void onCreateDatabase(DbConnection connection) throws IOException {
    boolean isEmptyDatabase;
    String script = "SELECT count(*) FROM sqlite_master WHERE name != 'android_metadata'";
    Cursor cursor;
    cursor = connection.query(script);
    try {
      // If the count query returns no row, the file is treated as non-empty and verified.
      isEmptyDatabase = cursor.moveToFirst() && (cursor.getInt(0) == 0);
    } finally {
        cursor.close();
    }
    AppStateHelper packagedDbHelper = (AppStateHelper) this.payload;
    AppStateHelper.createTables(connection);
    if (!isEmptyDatabase){
      SyncResultHolder verifyResult = AppStateHelper.verifyDatabaseSchema(connection);
      if (!verifyResult.valid) {
        throw new IllegalStateException("Pre-packaged database has an invalid schema: " + verifyResult.message);
      }
    }
    // The identity row is written only after verification passes, so a rejected file never
    // receives it.
    this.createMasterTable(connection);
    AppDatabase_Impl db = (AppDatabase_Impl) packagedDbHelper.payload;
    ArrayList callbacks = db.callbacks;
    if (callbacks != null && callbacks.size() > 0) {
      db.callbacks.get(0).getClass();
      throw new ClassCastException();
    }
  }
  */

  /**
   * A file without room_master_table is verified and then stamped; otherwise its identity row with
   * id 42 must hold one of the two accepted hashes, and a missing row (null) is rejected.
   */
  /* Library copy (Room RoomOpenHelper), not reached by the app; kept out of the compile.
  public void onOpenDatabase(DbConnection connection) throws IOException {
    boolean tableExists = false;
    try (Cursor checkMasterTable = connection.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name='room_master_table'")) {
      tableExists = checkMasterTable.moveToFirst() && (checkMasterTable.getInt(0) != 0);
    }
    if (!tableExists) {
      SyncResultHolder verifyResult = AppStateHelper.verifyDatabaseSchema(connection);
      if (!verifyResult.valid) {
        throw new IllegalStateException("Pre-packaged database has an invalid schema: " + verifyResult.message);
      }
      this.createMasterTable(connection);
    } else  {
      try (Cursor cursor = connection.query(new SimpleQuery("SELECT identity_hash FROM room_master_table WHERE id = 42 LIMIT 1", 7))) {
        String identityHash = null;
        if (cursor.moveToFirst()) {
          identityHash = cursor.getString(0);
        }
        // The first accepted hash is the one createMasterTable writes.
        boolean isCorrectHash = "58abb39b3ffaac5a92335224d7cc3399".equals(identityHash) || "b2dbe8eb25e547465d0a5f29a8496b65".equals(identityHash);
        if (!isCorrectHash) {
          throw new IllegalStateException(
            "Room cannot verify the data integrity. Looks like you've changed schema but forgot to update the version number. You can simply fix this by increasing the version number. Expected identity hash: 58abb39b3ffaac5a92335224d7cc3399, found: " + identityHash);
        }
      }
    }
    AppStateHelper packagedDbHelper = (AppStateHelper) this.payload;
    AppDatabase_Impl appDb = (AppDatabase_Impl) packagedDbHelper.payload;
    // The connection is stored on the database before the change tracker is set up.
    appDb.database = connection;
    AppDatabase_Impl impl = (AppDatabase_Impl) packagedDbHelper.payload;
    TableChangeTracker changeTracker = impl.changeTracker;
    // Setup runs once per tracker under its lock; a second open only logs, because CREATE TEMP
    // TABLE has no IF NOT EXISTS and would fail.
    synchronized (changeTracker.lock) {
      if (changeTracker.initialized) {
        Log.e("ROOM", "Invalidation tracker is initialized twice :/.");
      } else {
        connection.execSQL("PRAGMA temp_store = MEMORY;");
        connection.execSQL("PRAGMA recursive_triggers='ON';");
        connection.execSQL("CREATE TEMP TABLE room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)");
        changeTracker.syncTriggers(connection);
        // Compiled only after the temp table exists, since preparing the statement needs the
        // table.
        changeTracker.cleanupStatement = connection.compileStatement("UPDATE room_table_modification_log SET invalidated = 0 WHERE invalidated = 1");
        changeTracker.initialized = true;
      }
    }
    ArrayList callbacks = ((AppDatabase_Impl) packagedDbHelper.payload).callbacks;
    if (callbacks != null) {
      int callbackCount = callbacks.size();
      if (callbackCount > 0) {
        ((AppDatabase_Impl) packagedDbHelper.payload).callbacks.get(0).getClass();
        throw new ClassCastException();
      }
    }
    // After open the config reference is cleared, so a later onMigrateDatabase on this instance
    // finds no config and throws.
    this.target = null;
  }
  */

  /**
   * Builds a chain of steps from fromVersion to toVersion, taking the farthest allowed jump each
   * time; for example, with steps 1→2, 1→3 and 3→4, going from 1 to 4 runs 1→3 then 3→4.
   */
  /* Library copy (Room RoomOpenHelper; the migration SQL runs in migration.DatabaseMigration), not reached by the app; kept out of the compile.
  public void onMigrateDatabase(DbConnection connection, int fromVersion, int toVersion) throws IOException {
    Iterable migrationSchedule;
    DatabaseConfig container = (DatabaseConfig) this.target;
    AppStateHelper packagedDbHelper = (AppStateHelper) this.payload;
    if (container != null) {
      MigrationMap migrations = container.migrations;
      // Equal versions give an empty schedule, so only the trigger cleanup, schema check and
      // identity row run.
      if (fromVersion == toVersion) {
        migrationSchedule = EmptyItems.instance;
      } else {
        boolean isUpgrade = toVersion > fromVersion;
        ArrayList listBuilder = new ArrayList();
        int startVersion = fromVersion;
        while (true) {
          // The loop ends when startVersion reaches toVersion; a start version with no entry, or
          // with no target inside the range, makes the schedule null and sends control to the
          // destructive path below.
          if (isUpgrade ? startVersion < toVersion : startVersion > toVersion) {
            TreeMap<Integer, MigrationStep> innerMap = (TreeMap) migrations.entries.get(startVersion);
            if (innerMap == null){
              migrationSchedule = null;
              break;
            }
            // Upgrades scan targets from highest down and downgrades from lowest up, so the first
            // match is the longest jump that does not pass toVersion.
            Set<Integer> versionSet = isUpgrade ? innerMap.descendingKeySet() : innerMap.keySet();
            boolean foundNext = false;
            Iterator<Integer> keys = versionSet.iterator();

            while (keys.hasNext()) {
              Integer targetVersion = keys.next();
              if (isUpgrade ? (startVersion + 1 <= targetVersion) && (targetVersion <= toVersion) : (toVersion <= targetVersion) && (targetVersion < startVersion)) {
                Object nextStep = innerMap.get(targetVersion);
                listBuilder.add(nextStep);
                startVersion = targetVersion;
                foundNext = true;
                break;
              }
            }

            if (!foundNext) {
              migrationSchedule = null;
              break;
            }
            continue;
          }
          migrationSchedule = listBuilder;
          break;
        }
      }
      if (migrationSchedule != null) {
        StringList triggerNames = new StringList();
        String triggerQuery = "SELECT name FROM sqlite_master WHERE type = 'trigger'";
        try (Cursor cursor = connection.query(triggerQuery)) {
          while (cursor.moveToNext()) {
            triggerNames.add(cursor.getString(0));
          }
        }
        StringListIterator triggerIterator = (StringListIterator) TriggerFinder.findTriggerNames(triggerNames).iterator();
        while (triggerIterator.hasNext()) {
          String triggerName = (String) triggerIterator.next();
          // Only triggers whose names start with this prefix are dropped, and all of them are
          // dropped before the first step runs.
          if (StringChecks.startsWith(triggerName, false, "room_fts_content_sync_")) {
            String dropTriggerScript = "DROP TRIGGER IF EXISTS ".concat(triggerName);
            connection.execSQL(dropTriggerScript);
          }
        }
        Iterator stepIterator = migrationSchedule.iterator();

        while (stepIterator.hasNext()) {
          MigrationStep step = (MigrationStep) stepIterator.next();
          // Steps run in schedule order; any stepId outside 0 to 6 creates daily_plan; the ADD
          // COLUMN statements have no existence guard, so applying the same step twice to one file
          // fails.
          switch (step.stepId) {
            case 0:
              connection.execSQL("ALTER TABLE intercept_events ADD COLUMN continue_count INTEGER NOT NULL DEFAULT 0");
              connection.execSQL("ALTER TABLE intercept_events ADD COLUMN cancel_count   INTEGER NOT NULL DEFAULT 0");
              break;
            case 1:
              connection.execSQL("ALTER TABLE intercept_events ADD COLUMN usage_minutes INTEGER NOT NULL DEFAULT 0");
              break;
            case 2:
              connection.execSQL("ALTER TABLE intercept_events ADD COLUMN cur_usage_minutes INTEGER NOT NULL DEFAULT 0");
              break;
            case 3:
              connection.execSQL("ALTER TABLE intercept_events ADD COLUMN open_reason_code INTEGER NOT NULL DEFAULT 0");
              connection.execSQL("ALTER TABLE intercept_events ADD COLUMN open_reason_text TEXT");
              break;
            case 4:
              connection.execSQL("CREATE TABLE IF NOT EXISTS interception_rules (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,sourceApp TEXT,sourcePkg TEXT,targetApp TEXT,targetPkg TEXT,createdTime INTEGER NOT NULL)");
              break;
            case 5:
              connection.execSQL("CREATE TABLE IF NOT EXISTS custom_quotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,text TEXT)");
              break;
            case 6:
              connection.execSQL("CREATE INDEX IF NOT EXISTS index_intercept_events_start_time ON intercept_events(start_time)");
              connection.execSQL("CREATE INDEX IF NOT EXISTS index_intercept_events_package_name ON intercept_events(package_name)");
              break;
            default:
              connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_plan` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `note` TEXT, `planDay` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `completeTime` INTEGER)");
              connection.execSQL("CREATE INDEX IF NOT EXISTS index_daily_plan_planDay_isActive_isCompleted_priority_createTime ON daily_plan(planDay, isActive, isCompleted, priority, createTime)");
              break;
          }
        }

        // The schema is checked once after all steps; on failure the identity row is not
        // rewritten.
        SyncResultHolder validation = AppStateHelper.verifyDatabaseSchema(connection);
        if (!validation.valid) {
          throw new IllegalStateException("Migration didn't properly handle: " + validation.message);
        } else {
          this.createMasterTable(connection);
          return;
        }
      }
    }
    // Reached when there is no config or no complete path. With no config this always throws;
    // without migrationRequired tables are always recreated.
    DatabaseConfig destructiveStrategy = (DatabaseConfig) this.target;
    boolean shouldRecreateTables = false;
    if (destructiveStrategy != null) {
      shouldRecreateTables = true;
      // When migrations are required, tables are only recreated for the listed start versions.
      if (destructiveStrategy.migrationRequired){
        Set<Integer> fallbackVersions = destructiveStrategy.fallbackVersions;
        shouldRecreateTables = fallbackVersions != null && fallbackVersions.contains(fromVersion);
      }
    }
    // All four tables are dropped and rebuilt empty, so their rows are lost.
    if (shouldRecreateTables) {
      connection.execSQL("DROP TABLE IF EXISTS `intercept_events`");
      connection.execSQL("DROP TABLE IF EXISTS `interception_rules`");
      connection.execSQL("DROP TABLE IF EXISTS `custom_quotes`");
      connection.execSQL("DROP TABLE IF EXISTS `daily_plan`");
      AppDatabase_Impl db = (AppDatabase_Impl) packagedDbHelper.payload;
      ArrayList callbacks = db.callbacks;
      if (callbacks != null && callbacks.size() > 0) {
        db.callbacks.get(0).getClass();
        throw new ClassCastException();
      }
      AppStateHelper.createTables(connection);
    } else {
      throw new IllegalStateException(
        "A migration from " + fromVersion + " to " + toVersion + " was required but not found. Please provide the necessary Migration path via RoomDatabase.Builder.addMigration(Migration ...) or allow for destructive migrations via one of the RoomDatabase.Builder.fallbackToDestructiveMigration* methods.");
    }
  }
  */


  @Override
  public String toString() {
    // Kind 3 renders a status line; any protocol other than HTTP_1_0 prints HTTP/1.1. With value
    // 404 and payload "Not Found" the result is "HTTP/1.1 404 Not Found".
    switch (this.kind) {
      case 3: {
        StringBuilder builder = new StringBuilder();
        if ((Protocol) this.target == Protocol.HTTP_1_0) {
          builder.append("HTTP/1.0");
        } else {
          builder.append("HTTP/1.1");
        }
        return builder.append(' ').append(this.value).append(' ').append((String) this.payload).toString();
      }
      default:
        return super.toString();
    }
  }


  /**
   * Each attribute is read only when present in the android namespace; absent ones stay 0.
   */
  private static CompositeHelper inflateGradientFromXml(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
    String namespace = "http://schemas.android.com/apk/res/android";
    String tagName = parser.getName();
    if (!tagName.equals("gradient")) {
      throw new XmlPullParserException(parser.getPositionDescription() + ": invalid gradient color tag " + tagName);
    } else {
      int type = 0;
      TypedArray array = androidx.core.content.res.TypedArrayUtils.obtainAttributes(resources, theme, attrs, androidx.core.R.styleable.GradientColor);
      float startX = parser.getAttributeValue(namespace, "startX") != null ? array.getFloat(8, 0.0F) : 0.0F;
      float startY = parser.getAttributeValue(namespace, "startY") != null ? array.getFloat(9, 0.0F) : 0.0F;
      float endX = parser.getAttributeValue(namespace, "endX") != null ? array.getFloat(10, 0.0F) : 0.0F;
      float endY = parser.getAttributeValue(namespace, "endY") != null ? array.getFloat(11, 0.0F) : 0.0F;
      float centerX = parser.getAttributeValue(namespace, "centerX") != null ? array.getFloat(3, 0.0F) : 0.0F;
      float centerY = parser.getAttributeValue(namespace, "centerY") != null ? array.getFloat(4, 0.0F) : 0.0F;
      int startColor = 0;
      if (parser.getAttributeValue(namespace, "type") != null) {
        type = array.getInt(2, 0);
      }

      if (parser.getAttributeValue(namespace, "startColor") != null) {
        startColor = array.getColor(0, 0);
      }

      boolean hasCenterColor = parser.getAttributeValue(namespace, "centerColor") != null;
      int centerColor = 0;
      if (parser.getAttributeValue(namespace, "centerColor") != null) {
        centerColor = array.getColor(7, 0);
      }

      int endColor = 0;
      if (parser.getAttributeValue(namespace, "endColor") != null) {
        endColor = array.getColor(1, 0);
      }

      int tileMode = 0;
      if (parser.getAttributeValue(namespace, "tileMode") != null) {
        tileMode = array.getInt(6, 0);
      }

      float gradientRadius2 = 0.0F;
      if (parser.getAttributeValue(namespace, "gradientRadius") != null) {
        gradientRadius2 = array.getFloat(5, 0.0F);
      }

      array.recycle();
      int depth = parser.getDepth() + 1;
      ArrayList colorList = new ArrayList(20);
      ArrayList offsetList = new ArrayList(20);

      // Collect the <item> children until the gradient's end tag.
      while (true) {
        int type_ = parser.next();
        // 1 is END_DOCUMENT, 2 START_TAG and 3 END_TAG; the loop stops at the gradient's own end
        // tag or at the end of the document.
        if (type_ == 1) {
          break;
        }
        int innerDepth = parser.getDepth();
        if (innerDepth < depth && type_ == 3) {
          break;
        }

        // Only direct children named item count; each must carry both color and offset, or
        // inflation throws.
        if (type_ == 2 && innerDepth <= depth && parser.getName().equals("item")) {
          TypedArray ta = androidx.core.content.res.TypedArrayUtils.obtainAttributes(resources, theme, attrs, androidx.core.R.styleable.GradientColorItem);
          boolean hasColor = ta.hasValue(0);
          boolean hasOffset = ta.hasValue(1);
          if (hasColor && hasOffset) {
            int color = ta.getColor(0, 0);
            float offset = ta.getFloat(1, 0.0F);
            ta.recycle();
            colorList.add(color);
            offsetList.add(offset);
          } else {
            throw new XmlPullParserException(parser.getPositionDescription() + ": <item> tag requires a 'color' attribute and a 'offset' attribute!");
          }
        }
      }

      DispatchHolder centerColors = null;
      // Item children take precedence over startColor, centerColor and endColor.
      if (colorList.size() > 0) {
        centerColors = new DispatchHolder(colorList, offsetList);
      }

      if (centerColors == null) {
        // Whether there are three stops depends on the centerColor attribute being present, so a
        // declared color of 0 still adds a middle stop.
        if (hasCenterColor) {
          centerColors = new DispatchHolder(startColor, centerColor, endColor);
        } else {
          centerColors = new DispatchHolder(startColor, endColor);
        }
      }

      Shader.TileMode tileMode_;
      Shader shader_;
      // Type 1 is radial and needs a positive gradientRadius, 2 is sweep and ignores tileMode, and
      // anything else is linear. tileMode 1 is REPEAT, 2 is MIRROR, and any other value is CLAMP.
      switch(type) {
        case 1:
          if (gradientRadius2 <= 0.0F) {
            throw new XmlPullParserException("<gradient> tag requires 'gradientRadius' attribute with radial type");
          }

          switch (tileMode) {
            case 1:
              tileMode_ = Shader.TileMode.REPEAT;
              break;
            case 2:
              tileMode_ = Shader.TileMode.MIRROR;
              break;
            default:
              tileMode_ = Shader.TileMode.CLAMP;
          }

          shader_ = new RadialGradient(centerX, centerY, gradientRadius2, (int[])centerColors.first, (float[])centerColors.second, tileMode_);
          break;
        case 2:
          shader_ = new SweepGradient(centerX, centerY, (int[])centerColors.first, (float[])centerColors.second);
          break;
        default:
          switch (tileMode) {
            case 1:
              tileMode_ = Shader.TileMode.REPEAT;
              break;
            case 2:
              tileMode_ = Shader.TileMode.MIRROR;
              break;
            default:
              tileMode_ = Shader.TileMode.CLAMP;
          }

          shader_ = new LinearGradient(startX, startY, endX, endY, (int[])centerColors.first, (float[])centerColors.second, tileMode_);
      }

      return new CompositeHelper(shader_, null, 0);
    }
  }

  /**
   * target stays null, which hasStatefulTint relies on.
   */
  private static CompositeHelper inflateStateListFromXml(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
    ColorStateList tintList = androidx.core.content.res.ColorStateListInflaterCompat.createFromXmlInner(resources, parser, attrs, theme);
    int defaultColor = tintList.getDefaultColor();
    return new CompositeHelper(null, tintList, defaultColor);
  }


  /* Library copy (Room RoomOpenHelper), not reached by the app; kept out of the compile.
  public void onConfigure(DbConnection db) {

  }
  */
}
