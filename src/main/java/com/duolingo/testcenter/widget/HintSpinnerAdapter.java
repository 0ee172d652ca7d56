/*
 * Spinner adapter whose last item is a prompt shown as hint text; the prompt is counted only when
 * showPrompt is set, so by default it is hidden from the list.
 */
package com.duolingo.testcenter.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HintSpinnerAdapter<T> extends ArrayAdapter<T> {
  private boolean showPrompt;
  private int promptViewId;

  public HintSpinnerAdapter(Context context, int resourceId, int promptViewId, List<T> data, T prompt) {
    // The data is copied before the prompt is appended, so the caller's list is left unchanged.
    super(context, resourceId, promptViewId, appendItem(new ArrayList<T>(data), prompt));
    this.promptViewId = promptViewId;
  }

  private static <T> List<T> appendItem(List<T> list, T item) {
    list.add(item);
    return list;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View result = super.getView(position, convertView, parent);
    // Compared with the full count, prompt included, so only the prompt row has its text moved to
    // the hint.
    if (position == super.getCount() - 1) {
      TextView textView = (TextView) result.findViewById(promptViewId);
      textView.setHint(textView.getText());
      textView.setText(null);
    }
    return result;
  }

  public void setShowPrompt(boolean showPrompt) {
    this.showPrompt = showPrompt;
  }

  @Override
  public int getCount() {
    int count = super.getCount();
    // For example, 3 items plus the prompt give 3 while the prompt is hidden.
    return !showPrompt && count > 0 ? count - 1 : count;
  }

  public void selectPrompt(Spinner spinner) {
    // With the prompt hidden, getCount equals the prompt's index, e.g. 3 for items 0 to 2.
    spinner.setSelection(getCount());
  }
}
