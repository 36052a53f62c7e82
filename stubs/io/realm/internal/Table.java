/*
 * Stand-in for Realm Java 0.88, written from the app's callers and its generated proxies (not
 * the vendor's code): one table of a Realm file, its columns and its rows. A row keeps the index
 * it was given when added, also across saving and loading, so proxies on the same row stay equal.
 */
package io.realm.internal;

import io.realm.RealmFieldType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

public class Table {

    private static final long NO_MATCH = -1;
    private static final long NO_PRIMARY_KEY = -2;

    private static final class Column {
        String name;
        final RealmFieldType type;
        final boolean nullable;
        boolean indexed;

        Column(String name, RealmFieldType type, boolean nullable) {
            this.name = name;
            this.type = type;
            this.nullable = nullable;
        }
    }

    private final ImplicitTransaction transaction;
    private final String name;
    private final List<Column> columns = new ArrayList<Column>();
    // Rows by index; indexes only grow, so this is also the order the rows were added in.
    private final TreeMap<Long, UncheckedRow> rows = new TreeMap<Long, UncheckedRow>();
    private long primaryKey = NO_PRIMARY_KEY;
    private long nextIndex;

    Table(ImplicitTransaction transaction, String name) {
        this.transaction = transaction;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(RealmFieldType type, String name, boolean nullable) {
        columns.add(new Column(name, type, nullable));
        for (UncheckedRow row : rows.values()) {
            row.addCell(defaultValue(columns.size() - 1));
        }
        return columns.size() - 1;
    }

    public void renameColumn(long columnIndex, String newName) {
        columns.get((int) columnIndex).name = newName;
    }

    public void addSearchIndex(long columnIndex) {
        columns.get((int) columnIndex).indexed = true;
    }

    public boolean hasSearchIndex(long columnIndex) {
        return columns.get((int) columnIndex).indexed;
    }

    /**
     * An empty name means the table has no primary key.
     */
    public void setPrimaryKey(String columnName) {
        if (columnName.isEmpty()) {
            primaryKey = NO_PRIMARY_KEY;
            return;
        }
        long columnIndex = getColumnIndex(columnName);
        if (columnIndex == NO_MATCH) {
            throw new IllegalArgumentException("Field '" + columnName + "' does not exist in " + name);
        }
        primaryKey = columnIndex;
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public long getColumnCount() {
        return columns.size();
    }

    public String getColumnName(long columnIndex) {
        return columns.get((int) columnIndex).name;
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columns.get((int) columnIndex).type;
    }

    public boolean isColumnNullable(long columnIndex) {
        return columns.get((int) columnIndex).nullable;
    }

    /**
     * Returns -1 when there is no column of that name.
     */
    public long getColumnIndex(String columnName) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).name.equals(columnName)) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public long findFirstLong(long columnIndex, long value) {
        return findFirst(columnIndex, value);
    }

    public long findFirstString(long columnIndex, String value) {
        return findFirst(columnIndex, value);
    }

    private long findFirst(long columnIndex, Object value) {
        transaction.lock();
        try {
            for (UncheckedRow row : rows.values()) {
                if (Objects.equals(value, row.getValue(columnIndex))) {
                    return row.getIndex();
                }
            }
            return NO_MATCH;
        } finally {
            transaction.unlock();
        }
    }

    /**
     * Realm itself makes a new UncheckedRow for the given row position on each call, and its row
     * indexes are always positions from zero to the row count, which shift down when a row is
     * removed. This stub instead hands back the one stored instance, keyed by the fixed number the
     * row got when it was added, so after a removal the indexes here keep their gaps.
     */
    public UncheckedRow getUncheckedRow(long index) {
        transaction.lock();
        try {
            UncheckedRow row = rows.get(index);
            if (row == null) {
                throw new IllegalArgumentException("No row " + index + " in " + name);
            }
            return row;
        } finally {
            transaction.unlock();
        }
    }

    /**
     * The rows as they are now, in the order they were added.
     */
    public List<UncheckedRow> getRows() {
        transaction.lock();
        try {
            return new ArrayList<UncheckedRow>(rows.values());
        } finally {
            transaction.unlock();
        }
    }

