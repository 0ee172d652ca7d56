/*
 * Builds the shared offboarding screen. It inflates one container layout with a title, a subtitle,
 * a content area and a button area, then calls the subclass's setUpContent to fill them. The add
 * helpers inflate an image or one of three button layouts straight into a given parent, and record
 * the buttons in primaryButton and secondaryButton. setButtonIds then gives view ids to whichever
 * of those buttons exist. setUpContent runs inside onCreateView after the container fields are
 * found, so the helpers and the setters can rely on those fields only from there on.
 */
package com.duolingo.testcenter.offboarding2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.widget.DuoSvgImageView;

/**
 * The base offboarding fragment, responsible for basic duties such as inflating a layout and replacing the header strings.
 */
public abstract class BaseOffboardingFragment extends Fragment {

  /**
   * Both header views are looked up from the container layout on every onCreateView.
   */
  protected TextView titleView;
  protected TextView subtitleView;

  protected ViewGroup contentContainer;
  protected ViewGroup buttonContainer;

  /**
   * Assigned by the add*Button helpers; it stays null until one of them runs.
   */
  protected TextView primaryButton;
  /**
   * Set only by the two double-button helpers, so it stays null on screens that add a single
   * button.
   */
  protected TextView secondaryButton;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the framework attaches the returned view to container itself.
    View view = inflater.inflate(R.layout.fragment_offboarding_container, container, false);

    titleView = (TextView) view.findViewById(R.id.offboarding_container_title);
    subtitleView = (TextView) view.findViewById(R.id.offboarding_container_subtitle);
    contentContainer = (ViewGroup) view.findViewById(R.id.offboarding_container_content);
    buttonContainer = (ViewGroup) view.findViewById(R.id.offboarding_container_buttons);

    // Called after all four lookups, so subclasses can pass contentContainer and buttonContainer
    // to the helpers.
    setUpContent(inflater, savedInstanceState);
    return view;
  }

  protected abstract void setUpContent(LayoutInflater inflater, Bundle savedInstanceState);

  /**
   * getString needs the fragment to be attached, which holds while onCreateView is running.
   */
  protected void setTitleAndSubtitleRes(int titleRes, int subtitleRes) {
    setTitleAndSubtitle(getString(titleRes), getString(subtitleRes));
  }

  protected void setTitleAndSubtitle(CharSequence title, CharSequence subtitle) {
    titleView.setText(title);
    subtitleView.setText(subtitle);
  }

  protected void addImage(LayoutInflater inflater, ViewGroup parent, int animationRawResource) {
    // With attachToRoot true, inflate returns parent rather than the new layout, so the lookup
    // below searches all of parent's children.
    View view = inflater.inflate(R.layout.view_offboarding_image, parent, true);
    DuoSvgImageView img = (DuoSvgImageView) view.findViewById(R.id.offboarding_single_image);
    img.setImageResource(animationRawResource);
  }

  protected void addSingleButton(LayoutInflater inflater, ViewGroup parent, int titleRes) {
    View view = inflater.inflate(R.layout.view_offboarding_single_button, parent, true);
    primaryButton = (TextView) view.findViewById(R.id.offboarding_single_button);
    // setText with an int treats it as a string resource id, not as a number to display.
    primaryButton.setText(titleRes);
  }

  protected void addDoubleVerticalButtons(
      LayoutInflater inflater, ViewGroup parent, int topTitleRes, int bottomTitleRes) {
    View view = inflater.inflate(R.layout.view_offboarding_double_button_vertical, parent, true);
    primaryButton = (TextView) view.findViewById(R.id.offboarding_top_button);
    secondaryButton = (TextView) view.findViewById(R.id.offboarding_bottom_button);

    primaryButton.setText(topTitleRes);
    secondaryButton.setText(bottomTitleRes);
  }

  protected void addDoubleHorizontalButtons(
      LayoutInflater inflater, ViewGroup parent, int leftTitleRes, int rightTitleRes) {
    View view = inflater.inflate(R.layout.view_offboarding_double_button_horizontal, parent, true);
    primaryButton = (TextView) view.findViewById(R.id.offboarding_left_button);
    secondaryButton = (TextView) view.findViewById(R.id.offboarding_right_button);

    primaryButton.setText(leftTitleRes);
    secondaryButton.setText(rightTitleRes);
  }

  protected void setSingleButtonId(int primaryButtonId) {
    // When only a single button was added, secondaryButton is null and the 0 is never applied.
    setButtonIds(primaryButtonId, 0);
  }

  protected void setButtonIds(int primaryButtonId, int secondaryButtonId) {
    // The null checks let this run whether one, two or no buttons were added.
    if (primaryButton != null) {
      primaryButton.setId(primaryButtonId);
    }
    if (secondaryButton != null) {
      secondaryButton.setId(secondaryButtonId);
    }
  }
}
