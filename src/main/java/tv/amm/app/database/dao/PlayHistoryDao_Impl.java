/*
 * Room data access object for the PlayHistory table: it writes rows through a prepared insert
 * adapter, removes rows by playId through a delete adapter, and maps query results into
 * PlayHistory objects by hand. Both adapters are built once in the constructor over the shared
 * RoomDatabase and reused by every write call. Each write runs in its own transaction that commits
 * only when the adapter call returns, so a failure rolls back the whole call. Reads bind their
 * argument, query through DBUtil, map each column by name and always close the cursor and release
 * the pooled statement.
 */
package tv.amm.app.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import tv.amm.app.database.entity.PlayHistory;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlayHistoryDao_Impl implements PlayHistoryDao {
  // Shared database handle; every method checks it is not inside a suspending transaction before
  // doing blocking work.
  private final RoomDatabase __db;

  // Built once per DAO; its SQL and binder below fix the column order that insert uses.
  private final EntityInsertionAdapter<PlayHistory> __insertionAdapterOfPlayHistory;

  private final EntityDeletionOrUpdateAdapter<PlayHistory> __deletionAdapterOfPlayHistory;

  // Both adapters capture __db, so writes through them go to the same database as the queries
  // below.
  public PlayHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlayHistory = new EntityInsertionAdapter<PlayHistory>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw, and because insert runs in a transaction the
        // entire batch is rolled back, including rows bound before the failing one.
        return "INSERT OR ABORT INTO `PlayHistory` (`playId`,`dataId`,`groupId`,`type`,`cover`,`accessProgress`,`jumpAddress`,`accessTime`,`title`,`resField`,`addTime`,`remarks`,`id`,`checkShow`,`select`,`tag`,`content`,`ticketPrice`,`ifPay`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayHistory value) {
        // Bind indexes are 1-based and follow the column list of the INSERT; nullable wrapper
        // values are bound as SQL NULL instead of being unboxed. For example, a history whose
        // dataId is null binds NULL at index 2 while its playId string goes to index 1.
        if (value.getPlayId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlayId());
        }
        if (value.getDataId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getDataId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getGroupId());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getCover() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCover());
        }
        // accessProgress is bound directly with no null check, matching the primitive long it is
        // read back as.
        stmt.bindLong(6, value.getAccessProgress());
        if (value.getJumpAddress() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getJumpAddress());
        }
        if (value.getAccessTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAccessTime());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTitle());
        }
        if (value.getResField() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getResField());
        }
        if (value.getAddTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getAddTime());
        }
        if (value.getRemarks() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getRemarks());
        }
        if (value.getId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getId());
        }
        final int _tmp;
        // Booleans are stored as integers: true becomes 1 and false becomes 0, the form getAll and
        // getOne convert back.
        _tmp = value.getCheckShow() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getSelect() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        // tag, like accessProgress, is bound without a null check.
        stmt.bindLong(16, value.getTag());
        if (value.getContent() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getContent());
        }
        if (value.getTicketPrice() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getTicketPrice());
        }
        if (value.getIfPay() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getIfPay());
        }
      }
    };
    this.__deletionAdapterOfPlayHistory = new EntityDeletionOrUpdateAdapter<PlayHistory>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only on playId; the other fields of the passed history play no part in
        // the delete.
        return "DELETE FROM `PlayHistory` WHERE `playId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayHistory value) {
        // A null playId binds NULL, and since playId = NULL is never true in SQL, such a history
        // deletes nothing.
        if (value.getPlayId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlayId());
        }
      }
    };
  }

  @Override
  public void insert(final PlayHistory... histories) {
    // Room's guard against this blocking call being made from inside a suspending transaction; it
    // throws in that case.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every history passed is inserted in this one transaction; an empty array inserts nothing
      // and still commits.
      __insertionAdapterOfPlayHistory.insert(histories);
      // Reached only if every insert succeeded; endTransaction in finally commits when this flag
      // is set and rolls back otherwise.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll(final List<PlayHistory> playHistories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple sums the rows each DELETE affects. Example: histories with playIds A, A and
      // B, with A and B stored, give 1 + 0 + 1 = 2; an empty list returns 0.
      _total += __deletionAdapterOfPlayHistory.handleMultiple(playHistories);
      __db.setTransactionSuccessful();
      // The count is returned from inside try, so the finally block ends, and commits, the
      // transaction after the value is computed but before the caller receives it.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PlayHistory history) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the rows sharing this history's playId; the affected count is discarded.
      __deletionAdapterOfPlayHistory.handle(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PlayHistory> getAll() {
    // Newest first by addTime; rows with a NULL addTime sort last because SQLite treats NULL as
    // smaller than any value.
    final String _sql = "SELECT * FROM PlayHistory ORDER BY addTime DESC";
    // Pooled statement with zero arguments; it must be released in finally so the pool can reuse
    // it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Queried without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once before the loop; a missing column throws
      // instead of reading a wrong index.
      final int _cursorIndexOfPlayId = CursorUtil.getColumnIndexOrThrow(_cursor, "playId");
      final int _cursorIndexOfDataId = CursorUtil.getColumnIndexOrThrow(_cursor, "dataId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfAccessProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "accessProgress");
      final int _cursorIndexOfJumpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpAddress");
      final int _cursorIndexOfAccessTime = CursorUtil.getColumnIndexOrThrow(_cursor, "accessTime");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfResField = CursorUtil.getColumnIndexOrThrow(_cursor, "resField");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "addTime");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCheckShow = CursorUtil.getColumnIndexOrThrow(_cursor, "checkShow");
      final int _cursorIndexOfSelect = CursorUtil.getColumnIndexOrThrow(_cursor, "select");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfTicketPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "ticketPrice");
      final int _cursorIndexOfIfPay = CursorUtil.getColumnIndexOrThrow(_cursor, "ifPay");
      // Sized from the row count so the list does not need to grow while it is filled.
      final List<PlayHistory> _result = new ArrayList<PlayHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PlayHistory _item;
        final String _tmpPlayId;
        _tmpPlayId = _cursor.getString(_cursorIndexOfPlayId);
        final Long _tmpDataId;
        // Nullable numeric columns are checked with isNull first, because getLong on a NULL does
        // not give null and would lose the distinction for dataId.
        if (_cursor.isNull(_cursorIndexOfDataId)) {
          _tmpDataId = null;
        } else {
          _tmpDataId = _cursor.getLong(_cursorIndexOfDataId);
        }
        final Long _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        final long _tmpAccessProgress;
        // accessProgress is read straight as a long without an isNull check, mirroring how it is
        // bound.
        _tmpAccessProgress = _cursor.getLong(_cursorIndexOfAccessProgress);
        final String _tmpJumpAddress;
        _tmpJumpAddress = _cursor.getString(_cursorIndexOfJumpAddress);
        final String _tmpAccessTime;
        _tmpAccessTime = _cursor.getString(_cursorIndexOfAccessTime);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpResField;
        _tmpResField = _cursor.getString(_cursorIndexOfResField);
        final Long _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        final Long _tmpRemarks;
        if (_cursor.isNull(_cursorIndexOfRemarks)) {
          _tmpRemarks = null;
        } else {
          _tmpRemarks = _cursor.getLong(_cursorIndexOfRemarks);
        }
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final boolean _tmpCheckShow;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCheckShow);
        // Any nonzero stored value reads back as true, not just 1.
        _tmpCheckShow = _tmp != 0;
        final boolean _tmpSelect;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSelect);
        _tmpSelect = _tmp_1 != 0;
        final int _tmpTag;
        _tmpTag = _cursor.getInt(_cursorIndexOfTag);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final Integer _tmpTicketPrice;
        if (_cursor.isNull(_cursorIndexOfTicketPrice)) {
          _tmpTicketPrice = null;
        } else {
          _tmpTicketPrice = _cursor.getInt(_cursorIndexOfTicketPrice);
        }
        final Integer _tmpIfPay;
        if (_cursor.isNull(_cursorIndexOfIfPay)) {
          _tmpIfPay = null;
        } else {
          _tmpIfPay = _cursor.getInt(_cursorIndexOfIfPay);
        }
        // Arguments follow the constructor's parameter order, which matches the column order used
        // by the INSERT.
        _item = new PlayHistory(_tmpPlayId,_tmpDataId,_tmpGroupId,_tmpType,_tmpCover,_tmpAccessProgress,_tmpJumpAddress,_tmpAccessTime,_tmpTitle,_tmpResField,_tmpAddTime,_tmpRemarks,_tmpId,_tmpCheckShow,_tmpSelect,_tmpTag,_tmpContent,_tmpTicketPrice,_tmpIfPay);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when mapping throws, for
      // example on a missing column.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PlayHistory getOne(final String playId) {
    // A null playId binds NULL, which never equals anything in SQL, so getOne(null) returns null.
    final String _sql = "SELECT * FROM PlayHistory WHERE playId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (playId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPlayId = CursorUtil.getColumnIndexOrThrow(_cursor, "playId");
      final int _cursorIndexOfDataId = CursorUtil.getColumnIndexOrThrow(_cursor, "dataId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfAccessProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "accessProgress");
      final int _cursorIndexOfJumpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpAddress");
      final int _cursorIndexOfAccessTime = CursorUtil.getColumnIndexOrThrow(_cursor, "accessTime");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfResField = CursorUtil.getColumnIndexOrThrow(_cursor, "resField");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "addTime");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCheckShow = CursorUtil.getColumnIndexOrThrow(_cursor, "checkShow");
      final int _cursorIndexOfSelect = CursorUtil.getColumnIndexOrThrow(_cursor, "select");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfTicketPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "ticketPrice");
      final int _cursorIndexOfIfPay = CursorUtil.getColumnIndexOrThrow(_cursor, "ifPay");
      final PlayHistory _result;
      // Only the first row is mapped; with several rows sharing a playId the rest are ignored, and
      // with no rows the result is null.
      if(_cursor.moveToFirst()) {
        final String _tmpPlayId;
        _tmpPlayId = _cursor.getString(_cursorIndexOfPlayId);
        final Long _tmpDataId;
        if (_cursor.isNull(_cursorIndexOfDataId)) {
          _tmpDataId = null;
        } else {
          _tmpDataId = _cursor.getLong(_cursorIndexOfDataId);
        }
        final Long _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        final long _tmpAccessProgress;
        _tmpAccessProgress = _cursor.getLong(_cursorIndexOfAccessProgress);
        final String _tmpJumpAddress;
        _tmpJumpAddress = _cursor.getString(_cursorIndexOfJumpAddress);
        final String _tmpAccessTime;
        _tmpAccessTime = _cursor.getString(_cursorIndexOfAccessTime);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpResField;
        _tmpResField = _cursor.getString(_cursorIndexOfResField);
        final Long _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        }
        final Long _tmpRemarks;
        if (_cursor.isNull(_cursorIndexOfRemarks)) {
          _tmpRemarks = null;
        } else {
          _tmpRemarks = _cursor.getLong(_cursorIndexOfRemarks);
        }
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final boolean _tmpCheckShow;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCheckShow);
        _tmpCheckShow = _tmp != 0;
        final boolean _tmpSelect;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSelect);
        _tmpSelect = _tmp_1 != 0;
        final int _tmpTag;
        _tmpTag = _cursor.getInt(_cursorIndexOfTag);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final Integer _tmpTicketPrice;
        if (_cursor.isNull(_cursorIndexOfTicketPrice)) {
          _tmpTicketPrice = null;
        } else {
          _tmpTicketPrice = _cursor.getInt(_cursorIndexOfTicketPrice);
        }
        final Integer _tmpIfPay;
        if (_cursor.isNull(_cursorIndexOfIfPay)) {
          _tmpIfPay = null;
        } else {
          _tmpIfPay = _cursor.getInt(_cursorIndexOfIfPay);
        }
        // Built from the same per-column reads as the loop in getAll, in the same order.
        _result = new PlayHistory(_tmpPlayId,_tmpDataId,_tmpGroupId,_tmpType,_tmpCover,_tmpAccessProgress,_tmpJumpAddress,_tmpAccessTime,_tmpTitle,_tmpResField,_tmpAddTime,_tmpRemarks,_tmpId,_tmpCheckShow,_tmpSelect,_tmpTag,_tmpContent,_tmpTicketPrice,_tmpIfPay);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
