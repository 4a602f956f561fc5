/*
 * Stand-in for the maker's script engine that com.zalsabex.util.Reflection loads by name: runs
 * JavaScript through nashorn-core with the context's entries as variables.
 */
package com.zalsabex.webcat.script;

import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

public class JavaScriptEngine {
	private final ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();

	public Object eval(String code, Map<String, Object> context) throws Exception {
		Bindings bindings = engine.createBindings();
		bindings.putAll(context);
		return engine.eval(code, bindings);
	}
}
