/*
 * Stand-in for Realm Java 0.88, written from the app's callers and its generated proxies (not
 * the vendor's code): the tables of one Realm file, kept in memory and written back to that file
 * on every commit. One lock guards it: a write transaction holds it from begin to commit or
 * cancel, reads take it briefly.
 */
package io.realm.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class ImplicitTransaction {

    private static final int FORMAT = 1;

    private final String path;
    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
    private final ReentrantLock lock = new ReentrantLock();
    // Steps that undo the open write transaction, in the order they were made.
    private List<Runnable> undoLog;
    // The schema version stored in the file; -1 while there is no file yet.
    private long version = -1;

    public ImplicitTransaction(String path) {
        this.path = path;
        File file = new File(path);
        if (file.exists()) {
            try {
                load(file);
            } catch (IOException e) {
                throw new IllegalStateException("Could not read " + path, e);
            }
        }
    }

    public String getPath() {
        return path;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /**
     * Returns the table of that name, adding an empty one when there is none.
     */
    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(this, name);
            tables.put(name, table);
        }
        return table;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void beginWrite() {
        lock.lock();
        undoLog = new ArrayList<Runnable>();
    }

    /**
     * Saves every table to the file and ends the write transaction.
     */
    public void commitWrite() {
        try {
            save();
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + path, e);
        } finally {
            undoLog = null;
            lock.unlock();
        }
    }

    /**
     * Undoes the changes of the open write transaction, newest first, and ends it.
     */
    public void rollbackWrite() {
        try {
            for (int i = undoLog.size() - 1; i >= 0; i--) {
                undoLog.get(i).run();
            }
        } finally {
            undoLog = null;
            lock.unlock();
        }
    }

    void lock() {
        lock.lock();
    }

    void unlock() {
        lock.unlock();
    }

    /**
     * Called before each change of data: only the thread in a write transaction may change it.
     */
    void recordUndo(Runnable undo) {
        if (!lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        if (undoLog != null) {
            undoLog.add(undo);
        }
    }

    // File layout: format, schema version, table count, then each table (see Table.write).
    private void save() throws IOException {
        File file = new File(path);
        File tmp = new File(path + ".tmp");
        file.getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
        try {
            out.writeInt(FORMAT);
            out.writeLong(version);
            out.writeInt(tables.size());
            for (Table table : tables.values()) {
                table.write(out);
            }
        } finally {
            out.close();
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("Could not replace " + path);
        }
    }

    private void load(File file) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            if (in.readInt() != FORMAT) {
                throw new IOException("Unknown file format");
            }
            version = in.readLong();
            for (int i = in.readInt(); i > 0; i--) {
                Table table = Table.read(this, in);
                tables.put(table.getName(), table);
            }
        } finally {
            in.close();
        }
    }
}
