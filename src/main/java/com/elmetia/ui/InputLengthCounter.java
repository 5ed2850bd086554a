/*
 * Keeps a TextView counter showing how many characters remain in an EditText, and caps the field's
 * length. bindLengthLimit draws the counter once for the current text, installs a LengthFilter at
 * maxLength, and then redraws after every edit. Each redraw uses the format string loaded in the
 * constructor.
 */
package com.elmetia.ui;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetia.res.R;

public class InputLengthCounter {
  private String hintFormat;

  private void updateCounter(TextView counter, String text, int maxLength) {
    String hint;
    // A negative remainder is shown as its positive overflow wrapped in a red font tag, which
    // Html.fromHtml renders. For example, maxLength 10 with 12 characters gives 2 in red.
    int remains = maxLength - text.length();
    if (remains < 0) {
      hint = String.format(hintFormat, "<font color=\"#ff0000\">" + -remains + "</font>");
    } else {
      hint = String.format(hintFormat, remains);
    }
    counter.setText(Html.fromHtml(hint));
  }

  public InputLengthCounter(Context context) {
    this.hintFormat = context.getString(R.ResString.remainingCharsFormat);
  }

  public void bindLengthLimit(EditText editText, final TextView counter, final int maxLength) {
    updateCounter(counter, editText.getText().toString(), maxLength);
    // setFilters replaces any filters already on the field. The filter only limits new edits, so
    // prefilled text longer than maxLength can still show the red overflow count.
    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        updateCounter(counter, s.toString(), maxLength);
      }
    });
  }
}
