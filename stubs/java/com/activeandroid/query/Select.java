// Stand-in for ActiveAndroid's Select query builder: only SELECT * FROM one Model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {
    public <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table);
    }
}
