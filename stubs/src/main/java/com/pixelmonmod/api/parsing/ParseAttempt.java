// Stand-in for Pixelmon's com.pixelmonmod.api.parsing.ParseAttempt: a parsed value or the error why parsing failed.
package com.pixelmonmod.api.parsing;

public class ParseAttempt<T> {
    private final T value;
    private final String error;

    private ParseAttempt(T value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <T> ParseAttempt<T> success(T value) { return new ParseAttempt<>(value, null); }

    public static <T> ParseAttempt<T> error(String error) { return new ParseAttempt<>(null, error); }

    public boolean wasSuccess() { return error == null; }

    public String getError() { return error; }

    public T get() {
        if (error != null) throw new IllegalStateException("Parse failed: " + error);
        return value;
    }
}
