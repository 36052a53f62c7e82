/*
 * Routes Realm's operations on each of seven model classes to that model's generated proxy class:
 * creating and validating tables, naming tables, building proxies, copying objects into a Realm
 * and making detached copies. Each of the six routing methods tests the given class with equals
 * against the same seven classes in the same order and calls the matching proxy's static method. A
 * class outside the list reaches the final branch, which throws the exception built by
 * getMissingProxyClassException. MODEL_CLASSES is built once when the class loads, and the chains
 * must agree with it: a new model needs an entry there and a branch in each chain.
 */
package io.realm;

import com.valsatia.fruittracker.models.CachedEmployee;
import com.valsatia.fruittracker.models.CachedFarmNode;
import com.valsatia.fruittracker.models.CachedFarmNodeDetailed;
import com.valsatia.fruittracker.models.CachedLocation;
import com.valsatia.fruittracker.models.CachedMaster;
import com.valsatia.fruittracker.models.CachedPallet;
import com.valsatia.fruittracker.palletmanagement.RecentScan;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Lists the model classes of DefaultRealmModule and hands each call on to the model's proxy.
 */
class DefaultRealmModuleMediator extends RealmProxyMediator {

    /**
     * The seven model classes in the order they are added below; getModelClasses returns this same
     * list.
     */
    private static final List<Class<? extends RealmObject>> MODEL_CLASSES;
    static {
        // The classes go into a local list first and are wrapped only at the end, so the field
        // never holds a modifiable list.
        List<Class<? extends RealmObject>> modelClasses = new ArrayList<Class<? extends RealmObject>>();
        modelClasses.add(CachedEmployee.class);
        modelClasses.add(CachedFarmNode.class);
        modelClasses.add(CachedFarmNodeDetailed.class);
        modelClasses.add(CachedLocation.class);
        modelClasses.add(CachedMaster.class);
        modelClasses.add(CachedPallet.class);
        modelClasses.add(RecentScan.class);
        // Callers of getModelClasses get a read-only view, so add or remove on it throws
        // UnsupportedOperationException.
        MODEL_CLASSES = Collections.unmodifiableList(modelClasses);
    }

