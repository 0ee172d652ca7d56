/*
 * Builds the shared offboarding layout: a title, a subtitle, a content area and a button area.
 * onCreateView inflates it, binds those views and then calls inflateContent, where each subclass
 * fills both areas through the add helpers. The button helpers store what they inflate in
 * primaryButton and secondaryButton, so button ids must be set after those helpers run.
 */
package com.duolingo.testcenter.offboarding;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.widget.DuoSvgImageView;

public abstract class BaseOffboardingFragment extends Fragment {
  protected TextView titleView;
  protected TextView subtitleView;
  protected ViewGroup contentContainer;
  protected ViewGroup buttonsContainer;
  protected TextView primaryButton;
  protected TextView secondaryButton;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework attaches the returned view itself.
    View v = inflater.inflate(R.layout.fragment_offboarding_container, container, false);

    titleView = (TextView) v.findViewById(R.id.offboarding_container_title);
    subtitleView = (TextView) v.findViewById(R.id.offboarding_container_subtitle);
    contentContainer = (ViewGroup) v.findViewById(R.id.offboarding_container_content);
    buttonsContainer = (ViewGroup) v.findViewById(R.id.offboarding_container_buttons);

    // Runs last so every bound view is ready before the subclass's helper calls use it.
    inflateContent(inflater, savedInstanceState);

    return v;
  }

  protected void setTitleAndSubtitle(int title, int subtitle) {
    setTitleAndSubtitle(getString(title), getString(subtitle));
  }

  protected void setTitleAndSubtitle(CharSequence title, CharSequence subtitle) {
    titleView.setText(title);
    subtitleView.setText(subtitle);
  }

  protected void addImage(LayoutInflater inflater, ViewGroup container, int imageRes) {
    // With attachToRoot true, inflate returns the container, so this lookup searches everything
    // already added to it.
    View layout = inflater.inflate(R.layout.view_offboarding_image, container, true);
    DuoSvgImageView imageView = (DuoSvgImageView) layout.findViewById(R.id.offboarding_single_image);
    imageView.setImageResource(imageRes);
  }

  protected void addSingleButton(LayoutInflater inflater, ViewGroup container, int nextRes) {
    View layout = inflater.inflate(R.layout.view_offboarding_single_button, container, true);
    primaryButton = (TextView) layout.findViewById(R.id.offboarding_single_button);
    primaryButton.setText(nextRes);
  }

  protected void addVerticalButtons(LayoutInflater inflater, ViewGroup container, int topRes, int bottomRes) {
    View layout = inflater.inflate(R.layout.view_offboarding_double_button_vertical, container, true);

    primaryButton = (TextView) layout.findViewById(R.id.offboarding_top_button);
    secondaryButton = (TextView) layout.findViewById(R.id.offboarding_bottom_button);
    primaryButton.setText(topRes);
    secondaryButton.setText(bottomRes);
  }

  protected void addHorizontalButtons(LayoutInflater inflater, ViewGroup container, int leftRes, int rightRes) {
    View layout = inflater.inflate(R.layout.view_offboarding_double_button_horizontal, container, true);

    primaryButton = (TextView) layout.findViewById(R.id.offboarding_left_button);
    secondaryButton = (TextView) layout.findViewById(R.id.offboarding_right_button);
    primaryButton.setText(leftRes);
    secondaryButton.setText(rightRes);
  }

  /**
   * Passes 0 for the secondary button, which only takes effect if a secondary button has been
   * bound.
   */
  protected void setPrimaryButtonId(int buttonId) {
    setButtonIds(buttonId, 0);
  }

  protected void setButtonIds(int primaryButtonId, int secondaryButtonId) {
    // The null checks mean that buttons not yet bound by a helper are skipped silently instead of
    // receiving ids.
    if (primaryButton != null) primaryButton.setId(primaryButtonId);
    if (secondaryButton != null) secondaryButton.setId(secondaryButtonId);
  }

  protected abstract void inflateContent(LayoutInflater inflater, Bundle savedInstanceState);
}
