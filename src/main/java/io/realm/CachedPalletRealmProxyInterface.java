/*
 * Accessor contract for the four CachedPallet fields, used by the static helpers to read and write
 * any instance through casts.
 */
package io.realm;

public interface CachedPalletRealmProxyInterface {
    public int realmGet$palletId();
    public void realmSet$palletId(int value);
    public String realmGet$palletLabel();
    public void realmSet$palletLabel(String value);
    public int realmGet$eventId();
    public void realmSet$eventId(int value);
    public long realmGet$capacity();
    public void realmSet$capacity(long value);
}
