// Stand-in for com.squareup.duktape.Duktape (duktape-android, an aar with Android-only native code), built on Mozilla Rhino.
package com.squareup.duktape;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/** A JavaScript engine: evaluates scripts in one global scope and exposes Java interfaces to them. */
public final class Duktape {

    private final ScriptableObject scope;

    private Duktape() {
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    public static Duktape create() {
        return new Duktape();
    }

    public synchronized Object evaluate(String script) {
        return evaluate(script, "?");
    }

    /** Evaluates script and returns its result as a Boolean, Double, String or null. */
    public synchronized Object evaluate(String script, String fileName) {
        Context cx = enter();
        try {
            // Script errors come out as Rhino exceptions here, not as duktape-android's
            // DuktapeException.
            Object result = cx.evaluateString(scope, script, fileName, 1, null);
            if (result == null || result instanceof Undefined) {
                return null;
            }
            if (result instanceof Boolean) {
                return result;
            }
            if (result instanceof Number) {
                return ((Number) result).doubleValue();
            }
            return Context.toString(result);
        } finally {
            Context.exit();
        }
    }

    /** Puts a global object called name whose functions call the methods of type on object. */
    public synchronized <T> void set(String name, Class<T> type, final T object) {
        Context cx = enter();
        try {
            Scriptable global = cx.newObject(scope);
            // Unlike duktape-android, which accepts only interfaces and rejects overloaded
            // methods, this stub binds the public methods of any type, and of overloads only the
            // last one put stays callable.
            for (final Method method : type.getMethods()) {
                ScriptableObject.putProperty(global, method.getName(), new BaseFunction(scope, ScriptableObject.getFunctionPrototype(scope)) {
                    @Override
                    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                        Class<?>[] types = method.getParameterTypes();
                        Object[] javaArgs = new Object[types.length];
                        for (int i = 0; i < types.length; i++) {
                            Object arg = i < args.length ? args[i] : null;
                            javaArgs[i] = arg == null || arg instanceof Undefined ? null : Context.jsToJava(arg, types[i]);
                        }
                        try {
                            Object result = method.invoke(object, javaArgs);
                            return method.getReturnType() == void.class ? Undefined.instance : Context.javaToJS(result, scope);
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        } catch (InvocationTargetException e) {
                            throw new RuntimeException(e.getCause());
                        }
                    }
                });
            }
            ScriptableObject.putProperty(scope, name, global);
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setOptimizationLevel(-1);
        return cx;
    }
}
