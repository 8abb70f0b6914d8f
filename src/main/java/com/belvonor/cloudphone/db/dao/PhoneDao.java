package com.belvonor.cloudphone.db.dao;

import androidx.lifecycle.LiveData;

import com.belvonor.cloudphone.db.entity.Phone;

import java.util.List;

/**
 * The local_phones table, as PhoneDao_Impl serves it.
 */
public interface PhoneDao {
    long insert(Phone item);

    long[] insertAll(Phone... items);

    int delete(Phone item);

    void deleteAll();

    LiveData<List<Phone>> getAllLiveData();

    List<Phone> getAll();
}
