/*
 * Stand-in for com.github.dmstocking:optional (com.github.dmstocking.optional.java.util), which no
 * registry reachable here serves: a value that may be absent, with the members its callers use.
 */
package com.github.dmstocking.optional.java.util;

import java.util.NoSuchElementException;
import java.util.function.Consumer;
import java.util.function.Function;

public final class Optional<T> {
    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    public static <T> Optional<T> of(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? Optional.<T>empty() : new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }

    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
        return value == null ? Optional.<U>empty() : Optional.<U>ofNullable(mapper.apply(value));
    }

    /**
     * A mapper that answers null makes this return null, where java.util.Optional, which this
     * library copies, throws NullPointerException.
     */
    public <U> Optional<U> flatMap(Function<? super T, Optional<U>> mapper) {
        return value == null ? Optional.<U>empty() : mapper.apply(value);
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    /**
     * No equals or hashCode here, so Optionals compare by identity, unlike java.util.Optional.
     */
    @Override
    public String toString() {
        return value != null ? "Optional[" + value + "]" : "Optional.empty";
    }
}
