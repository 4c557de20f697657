package com.talrafen.varasservice.Model;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

/**
 * Base of the models kept in the local database.
 */
public abstract class CachedModel extends Model {

    /**
     * The first stored row of the given model, or null when none is stored.
     */
    public static <T extends Model> T getFirst(Class<T> type) {
        return new Select().from(type).executeSingle();
    }
}
