/*
 * Gives each requirement a name-keyed debug override, read as a string from a private preferences
 * file under "debug_option." plus the name, or null when unset.
 */
package com.duolingo.testcenter.exam.requirements;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class BaseRequirement extends Requirement {
	private SharedPreferences prefs;
	private String name;

	public BaseRequirement(Context context, String requirementName) {
		prefs = context.getSharedPreferences("com.duolingo.testcenter.exam.requirements.debug",
				Context.MODE_PRIVATE);
		this.name = requirementName;
	}

	public String getDebugOverride() {
		return prefs.getString(debugKey(), null);
	}

	private String debugKey() {
		return "debug_option." + name;
	}
}
