/*
 * Lists the requirements the user is missing, one row per requirement with an icon and an
 * explanation, separated by dividers. newInstance turns each requirement into a raw icon id and a
 * description at creation time. It stores them as parallel arrays in the arguments, so the view is
 * built only from bundled data.
 */
package com.duolingo.testcenter.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.exam.requirements.Requirement;
import com.duolingo.testcenter.support.PluralFormatterCache;

public class MissingRequirementsFragment extends BaseOnboardingFragment {

    /**
     * An empty array gives empty arrays, a title with quantity 0 and no rows.
     */
    public static MissingRequirementsFragment newInstance(Context context, Requirement[] requirements) {
        int[] imageRawResourceIds = new int[requirements.length];
        CharSequence[] explanations = new CharSequence[requirements.length];
        for (int i = 0; i < requirements.length; i++) {
            Requirement requirement = requirements[i];
            // Index i in both arrays describes the same requirement, and onCreateContentView
            // relies on this pairing.
            imageRawResourceIds[i] = requirement.getRawResId(context);
            explanations[i] = requirement.getDescription(context);
        }
        MissingRequirementsFragment fragment = new MissingRequirementsFragment();
        Bundle args = new Bundle();
        args.putIntArray("missing.icon.ids", imageRawResourceIds);
        args.putCharSequenceArray("missing.explanations", explanations);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup result = (ViewGroup) inflater.inflate(R.layout.fragment_onboarding_missing, container, false);
        TextView titleView = (TextView) result.findViewById(R.id.onboarding_missing_title);
        ViewGroup list = (ViewGroup) result.findViewById(R.id.onboarding_missing_list);

        // newInstance puts both keys, and the two arrays have equal length.
        int[] iconIds = getArguments().getIntArray("missing.icon.ids");
        CharSequence[] explanations = getArguments().getCharSequenceArray("missing.explanations");

        // The count picks the plural form only; no format arguments are passed.
        titleView.setText(PluralFormatterCache.getFormatter(getResources())
                .getQuantityString(R.plurals.onboarding_requirements_title, iconIds.length));

        for (int i = 0; i < iconIds.length; i++) {
            // Inflated with attachToRoot false so each row can be inserted at an explicit index
            // below.
            View itemView = inflater.inflate(R.layout.view_onboarding_rule_item, list, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.onboarding_rules_item_image);
            TextView textView = (TextView) itemView.findViewById(R.id.onboarding_rules_item_text);
            imageView.setImageResource(iconIds[i]);
            textView.setText(explanations[i]);
            // When list starts empty, item i lands at index 2*i and its divider at 2*i+1. For
            // three items the order is item0, divider, item1, divider, item2.
            list.addView(itemView, 2 * i);
            if (i != iconIds.length - 1) {
                // Add a divider UNLESS we just added the last item
                View dividerHorizontal = inflater.inflate(R.layout.view_horizontal_list_divider, list, false);
                list.addView(dividerHorizontal, 2 * i + 1);
            }
        }
        return result;
    }
}
