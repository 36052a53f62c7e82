/*
 * Stand-in for Realm Java 0.88, written from the app's callers (not the vendor's code): a query
 * on one model class. Conditions are joined by AND; or() splits the current group into
 * alternatives (a leading or() adds nothing); beginGroup()/endGroup() nest a group as one
 * condition. Results come in the order the rows were added, or sorted by a field.
 */
package io.realm;

import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(UncheckedRow row);
    }

    // A group is a list of alternatives, each a list of conditions that must all match.
    private static final class Group implements Condition {
        final List<List<Condition>> alternatives = new ArrayList<List<Condition>>();

        Group() {
            alternatives.add(new ArrayList<Condition>());
        }

        List<Condition> last() {
            return alternatives.get(alternatives.size() - 1);
        }

        @Override
        public boolean matches(UncheckedRow row) {
            boolean any = false;
            for (List<Condition> conditions : alternatives) {
                if (conditions.isEmpty()) {
                    continue;
                }
                any = true;
                boolean all = true;
                for (Condition condition : conditions) {
                    all = all && condition.matches(row);
                }
                if (all) {
                    return true;
                }
            }
            return !any;
        }
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final Deque<Group> groups = new ArrayDeque<Group>();

    /**
     * Unlike Realm, no check is made that the Realm is still open or used on the thread that
     * opened it; Realm throws IllegalStateException in either case.
     */
    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = realm.getTable(clazz);
        groups.push(new Group());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, RealmFieldType.STRING, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, RealmFieldType.INTEGER, value == null ? null : value.longValue(), true);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, RealmFieldType.INTEGER, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, RealmFieldType.STRING, value, false);
    }

    public RealmQuery<E> or() {
        if (!groups.peek().last().isEmpty()) {
            groups.peek().alternatives.add(new ArrayList<Condition>());
        }
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        Group group = groups.pop();
        groups.peek().last().add(group);
        return this;
    }

    /**
     * The results are a fixed list taken at this call, and findAllSorted's are too, unlike Realm's
     * RealmResults, which update themselves as the stored data changes.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<E>(find(false));
    }

    /**
     * Returns null when nothing matches.
     */
    public E findFirst() {
        List<E> found = find(true);
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAllSorted(String fieldName, final Sort sortOrder) {
        final long columnIndex = columnIndex(fieldName);
        List<E> sorted = find(false);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Comparable<Object> x = (Comparable<Object>) ((UncheckedRow) a.row).getValue(columnIndex);
                Object y = ((UncheckedRow) b.row).getValue(columnIndex);
                int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                return sortOrder == Sort.ASCENDING ? order : -order;
            }
        });
        return new RealmResults<E>(sorted);
    }

    private List<E> find(boolean firstOnly) {
        Group query = groups.getLast();
        List<E> found = new ArrayList<E>();
        for (UncheckedRow row : table.getRows()) {
            if (query.matches(row)) {
                found.add(realm.get(clazz, row));
                if (firstOnly) {
                    break;
                }
            }
        }
        return found;
    }

    private RealmQuery<E> add(String fieldName, RealmFieldType type, final Object value, final boolean equal) {
        final long columnIndex = columnIndex(fieldName);
        if (table.getColumnType(columnIndex) != type) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not of type " + type);
        }
        groups.peek().last().add(new Condition() {
            @Override
            public boolean matches(UncheckedRow row) {
                return Objects.equals(row.getValue(columnIndex), value) == equal;
            }
        });
        return this;
    }

    private long columnIndex(String fieldName) {
        long columnIndex = table.getColumnIndex(fieldName);
        if (columnIndex == -1) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + table.getName());
        }
        return columnIndex;
    }
}
