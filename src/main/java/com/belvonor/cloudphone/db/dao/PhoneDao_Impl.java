/*
 * Implements PhoneDao for the local_phones table on top of the RoomDatabase passed to the
 * constructor. The constructor builds one insert adapter, one delete-by-key adapter and one
 * reusable delete-all statement. The write methods run these inside a begin, mark-successful, end
 * transaction, so an exception skips the success mark and the work is rolled back. Both read
 * methods map each cursor row into a new Phone by looking up column indexes by name. getAll does
 * this once on the calling thread, while getAllLiveData hands the same mapping to the invalidation
 * tracker so it runs again whenever local_phones changes.
 */
package com.belvonor.cloudphone.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belvonor.cloudphone.db.entity.Phone;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class PhoneDao_Impl implements PhoneDao {
  /**
   * Every statement and transaction in this class runs against this database, and each adapter
   * below is bound to it as well.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Phone> __insertionAdapterOfPhone;

  private final EntityDeletionOrUpdateAdapter<Phone> __deletionAdapterOfPhone;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PhoneDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Holds the insert text and the binding for one Phone; the adapter reuses the prepared
    // statement and binds each item in turn.
    this.__insertionAdapterOfPhone = new EntityInsertionAdapter<Phone>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL, so SQLite assigns the next rowid: a new Phone
        // with _id 0 may get 5, while _id 7 is stored as 7. With OR ABORT, inserting an _id that
        // already exists throws rather than replacing the row.
        return "INSERT OR ABORT INTO `local_phones` (`_id`,`vm_id`,`vm_ip`,`vm_port`,`vm_display_port`,`vm_info`,`gateway_address`,`gateway_port`,`kbox_name`,`host_type`,`extranet_ip`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Phone value) {
        // Bind indexes must follow the column list above, from 1 for _id to 11 for extranet_ip.
        stmt.bindLong(1, value._id);
        // Nullable String fields bind SQL NULL explicitly, while the int fields are bound
        // directly.
        if (value.id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.id);
        }
        if (value.ip == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.ip);
        }
        stmt.bindLong(4, value.port);
        stmt.bindLong(5, value.dport);
        if (value.info == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.info);
        }
        if (value.gatewayAddress == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.gatewayAddress);
        }
        stmt.bindLong(8, value.gatewayPort);
        if (value.kbox_name == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.kbox_name);
        }
        if (value.host_type == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.host_type);
        }
        if (value.extranet_ip == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.extranet_ip);
        }
      }
    };
    // Rows are matched on the primary key only, so the other fields of the Phone passed in play no
    // part in the delete.
    this.__deletionAdapterOfPhone = new EntityDeletionOrUpdateAdapter<Phone>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `local_phones` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Phone value) {
        stmt.bindLong(1, value._id);
      }
    };
    // A single reusable statement that clears the table; deleteAll borrows it with acquire and
    // gives it back with release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM local_phones";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Phone item) {
    // Throws if called from inside a suspending transaction, where this blocking path must not
    // run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, which is the key SQLite assigned when _id was 0.
      long _result = __insertionAdapterOfPhone.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAll(final Phone... items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items share one transaction, so one failure, such as a duplicate _id aborting, undoes
      // the whole batch; the ids come back in argument order.
      long[] _result = __insertionAdapterOfPhone.insertAndReturnIdsArray(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final Phone item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted: 1 if the _id existed and 0 otherwise.
      _total +=__deletionAdapterOfPhone.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is returned even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Phone>> getAllLiveData() {
    final String _sql = "SELECT * FROM local_phones";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tracker watches only local_phones and runs call() again after each change to it; false
    // means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"local_phones"}, false, new Callable<List<Phone>>() {
      @Override
      public List<Phone> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are found by column name, so the column order of SELECT * does not matter; a
          // missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "vm_id");
          final int _cursorIndexOfIp = CursorUtil.getColumnIndexOrThrow(_cursor, "vm_ip");
          final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "vm_port");
          final int _cursorIndexOfDport = CursorUtil.getColumnIndexOrThrow(_cursor, "vm_display_port");
          final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "vm_info");
          final int _cursorIndexOfGatewayAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "gateway_address");
          final int _cursorIndexOfGatewayPort = CursorUtil.getColumnIndexOrThrow(_cursor, "gateway_port");
          final int _cursorIndexOfKboxName = CursorUtil.getColumnIndexOrThrow(_cursor, "kbox_name");
          final int _cursorIndexOfHostType = CursorUtil.getColumnIndexOrThrow(_cursor, "host_type");
          final int _cursorIndexOfExtranetIp = CursorUtil.getColumnIndexOrThrow(_cursor, "extranet_ip");
          // Sized to the row count; an empty table yields an empty list, never null.
          final List<Phone> _result = new ArrayList<Phone>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Phone _item;
            // Each row gets its own Phone, and fields are read in the same column order the insert
            // binds.
            _item = new Phone();
            _item._id = _cursor.getInt(_cursorIndexOfId);
            _item.id = _cursor.getString(_cursorIndexOfId_1);
            _item.ip = _cursor.getString(_cursorIndexOfIp);
            _item.port = _cursor.getInt(_cursorIndexOfPort);
            _item.dport = _cursor.getInt(_cursorIndexOfDport);
            _item.info = _cursor.getString(_cursorIndexOfInfo);
            _item.gatewayAddress = _cursor.getString(_cursorIndexOfGatewayAddress);
            _item.gatewayPort = _cursor.getInt(_cursorIndexOfGatewayPort);
            _item.kbox_name = _cursor.getString(_cursorIndexOfKboxName);
            _item.host_type = _cursor.getString(_cursorIndexOfHostType);
            _item.extranet_ip = _cursor.getString(_cursorIndexOfExtranetIp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Phone> getAll() {
    final String _sql = "SELECT * FROM local_phones";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs synchronously and blocks the caller until the whole table has been read.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "vm_id");
      final int _cursorIndexOfIp = CursorUtil.getColumnIndexOrThrow(_cursor, "vm_ip");
      final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "vm_port");
      final int _cursorIndexOfDport = CursorUtil.getColumnIndexOrThrow(_cursor, "vm_display_port");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "vm_info");
      final int _cursorIndexOfGatewayAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "gateway_address");
      final int _cursorIndexOfGatewayPort = CursorUtil.getColumnIndexOrThrow(_cursor, "gateway_port");
      final int _cursorIndexOfKboxName = CursorUtil.getColumnIndexOrThrow(_cursor, "kbox_name");
      final int _cursorIndexOfHostType = CursorUtil.getColumnIndexOrThrow(_cursor, "host_type");
      final int _cursorIndexOfExtranetIp = CursorUtil.getColumnIndexOrThrow(_cursor, "extranet_ip");
      final List<Phone> _result = new ArrayList<Phone>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Phone _item;
        _item = new Phone();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.id = _cursor.getString(_cursorIndexOfId_1);
        _item.ip = _cursor.getString(_cursorIndexOfIp);
        _item.port = _cursor.getInt(_cursorIndexOfPort);
        _item.dport = _cursor.getInt(_cursorIndexOfDport);
        _item.info = _cursor.getString(_cursorIndexOfInfo);
        _item.gatewayAddress = _cursor.getString(_cursorIndexOfGatewayAddress);
        _item.gatewayPort = _cursor.getInt(_cursorIndexOfGatewayPort);
        _item.kbox_name = _cursor.getString(_cursorIndexOfKboxName);
        _item.host_type = _cursor.getString(_cursorIndexOfHostType);
        _item.extranet_ip = _cursor.getString(_cursorIndexOfExtranetIp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
