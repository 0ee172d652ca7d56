/*
 * Lists the requirements a user doesn't meet, each as an icon and a description, under a title
 * whose wording follows how many there are. newInstance resolves each requirement into a raw
 * resource id and a description up front and stores them as two parallel argument arrays.
 * onCreateContentView reads these back to build one row per entry. The screen is skippable and
 * shows no illustration.
 */
package com.duolingo.testcenter.onboarding2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.exam.requirements.Requirement;
import com.duolingo.testcenter.support.PluralFormatterCache;

public class MissingRequirementsFragment extends BaseOnboarding2Fragment {
    public static MissingRequirementsFragment newInstance(
            Context context, Requirement[] missingRequirements) {
        // Entry i of both arrays describes the same requirement, and the rendering loop relies on
        // the two having equal length.
        int[] rawIds = new int[missingRequirements.length];
        CharSequence[] explanations = new CharSequence[missingRequirements.length];
        for (int i = 0; i < missingRequirements.length; i++) {
            Requirement missing = missingRequirements[i];
            rawIds[i] = missing.getRawResId(context);
            explanations[i] = missing.getDescription(context);
        }
        MissingRequirementsFragment fragment = new MissingRequirementsFragment();
        Bundle args = new Bundle();
        args.putIntArray("missing.icon.ids", rawIds);
        args.putCharSequenceArray("missing.explanations", explanations);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.fragment_onboarding_missing, container, false);

        TextView title = (TextView) root.findViewById(R.id.onboarding_missing_title);
        ViewGroup list = (ViewGroup) root.findViewById(R.id.onboarding_missing_list);

        int[] iconIds = getArguments().getIntArray("missing.icon.ids");
        CharSequence[] explanations =
                getArguments().getCharSequenceArray("missing.explanations");

        // The plural form is picked from the number of entries, so one missing requirement and
        // three get different title wording.
        title.setText(PluralFormatterCache.getFormatter(getResources()).getQuantityString(
                R.plurals.onboarding_requirements_title, iconIds.length));

        for (int i = 0; i < iconIds.length; i++) {
            View item = inflater.inflate(R.layout.view_onboarding_rule_item, list, false);
            ImageView image = (ImageView) item.findViewById(R.id.onboarding_rules_item_image);
            TextView text = (TextView) item.findViewById(R.id.onboarding_rules_item_text);
            image.setImageResource(iconIds[i]);
            text.setText(explanations[i]);

            // Items sit at even indices and dividers at the odd ones after them: with three items
            // the order is item 0, divider, item 1, divider, item 2, with no divider after the
            // last.
            list.addView(item, i * 2);

            if (i != iconIds.length - 1) {
                // Add a divider if this isn't the last item
                View divider = inflater.inflate(
                        R.layout.view_horizontal_list_divider, list, false);
                list.addView(divider, (i * 2) + 1);
            }
        }

        return root;
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.onboarding_intro_title);
    }

    @Override
    public boolean isSkippable() {
        // Returning true lets the user move past this screen even though requirements are missing.
        return true;
    }

    @Override
    public Drawable getIllustration() {
        return null;
    }
}
