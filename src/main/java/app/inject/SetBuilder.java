/*
 * Collects non-null contributions in a list and turns them into an unmodifiable set, picking the
 * empty, singleton or hashed form by count; duplicates collapse by equals, so adding a, b, a
 * yields {a, b}.
 */
package app.inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SetBuilder<T> {
    private final List<T> contributions;

    private SetBuilder(int size) {
        this.contributions = new ArrayList<>(size);
    }

    /**
     * The size only presizes the list; adding more elements than that still works.
     */
    public static <T> SetBuilder<T> withCapacity(int size) {
        return new SetBuilder<>(size);
    }

    public SetBuilder<T> add(T t) {
        this.contributions.add(Preconditions.checkNotNullWithMessage(t, "Set contributions cannot be null"));
        return this;
    }

    public Set<T> build() {
        int size = this.contributions.size();
        if (size == 0) {
            return Collections.emptySet();
        }
        if (size != 1) {
            return Collections.unmodifiableSet(new HashSet(this.contributions));
        }
        return Collections.singleton(this.contributions.get(0));
    }
}