    /**
     * Creates or opens one model's backing table inside the caller's transaction; the proxy's
     * initTable does the work.
     */
    @Override
    public Table createTable(Class<? extends RealmObject> clazz, ImplicitTransaction transaction) {
        // Class.equals compares identity, so only the exact model class matches. A subclass of a
        // model, or a proxy class passed directly, falls through to the exception.
        if (clazz.equals(CachedEmployee.class)) {
            return CachedEmployeeRealmProxy.initTable(transaction);
        } else if (clazz.equals(CachedFarmNode.class)) {
            return CachedFarmNodeRealmProxy.initTable(transaction);
        } else if (clazz.equals(CachedFarmNodeDetailed.class)) {
            return CachedFarmNodeDetailedRealmProxy.initTable(transaction);
        } else if (clazz.equals(CachedLocation.class)) {
            return CachedLocationRealmProxy.initTable(transaction);
        } else if (clazz.equals(CachedMaster.class)) {
            return CachedMasterRealmProxy.initTable(transaction);
        } else if (clazz.equals(CachedPallet.class)) {
            return CachedPalletRealmProxy.initTable(transaction);
        } else if (clazz.equals(RecentScan.class)) {
            return RecentScanRealmProxy.initTable(transaction);
        } else {
            // getMissingProxyClassException comes from RealmProxyMediator; its result is thrown,
            // not returned, so no null Table reaches the caller.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Checks one model's stored table against what its proxy expects and returns the ColumnInfo
     * the proxy builds, the kind of value newInstance takes.
     */
    @Override
    public ColumnInfo validateTable(Class<? extends RealmObject> clazz, ImplicitTransaction transaction) {
        if (clazz.equals(CachedEmployee.class)) {
            return CachedEmployeeRealmProxy.validateTable(transaction);
        } else if (clazz.equals(CachedFarmNode.class)) {
            return CachedFarmNodeRealmProxy.validateTable(transaction);
        } else if (clazz.equals(CachedFarmNodeDetailed.class)) {
            return CachedFarmNodeDetailedRealmProxy.validateTable(transaction);
        } else if (clazz.equals(CachedLocation.class)) {
            return CachedLocationRealmProxy.validateTable(transaction);
        } else if (clazz.equals(CachedMaster.class)) {
            return CachedMasterRealmProxy.validateTable(transaction);
        } else if (clazz.equals(CachedPallet.class)) {
            return CachedPalletRealmProxy.validateTable(transaction);
        } else if (clazz.equals(RecentScan.class)) {
            return RecentScanRealmProxy.validateTable(transaction);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Needs no transaction, because each proxy's getTableName gives the name without one.
     */
    @Override
    public String getTableName(Class<? extends RealmObject> clazz) {
        if (clazz.equals(CachedEmployee.class)) {
            return CachedEmployeeRealmProxy.getTableName();
        } else if (clazz.equals(CachedFarmNode.class)) {
            return CachedFarmNodeRealmProxy.getTableName();
        } else if (clazz.equals(CachedFarmNodeDetailed.class)) {
            return CachedFarmNodeDetailedRealmProxy.getTableName();
        } else if (clazz.equals(CachedLocation.class)) {
            return CachedLocationRealmProxy.getTableName();
        } else if (clazz.equals(CachedMaster.class)) {
            return CachedMasterRealmProxy.getTableName();
        } else if (clazz.equals(CachedPallet.class)) {
            return CachedPalletRealmProxy.getTableName();
        } else if (clazz.equals(RecentScan.class)) {
            return RecentScanRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds a proxy over the given column layout. clazz.cast succeeds because each proxy class
     * extends its model class, so the caller gets type E.
     */
    @Override
    public <E extends RealmObject> E newInstance(Class<E> clazz, ColumnInfo columnInfo) {
        if (clazz.equals(CachedEmployee.class)) {
            return clazz.cast(new CachedEmployeeRealmProxy(columnInfo));
        } else if (clazz.equals(CachedFarmNode.class)) {
            return clazz.cast(new CachedFarmNodeRealmProxy(columnInfo));
        } else if (clazz.equals(CachedFarmNodeDetailed.class)) {
            return clazz.cast(new CachedFarmNodeDetailedRealmProxy(columnInfo));
        } else if (clazz.equals(CachedLocation.class)) {
            return clazz.cast(new CachedLocationRealmProxy(columnInfo));
        } else if (clazz.equals(CachedMaster.class)) {
            return clazz.cast(new CachedMasterRealmProxy(columnInfo));
        } else if (clazz.equals(CachedPallet.class)) {
            return clazz.cast(new CachedPalletRealmProxy(columnInfo));
        } else if (clazz.equals(RecentScan.class)) {
            return clazz.cast(new RecentScanRealmProxy(columnInfo));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the same unmodifiable instance on every call, not a copy.
     */
    @Override
    public List<Class<? extends RealmObject>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies obj into realm, or lets the proxy update a stored row when update is set. The proxy
     * gets realm, update and cache unchanged.
     */
    @Override
    public <E extends RealmObject> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // A managed object is a proxy, whose superclass is the model class.
        @SuppressWarnings("unchecked")
        Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // For example, an unmanaged CachedPallet built with new has class CachedPallet and lands
        // in the CachedPallet branch. A managed one has class CachedPalletRealmProxy, whose
        // superclass CachedPallet leads to the same branch.
        if (clazz.equals(CachedEmployee.class)) {
            return clazz.cast(CachedEmployeeRealmProxy.copyOrUpdate(realm, (CachedEmployee) obj, update, cache));
        } else if (clazz.equals(CachedFarmNode.class)) {
            return clazz.cast(CachedFarmNodeRealmProxy.copyOrUpdate(realm, (CachedFarmNode) obj, update, cache));
        } else if (clazz.equals(CachedFarmNodeDetailed.class)) {
            return clazz.cast(CachedFarmNodeDetailedRealmProxy.copyOrUpdate(realm, (CachedFarmNodeDetailed) obj, update, cache));
        } else if (clazz.equals(CachedLocation.class)) {
            return clazz.cast(CachedLocationRealmProxy.copyOrUpdate(realm, (CachedLocation) obj, update, cache));
        } else if (clazz.equals(CachedMaster.class)) {
            return clazz.cast(CachedMasterRealmProxy.copyOrUpdate(realm, (CachedMaster) obj, update, cache));
        } else if (clazz.equals(CachedPallet.class)) {
            return clazz.cast(CachedPalletRealmProxy.copyOrUpdate(realm, (CachedPallet) obj, update, cache));
        } else if (clazz.equals(RecentScan.class)) {
            return clazz.cast(RecentScanRealmProxy.copyOrUpdate(realm, (RecentScan) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Copies an object out of its Realm, following links up to maxDepth levels. Each branch starts
     * the proxy at depth 0 and passes maxDepth and cache on unchanged.
     */
    @Override
    public <E extends RealmObject> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmObject, RealmObjectProxy.CacheData<RealmObject>> cache) {
        // Unlike copyOrUpdate, this takes the superclass without an instanceof check, so
        // realmObject must be a proxy. For a plain model object the superclass is the model's
        // parent rather than the model, and the lookup misses.
        @SuppressWarnings("unchecked")
        Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(CachedEmployee.class)) {
            return clazz.cast(CachedEmployeeRealmProxy.createDetachedCopy((CachedEmployee) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(CachedFarmNode.class)) {
            return clazz.cast(CachedFarmNodeRealmProxy.createDetachedCopy((CachedFarmNode) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(CachedFarmNodeDetailed.class)) {
            return clazz.cast(CachedFarmNodeDetailedRealmProxy.createDetachedCopy((CachedFarmNodeDetailed) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(CachedLocation.class)) {
            return clazz.cast(CachedLocationRealmProxy.createDetachedCopy((CachedLocation) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(CachedMaster.class)) {
            return clazz.cast(CachedMasterRealmProxy.createDetachedCopy((CachedMaster) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(CachedPallet.class)) {
            return clazz.cast(CachedPalletRealmProxy.createDetachedCopy((CachedPallet) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(RecentScan.class)) {
            return clazz.cast(RecentScanRealmProxy.createDetachedCopy((RecentScan) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }
}
