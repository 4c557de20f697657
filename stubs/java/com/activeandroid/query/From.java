// Stand-in for ActiveAndroid's From clause: an optional WHERE with "?" parameters, then the rows as Model objects.
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.List;

public class From<T extends Model> {
    private final Class<T> table;
    private String where;
    private Object[] args = new Object[0];

    From(Class<T> table) {
        this.table = table;
    }

    /**
     * Each arg fills one "?" of the clause, in order.
     */
    public From<T> where(String clause, Object... args) {
        this.where = clause;
        this.args = args;
        return this;
    }

    public List<T> execute() {
        return Model.load(table, where, args, null);
    }

    /**
     * The first matching row, or null.
     */
    public T executeSingle() {
        List<T> rows = Model.load(table, where, args, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