    /**
     * Adds a row of default values. A table with a primary key gets the given key value, or the
     * default one when it is null; either must not be taken yet.
     */
    public long addEmptyRow(Object primaryKeyValue) {
        Object[] cells = new Object[columns.size()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = defaultValue(i);
        }
        if (primaryKey != NO_PRIMARY_KEY) {
            if (primaryKeyValue instanceof Number) {
                primaryKeyValue = ((Number) primaryKeyValue).longValue();
            }
            if (primaryKeyValue != null) {
                cells[(int) primaryKey] = primaryKeyValue;
            }
            checkUnique(cells[(int) primaryKey], null);
        }
        final UncheckedRow row = new UncheckedRow(this, nextIndex, cells);
        transaction.recordUndo(new Runnable() {
            public void run() {
                rows.remove(row.getIndex());
                row.attached = false;
            }
        });
        nextIndex++;
        rows.put(row.getIndex(), row);
        return row.getIndex();
    }

    /**
     * An index with no row is silently ignored here, whereas Realm checks the row index and throws
     * when it is out of range.
     */
    public void remove(long index) {
        final UncheckedRow row = rows.get(index);
        if (row == null) {
            return;
        }
        transaction.recordUndo(new Runnable() {
            public void run() {
                rows.put(row.getIndex(), row);
                row.attached = true;
            }
        });
        rows.remove(index);
        row.attached = false;
    }

    void set(final UncheckedRow row, long columnIndex, Object value) {
        final int column = (int) columnIndex;
        if (value == null && !columns.get(column).nullable) {
            throw new IllegalArgumentException("Trying to set non-nullable field '" + columns.get(column).name + "' to null.");
        }
        if (columnIndex == primaryKey && row.attached) {
            checkUnique(value, row);
        }
        final Object old = row.cells[column];
        transaction.recordUndo(new Runnable() {
            public void run() {
                row.cells[column] = old;
            }
        });
        row.cells[column] = value;
    }

    private void checkUnique(Object value, UncheckedRow self) {
        for (UncheckedRow row : rows.values()) {
            if (row != self && value != null && value.equals(row.cells[(int) primaryKey])) {
                throw new IllegalArgumentException("Primary key value already exists: " + value + " in " + name);
            }
        }
    }

    private Object defaultValue(int column) {
        if (columns.get(column).nullable) {
            return null;
        }
        switch (columns.get(column).type) {
            case INTEGER: return 0L;
            case FLOAT: return 0f;
            case DOUBLE: return 0d;
            default: return "";
        }
    }

    // Layout: name, primary key, next index, columns (name, type, nullable, indexed), then the
    // rows: index and each cell as a null flag and its value.
    void write(DataOutputStream out) throws IOException {
        out.writeUTF(name);
        out.writeLong(primaryKey);
        out.writeLong(nextIndex);
        out.writeInt(columns.size());
        for (Column column : columns) {
            out.writeUTF(column.name);
            out.writeUTF(column.type.name());
            out.writeBoolean(column.nullable);
            out.writeBoolean(column.indexed);
        }
        out.writeInt(rows.size());
        for (UncheckedRow row : rows.values()) {
            out.writeLong(row.getIndex());
            for (int i = 0; i < columns.size(); i++) {
                Object value = row.cells[i];
                out.writeBoolean(value == null);
                if (value == null) {
                    continue;
                }
                switch (columns.get(i).type) {
                    case INTEGER: out.writeLong((Long) value); break;
                    case FLOAT: out.writeFloat((Float) value); break;
                    case DOUBLE: out.writeDouble((Double) value); break;
                    default:
                        byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
                        out.writeInt(bytes.length);
                        out.write(bytes);
                }
            }
        }
    }

    static Table read(ImplicitTransaction transaction, DataInputStream in) throws IOException {
        Table table = new Table(transaction, in.readUTF());
        table.primaryKey = in.readLong();
        table.nextIndex = in.readLong();
        for (int i = in.readInt(); i > 0; i--) {
            Column column = new Column(in.readUTF(), RealmFieldType.valueOf(in.readUTF()), in.readBoolean());
            column.indexed = in.readBoolean();
            table.columns.add(column);
        }
        for (int n = in.readInt(); n > 0; n--) {
            long index = in.readLong();
            Object[] cells = new Object[table.columns.size()];
            for (int i = 0; i < cells.length; i++) {
                if (in.readBoolean()) {
                    continue;
                }
                switch (table.columns.get(i).type) {
                    case INTEGER: cells[i] = in.readLong(); break;
                    case FLOAT: cells[i] = in.readFloat(); break;
                    case DOUBLE: cells[i] = in.readDouble(); break;
                    default:
                        byte[] bytes = new byte[in.readInt()];
                        in.readFully(bytes);
                        cells[i] = new String(bytes, StandardCharsets.UTF_8);
                }
            }
            table.rows.put(index, new UncheckedRow(table, index, cells));
        }
        return table;
    }
}
