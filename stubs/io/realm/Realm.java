/*
 * Stand-in for Realm Java 0.88, written from the app's callers and its generated proxies (not
 * the vendor's code). A small working database: the tables of the default Realm file are kept in
 * memory while any Realm on it is open, read from the file when the first one opens and written
 * back to it on every commit, so the data survives a restart of the app. On the first open a new
 * file gets the model tables, and an older stored schema version is migrated through the
 * configured RealmMigration; then each model's proxy validates its table.
 */
package io.realm;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;

import java.util.HashMap;
import java.util.Map;

public final class Realm extends BaseRealm {

    // The files open in this process, and how many Realm instances use each.
    private static final Map<String, ImplicitTransaction> OPEN_FILES = new HashMap<String, ImplicitTransaction>();
    private static final Map<String, Integer> USERS = new HashMap<String, Integer>();
    private static RealmConfiguration defaultConfiguration;

    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        super(configuration, open(configuration));
        try {
            RealmProxyMediator mediator = configuration.getSchemaMediator();
            for (Class<? extends RealmObject> clazz : mediator.getModelClasses()) {
                schema.columnInfo.put(clazz, mediator.validateTable(clazz, transaction));
            }
        } catch (RuntimeException e) {
            close();
            throw e;
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return new Realm(defaultConfiguration);
    }

    private static ImplicitTransaction open(RealmConfiguration configuration) {
        synchronized (OPEN_FILES) {
            String path = configuration.getPath();
            ImplicitTransaction transaction = OPEN_FILES.get(path);
            if (transaction == null) {
                transaction = new ImplicitTransaction(path);
                prepare(configuration, transaction);
                OPEN_FILES.put(path, transaction);
                USERS.put(path, 0);
            }
            USERS.put(path, USERS.get(path) + 1);
            return transaction;
        }
    }

    /**
     * Gives a new file the model tables, or migrates a file of an older schema version.
     */
    private static void prepare(RealmConfiguration configuration, ImplicitTransaction transaction) {
        long version = transaction.getVersion();
        long schemaVersion = configuration.getSchemaVersion();
        if (version == schemaVersion) {
            return;
        }
        if (version > schemaVersion) {
            throw new IllegalArgumentException("Provided schema version " + schemaVersion + " is less than last set version " + version + ".");
        }
        if (version >= 0 && configuration.getMigration() == null) {
            throw new RealmMigrationNeededException(configuration.getPath(), "Realm on disk need to migrate from v" + version + " to v" + schemaVersion);
        }
        boolean done = false;
        transaction.beginWrite();
        try {
            if (version < 0) {
                RealmProxyMediator mediator = configuration.getSchemaMediator();
                for (Class<? extends RealmObject> clazz : mediator.getModelClasses()) {
                    mediator.createTable(clazz, transaction);
                }
            } else {
                configuration.getMigration().migrate(new DynamicRealm(configuration, transaction), version, schemaVersion);
            }
            transaction.setVersion(schemaVersion);
            done = true;
        } finally {
            if (done) {
                transaction.commitWrite();
            } else {
                transaction.rollbackWrite();
            }
        }
    }

    /**
     * An open write transaction is cancelled. Objects read through this Realm stay readable.
     */
    public void close() {
        if (closed) {
            return;
        }
        if (isInTransaction()) {
            cancelTransaction();
        }
        closed = true;
        synchronized (OPEN_FILES) {
            String path = configuration.getPath();
            int users = USERS.get(path) - 1;
            if (users == 0) {
                OPEN_FILES.remove(path);
                USERS.remove(path);
            } else {
                USERS.put(path, users);
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        return createObject(clazz, null);
    }

    /**
     * A class with a primary key gets the given value, or the default (0 or "") when it is null;
     * the value must not be taken yet.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Table table = getTable(clazz);
        return get(clazz, table.getUncheckedRow(table.addEmptyRow(primaryKeyValue)));
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        return configuration.getSchemaMediator().copyOrUpdate(this, object, false, new HashMap<RealmObject, RealmObjectProxy>());
    }

    /**
     * Overwrites the stored object with the same primary key, or adds one when there is none.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return configuration.getSchemaMediator().copyOrUpdate(this, object, true, new HashMap<RealmObject, RealmObjectProxy>());
    }

    /**
     * Runs the work in a write transaction, which is cancelled when the work throws.
     */
    public void executeTransaction(Transaction work) {
        beginTransaction();
        try {
            work.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    Table getTable(Class<? extends RealmObject> clazz) {
        return transaction.getTable(configuration.getSchemaMediator().getTableName(clazz));
    }

    /**
     * The managed object of a row: the same instance each time the row is read.
     */
    <E extends RealmObject> E get(Class<E> clazz, UncheckedRow row) {
        synchronized (row) {
            if (row.object == null) {
                E object = configuration.getSchemaMediator().newInstance(clazz, schema.getColumnInfo(clazz));
                object.realm = this;
                object.row = row;
                row.object = object;
            }
            return clazz.cast(row.object);
        }
    }
}
