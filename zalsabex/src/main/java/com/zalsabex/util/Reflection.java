/*
 * Runs script code through a script engine object that is created once, reflectively, from a fixed
 * class name. eval finds a public eval(String, Map) method on that engine and passes the code and
 * a map of named objects the script can use. If creating the engine fails, ENGINE is null, which
 * is why main checks it before calling eval. main is a self-check: it registers a test object as
 * "db", runs a chained call expression and prints whether the result matches the expected string.
 */
package com.zalsabex.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Reflection {

    /**
     * Created once when the class loads; getDefaultEngine returns null instead of throwing when
     * creation fails.
     */
    private final static Object ENGINE = getDefaultEngine();
    private final static Class<?>[] EVAL_PARAMETER_TYPES = new Class<?>[] {String.class,  Map.class};

    public static void main(String[] args) {
        if(ENGINE == null) {
            throw new RuntimeException("the default javascript engine not found.");
        }

        String code = "db.find().sort(5).limit(10).hello(\"Jack\", \"Hello\").close()";

        try {
            Map<String, Object> context = new HashMap<String, Object>();
            context.put("db", ClassUtil.getInstance("com.zalsabex.webcat.script.test.DatabaseObject"));

            Object result = eval(code, context);
            System.out.println("result: " + result);
            System.out.println("Jack, Hello".equals(result));
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The method is looked up on the engine's runtime class on every call. The engine's own
     * exception is unwrapped: an Exception is rethrown as it is, and an Error or other Throwable
     * is wrapped in Exception.
     */
    public static Object eval(String code, Map<String, Object> context)
        throws Exception {
        try {
            Method method = ENGINE.getClass().getMethod("eval", EVAL_PARAMETER_TYPES);
            return method.invoke(ENGINE, code, context);
        } catch(InvocationTargetException e) {
            Throwable t = e.getTargetException();

            if(t instanceof Exception) {
                throw (Exception)t;
            }

            throw new Exception(t);
        }
    }

    /**
     * Any Exception while creating the instance gives null, so a missing engine shows up as a null
     * ENGINE and not as a class-loading failure.
     */
    public static Object getDefaultEngine() {
        String className = getEngineClassName();

        try {
            return ClassUtil.getInstance(className);
        } catch(Exception e) {
            return null;
        }
    }

    public static String getEngineClassName() {
        return "com.zalsabex.webcat.script.JavaScriptEngine"; 
    }
}
