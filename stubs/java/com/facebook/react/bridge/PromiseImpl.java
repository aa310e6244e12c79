// Stand-in for React Native (not served here): a Promise that keeps what it was settled with.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    public boolean resolved;
    public boolean rejected;
    public Object value;
    public String code;
    public String message;
    public Throwable throwable;

    @Override
    public void resolve(Object value) {
        // Later calls still record here; React Native's PromiseImpl ignores every call after the
        // first.
        this.resolved = true;
        this.value = value;
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, throwable.getMessage(), throwable);
    }

    @Override
    public void reject(Throwable throwable) {
        reject(null, throwable.getMessage(), throwable);
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        this.rejected = true;
        this.code = code;
        this.message = message;
        this.throwable = throwable;
    }
}
