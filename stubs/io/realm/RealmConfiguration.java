// Stand-in for the Realm Java database (io.realm): which file a Realm lives in, its schema
// version, the module(s) naming its classes and the migration for older files.
package io.realm;

import io.realm.annotations.RealmModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmConfiguration {
    private final File file;
    private final long schemaVersion;
    private final List<Class<? extends RealmObject>> classes;
    private final RealmMigration migration;

    private RealmConfiguration(File file, long schemaVersion, List<Class<? extends RealmObject>> classes,
                               RealmMigration migration) {
        this.file = file;
        this.schemaVersion = schemaVersion;
        this.classes = classes;
        this.migration = migration;
    }

    File getFile() {
        return file;
    }

    long getSchemaVersion() {
        return schemaVersion;
    }

    List<Class<? extends RealmObject>> getClasses() {
        return classes;
    }

    RealmMigration getMigration() {
        return migration;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        /**
         * Stays empty unless modules() is called, so such a Realm holds no class and every query
         * on it throws, whereas Realm uses its default module holding every model class.
         */
        private final List<Class<? extends RealmObject>> classes = new ArrayList<>();
        private RealmMigration migration;

        public Builder() {
            if (Realm.getDirectory() == null) {
                throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration");
            }
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = filename;
            return this;
        }

        public Builder schemaVersion(long version) {
            if (version < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher");
            }
            this.schemaVersion = version;
            return this;
        }

        /**
         * Each module is an object whose class carries @RealmModule; the Realm holds the classes
         * the modules list.
         */
        @SuppressWarnings("unchecked")
        public Builder modules(Object baseModule, Object... additionalModules) {
            classes.clear();
            List<Object> modules = new ArrayList<>();
            modules.add(baseModule);
            Collections.addAll(modules, additionalModules);
            for (Object module : modules) {
                RealmModule annotation = module == null ? null : module.getClass().getAnnotation(RealmModule.class);
                if (annotation == null) {
                    throw new IllegalArgumentException(module + " is not a RealmModule");
                }
                for (Class<?> type : annotation.classes()) {
                    if (!RealmObject.class.isAssignableFrom(type)) {
                        throw new IllegalArgumentException(type.getName() + " is not a RealmObject");
                    }
                    if (!classes.contains(type)) {
                        classes.add((Class<? extends RealmObject>) type);
                    }
                }
            }
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.getDirectory(), name), schemaVersion,
                    Collections.unmodifiableList(new ArrayList<>(classes)), migration);
        }
    }
}
