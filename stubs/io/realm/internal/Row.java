/*
 * Stand-in for Realm Java 0.88, written from the app's generated proxies (not the vendor's code):
 * the row a managed object reads and writes its fields through.
 */
package io.realm.internal;

public interface Row {

    long getLong(long columnIndex);

    void setLong(long columnIndex, long value);

    String getString(long columnIndex);

    void setString(long columnIndex, String value);

    float getFloat(long columnIndex);

    void setFloat(long columnIndex, float value);

    double getDouble(long columnIndex);

    void setDouble(long columnIndex, double value);

    void setNull(long columnIndex);

    Table getTable();

    long getIndex();

    /**
     * False once the row has been removed from its table.
     */
    boolean isAttached();
}
