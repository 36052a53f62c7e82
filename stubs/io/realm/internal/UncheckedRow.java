/*
 * Stand-in for Realm Java 0.88, written from the app's generated proxies (not the vendor's code):
 * one row of a Table, holding a cell per column (Long, Float, Double, String or null). Writes go
 * through the table, which checks them and records how to undo them.
 */
package io.realm.internal;

public class UncheckedRow implements Row {

    private final Table table;
    private final long index;
    Object[] cells;
    boolean attached = true;
    /**
     * The model object handed out for this row, so that reading the row again gives the same
     * instance.
     */
    public Object object;

    UncheckedRow(Table table, long index, Object[] cells) {
        this.table = table;
        this.index = index;
        this.cells = cells;
    }

    void addCell(Object value) {
        Object[] grown = new Object[cells.length + 1];
        System.arraycopy(cells, 0, grown, 0, cells.length);
        grown[cells.length] = value;
        cells = grown;
    }

    /**
     * The cell as it is stored, for queries and sorting.
     */
    public Object getValue(long columnIndex) {
        return cells[(int) columnIndex];
    }

    @Override
    public long getLong(long columnIndex) {
        Object value = getValue(columnIndex);
        return value == null ? 0 : (Long) value;
    }

    @Override
    public void setLong(long columnIndex, long value) {
        table.set(this, columnIndex, value);
    }

    @Override
    public String getString(long columnIndex) {
        return (String) getValue(columnIndex);
    }

    @Override
    public void setString(long columnIndex, String value) {
        table.set(this, columnIndex, value);
    }

    @Override
    public float getFloat(long columnIndex) {
        Object value = getValue(columnIndex);
        return value == null ? 0 : (Float) value;
    }

    @Override
    public void setFloat(long columnIndex, float value) {
        table.set(this, columnIndex, value);
    }

    @Override
    public double getDouble(long columnIndex) {
        Object value = getValue(columnIndex);
        return value == null ? 0 : (Double) value;
    }

    @Override
    public void setDouble(long columnIndex, double value) {
        table.set(this, columnIndex, value);
    }

    @Override
    public void setNull(long columnIndex) {
        table.set(this, columnIndex, null);
    }

    @Override
    public Table getTable() {
        return table;
    }

    @Override
    public long getIndex() {
        return index;
    }

    @Override
    public boolean isAttached() {
        return attached;
    }
}
