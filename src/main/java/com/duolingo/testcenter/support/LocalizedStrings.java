/*
 * Localization helpers. formatWithResources expands a format template whose arguments may be
 * string-resource names, letting a marker of the form ||name|| after %N$s choose a suffixed
 * variant of that resource; the other methods resolve the current Locale and the matching
 * DuoLanguage.
 */
package com.duolingo.testcenter.support;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.duolingo.testcenter.models.DuoLanguage;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalizedStrings {
  private static final Pattern wrapPattern = Pattern.compile("\\|\\|(.*?)\\|\\|");
  private static final Pattern argPattern = Pattern.compile("\\%(\\d)\\$s" + wrapPattern.pattern());
  private static final Pattern nonAlphanumPattern = Pattern.compile("[^A-Za-z0-9]");

  public static String formatWithResources(Context context, String template, Object[] template_args, boolean[] nested) {
    // Any null input or mismatched array lengths yields null rather than a partial result.
    if (context == null || template == null || template_args == null || nested == null || template_args.length != nested.length) {
      return null;
    }

    String[] nameOverrides = new String[template_args.length];
    Matcher matcher = argPattern.matcher(template);
    // For "%2$s||past||" the second argument's override becomes "past"; only single-digit argument
    // numbers are recognized.
    while (matcher.find()) {
      nameOverrides[Integer.parseInt(matcher.group(1)) - 1] = matcher.group(2);
    }

    for (int ii = 0; ii < template_args.length; ii++) {
      // Nested arguments must be Strings naming a string resource; they are replaced in the
      // caller's array by the looked-up text, or by null when neither resource exists. E.g.
      // "greeting" with override "formal" tries greeting_formal, then greeting.
      if (nested[ii]) {
        String nameOverride = nameOverrides[ii];
        String subresSuffix = (nameOverride != null ? "_" + nameOverride : "");

        String resName = ((String) template_args[ii]) + subresSuffix;
        int resId = context.getResources().getIdentifier(resName,
          "string", context.getPackageName());

        String argString = null;
        // getIdentifier returns 0 for an unknown name, so the lookup is skipped.
        if (resId != 0) {
          try {
            argString = context.getResources().getString(resId);
          } catch (Resources.NotFoundException nfe) {
            nfe.printStackTrace();
          }
        }

        // if we found a null arg string, and there was an override, let's try fall back to the default
        if ((argString == null) && (subresSuffix.length() > 0)) {
          resName = ((String) template_args[ii]);
          resId = context.getResources().getIdentifier(resName,
              "string", context.getPackageName());

          if (resId != 0) {
            try {
              argString = context.getResources().getString(resId);
            } catch (Resources.NotFoundException nfe) {
              nfe.printStackTrace();
            }
          }
        }

        template_args[ii] = argString;
      }
    }

    // Strips the ||name|| markers so only standard %N$s specifiers reach String.format.
    String template_fixed = wrapPattern.matcher(template).replaceAll("");
    return String.format(template_fixed, template_args);
  }

  public static Locale getLocale(Context context) {
    // A null context falls back to the JVM default locale.
    return context != null ? localeOf(context.getResources()) : Locale.getDefault();
  }

  public static Locale localeOf(Resources resources) {
    if (resources != null) {
      Configuration configuration = resources.getConfiguration();
      if (configuration != null) {
        return configuration.locale;
      }
    }

    return Locale.getDefault();
  }

  public static DuoLanguage getDuoLanguage(Context context) {
    DuoLanguage language = DuoLanguage.fromLocale(getLocale(context));
    if (language == null) {
      // Locales with no matching DuoLanguage fall back to English.
      language = DuoLanguage.fromAbbrev("en");
    }

    return language;
  }
}
