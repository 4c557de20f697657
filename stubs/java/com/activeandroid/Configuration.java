// Stand-in for ActiveAndroid's Configuration: the database file name and the Model classes that get a table.
package com.activeandroid;

import android.content.Context;

public class Configuration {
    final Context context;
    final String databaseName;
    final Class<?>[] modelClasses;

    private Configuration(Builder builder) {
        context = builder.context;
        databaseName = builder.databaseName;
        modelClasses = builder.modelClasses;
    }

    public static class Builder {
        private final Context context;
        private String databaseName;
        /**
         * Empty unless set, so no table is made; ActiveAndroid itself finds Model classes when
         * none are given.
         */
        private Class<?>[] modelClasses = new Class<?>[0];

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        public Builder setModelClasses(Class<?>... modelClasses) {
            this.modelClasses = modelClasses;
            return this;
        }

        public Configuration create() {
            return new Configuration(this);
        }
    }
}
