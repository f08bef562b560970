/*
 * Hands out a bounded run of elements from the source held in this.c, and counts consumed
 * positions in this.d. Both traversal methods first advance the source with the object from b()
 * until this.d reaches this.a. They then give elements to the caller's consumer while this.d stays
 * below this.e. The int, long and double consumer overloads all cast to Object and reuse those
 * same two methods.
 */
package j$.util.stream;

import j$.util.Objects;
import j$.util.Spliterator;

import java.util.Comparator;
import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;
import java.util.function.LongConsumer;

abstract class z3 extends B3 implements j$.util.e0 {
    @Override
    public final Comparator getComparator() {
        throw new IllegalStateException();
    }

    z3(j$.util.e0 spliterator, long sliceOrigin, long sliceFence) {
        // The last bound is the smaller of the source's current size estimate and sliceFence: an
        // estimate of 50 with sliceFence 100 gives 50, while an estimate of 500 gives 100.
        super(spliterator, sliceOrigin, sliceFence, 0L, Math.min(spliterator.estimateSize(), sliceFence));
    }

    protected abstract Object b();

    @Override
    public final long getExactSizeIfKnown() {
        return j$.util.Q.d(this);
    }

    @Override
    public final boolean hasCharacteristics(int i) {
        return j$.util.Q.e(this, i);
    }

    @Override
    public final boolean tryAdvance(Object consumer) {
        Objects.requireNonNull(consumer);
        long fence = this.e;
        long origin = this.a;
        if (origin >= fence) {
            return false;
        }
        // Skip the elements before the start of the slice
        while (origin > this.d) {
            ((j$.util.e0) this.c).tryAdvance(b());
            // The count rises even when the source has no element left, so an exhausted source
            // still ends the loop.
            this.d++;
        }
        long index = this.d;
        if (index >= this.e) {
            return false;
        }
        // The position is counted before delegating, so a false result from the source still uses
        // up one position.
        this.d = index + 1;
        return ((j$.util.e0) this.c).tryAdvance(consumer);
    }

    @Override
    public final void forEachRemaining(Object consumer) {
        Objects.requireNonNull(consumer);
        long fence = this.e;
        long origin = this.a;
        if (origin >= fence) {
            return;
        }
        long index = this.d;
        if (index >= fence) {
            return;
        }
        // The whole remainder goes straight to the caller when the count is at least this.a and
        // the estimate plus the count is within this.b. For example, count 10 and estimate 5
        // against this.b 20 gives 15 <= 20.
        if (index >= origin && ((j$.util.e0) this.c).estimateSize() + index <= this.b) {
            ((j$.util.e0) this.c).forEachRemaining(consumer);
            // Setting the count to this.e makes any later call return at once.
            this.d = this.e;
            return;
        }
        while (origin > this.d) {
            ((j$.util.e0) this.c).tryAdvance(b());
            this.d++;
        }
        while (this.d < this.e) {
            ((j$.util.e0) this.c).tryAdvance(consumer);
            this.d++;
        }
    }

    public void forEachRemaining(IntConsumer consumer) {
        forEachRemaining((Object) consumer);
    }

    public boolean tryAdvance(IntConsumer consumer) {
        return tryAdvance((Object) consumer);
    }

    public void forEachRemaining(LongConsumer consumer) {
        forEachRemaining((Object) consumer);
    }

    public boolean tryAdvance(LongConsumer consumer) {
        return tryAdvance((Object) consumer);
    }

    public void forEachRemaining(DoubleConsumer consumer) {
        forEachRemaining((Object) consumer);
    }

    public boolean tryAdvance(DoubleConsumer consumer) {
        return tryAdvance((Object) consumer);
    }

    public z3(Spliterator spliterator, long sliceOrigin, long sliceFence, long origin, long fence) {
        super(spliterator, sliceOrigin, sliceFence, origin, fence);
    }
}
